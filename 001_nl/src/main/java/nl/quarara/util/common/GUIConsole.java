package nl.quarara.util.common;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * This Console Frame class provides a swing window with 'lists' of text for console, error/warning
 * and debug messages, together with a status bar and a progress bar.<BR>
 */
public class GUIConsole extends JFrame implements Console
{
   private OutputCollector outputCollector = null;

   Vector   v   = new Vector();
   Vector csl   = new Vector();
   Vector pl    = new Vector();

   BorderLayout borderLayout1 = new BorderLayout();

   GridBagLayout gblFrame  = new GridBagLayout();
   GridBagLayout gblBottom = new GridBagLayout();
   GridBagLayout gblCenter = new GridBagLayout();
   GridBagLayout gblEntry  = new GridBagLayout();
   JToolBar      toolBar   = new JToolBar();
   JLabel        statusBar = new JLabel();
   JProgressBar  progressBar = new JProgressBar();
   JPanel contentPane;
   JPanel center  = new JPanel();
   JPanel bottom  = new JPanel();
   JSplitPane splitPane  = new JSplitPane();
   JSplitPane subSplitPane  = new JSplitPane();
   Border border1;
   JToggleButton btnDebug = new JToggleButton();
   JToggleButton btnShowWarnings = new JToggleButton();
   JToggleButton btnRotateSplitPane = new JToggleButton();
   JToggleButton btnRotateSubSplitPane = new JToggleButton();
   ImageIcon imgDebugOn ;
   ImageIcon imgDebugOff ;
   ImageIcon imgWarningOn ;
   ImageIcon imgWarningOff ;
   ImageIcon imgSplitPaneH ;
   ImageIcon imgSplitPaneV ;
   ImageIcon imgSubSplitPaneH ;
   ImageIcon imgSubSplitPaneV ;
   ImageIcon imgLookAndFeel ;
   List console  = new List();
   List error = new List();
   List debug = new List();
   boolean debugState = false;


  /**
   * Constructor of GUIConsole, will initiate Swing events
   */
  public GUIConsole()
  {
    initialize();
  }

/**
 * Initialize the console frame component.
 * Enables window events, and shows the visual component.
 */
  private void initialize()
  {
     try
     {
        jbInit();
        // Window events must be enabled so that processWindowEvent receives WINDOW_CLOSING and can
        // end the program.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // Place near the top right corner of the screen
        Dimension screenSize =  Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize =   getSize();
        if (frameSize.height > screenSize.height)
          frameSize.height = screenSize.height;
        if (frameSize.width  > screenSize.width)
          frameSize.width  = screenSize.width;
        setLocation(screenSize.width - frameSize.width - 5, 40);

        // Show GUI
        setVisible(true);
        // A proportional divider location only takes effect once the pane has a real size. That is
        // why these calls come after setVisible(true) and not in jbInit.
        splitPane.setDividerLocation(0.5);
        splitPane.validate();
        subSplitPane.setDividerLocation(0.5);
        subSplitPane.validate();
     }
     catch(Exception e)
     {
        e.printStackTrace();
     }

  }

  /**
   * Sets the title of the console frame.
   *
   * @param title frame title
   */
  public void setConsoleTitle(String title)
  {
     setTitle(title);
  }

  /**
   * Defines the GUI's components is swing.
   *
   * @exception Exception
   */
  private void jbInit() throws Exception
  {
    contentPane = (JPanel) this.getContentPane();
    border1 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(134, 134, 134),new Color(93, 93, 93)),BorderFactory.createEmptyBorder(0, 1, 0, 1));
    contentPane.setLayout(borderLayout1);
    this.setSize(new Dimension(600, 450));
    this.setTitle("GUIConsole");
    this.addWindowListener(new java.awt.event.WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
        this_windowOpened(e);
      }
    });

    statusBar.setBorder(border1);
    statusBar.setText(" ");
    progressBar.setStringPainted(true);
    progressBar.setBorder(border1);
    center.setLayout(gblCenter);
    imgDebugOff = new ImageIcon(GUIConsole.class.getResource("resources/bbnexter.jpg"));
    imgDebugOn = new ImageIcon(GUIConsole.class.getResource("resources/bbdebug.jpg"));
    btnDebug.setHorizontalTextPosition(SwingConstants.CENTER);
    btnDebug.setMargin(new Insets(0, 0, 0, 0));
    btnDebug.setMaximumSize(new Dimension(32, 32));
    btnDebug.setMnemonic('0');
    btnDebug.setMinimumSize(new Dimension(32, 32));
    btnDebug.setIcon(imgDebugOff);
    btnDebug.setPressedIcon(imgDebugOn);
    btnDebug.setToolTipText("Toggle debugmode");
    btnDebug.addItemListener(new java.awt.event.ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        btnDebug_itemStateChanged(e);
      }
    });
    imgSubSplitPaneH = new ImageIcon(GUIConsole.class.getResource("resources/subsplitpaneH.gif"));
    imgSubSplitPaneV = new ImageIcon(GUIConsole.class.getResource("resources/subsplitpaneV.gif"));
    btnRotateSubSplitPane.setHorizontalTextPosition(SwingConstants.CENTER);
    btnRotateSubSplitPane.setMargin(new Insets(0, 0, 0, 0));
    btnRotateSubSplitPane.setMaximumSize(new Dimension(32, 32));
    btnRotateSubSplitPane.setMnemonic('0');
    btnRotateSubSplitPane.setMinimumSize(new Dimension(32, 32));
    btnRotateSubSplitPane.setIcon(imgSubSplitPaneH);
    btnRotateSubSplitPane.setPressedIcon(imgSubSplitPaneV);
    btnRotateSubSplitPane.setToolTipText("Rotate error splitpane");
    btnRotateSubSplitPane.addItemListener(new java.awt.event.ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        btnRotateSubSplitPane_itemStateChanged(e);
      }
    });
    // The listener is already attached, so this fires btnRotateSubSplitPane_itemStateChanged. It
    // turns subSplitPane from the JSplitPane default HORIZONTAL_SPLIT to VERTICAL_SPLIT and swaps
    // its icons. Attaching the listener after this call would leave the pane horizontal.
    btnRotateSubSplitPane.setSelected(true);
    imgSplitPaneH = new ImageIcon(GUIConsole.class.getResource("resources/splitpaneV.gif"));
    imgSplitPaneV = new ImageIcon(GUIConsole.class.getResource("resources/splitpaneH.gif"));
    btnRotateSplitPane.setHorizontalTextPosition(SwingConstants.CENTER);
    btnRotateSplitPane.setMargin(new Insets(0, 0, 0, 0));
    btnRotateSplitPane.setMaximumSize(new Dimension(32, 32));
    btnRotateSplitPane.setMnemonic('0');
    btnRotateSplitPane.setMinimumSize(new Dimension(32, 32));
    btnRotateSplitPane.setIcon(imgSplitPaneV);
    btnRotateSplitPane.setPressedIcon(imgSplitPaneH);
    btnRotateSplitPane.setToolTipText("Rotate console splitpane");
    btnRotateSplitPane.addItemListener(new java.awt.event.ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        btnRotateSplitPane_itemStateChanged(e);
      }
    });
    // The button is already unselected, so no item event fires. splitPane keeps the
    // HORIZONTAL_SPLIT set below, and its icons stay as assigned.
    btnRotateSplitPane.setSelected(false);
    imgWarningOff = new ImageIcon(GUIConsole.class.getResource("resources/alert.black.gif"));
    imgWarningOn = new ImageIcon(GUIConsole.class.getResource("resources/alert.red.gif"));
    btnShowWarnings.setMargin(new Insets(0, 0, 0, 0));
    btnShowWarnings.setMaximumSize(new Dimension(32, 32));
    btnShowWarnings.setMnemonic('0');
    btnShowWarnings.setMinimumSize(new Dimension(32, 32));
    btnShowWarnings.setIcon(imgWarningOff);
    btnShowWarnings.setPressedIcon(imgWarningOn);
    btnShowWarnings.setToolTipText("Toggle display warnings");
    btnShowWarnings.addItemListener(new java.awt.event.ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        btnShowWarnings_itemStateChanged(e);
      }
    });
    // This fires btnShowWarnings_itemStateChanged, which swaps the icons so imgWarningOn is shown.
    // Warnings are therefore displayed from the start.
    btnShowWarnings.setSelected(true);
    console.setBackground(SystemColor.info);
    console.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    debug.setBackground(SystemColor.info);
    debug.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    error.setBackground(SystemColor.info);
    error.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    contentPane.add(toolBar, BorderLayout.NORTH);
    contentPane.add(center, BorderLayout.CENTER);
    contentPane.add(bottom, BorderLayout.SOUTH);

    center.add(splitPane,  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));
    // In a horizontal split the top component is the left one, so the console list sits left of
    // the error/debug pane.
    splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
    splitPane.setDividerSize(10);
    splitPane.setOneTouchExpandable(true);
    splitPane.setTopComponent(console);
    splitPane.setBottomComponent(subSplitPane);

    subSplitPane.setDividerSize(10);
    subSplitPane.setOneTouchExpandable(true);
    subSplitPane.setLeftComponent(error);
    subSplitPane.setRightComponent(debug);
    // The debug list starts hidden, matching the unselected debug button; debugState starts false.
    showDebugList(false, subSplitPane);

    bottom.setLayout(gblBottom);
    bottom.add(statusBar,
               new GridBagConstraints(0, 0, 1, 1, 0.9, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    bottom.add(progressBar,
               new GridBagConstraints(1, 0, 1, 1, 0.1, 0.0
            ,GridBagConstraints.SOUTHEAST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 0), 0, 0));

    toolBar.add(btnShowWarnings, null);
    toolBar.add(btnDebug, null);
    toolBar.addSeparator();
    toolBar.add(btnRotateSplitPane, null);
    toolBar.add(btnRotateSubSplitPane, null);
    toolBar.setMargin(new Insets(2,0,0,0));
  }

  private void showDebugList(boolean show, JSplitPane panel)
  {
     debug.setVisible(show);
     debugState = show;
     if (show)
     {
        // Previous debug messages are cleared each time the list is shown again.
        debug.removeAll();
        panel.setRightComponent(debug);
     }
     else
     {
        // The debug list is taken out of the split pane, so the error list gets the whole sub
        // pane.
        panel.remove(debug);
     }
  }

  public void fileExit_actionPerformed(ActionEvent e)
  {
    // Ends the whole JVM with status 0.
    System.exit(0);
  }

  public void helpAbout_actionPerformed(ActionEvent e)
  {
  }

 // Overriden so we can exit when window is closed
  protected void processWindowEvent(WindowEvent e)
  {
    // The default handling runs first, so registered window listeners see the closing event before
    // the JVM exits.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      // Closing this window ends the whole JVM, not just the console.
      System.exit(0);
    }
  }

  void this_windowOpened(WindowEvent e)
  {

  }

  public void setLookAndFeel(String lookAndFeelClassname)
  {
    try
    {
       UIManager.setLookAndFeel(lookAndFeelClassname);
       updateLookAndFeel();
       // A failed look-and-feel switch is printed and the current look stays in place.
       validate();
    }
    catch (Exception ex)
    {
       ex.printStackTrace();
    }
  }

  void btnDebug_itemStateChanged(ItemEvent e)
  {
     boolean selected = btnDebug.getModel().isSelected();
     // The action runs only when the button differs from debugState.
     if (selected != debugState)
     {
        showDebugList(selected, subSplitPane);
        // outputCollector stays null until setOutputCollector is called; the toggle then only
        // changes the display.
        if (outputCollector != null)
        {
           // This sets the static OutputCollector.DEBUG, so every collector sees the new mode.
           outputCollector.setDebugMode(selected);
        }
        toggleIcon(btnDebug);
     }
  }

  void btnRotateSplitPane_itemStateChanged(ItemEvent e)
  {
     rotateSplitPane(splitPane, btnRotateSplitPane);
     center.validate();
  }

  void btnRotateSubSplitPane_itemStateChanged(ItemEvent e)
  {
     rotateSplitPane(subSplitPane, btnRotateSubSplitPane);
     center.validate();
  }

  void rotateSplitPane(JSplitPane sp, JToggleButton b)
  {
     if (sp.getOrientation() == JSplitPane.VERTICAL_SPLIT)
     {
        sp.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
     }
     else
     {
        sp.setOrientation(JSplitPane.VERTICAL_SPLIT);
     }
     toggleIcon(b);
  }

  /**
   * Each toggle button keeps its other-state image as the pressed icon. Swapping the two on every
   * change makes the normal icon follow the current state.
   */
  void toggleIcon(JToggleButton b)
  {
     Icon i = b.getPressedIcon();
     b.setPressedIcon(b.getIcon());
     b.setIcon(i);
  }

  /**
   * Only the icon changes here; toWarning reads the button's selection state directly.
   */
  void btnShowWarnings_itemStateChanged(ItemEvent e)
  {
     toggleIcon(btnShowWarnings);
  }

/**
 * default <B>toConsole</B> implementation<BR>
 * Adds the given String to the console list and selects it.
 *
 * @param s             String with the message to the operator
 */
   public void toConsole(String s)
   {
      console.add(s);
      // The newest entry, always the last one just added, is selected so it stands out.
      console.select(console.getItemCount()-1);
   }

/**
 * default <B>toDebug</B> implementation<BR>
 * Adds the given String to the debug list and selects it.
 *
 * @param s             String with the message to the operator
 */
   public void toDebug(String s)
   {
      debug.add(s);
      debug.select(debug.getItemCount()-1);
   }

/**
 * default <B>setProgressMaximum</B> implementation<BR>
 * The maximum is also known as the 'final value' is used to get an indication
 * of the progress of the program. It is set on the progress bar and passed to the
 * registered ProgressionListeners.
 *  
 * @param max   Sets the max value to calculate the progress indication.
 */
   public void setProgressMaximum(int max)
   {
      progressBar.setMaximum(max);
      // Listeners are notified in registration order, after the bar itself is updated.
      for (int i=0; i < pl.size(); i++)
      {
         ((ProgressionListener) pl.elementAt(i)).setProgressMaximum(max);
      }
   }

/**
 * default <B>getProgressMaximum</B> implementation<BR>
 * Returns the currently set maximum to represent the progress indication.
 * @see <B>setProgressMaximum</B> for the initial value.
 * 
 * @return Returns currently set maximum progress valie
 */
   public int getProgressMaximum()
   {
      return progressBar.getMaximum();
   }

/**
 * default <B>resetProgressIndicator</B> implementation<BR>
 * Resets the value which represents the current progress of the program.
 */
   public void resetProgressIndicator()
   {
      progressBar.setValue(0);
      for (int i=0; i < pl.size(); i++)
      {
         ((ProgressionListener) pl.elementAt(i)).resetProgressIndicator();
      }
   }

/**
 * default <B>setProgressIndicatorToMax</B> implementation<BR>
 * Sets the progress indicator to the 'final value' (maximum) as set through
 * <B>setProgressMaximum</B>.
 */
   public void setProgressIndicatorToMax()
   {
      progressBar.setValue(progressBar.getMaximum());
      for (int i=0; i < pl.size(); i++)
      {
         ((ProgressionListener) pl.elementAt(i)).setProgressIndicatorToMax();
      }
   }

/**
 * default <B>showProgress</B> implementation<BR>
 * Increases the progress indication by one and passes the new value to the
 * registered ProgressionListeners.
 *  
 * @param newLine   not used by this implementation
 */
   public void showProgress(boolean newLine)
   {
      // JProgressBar keeps its value within minimum..maximum. With maximum 10 and value 10,
      // another call leaves 10, and listeners receive 10 again.
      progressBar.setValue(progressBar.getValue() + 1);
      for (int i=0; i < pl.size(); i++)
      {
         ((ProgressionListener) pl.elementAt(i)).setProgression(progressBar.getValue());
      }
   }

/**
 * default <B>toError</B> implementation<BR>
 * Adds the given String, prefixed as error, to the error list and selects it.
 *
 * @param s             String with the message to the operator
 */
   public void toError(String s)
   {
      // "Error  ! " and "Warning! " are both 9 characters, so messages in the shared error list
      // line up.
      error.add("Error  ! " + s);
      error.select(error.getItemCount()-1);
   }

/**
 * default <B>toWarning</B> implementation<BR>
 * Adds the given String, prefixed as warning, to the error list and selects it,
 * when the display of warnings is switched on.
 *
 * @param s             String with the message to the operator
 */
   public void toWarning(String s)
   {
      // While the button is off, warnings are dropped, not buffered. Switching it on later does
      // not bring them back.
      if (btnShowWarnings.getModel().isSelected())
      {
         error.add("Warning! " + s);
         error.select(error.getItemCount()-1);
      }
   }

/**
 * default <B>systemExit</B> implementation<BR>
 * Only writes a message about the requested exit to the console list.
 */
   public void systemExit(){
      // Only reports the request; the program keeps running.
      toConsole(">>> !!  SystemExit requested by OuputCollector  <<<");
   }

/**
 * default <B>setOutputCollector</B> implementation<BR>
 * Must hold the reference of the used OutputCollector.
 *
 * @param oc   OutputCollector which must be held.
 */
   public void setOutputCollector(OutputCollector oc)
   {
      outputCollector = oc;
      // oc must not be null. The button is synced to the collector's mode, and an item event, with
      // its debug-list handling, fires only if the selection actually changes.
      btnDebug.setSelected(oc.getDebugMode());
   }

/**
 * default <B>getOutputCollector</B> implementation<BR>
 * Must return the reference of the used OutputCollector.
 *
 * @return Reference of the held OutputCollector.
 */
   public OutputCollector getOutputCollector()
   {
      return outputCollector;
   }

/**
 * default <B>addConsoleStatusListener</B> implementation<BR>
 *
 * @param listener ConsoleStatusListener to add
 */
   public void addConsoleStatusListener(ConsoleStatusListener listener)
   {
      // A listener is registered at most once, compared with equals.
      if (!csl.contains(listener))
      {
         csl.add(listener);
      }
   }

/**
 * default <B>removeConsoleStatusListener</B> implementation<BR>
 *
 * @param listener ConsoleStatusListener to remove
 */
   public void removeConsoleStatusListener(ConsoleStatusListener listener)
   {
      // Removing an unknown listener does nothing.
      if (csl.contains(listener))
      {
         csl.remove(listener);
      }
   }

/**
 * default <B>addProgressionListener</B> implementation<BR>
 *
 * @param listener ProgressionListener to add
 */
   public void addProgressionListener(ProgressionListener listener)
   {
      if (!pl.contains(listener))
      {
         pl.add(listener);
      }
   }

/**
 * default <B>removeProgressionListener</B> implementation<BR>
 *
 * @param listener ProgressionListener to remove
 */
   public void removeProgressionListener(ProgressionListener listener)
   {
      if (pl.contains(listener))
      {
         pl.remove(listener);
      }
   }

/**
 * default <B>setStatus</B> implementation<BR>
 *
 * @param status Status text for the status bar and the ConsoleStatusListeners
 */
   public void setStatus(String status)
   {
      statusBar.setText(status);
      for (int i=0; i < csl.size(); i++)
      {
         ((ConsoleStatusListener) csl.elementAt(i)).toStatus(status);
      }
   }


   private void updateLookAndFeel()
   {
     // Only the content pane subtree gets the new look and feel.
     SwingUtilities.updateComponentTreeUI(contentPane);
   }

} // end of GUIConsole class definition
