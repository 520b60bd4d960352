/*
 * Builds the Swing form for the element at the end of a tree path and writes edited values back
 * into that element. Each entry from Forms becomes a checkbox, a combo box or a text field;
 * string, file and folder entries also get a ">" dialog button. Every edit ends in commit. commit
 * finds the entry, parses and validates the value, and updates the element's attribute or text. It
 * then saves when auto_update is on and fires a tree change.
 */
package nl.quarara.xmleditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.BigInteger;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.TreeModelEvent;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import nl.quarara.xddom.Element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The form of the selected element: one row per FormEntry. A value is validated when it is
 * committed (Enter, leaving the field, choosing) and, when valid, written to the element. With
 * auto_update the document is saved at once, otherwise by the update button. A refused value
 * leaves the element unchanged and shows the validator's message below the form.
 */
public class EditPanel extends JPanel implements ActionListener
{
  private XMLEditor editor;
  private TreePath treePath;
  private Element element;
  /**
   * entrys[i] and fields[i] describe the same row, and commit relies on that pairing by index.
   */
  private FormEntry[] entrys;
  private JComponent[] fields;
  private JLabel message;
  /**
   * Set by a commit that altered the element and cleared by each save; the update button saves
   * only while it is set.
   */
  private boolean changed = false;

  public EditPanel(JFrame frame, TreePath _treePath, XMLEditor _editor)
  {
    super(new BorderLayout());
    editor = _editor;
    treePath = _treePath;
    element = ((AdapterElement)treePath.getLastPathComponent()).getElement();
    // Runs before getForm, so the form is built from the element as it stands afterwards.
    Forms.addMissingAttributes(element);
    entrys = Forms.getForm(element);
    fields = new JComponent[entrys.length];
    // When the element is not editable, every field and button is disabled, and commit then
    // refuses those fields.
    boolean editable = element.isEditable();

    JPanel form = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 5, 2, 5);
    c.anchor = GridBagConstraints.WEST;
    for (int i = 0; i < entrys.length; i++)
    {
      String name = entrys[i].getName();
      String type = entrys[i].getType();
      String value = getValue(name);
      JComponent field;
      JButton more = null;
      // A boolean entry becomes a checkbox, checked only when the value is "true" in any case. An
      // entry whose values are a String array becomes a combo box; anything else becomes a text
      // field.
      if (type.equals("boolean"))
      {
        field = new JCheckBox("", Boolean.valueOf(value).booleanValue());
        ((AbstractButton)field).addActionListener(this);
      } else if (entrys[i].getValues() instanceof String[])
      {
        JComboBox combo = new JComboBox((String[])entrys[i].getValues());
        combo.setSelectedItem(value);
        combo.addActionListener(this);
        field = combo;
      } else
      {
        JTextField text = type.equals("password") ? new JPasswordField(value, 30) : new JTextField(value, 30);
        text.addActionListener(this);
        // Leaving a text field commits it just as Enter does, so a value typed before clicking
        // elsewhere is not lost.
        text.addFocusListener(new FocusAdapter()
        {
          public void focusLost(FocusEvent e)
          {
            commit((JComponent)e.getComponent());
          }
        });
        field = text;
        if (type.equals("file") || type.equals("folder") || type.equals("string"))
        {
          more = new JButton(">");
          // The button carries its text field, so actionPerformed can commit that field after the
          // dialog.
          more.putClientProperty("field", text);
          // Listeners run last added first: the dialog sets the text, then it is committed.
          more.addActionListener(this);
          if (type.equals("string"))
            more.addActionListener(new TextEditDialog(frame, name, text));
          else
            more.addActionListener(new FileChooserDialog(frame, name, text, type.equals("file") ? FileChooserDialog.FILE : FileChooserDialog.FOLDER));
          more.setEnabled(editable);
        }
      }
      field.setEnabled(editable);
      fields[i] = field;

      // Row i holds the label in column 0, the field in column 1, which alone takes extra width,
      // and the ">" button in column 2.
      c.gridy = i;
      c.gridx = 0;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0;
      form.add(new JLabel(name), c);
      c.gridx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1;
      form.add(field, c);
      if (more != null)
      {
        c.gridx = 2;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        form.add(more, c);
      }
    }
    add(form, BorderLayout.NORTH);

    JPanel south = new JPanel(new BorderLayout());
    // A single space keeps the message row at its height while no error is shown.
    message = new JLabel(" ");
    message.setForeground(Color.red);
    south.add(message, BorderLayout.CENTER);
    // With auto_update every commit saves, so the update button is added only without it.
    if (!editor.isAuto_update())
    {
      JButton update = new JButton(editor.getResourceString("update"));
      update.setActionCommand("update");
      update.addActionListener(this);
      update.setEnabled(editable);
      south.add(update, BorderLayout.EAST);
    }
    add(south, BorderLayout.CENTER);
  }

  /**
   * "#" entries hold the element's own text; the others its attributes.
   */
  private String getValue(String name)
  {
    if (!name.startsWith("#"))
      return element.getAttribute(name);
    // Joins the direct text and CDATA children in document order: text "ab" then CDATA "cd" gives
    // "abcd". Text inside child elements is left out.
    StringBuffer text = new StringBuffer();
    NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++)
      if (nodes.item(i).getNodeType() == Node.TEXT_NODE || nodes.item(i).getNodeType() == Node.CDATA_SECTION_NODE)
        text.append(nodes.item(i).getNodeValue());
    return text.toString();
  }

  public void actionPerformed(ActionEvent e)
  {
    // Only the update button has the "update" command, so any other button is a ">" button. All
    // other sources are checkboxes, combo boxes or text fields firing on Enter.
    if (e.getSource() instanceof JButton && "update".equals(e.getActionCommand()))
    {
      if (changed)
      {
        element.save();
        changed = false;
      }
    } else if (e.getSource() instanceof JButton)
    {
      // a ">" button
      commit((JComponent)((JButton)e.getSource()).getClientProperty("field"));
    } else
    {
      commit((JComponent)e.getSource());
    }
  }

  /**
   * Validates the field's value and writes it to the element. Returns false when it is refused.
   */
  boolean commit(JComponent field)
  {
    int i = 0;
    while (i < fields.length && fields[i] != field)
      i++;
    // An unknown or disabled field is refused without touching the message.
    if (i == fields.length || !field.isEnabled())
      return false;
    String name = entrys[i].getName();
    Object value;
    try
    {
      value = getFieldValue(entrys[i].getType(), field);
      // A parse failure and a validator's refusal both end here and show their message.
      entrys[i].validate(value);
    } catch (Exception ex)
    {
      message.setText(ex.getMessage());
      return false;
    }
    message.setText(" ");
    String text = value == null ? "" : value.toString();
    // An unchanged value, as when focus leaves a field that was not edited, returns true without
    // marking changed, saving or firing an event.
    if (text.equals(getValue(name)))
      return true;
    if (name.startsWith("#"))
    {
      NodeList nodes = element.getChildNodes();
      // Walks backwards because removing a child from the live NodeList shifts the later indices.
      for (int n = nodes.getLength() - 1; n >= 0; n--)
        if (nodes.item(n).getNodeType() == Node.TEXT_NODE || nodes.item(n).getNodeType() == Node.CDATA_SECTION_NODE)
          element.removeChild(nodes.item(n));
      element.setText(text);
    } else
    {
      element.setAttribute(name, text);
    }
    entrys[i].setCurrentValue(value);
    changed = true;
    if (editor.isAuto_update())
    {
      element.save();
      changed = false;
    }
    // the label of the element may show the changed value
    TreePath parentPath = treePath.getParentPath();
    DomToTreeModelAdapter model = editor.getDomToTreeModelAdapter();
    // The root has no parent path, so its own path is reported with no child indices. Any other
    // node is reported as a child of its parent, at its index.
    if (parentPath == null)
      model.fireTreeNodesChanged(new TreeModelEvent(this, treePath, null, null));
    else
      model.fireTreeNodesChanged(new TreeModelEvent(this, parentPath,
        new int[] { model.getIndexOfChild(parentPath.getLastPathComponent(), treePath.getLastPathComponent()) },
        new Object[] { treePath.getLastPathComponent() }));
    return true;
  }

  /**
   * The field's text as the entry's type: numbers and booleans are parsed, lists give the chosen
   * item, everything else the text.
   */
  private static Object getFieldValue(String type, JComponent field) throws Exception
  {
    if (field instanceof JCheckBox)
      return Boolean.valueOf(((JCheckBox)field).isSelected());
    // May be null when nothing is chosen; commit then writes an empty string.
    if (field instanceof JComboBox)
      return ((JComboBox)field).getSelectedItem();
    // Numbers are parsed from the trimmed text, but other types get the text as typed: " 42 "
    // gives 42 for integer and stays " 42 " for string.
    String text = ((JTextComponent)field).getText();
    try
    {
      if (type.equals("byte"))
        return new Byte(text.trim());
      if (type.equals("short"))
        return new Short(text.trim());
      if (type.equals("integer"))
        return new Integer(text.trim());
      if (type.equals("long"))
        return new Long(text.trim());
      if (type.equals("BigInteger"))
        return new BigInteger(text.trim());
      if (type.equals("float"))
        return new Float(text.trim());
      if (type.equals("double"))
        return new Double(text.trim());
      if (type.equals("BigDecimal"))
        return new BigDecimal(text.trim());
    } catch (NumberFormatException e)
    {
      // Every numeric parse error becomes one message, such as "'4x' is not a valid integer",
      // which commit shows below the form.
      throw new Exception("'" + text + "' is not a valid " + type);
    }
    return text;
  }
}
