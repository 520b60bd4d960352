/*
 * Shows a small window where the user edits text in a field and applies the scrambler's scramble
 * or unscramble operation to it, with a counter of how far the text has moved from what was typed.
 * Both buttons feed actionPerformed, which runs the chosen operation on the field's text and
 * writes the result back. The counter lives in timesCount and increment, so scramble and
 * unscramble share it. Any edit made through the DocumentListener methods resets it to zero.
 * actionPerformed detaches that listener while it replaces the text itself, so that its own change
 * does not reset the count.
 */
package nl.quarara.util;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ScramblerUI extends JFrame implements WindowListener,ActionListener, DocumentListener
{
    /**
     * These action commands are set on the two buttons, and actionPerformed compares against them
     * to pick the operation.
     */
    private static String SCRAMBLE = "scramble";
    private static String UNSCRAMBLE = "unscramble";

    private Scrambler scrambler;

    private ResourceBundle bundle = null;

    /**
     * Sets the counter's direction from whichever operation runs while the counter is zero: 1
     * after a scramble and -1 after an unscramble.
     */
    private int increment;
    /**
     * Counts the net steps away from the text as last typed. Every edit resets it to zero.
     */
    private int timesCount = 0;

    JLabel tokensLbl = new JLabel();
    JLabel timesLbl = new JLabel();
    JLabel times = new JLabel(Integer.toString(timesCount));

    JTextField tokens = new JTextField();
    JButton scramble = new JButton();
    JButton unscramble = new JButton();

    public ScramblerUI()
    {
        // Every label, tooltip, title and dialog text comes from this bundle, so a missing key
        // throws MissingResourceException here or in actionPerformed.
        bundle = ResourceBundle.getBundle("nl/ibsconsist/util/resources/ScramblerUI");
        URL url = this.getClass().getClassLoader().getResource("nl/ibsconsist/util/resources/ScramblerUI_ico.gif");
        ImageIcon icon = new ImageIcon(url);
        this.setIconImage(icon.getImage());
        this.setTitle(bundle.getString("WindowTitle") + "              " + bundle.getString("Copyright"));
        Container cp = this.getContentPane();
        this.setSize(540, 90);
        this.setLocation(new Point(280, 180));
        this.addWindowListener(this);

        // The grid has two rows of label, field or counter, and button. Only the middle column has
        // weight 1.0, so it takes any extra width.
        cp.setLayout(new GridBagLayout());

        cp.add(tokensLbl, constraint(0, 0, 0.0, 5, 0));
        cp.add(tokens, constraint(1, 0, 1.0, 5, 0));
        cp.add(scramble, constraint(2, 0, 0.0, 5, 5));

        cp.add(timesLbl, constraint(0, 1, 0.0, 5, 0));
        cp.add(times, constraint(1, 1, 1.0, 5, 0));
        cp.add(unscramble, constraint(2, 1, 0.0, 5, 5));

        scramble.setActionCommand(SCRAMBLE);
        scramble.addActionListener(this);
        unscramble.setActionCommand(UNSCRAMBLE);
        unscramble.addActionListener(this);
        // Text typed into the field reaches changedUpdate, insertUpdate or removeUpdate, and each
        // of them resets the counter.
        tokens.getDocument().addDocumentListener(this);

        String tokensTT = bundle.getString("TokensTooltip");
        String timesTT = bundle.getString("TimesTooltip");
        String scrambleTT = bundle.getString("ScrambleTooltip");
        String unscrambleTT = bundle.getString("UnscrambleTooltip");

        tokens.setToolTipText(tokensTT);
        tokensLbl.setText(bundle.getString("Tokens"));
        tokensLbl.setToolTipText(tokensTT);
        times.setToolTipText(timesTT);
        timesLbl.setToolTipText(timesTT);
        timesLbl.setText(bundle.getString("Times"));
        scramble.setToolTipText(scrambleTT);
        scramble.setText(bundle.getString("Scramble"));
        unscramble.setToolTipText(unscrambleTT);
        unscramble.setText(bundle.getString("Unscramble"));
    }

    public void actionPerformed(ActionEvent e)
    {
        // setText fires remove and insert events on the document. Detaching first stops those
        // events from resetting the counter that the operation is about to update.
        tokens.getDocument().removeDocumentListener(this);

        try
        {
            // Any command other than SCRAMBLE runs unscramble.
            if (e.getActionCommand() == SCRAMBLE)
                scramble();
            else
                unscramble();
        }
        catch (NumberFormatException nfe)
        {
            // A NumberFormatException from the scrambler gets its own message. Any other Exception
            // shows its class name and message in an error dialog.
            JOptionPane.showMessageDialog(this, bundle.getString("NoMoreMessage"));
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog
                (null,
                 bundle.getString("ErrorMessage") + " " + bundle.getString("Error") +
                 ex.getClass().getName() + " - " + ex.getMessage(),
                 bundle.getString("Errortext"),
                 JOptionPane.ERROR_MESSAGE);
        }
        // The listener is re-attached after success or after any caught Exception, so later typing
        // resets the counter again.
        tokens.getDocument().addDocumentListener(this);
    }

    private void scramble()
    {
        tokens.setText(getScrambler().scramble(tokens.getText()));
        // Example: from 0, scramble sets increment to 1 and the count becomes 1. A following
        // unscramble subtracts 1 and brings it back to 0.
        if (timesCount == 0)
            increment = 1;
        times.setText(Integer.toString(timesCount += increment));
    }

    private void unscramble()
    {
        tokens.setText(getScrambler().unscramble(tokens.getText()));
        // Example: from 0, unscramble sets increment to -1, and count -= -1 gives 1. Because the
        // direction is reset whenever the count is 0, the shown count never goes below zero.
        if (timesCount == 0)
            increment = -1;
        times.setText(Integer.toString(timesCount -= increment));
    }

    private Scrambler getScrambler()
    {
        // Created on first use and reused for every later operation.
        if (scrambler == null)
            scrambler = new Scrambler();
        return scrambler;
    }

    private void resetCounter()
    {
        timesCount = 0;
        times.setText(Integer.toString(timesCount));
    }

    // WindowListener methods

    public void windowClosing(WindowEvent e)
    {
        // Closing the window ends the whole JVM with status 0.
        System.exit(0);
    }

    public void windowClosed(WindowEvent e) {}

    public void windowOpened(WindowEvent e) {}

    public void windowIconified(WindowEvent e) {}

    public void windowDeiconified(WindowEvent e) {}

    public void windowActivated(WindowEvent e) {}

    public void windowDeactivated(WindowEvent e) {}

    // DocumentListener methods

    public void changedUpdate(DocumentEvent e)
    {
        resetCounter();
    }

    public void insertUpdate(DocumentEvent e)
    {
        resetCounter();
    }

    public void removeUpdate(DocumentEvent e)
    {
        resetCounter();
    }


    public static void main(String [] args)
    {
        try
        {
            // If this look and feel cannot be loaded, the stack trace is printed and the default
            // look and feel stays in place.
            UIManager.setLookAndFeel("com.incors.plaf.kunststoff.KunststoffLookAndFeel");
        }
        catch(Exception e) { e.printStackTrace(); }

        ScramblerUI frame = new ScramblerUI();
        frame.show();
    }

    /**
     * insetLeft and insetRight are the left and right insets. weightX is the horizontal weight, so only
     * the column given 1.0 absorbs extra width.
     */
    private GridBagConstraints constraint(int x, int y, double weightX, int insetLeft, int insetRight)
    {
        // Each cell spans one column and one row, has no vertical weight, sits anchored west,
        // fills horizontally and has no internal padding. For example, constraint(2, 0, 0.0, 5, 5)
        // gives a button a 5-pixel gap on both sides.
        return new GridBagConstraints
            (x, y, 1, 1, weightX, 0.0, GridBagConstraints.WEST,
             GridBagConstraints.HORIZONTAL, new Insets(0, insetLeft, 0, insetRight), 0, 0);
    }
}
