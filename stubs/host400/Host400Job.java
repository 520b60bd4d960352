/*
 * Stand-in for an IBM i remote command / program call server job (QZRCSRVS): runs the
 * CRTDTAARA and DLTDTAARA commands and the programs QUSCRTUS, QUSDLTUS, QUSRUSAT, QUSRTVUS,
 * QUSCHGUS, QUSCUSAT (user spaces) and QGYOLJBL, QGYGTLE, QGYCLST (job log list) over an
 * in-memory store, and keeps the job log. QTEMP belongs to the job and is dropped when the
 * job ends; other libraries are shared by all jobs of the stand-in.
 */
package host400;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Host400Job {

	private static final Map LIBRARIES = new HashMap(); // "LIB/NAME.TYPE" -> object
	private static final Map JOBS = new HashMap(); // job number -> job

	final int number;
	final String user;
	final String name = "QZRCSRVS";
	private final Map qtemp = new HashMap();
	private final List log = new ArrayList();
	private final Map lists = new HashMap(); // list handle -> List of Message
	private int nextHandle = 1;
	private int nextKey = 1;

	Host400Job(int number, String user) throws IOException {
		this.number = number;
		this.user = user;
		synchronized (JOBS) {
			JOBS.put(Integer.valueOf(number), this);
		}
		logged(new Message("CPIAD02", "04", 0, "User &1 connected to job &2.", user, String.valueOf(number)));
	}

	void end() {
		synchronized (JOBS) {
			JOBS.remove(Integer.valueOf(number));
		}
		qtemp.clear();
	}

	/** Command call (0x1002) or program call (0x1003) request; the reply to send. */
	Host400Server.Reply request(byte[] req) throws IOException {
		if (Host400Server.getShort(req, 18) == 0x1002) {
			int ll = Host400Server.getInt(req, 21);
			String command = new String(req, 27, ll - 6, Host400Server.EBCDIC).trim();
			Host400Server.Reply r = new Host400Server.Reply(req, 0x8002).template(1);
			try {
				return messages(r, 0, runCommand(command));
			}
			catch (Escape e) {
				return messages(r, 0x0400, logged(e.message));
			}
		}
		String program = new String(req, 20, 10, Host400Server.EBCDIC).trim();
		int count = Host400Server.getShort(req, 41);
		byte[][] parms = new byte[count][];
		int[] usage = new int[count];
		for (int i = 0, o = 43; i < count; i++) {
			int ll = Host400Server.getInt(req, o);
			int max = Host400Server.getInt(req, o + 6);
			usage[i] = Host400Server.getShort(req, o + 10);
			if (usage[i] != 0xFF) {
				parms[i] = new byte[max];
				if (usage[i] == 21 || usage[i] == 23) {
					decompress(req, o + 12, ll - 12, parms[i]);
				}
				else if (usage[i] != 22) {
					System.arraycopy(req, o + 12, parms[i], 0, ll - 12);
				}
			}
			o += ll;
		}
		Host400Server.Reply r = new Host400Server.Reply(req, 0x8003).template(4);
		try {
			runProgram(program, parms);
		}
		catch (Escape e) {
			return messages(r, e.message.id.equals("MCH3401") ? 0x0500 : 0x0501, logged(e.message));
		}
		r.putShort(0).putShort(0);
		for (int i = 0; i < count; i++) {
			int u = usage[i] % 10;
			if ((u == 2 || u == 3) && parms[i].length > 0) {
				r.putInt(12 + parms[i].length).putShort(0x1103).putInt(parms[i].length).putShort(u).put(parms[i]);
			}
		}
		return r;
	}

	private Host400Server.Reply messages(Host400Server.Reply r, int rc, Message m) throws IOException {
		r.putShort(rc).putShort(1);
		byte[] type = m.type.getBytes(Host400Server.EBCDIC);
		byte[] id = m.id.getBytes(Host400Server.EBCDIC);
		byte[] file = "QCPFMSG   ".getBytes(Host400Server.EBCDIC);
		byte[] lib = "QSYS      ".getBytes(Host400Server.EBCDIC);
		byte[] text = m.text.getBytes(Host400Server.EBCDIC);
		byte[] help = m.help.getBytes(Host400Server.EBCDIC);
		int ll = 6 + 4 + 4 + 2 + 6 * 4 + type.length + id.length + file.length + lib.length + text.length
				+ m.substitution.length + help.length;
		r.putInt(ll).putShort(0x1106).putInt(37).putInt(37).putShort(m.severity);
		r.putInt(type.length).put(type).putInt(id.length).put(id).putInt(file.length).put(file);
		r.putInt(lib.length).put(lib).putInt(text.length).put(text);
		r.putInt(m.substitution.length).put(m.substitution).putInt(help.length).put(help);
		return r;
	}

	// ------------------------------------------------------------------ commands

	private static final Pattern KEYWORD = Pattern.compile("(\\w+)\\(((?:'[^']*'|[^)'])*)\\)");

	private Message runCommand(String command) throws IOException, Escape {
		String verb = command.split("[ (]")[0];
		verb = verb.substring(verb.indexOf('/') + 1).toUpperCase();
		Map keywords = new HashMap();
		Matcher m = KEYWORD.matcher(command);
		while (m.find()) {
			keywords.put(m.group(1).toUpperCase(), m.group(2).trim());
		}
		// Only CRTDTAARA and DLTDTAARA are run in this stub; any other command ends with CPD0030,
		// while IBM i runs any command that exists.
		if (verb.equals("CRTDTAARA") || verb.equals("DLTDTAARA")) {
			String[] path = qualified((String) keywords.get("DTAARA"));
			Map lib = library(path[0]);
			String key = path[0] + "/" + path[1] + ".DTAARA";
			synchronized (lib) {
				if (verb.equals("CRTDTAARA")) {
					if (lib.containsKey(key)) {
						throw new Escape(new Message("CPF1023", "15", 40, "Data area &1 exists in &2.", path[1], path[0]));
					}
					// This stub stores only the VALUE text and ignores TYPE, LEN and every other
					// keyword; on IBM i, CRTDTAARA requires TYPE and keeps the value in the
					// declared type and length.
					lib.put(key, keywords.get("VALUE"));
					return logged(new Message("CPC0904", "01", 0, "Data area &1 created in library &2.", path[1], path[0]));
				}
				if (lib.remove(key) == null) {
					throw new Escape(new Message("CPF2105", "15", 40, "Object &1 in &2 type *DTAARA not found.", path[1], path[0]));
				}
				return logged(new Message("CPC2191", "01", 0, "Object &1 in &2 type *DTAARA deleted.", path[1], path[0]));
			}
		}
		throw new Escape(new Message("CPD0030", "15", 30, "Command &1 in library &2 not found.", verb, "*LIBL"));
	}

	private static String[] qualified(String name) {
		int slash = name.indexOf('/');
		// An unqualified name is filed under the library name *LIBL itself in this stub, whereas
		// IBM i searches the job's library list for the object.
		return new String[] { slash < 0 ? "*LIBL" : name.substring(0, slash).toUpperCase(), name.substring(slash + 1).toUpperCase() };
	}

	private Map library(String name) {
		// Any library name is accepted here, and every library but QTEMP shares one map, so no
		// library has to exist first; on IBM i a library that does not exist makes the command or
		// API fail.
		return name.equals("QTEMP") ? qtemp : LIBRARIES;
	}

	// ------------------------------------------------------------------ programs

	/** A user space: its bytes and attributes. */
	static class Space {
		byte[] data;
		boolean autoExtend;
		byte initialValue;

		void resize(int size) {
			byte[] d = new byte[size];
			System.arraycopy(data, 0, d, 0, Math.min(size, data.length));
			for (int i = data.length; i < size; i++) {
				d[i] = initialValue;
			}
			data = d;
		}
	}

	private void runProgram(String program, byte[][] p) throws IOException, Escape {
		if (program.equals("QUSCRTUS")) {
			String[] n = spaceName(p[0]);
			// Of the QUSCRTUS parameters this stub uses only name, size, initial value and
			// replace; extended attribute, public authority and text are ignored, while IBM i
			// records them with the space.
			Space s = new Space();
			s.initialValue = p[3][0];
			s.data = new byte[0];
			s.resize(Host400Server.getInt(p[2], 0));
			Map lib = library(n[1]);
			synchronized (lib) {
				if (lib.containsKey(n[2]) && !text(p[6]).equals("*YES")) {
					throw new Escape(new Message("CPF9870", "15", 40, "Object &1 type *USRSPC already exists in library &2.", n[0], n[1]));
				}
				lib.put(n[2], s);
			}
		}
		else if (program.equals("QUSDLTUS")) {
			String[] n = spaceName(p[0]);
			space(n);
			library(n[1]).remove(n[2]);
		}
		else if (program.equals("QUSRUSAT")) {
			Space s = space(spaceName(p[3]));
			byte[] a = new byte[24];
			Host400Server.putInt(a, 0, 24);
			Host400Server.putInt(a, 4, 24);
			Host400Server.putInt(a, 8, s.data.length);
			a[12] = (byte) (s.autoExtend ? 0xF1 : 0xF0);
			a[13] = s.initialValue;
			System.arraycopy(p[3], 10, a, 14, 10);
			System.arraycopy(a, 0, p[0], 0, Math.min(a.length, p[0].length));
		}
		else if (program.equals("QUSRTVUS")) {
			Space s = space(spaceName(p[0]));
			int start = Host400Server.getInt(p[1], 0) - 1;
			int len = Host400Server.getInt(p[2], 0);
			if (start < 0 || start + len > s.data.length) {
				throw new Escape(new Message("CPF3C14", "15", 40, "Not enough data available; &1 bytes requested at position &2.", String.valueOf(len), String.valueOf(start + 1)));
			}
			System.arraycopy(s.data, start, p[3], 0, len);
		}
		else if (program.equals("QUSCHGUS")) {
			Space s = space(spaceName(p[0]));
			int start = Host400Server.getInt(p[1], 0) - 1;
			int len = Host400Server.getInt(p[2], 0);
			if (start + len > s.data.length && s.autoExtend) {
				s.resize(start + len);
			}
			if (start < 0 || start + len > s.data.length) {
				throw new Escape(new Message("CPF3C14", "15", 40, "Not enough data available; &1 bytes requested at position &2.", String.valueOf(len), String.valueOf(start + 1)));
			}
			System.arraycopy(p[3], 0, s.data, start, len);
		}
		else if (program.equals("QUSCUSAT")) {
			Space s = space(spaceName(p[1]));
			byte[] a = p[2];
			for (int i = 0, o = 4; i < Host400Server.getInt(a, 0); i++) {
				int key = Host400Server.getInt(a, o);
				int len = Host400Server.getInt(a, o + 4);
				if (key == 1) {
					s.resize(Host400Server.getInt(a, o + 8));
				}
				else if (key == 2) {
					s.initialValue = a[o + 8];
				}
				else if (key == 3) {
					s.autoExtend = a[o + 8] == (byte) 0xF1;
				}
				o += 8 + len;
			}
			System.arraycopy(p[1], 10, p[0], 0, 10);
		}
		else if (program.equals("QGYOLJBL")) {
			openJobLogList(p[2], p[4]);
		}
		else if (program.equals("QGYGTLE")) {
			getListEntries(p[0], p[2], p[3], Host400Server.getInt(p[4], 0), Host400Server.getInt(p[5], 0));
		}
		else if (program.equals("QGYCLST")) {
			lists.remove(Integer.valueOf(Host400Server.getInt(p[0], 0)));
		}
		else {
			// Every other program ends with MCH3401 in this stub, while IBM i calls any program
			// that exists and that the job may reach.
			byte[] subst = new byte[32];
			subst[0] = 0x02;
			subst[1] = 0x01;
			System.arraycopy((program + "                              ").substring(0, 30).getBytes(Host400Server.EBCDIC), 0, subst, 2, 30);
			throw new Escape(new Message("MCH3401", "15", 40, "Cannot resolve to object " + program + ".", subst));
		}
	}

	/** @return name, library and store key of a qualified user space name (char 20) */
	private static String[] spaceName(byte[] b) throws UnsupportedEncodingException {
		String n = new String(b, 0, 10, Host400Server.EBCDIC).trim();
		String l = new String(b, 10, 10, Host400Server.EBCDIC).trim();
		return new String[] { n, l, l + "/" + n + ".USRSPC" };
	}

	private Space space(String[] n) throws IOException, Escape {
		Space s = (Space) library(n[1]).get(n[2]);
		if (s == null) {
			throw new Escape(new Message("CPF9801", "15", 40, "Object &1 in library &2 not found.", n[0], n[1]));
		}
		return s;
	}

	private static String text(byte[] b) throws UnsupportedEncodingException {
		return new String(b, Host400Server.EBCDIC).trim();
	}

	// ------------------------------------------------------------------ job log list

	private List requestedFields;

	private void openJobLogList(byte[] listInfo, byte[] selection) throws IOException, Escape {
		String jobNumber = new String(selection, 30, 6, Host400Server.EBCDIC).trim();
		Host400Job job = this;
		// This stub looks the job up by its number alone and never compares the job name or user,
		// whereas IBM i identifies a job by name, user and number together.
		if (!new String(selection, 10, 10, Host400Server.EBCDIC).trim().equals("*")) {
			synchronized (JOBS) {
				job = (Host400Job) JOBS.get(Integer.valueOf(jobNumber.length() == 0 ? "0" : jobNumber));
			}
			if (job == null) {
				throw new Escape(new Message("CPF3C52", "15", 40, "Job &1 not found.", jobNumber));
			}
		}
		List fields = new ArrayList();
		int offset = Host400Server.getInt(selection, 64);
		for (int i = 0; i < Host400Server.getInt(selection, 68); i++) {
			fields.add(Integer.valueOf(Host400Server.getInt(selection, offset + 4 * i)));
		}
		requestedFields = fields;
		List messages;
		// The log holds only the messages this stub itself sent for the job; on IBM i the job log
		// also holds messages from anything else the job ran.
		synchronized (job.log) {
			messages = new ArrayList(job.log);
		}
		int handle = nextHandle++;
		lists.put(Integer.valueOf(handle), messages);
		listInformation(listInfo, handle, messages.size(), 0, 0);
	}

	private void getListEntries(byte[] receiver, byte[] handleBytes, byte[] listInfo, int number, int start) throws IOException, Escape {
		int handle = Host400Server.getInt(handleBytes, 0);
		List messages = (List) lists.get(Integer.valueOf(handle));
		if (messages == null) {
			throw new Escape(new Message("GUI0006", "15", 40, "Request handle not valid."));
		}
		int first = Math.max(start, 1);
		int returned = 0;
		int offset = 0;
		for (int i = first - 1; i < messages.size() && returned < number; i++) {
			byte[] entry = ((Message) messages.get(i)).entry(requestedFields, offset);
			if (offset + entry.length > receiver.length) {
				break;
			}
			System.arraycopy(entry, 0, receiver, offset, entry.length);
			offset += entry.length;
			returned++;
		}
		listInformation(listInfo, handle, messages.size(), returned, number == 0 ? 0 : first);
	}

	private static void listInformation(byte[] info, int handle, int total, int returned, int first) throws IOException {
		// This stub builds every list in one step and always reports it as complete; on IBM i an
		// open list can be returned while it is still being built.
		Host400Server.putInt(info, 0, total);
		Host400Server.putInt(info, 4, returned);
		Host400Server.putInt(info, 8, handle);
		info[16] = (byte) 0xC3; // 'C' complete
		System.arraycopy(Message.cyymmdd(Calendar.getInstance(), true).getBytes(Host400Server.EBCDIC), 0, info, 17, 13);
		info[30] = (byte) 0xF2; // '2' list complete
		Host400Server.putInt(info, 32, 80);
		Host400Server.putInt(info, 36, first);
	}

	// ------------------------------------------------------------------ messages

	private Message logged(Message m) {
		synchronized (log) {
			m.key = nextKey++;
			log.add(m);
		}
		return m;
	}

	static class Escape extends Exception {
		final Message message;

		Escape(Message message) {
			super(message.id);
			this.message = message;
		}
	}

	/** A message of the job log (message file QCPFMSG in QSYS). */
	static class Message {
		final String id;
		final String type; // 01 completion, 04 informational, 15 escape
		final int severity;
		final String text;
		final String help;
		final byte[] substitution;
		final Calendar sent = Calendar.getInstance();
		int key;

		Message(String id, String type, int severity, String format, String... values) throws IOException {
			this.id = id;
			this.type = type;
			this.severity = severity;
			String t = format;
			StringBuffer subst = new StringBuffer();
			for (int i = 0; i < values.length; i++) {
				t = t.replace("&" + (i + 1), values[i]);
				subst.append((values[i] + "          ").substring(0, Math.max(10, values[i].length())));
			}
			this.text = t;
			this.help = "Message " + id + ": " + t;
			this.substitution = subst.toString().getBytes(Host400Server.EBCDIC);
		}

		Message(String id, String type, int severity, String text, byte[] substitution) {
			this.id = id;
			this.type = type;
			this.severity = severity;
			this.text = text;
			this.help = "Message " + id + ": " + text;
			this.substitution = substitution;
		}

		static String cyymmdd(Calendar c, boolean withTime) {
			String s = String.format("%d%02d%02d%02d", (c.get(Calendar.YEAR) - 1900) / 100, c.get(Calendar.YEAR) % 100,
					c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
			return withTime ? s + hhmmss(c) : s;
		}

		static String hhmmss(Calendar c) {
			return String.format("%02d%02d%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		}

		/** The list entry of this message at the given offset of the receiver variable. */
		byte[] entry(List fields, int offset) throws IOException {
			List values = new ArrayList();
			List ids = new ArrayList();
			for (int i = 0; i < fields.size(); i++) {
				int f = ((Integer) fields.get(i)).intValue();
				byte[] v = null;
				// Only these field keys get a value in this stub; any other requested key is left
				// out of the entry, whereas IBM i returns data for every key it supports.
				if (f == 101) {
					v = "*NO".getBytes(Host400Server.EBCDIC);
				}
				else if (f == 201) {
					v = substitution;
				}
				else if (f == 301 || f == 302) {
					v = text.getBytes(Host400Server.EBCDIC);
				}
				else if (f >= 401 && f <= 404) {
					v = help.getBytes(Host400Server.EBCDIC);
				}
				else if (f == 501) {
					v = new byte[0];
				}
				else if (f == 603) {
					v = "QZRCSRVS".getBytes(Host400Server.EBCDIC);
				}
				else if (f == 1001) {
					v = "N".getBytes(Host400Server.EBCDIC);
				}
				if (v != null) {
					values.add(v);
					ids.add(Integer.valueOf(f));
				}
			}
			int length = 80;
			for (int i = 0; i < values.size(); i++) {
				length += 32 + (((byte[]) values.get(i)).length + 3) / 4 * 4;
			}
			byte[] e = new byte[length];
			java.util.Arrays.fill(e, 16, 80, (byte) 0x40);
			Host400Server.putInt(e, 0, offset + length);
			Host400Server.putInt(e, 4, offset + 80);
			Host400Server.putInt(e, 8, values.size());
			Host400Server.putInt(e, 12, severity);
			put(e, 16, id);
			put(e, 23, type);
			Host400Server.putInt(e, 25, key);
			put(e, 29, "QCPFMSG");
			put(e, 39, "QSYS");
			put(e, 49, cyymmdd(sent, false));
			put(e, 56, hhmmss(sent));
			int o = 80;
			for (int i = 0; i < values.size(); i++) {
				byte[] v = (byte[]) values.get(i);
				int fl = 32 + (v.length + 3) / 4 * 4;
				Host400Server.putInt(e, o, offset + o + fl);
				Host400Server.putInt(e, o + 4, fl);
				Host400Server.putInt(e, o + 8, ((Integer) ids.get(i)).intValue());
				e[o + 12] = (byte) 0xC3; // 'C'
				e[o + 13] = 0x40;
				Host400Server.putInt(e, o + 28, v.length);
				System.arraycopy(v, 0, e, o + 32, v.length);
				o += fl;
			}
			return e;
		}

		private static void put(byte[] b, int offset, String s) throws IOException {
			byte[] v = s.getBytes(Host400Server.EBCDIC);
			System.arraycopy(v, 0, b, offset, v.length);
		}
	}

	// ------------------------------------------------------------------ RLE

	/** Expands the run-length encoding of program parameters (escape 0x1B). */
	private static void decompress(byte[] src, int offset, int length, byte[] dest) {
		int j = 0;
		for (int i = offset; i < offset + length;) {
			if (src[i] == 0x1B && src[i + 1] == 0x1B) {
				dest[j++] = 0x1B;
				i += 2;
			}
			else if (src[i] == 0x1B) {
				int count = Host400Server.getShort(src, i + 3);
				for (int k = 0; k < count; k++) {
					dest[j++] = src[i + 1];
					dest[j++] = src[i + 2];
				}
				i += 5;
			}
			else {
				dest[j++] = src[i++];
			}
		}
	}
}
