/*
 * Stand-in for the class server that NetworkClassLoader asks (none exists in the tree). It listens
 * on 127.0.0.1:port and serves the classes and resources of its own classpath: per connection it
 * reads one ResourceRequest (type "class": a class name, else a resource path) and answers with a
 * ClassPacket or ResourcePacket holding the bytes, or an error packet if it has no such class or
 * resource. It prints one line per request.
 * Start: mvn -q compile exec:java -Dexec.mainClass=nl.quarara.util.networkclassloader.ClassServer -Dexec.args=5050
 */
package nl.quarara.util.networkclassloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ClassServer extends Thread
{
	private final ServerSocket serverSocket;

	/** Listens on 127.0.0.1:port; start() serves. */
	public ClassServer(int port) throws IOException
	{
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		setDaemon(true);
	}

	public void run()
	{
		while (!serverSocket.isClosed())
		{
			try (Socket socket = serverSocket.accept())
			{
				serve(socket);
			}
			catch (Exception e)
			{
				if (!serverSocket.isClosed()) e.printStackTrace();
			}
		}
	}

	private void serve(Socket socket) throws Exception
	{
		ResourceRequest request = (ResourceRequest)new ObjectInputStream(socket.getInputStream()).readObject();
		String name = request.getResourceName();
		boolean isClass = "class".equals(request.getResourceType());
		ResourcePacket packet;
		try (InputStream in = ClassServer.class.getClassLoader()
				.getResourceAsStream(isClass ? name.replace('.', '/') + ".class" : name))
		{
			if (in == null)
			{
				String error = "ClassServer: no " + request.getResourceType() + " " + name;
				packet = isClass ? new ClassPacket(error) : new ResourcePacket(error);
			}
			else
			{
				byte[] bytes = in.readAllBytes();
				packet = isClass ? new ClassPacket(bytes) : new ResourcePacket(bytes);
			}
		}
		System.out.println("ClassServer: " + request.getResourceType() + " " + name + (packet.isOK() ? "" : " not found"));
		ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
		out.writeObject(packet);
		out.flush();
	}

	/** Stops listening. */
	public void close() throws IOException
	{
		serverSocket.close();
	}

	/** Argument: the port (default 5050). */
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5050;
		ClassServer server = new ClassServer(port);
		System.out.println("ClassServer: serving its classpath on 127.0.0.1:" + port);
		server.run();
	}
}
