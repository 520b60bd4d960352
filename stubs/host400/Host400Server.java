/*
 * Stand-in for an IBM i (AS/400) host: its port mapper (as-svrmap, port 449), sign-on host
 * server (as-signon) and remote command / program call host server (as-rmtcmd), speaking the
 * subset of the host-server datastreams that jt400 (the IBM Toolbox for Java client) sends for
 * nl.quarara.util.AS400ConnectionManager / AS400Enhanced / UserSpaceEnhanced: seed exchange,
 * sign-on with password levels 2 and 3 (SHA-1 substitute password), start server, command call
 * and program call. The commands and programs themselves run in Host400Job.
 *
 * Settings (a properties file given as first argument and/or system properties):
 *   host400.user.<USER>=<password>   one line per user profile (user names are upper case)
 *   host400.passwordLevel=2          QPWDLVL: 2 or 3 (SHA-1)
 *   host400.passwordExpiresInDays=   days until the passwords expire (empty: no expiry date)
 *   host400.bind=127.0.0.1           address the servers listen on
 *   host400.portMapperPort=449       0 = any free port
 *   host400.signonPort=8476          0 = any free port
 *   host400.commandPort=8475         0 = any free port
 */
package host400;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;


public class Host400Server {

	static final String EBCDIC = "Cp037";
	static final int SIGNON_SERVER = 0xE009;
	static final int COMMAND_SERVER = 0xE008;

	private final Properties settings = new Properties();
	private final List sockets = new ArrayList();
	private ServerSocket portMapper, signon, command;
	private final SecureRandom random = new SecureRandom();
	private static int jobNumber = 100000;

	public Host400Server(Properties settings) {
		this.settings.putAll(settings);
	}

	public static void main(String[] args) throws Exception {
		Properties p = new Properties();
		if (args.length > 0) {
			try (InputStream in = new FileInputStream(args[0])) {
				p.load(in);
			}
		}
		p.putAll(System.getProperties());
		Host400Server server = new Host400Server(p);
		server.start();
		System.out.println("host400: port mapper " + server.getPortMapperPort() + ", as-signon " + server.getSignonPort()
				+ ", as-rmtcmd " + server.getCommandPort());
		// the servers run on daemon threads: serve until the process is stopped
		Thread.sleep(Long.MAX_VALUE);
	}

	public synchronized void start() throws IOException {
		InetAddress bind = InetAddress.getByName(settings.getProperty("host400.bind", "127.0.0.1"));
		signon = new ServerSocket(Integer.parseInt(settings.getProperty("host400.signonPort", "8476")), 50, bind);
		command = new ServerSocket(Integer.parseInt(settings.getProperty("host400.commandPort", "8475")), 50, bind);
		portMapper = new ServerSocket(Integer.parseInt(settings.getProperty("host400.portMapperPort", "449")), 50, bind);
		accept(portMapper, 0);
		accept(signon, SIGNON_SERVER);
		accept(command, COMMAND_SERVER);
	}

	public synchronized void stop() throws IOException {
		for (ServerSocket s : new ServerSocket[] { portMapper, signon, command }) {
			if (s != null) {
				s.close();
			}
		}
		for (int i = 0; i < sockets.size(); i++) {
			((Socket) sockets.get(i)).close();
		}
		sockets.clear();
	}

	public int getPortMapperPort() {
		return portMapper.getLocalPort();
	}

	public int getSignonPort() {
		return signon.getLocalPort();
	}

	public int getCommandPort() {
		return command.getLocalPort();
	}

	private void accept(final ServerSocket server, final int serverId) {
		Thread t = new Thread("host400-" + server.getLocalPort()) {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						synchronized (Host400Server.this) {
							sockets.add(s);
						}
						Thread c = new Thread("host400-conn-" + s.getPort()) {
							public void run() {
								serve(s, serverId);
							}
						};
						c.setDaemon(true);
						c.start();
					}
					catch (IOException e) {
						// closed
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s, int serverId) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			if (serverId == 0) {
				portMap(in, out);
			}
			else {
				new Connection(serverId, new DataInputStream(in), out).run();
			}
		}
		catch (EOFException e) {
			// client went away
		}
		catch (IOException e) {
			if (!s.isClosed()) {
				System.err.println("host400: " + e);
			}
		}
		finally {
			try {
				s.close();
			}
			catch (IOException e) {
				// ignore
			}
			synchronized (this) {
				sockets.remove(s);
			}
		}
	}

	/** Port mapper: the client sends the service name in ASCII; the answer is '+' and the port. */
	private void portMap(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[64];
		int n = in.read(b);
		String service = n > 0 ? new String(b, 0, n, "US-ASCII") : "";
		int port = service.equals("as-signon") ? getSignonPort() : service.equals("as-rmtcmd") ? getCommandPort() : -1;
		byte[] reply = new byte[5];
		reply[0] = (byte) (port < 0 ? '-' : '+');
		putInt(reply, 1, port);
		out.write(reply);
		out.flush();
	}

	/**
	 * Substitute password as the client computes it: SHA-1 for password levels 2 and 3.
	 */
	byte[] substitute(String user, byte[] clientSeed, byte[] serverSeed) throws IOException {
		String password = settings.getProperty("host400.user." + user);
		if (password == null) {
			return null;
		}
		try {
			byte[] userId = (user + "          ").substring(0, Math.max(10, user.length())).getBytes("UTF-16BE");
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(userId);
			md.update(password.replaceAll("[ \u0000\u3000]+$", "").getBytes("UTF-16BE"));
			byte[] token = md.digest();
			md.update(token);
			md.update(serverSeed);
			md.update(clientSeed);
			md.update(userId);
			md.update(new byte[] { 0, 0, 0, 0, 0, 0, 0, 1 });
			return md.digest();
		}
		catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	int passwordLevel() {
		return Integer.parseInt(settings.getProperty("host400.passwordLevel", "2"));
	}

	static synchronized int nextJobNumber() {
		return ++jobNumber;
	}

	/** One client connection to the sign-on or remote command server. */
	class Connection {
		final int serverId;
		final DataInputStream in;
		final OutputStream out;
		final byte[] serverSeed = new byte[8];
		byte[] clientSeed;
		Host400Job job;

		Connection(int serverId, DataInputStream in, OutputStream out) {
			this.serverId = serverId;
			this.in = in;
			this.out = out;
			random.nextBytes(serverSeed);
		}

		void run() throws IOException {
			try {
				serve();
			}
			finally {
				if (job != null) {
					job.end();
				}
			}
		}

		private void serve() throws IOException {
			while (true) {
				byte[] header = new byte[20];
				in.readFully(header);
				byte[] req = new byte[getInt(header, 0)];
				System.arraycopy(header, 0, req, 0, 20);
				in.readFully(req, 20, req.length - 20);
				int id = getShort(req, 18);
				Reply reply = null;
				switch (id) {
				case 0x7001: // exchange random seeds
					clientSeed = copy(req, 20, 8);
					reply = new Reply(req, 0xF001).putInt(0).put(serverSeed);
					reply.data[5] = (byte) passwordLevel();
					break;
				case 0x7002: // start server
					reply = startServer(req);
					break;
				case 0x7003: // sign-on exchange attributes
					reply = signonAttributes(req);
					break;
				case 0x7004: // retrieve sign-on information
					reply = signonInfo(req);
					break;
				case 0x7006: // end sign-on server
				case 0x1004: // end remote command server
					return;
				case 0x1001: // remote command exchange attributes: CCSID 37, NLV 2924, version 1, level 9
					reply = new Reply(req, 0x8001).putShort(0).putInt(37).put("2924".getBytes(EBCDIC)).putInt(1).putShort(9);
					break;
				case 0x1002:
				case 0x1003:
					reply = job.request(req);
					break;
				default:
					throw new IOException("request id 0x" + Integer.toHexString(id) + " not served");
				}
				out.write(reply.bytes());
				out.flush();
			}
		}

		private Reply signonAttributes(byte[] req) throws IOException {
			int cp = findCP(req, 20, 0x1103);
			clientSeed = cp < 0 ? null : copy(req, cp + 6, 8);
			Reply r = new Reply(req, 0xF003).putInt(0);
			r.item(0x1101, new byte[] { 0, 7, 5, 0 }); // V7R5M0
			r.item(0x1102, new byte[] { 0, 10 }); // server level
			r.item(0x1103, serverSeed);
			r.item(0x1119, new byte[] { (byte) passwordLevel() });
			r.item(0x111F, jobName(0, "QUSER", "QZSOSIGN"));
			return r;
		}

		private Reply signonInfo(byte[] req) throws IOException {
			String user = signedOnUser(req, 21);
			Reply r = new Reply(req, 0xF004);
			if (user == null || substitute(user, clientSeed, serverSeed) == null) {
				return r.putInt(user == null ? 0x0003000B : 0x00020001);
			}
			r.putInt(0);
			Calendar now = Calendar.getInstance();
			r.item(0x1106, date(now));
			r.item(0x1107, date(now));
			String days = settings.getProperty("host400.passwordExpiresInDays", "");
			if (days.length() > 0) {
				Calendar expires = Calendar.getInstance();
				expires.add(Calendar.DATE, Integer.parseInt(days));
				r.item(0x1108, date(expires));
			}
			r.item(0x1114, new byte[] { 0, 0, 0, 37 });
			return r;
		}

		private Reply startServer(byte[] req) throws IOException {
			String user = signedOnUser(req, 22);
			Reply r = new Reply(req, 0xF002);
			if (user == null || user.length() == 0) {
				return r.putInt(user == null ? 0x0003000B : 0x00020001);
			}
			job = new Host400Job(nextJobNumber(), user);
			r.putInt(0);
			r.item(0x1104, (user + "          ").substring(0, 10).getBytes(EBCDIC));
			r.item(0x111F, jobName(job.number, user, job.name));
			return r;
		}

		/**
		 * @return the user of the request when its substitute password matches the settings, null
		 *         when the password is wrong; "" (unknown user) is mapped by the caller
		 */
		private String signedOnUser(byte[] req, int start) throws IOException {
			int u = findCP(req, start, 0x1104);
			int p = findCP(req, start, 0x1105);
			if (u < 0 || p < 0 || clientSeed == null) {
				return null;
			}
			String user = new String(req, u + 6, 10, EBCDIC).trim();
			byte[] expected = substitute(user, clientSeed, serverSeed);
			if (expected == null) {
				return "";
			}
			byte[] sent = copy(req, p + 6, getInt(req, p) - 6);
			return MessageDigest.isEqual(expected, sent) ? user : null;
		}

		private byte[] jobName(int number, String user, String name) throws IOException {
			String s = (number == 0 ? "000000" : String.valueOf(number)) + "/" + user + "/" + name;
			byte[] b = s.getBytes(EBCDIC);
			byte[] withCcsid = new byte[4 + b.length];
			putInt(withCcsid, 0, 37);
			System.arraycopy(b, 0, withCcsid, 4, b.length);
			return withCcsid;
		}

		private byte[] date(Calendar c) {
			byte[] b = new byte[7];
			b[0] = (byte) (c.get(Calendar.YEAR) >> 8);
			b[1] = (byte) c.get(Calendar.YEAR);
			b[2] = (byte) (c.get(Calendar.MONTH) + 1);
			b[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
			b[4] = (byte) c.get(Calendar.HOUR_OF_DAY);
			b[5] = (byte) c.get(Calendar.MINUTE);
			b[6] = (byte) c.get(Calendar.SECOND);
			return b;
		}
	}

	/** A reply datastream: the 20-byte header (correlation of the request), then the template and items. */
	static class Reply {
		byte[] data = new byte[20];
		int length = 20;

		Reply(byte[] request, int replyId) {
			System.arraycopy(request, 6, data, 6, 2);
			System.arraycopy(request, 12, data, 12, 4);
			data[18] = (byte) (replyId >> 8);
			data[19] = (byte) replyId;
		}

		Reply put(byte[] b) {
			if (length + b.length > data.length) {
				byte[] bigger = new byte[Math.max(data.length * 2, length + b.length)];
				System.arraycopy(data, 0, bigger, 0, length);
				data = bigger;
			}
			System.arraycopy(b, 0, data, length, b.length);
			length += b.length;
			return this;
		}

		Reply putInt(int i) {
			byte[] b = new byte[4];
			Host400Server.putInt(b, 0, i);
			return put(b);
		}

		Reply putShort(int i) {
			return put(new byte[] { (byte) (i >> 8), (byte) i });
		}

		/** LL (4 bytes), CP (2 bytes), data */
		Reply item(int cp, byte[] b) {
			return putInt(6 + b.length).putShort(cp).put(b);
		}

		/** Sets the template length: the bytes between header and first item. */
		Reply template(int len) {
			data[16] = (byte) (len >> 8);
			data[17] = (byte) len;
			return this;
		}

		byte[] bytes() {
			putIntAt(0, length);
			return copy(data, 0, length);
		}

		void putIntAt(int offset, int i) {
			Host400Server.putInt(data, offset, i);
		}
	}

	static int findCP(byte[] b, int offset, int cp) {
		while (offset + 6 <= b.length) {
			int ll = getInt(b, offset);
			if (getShort(b, offset + 4) == cp) {
				return offset;
			}
			if (ll < 6) {
				return -1;
			}
			offset += ll;
		}
		return -1;
	}

	static byte[] copy(byte[] b, int offset, int len) {
		byte[] c = new byte[len];
		System.arraycopy(b, offset, c, 0, len);
		return c;
	}

	static int getInt(byte[] b, int o) {
		return ((b[o] & 0xFF) << 24) | ((b[o + 1] & 0xFF) << 16) | ((b[o + 2] & 0xFF) << 8) | (b[o + 3] & 0xFF);
	}

	static int getShort(byte[] b, int o) {
		return ((b[o] & 0xFF) << 8) | (b[o + 1] & 0xFF);
	}

	static void putInt(byte[] b, int o, int i) {
		b[o] = (byte) (i >> 24);
		b[o + 1] = (byte) (i >> 16);
		b[o + 2] = (byte) (i >> 8);
		b[o + 3] = (byte) i;
	}
}
