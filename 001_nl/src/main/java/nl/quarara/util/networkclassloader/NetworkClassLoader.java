package nl.quarara.util.networkclassloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The NetworkClassLoader class loads the classes and resources its parent does not have from a class
 * server: per class or resource it connects to host:port, sends a serialized ResourceRequest and reads
 * back a ClassPacket or ResourcePacket.
 * <p>
 * The parent is the context class loader of the creating thread, and it is asked first. A loader made
 * in code that was itself loaded through a NetworkClassLoader (whose host made that loader the context
 * class loader) therefore gets the very classes that code sees.
 */
public class NetworkClassLoader extends ClassLoader
{
	private String host;
	private int port;

	/**
	 * The Constructor.
	 * @param host the host of the class server.
	 * @param port the port of the class server.
	 */
	public NetworkClassLoader(String host, int port)
	{
		super(Thread.currentThread().getContextClassLoader());
		this.host = host;
		this.port = port;
	}

	/**
	 * Gets the class from the class server; classes of a Java package are left to the parent.
	 * @exception JavaPackageException for a class in a java.* package.
	 * @exception ConnectClassServerException if the class server cannot be reached.
	 */
	protected Class findClass(String name) throws ClassNotFoundException
	{
		if (name.startsWith("java."))
		{
			throw new JavaPackageException(name);
		}
		byte[] bytes = ((ClassPacket)request(name, "class")).getClassBytes();
		return defineClass(name, bytes, 0, bytes.length);
	}

	/**
	 * Gets the resource from the class server.
	 * @return a URL that reads the bytes the server sent, or null if it has no such resource.
	 */
	protected URL findResource(String name)
	{
		try
		{
			final byte[] bytes = request(name, "resource").getResourceBytes();
			return new URL("classserver", host, port, "/" + name, new URLStreamHandler()
			{
				protected URLConnection openConnection(URL url)
				{
					return new URLConnection(url)
					{
						public void connect() {}
						public InputStream getInputStream() { return new ByteArrayInputStream(bytes); }
					};
				}
			});
		}
		catch (ClassNotFoundException e) { return null; }
		catch (MalformedURLException e) { return null; }
	}

	/**
	 * Asks the class server for one class or resource.
	 * @param type "class" or "resource".
	 * @return the packet, which is OK.
	 */
	private ResourcePacket request(String name, String type) throws ClassNotFoundException
	{
		Socket socket;
		try
		{
			socket = new Socket(host, port);
		}
		catch (IOException e)
		{
			throw new ConnectClassServerException("Cannot connect to the class server " + host + ":" + port + ": " + e);
		}
		try
		{
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(new ResourceRequest(name, type));
			out.flush();
			ResourcePacket packet = (ResourcePacket)new ObjectInputStream(socket.getInputStream()).readObject();
			if (!packet.isOK())
			{
				throw new ClassNotFoundException(packet.getError());
			}
			return packet;
		}
		catch (IOException e)
		{
			throw new ClassNotFoundException(name, e);
		}
		finally
		{
			try { socket.close(); } catch (IOException e) {}
		}
	}
}
