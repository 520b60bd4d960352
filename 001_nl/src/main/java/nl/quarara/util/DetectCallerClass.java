package nl.quarara.util;

/**
 * Tells who called: used to track where pooled connections were leased.
 */
public class DetectCallerClass {

	/**
	 * @return the stack of the calling thread, one frame a line, without this method
	 *         and the Thread method that gives the stack.
	 */
	public static String detectCaller() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		StringBuffer sb = new StringBuffer();
		for (int i = 2; i < stack.length; i++) {
			sb.append("\tat ").append(stack[i]).append('\n');
		}
		return sb.toString();
	}
}
