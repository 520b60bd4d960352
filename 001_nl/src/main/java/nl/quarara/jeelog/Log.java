package nl.quarara.jeelog;

/**
 * Static logging facade. Messages go to System.out, errors to System.err
 * (the IDE's InfoPanel shows both streams). Debug messages are written only
 * when the system property <code>jeelog.debug</code> is "true".
 */
public class Log {

	public static boolean debug() {
		return Boolean.getBoolean("jeelog.debug");
	}

	public static boolean info() {
		return true;
	}

	public static boolean warn() {
		return true;
	}

	public static boolean error() {
		return true;
	}

	public static void debug(String message) {
		if (debug()) {
			System.out.println("DEBUG: " + message);
		}
	}

	public static void info(String message) {
		System.out.println("INFO : " + message);
	}

	public static void warn(String message) {
		System.out.println("WARN : " + message);
	}

	public static void error(String message) {
		System.err.println("ERROR: " + message);
	}

	public static void error(Exception e) {
		System.err.println("ERROR: " + e);
		e.printStackTrace();
	}
}
