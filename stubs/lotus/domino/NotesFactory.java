/*
 * Stand-in for lotus.domino.NotesFactory (Notes.jar): creates the local Session. The stand-in's
 * session keeps its databases as folders under the data directory (system property
 * lotus.domino.datadir, default "notesdata" in the working directory).
 */
package lotus.domino;

import java.io.File;

public class NotesFactory {

	public static Session createSession() throws NotesException {
		return new Session(new File(System.getProperty("lotus.domino.datadir", "notesdata")));
	}
}
