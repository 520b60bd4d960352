package nl.quarara.util;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * A text field that is restricted to a maximum length.
 *
 *
 */
public class LimitedTextField extends JTextField
{
	public LimitedTextField(int length)
	{
		super(length);
	}

	// create a Document that is limited in size
	protected Document createDefaultModel()
	{
		// This runs inside the JTextField constructor after the column count is set, so
		// getColumns() yields the length passed in. That length becomes the document limit, then
		// the column count is reset to 0.
		LimitedDocument ld = new LimitedDocument(this.getColumns());
		this.setColumns(0);
		return ld;
	}

}
