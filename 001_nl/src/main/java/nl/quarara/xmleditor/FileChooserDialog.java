/*
 * Action listener for a browse button that reacts only to the ">" command. It opens a file chooser
 * at the path in the bound text field and writes the chosen path back into that field.
 */
package nl.quarara.xmleditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

public class FileChooserDialog implements ActionListener
{
  public static int FILE = 1;
  public static int FOLDER = 2;

  JFrame frame;
  String title;
  JTextComponent field;
  int type;

  public FileChooserDialog(JFrame _frame, String _title, JTextComponent _field, int _type)
  { frame = _frame; title = _title; field = _field; type = _type; }

  public void actionPerformed(ActionEvent e)
  {
    String action = e.getActionCommand();

    if (action.equals(">"))
    {
      File file = new File(field.getText());
      JFileChooser fileChooser = new JFileChooser(file);
      fileChooser.setDialogTitle(title);
      // Any type other than FOLDER lets plain files be chosen.
      if (type == FOLDER)
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      if (fileChooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
      {
        file = fileChooser.getSelectedFile();
        field.setText(file.getPath());
      }
      // Focus returns to the field even when the dialog is cancelled.
      field.requestFocus();
    }
  }
}
