/*
 * Stand-in for lotus.domino.Document (Notes.jar): a Notes document with items and a universal id
 * (32 hex digits). save() writes it to <database folder>/<UNID>.properties, one line per item
 * (item name = value, values of appended items with an existing name joined by ';').
 */
package lotus.domino;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.UUID;

public class Document {
	private final File database;
	private final String universalID = UUID.randomUUID().toString().replace("-", "").toUpperCase();
	private final Properties items = new Properties();

	Document(File database) {
		this.database = database;
	}

	public void appendItemValue(String name, Object value) throws NotesException {
		String old = items.getProperty(name);
		items.setProperty(name, old == null ? String.valueOf(value) : old + ";" + value);
	}

	public boolean save() throws NotesException {
		database.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(database, universalID + ".properties"))) {
			items.store(out, "Notes document " + universalID);
		}
		catch (IOException e) {
			throw new NotesException("Document " + universalID + " not saved: " + e.getMessage(), e);
		}
		return true;
	}

	public String getUniversalID() throws NotesException {
		return universalID;
	}

	public void recycle() throws NotesException {
	}
}
