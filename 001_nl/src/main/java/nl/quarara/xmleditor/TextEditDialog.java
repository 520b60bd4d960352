/*
 * Offers a larger modal editor for a text component. TextEditDialog listens for the ">" command
 * and then opens a TextEditor dialog filled with the field's current text. OK copies the edited
 * text back into the field, and Cancel leaves the field unchanged. Both buttons return focus to
 * the field and dispose the dialog.
 */
package nl.quarara.xmleditor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

public class TextEditDialog implements ActionListener {

	JFrame frame;
	String title;
	JTextComponent field;

	/**
	 * The frame, title and field are kept so every ">" event opens a fresh editor for the same
	 * field.
	 */
	public TextEditDialog(JFrame _frame, String _title, JTextComponent _field) {
		frame = _frame;
		title = _title;
		field = _field;
	}

	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();

		if (action.equals(">")) {
			TextEditor editor = new TextEditor(this, frame, title, field);
			editor.show();
		}
	}

	static class TextEditor extends JDialog implements ActionListener {

		public JTextArea textArea = null;

		public JTextComponent textField;
		final TextEditDialog owner;

		public TextEditor(TextEditDialog _owner, JFrame frame, String title, JTextComponent _field) {
			// The dialog is modal, so show() in the caller blocks until OK or Cancel closes it.
			super(frame, true);

			owner = _owner;

			setTitle(title);
			textField = _field;
			textArea = new JTextArea(textField.getText());

			setSize(500, 300);
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

			// Centres the 500 by 300 dialog by subtracting half its size from the screen centre,
			// e.g. a 1920 by 1080 screen gives the point (710, 390).
			setLocation(dim.width / 2 - 250, dim.height / 2 - 150);

			JScrollPane scrollPane = new JScrollPane(textArea);

			Container container = getContentPane();
			container.setLayout(new BorderLayout());
			container.add(scrollPane, BorderLayout.CENTER);

			JPanel panel = new JPanel();
			JButton cancel = new JButton("Cancel");
			JButton ok = new JButton("OK");

			cancel.addActionListener(this);
			ok.addActionListener(this);
			panel.add(cancel);
			panel.add(ok);

			container.add(panel, BorderLayout.SOUTH);
		}

		public void actionPerformed(ActionEvent actionEvent) {
			String action = actionEvent.getActionCommand();

			// Commands are matched against the button labels, since a JButton's action command
			// defaults to its text.
			if (action.equals("OK")) {
				textField.setText(textArea.getText());
				textField.requestFocus();
				hide();
				dispose();
			} else if (action.equals("Cancel")) {
				textField.requestFocus();
				hide();
				dispose();
			}
		}
	}

}
