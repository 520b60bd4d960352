/*
 * Stand-in for lotus.domino.NotesThread (Notes.jar): on Domino it readies the current thread for
 * the native Notes API. The stand-in has no native part, so there is nothing to ready.
 */
package lotus.domino;

public class NotesThread {

	public static void sinitThread() {
		// no native Notes runtime to initialise
	}

	public static void stermThread() {
		// no native Notes runtime to terminate
	}
}
