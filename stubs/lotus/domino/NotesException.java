/*
 * Stand-in for lotus.domino.NotesException (Notes.jar of a Lotus Notes / Domino install, not on
 * any registry): the checked exception of the Notes Java API.
 */
package lotus.domino;

public class NotesException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotesException(String message) {
		super(message);
	}

	public NotesException(String message, Throwable cause) {
		super(message, cause);
	}
}
