/*
 * A PlainDocument that refuses any insert which would make its length exceed maxLength.
 */
package nl.quarara.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that refuses text past its maximum length.
 */
public class LimitedDocument extends PlainDocument
{
	private int maxLength;

	public LimitedDocument(int maxLength)
	{
		this.maxLength = maxLength;
	}

	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
	{
		// The insert is all or nothing: with maxLength 5 and 3 characters held, inserting "abc"
		// adds nothing rather than "ab". Null text is ignored.
		if (text != null && getLength() + text.length() <= maxLength)
		{
			super.insertString(offset, text, attributes);
		}
	}
}
