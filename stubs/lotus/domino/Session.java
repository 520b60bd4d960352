/*
 * Stand-in for lotus.domino.Session (Notes.jar): a local Notes session whose databases are
 * folders under the data directory.
 */
package lotus.domino;

import java.io.File;

public class Session {
	private final File dataDirectory;

	Session(File dataDirectory) {
		this.dataDirectory = dataDirectory;
	}

	/**
	 * @param server "" for the local server (the only one the stand-in has)
	 * @param dbPath path of the database relative to the data directory, '\' or '/' separated
	 */
	public Database getDatabase(String server, String dbPath) throws NotesException {
		return new Database(new File(dataDirectory, dbPath.replace('\\', '/')));
	}

	public void recycle() throws NotesException {
	}
}
