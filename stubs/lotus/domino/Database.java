/*
 * Stand-in for lotus.domino.Database (Notes.jar): a Notes database kept as a folder holding one
 * file per saved document.
 */
package lotus.domino;

import java.io.File;

public class Database {
	private final File folder;

	Database(File folder) {
		this.folder = folder;
	}

	public Document createDocument() throws NotesException {
		return new Document(folder);
	}
}
