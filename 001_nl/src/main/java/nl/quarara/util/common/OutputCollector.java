package nl.quarara.util.common;

/**
 *<b>An Console implementation</b> is intended to provide an user with information of the running timeline.
 *
 * The console implementation ignores the registration of listeners.
 */
public class OutputCollector implements Console
{
   /**
    * Static, so the debug mode is shared by all OutputCollector instances, and setDebugMode on any
    * one changes it for all.
    */
   public      static boolean DEBUG  = false;

   Console     console               = null;

   public OutputCollector(){
      // Without an argument, output goes to a DefaultConsole, registered with this collector.
      console = new DefaultConsole();
      console.setOutputCollector(this);
   }

    /**
     * OutputCollector constructor comment.
     */
   public OutputCollector(Console aConsole)
   {
      console = aConsole;
      // aConsole must not be null. It is given this collector so it can call back. GUIConsole, for
      // example, syncs its debug button from DEBUG and reports toggles through setDebugMode.
      console.setOutputCollector(this);
   }

/**
 * Set new Console
 */
   public void setConsole(Console aConsole)
   {
      // Only the new console is registered; the previous one is not told it was replaced.
      console = aConsole;
      console.setOutputCollector(this);
   }

/**
 * <B>setOutputCollector</B> is ignored by the OutputCollector itself.<BR>
 *
 * @param collector   OutputCollector which is not registered.
 */
   public void setOutputCollector(OutputCollector collector)
   {
      // Do not register this...
   }

/**
 * default <B>getOutputCollector</B> implementation<BR>
 * Must return the reference of the used OutputCollector.
 *
 * @return Reference of the held OutputCollector.
 */
   public OutputCollector getOutputCollector()
   {
      return this;
   }

/**
 * default <B>addConsoleStatusListener</B> implementation<BR>
 *
 * @param csl ConsoleStatusListener which is ignored
 */
   public void addConsoleStatusListener(ConsoleStatusListener csl)
   {
      // NO events from a sub-layer are handled by the OutputCollector
   }

/**
 * default <B>removeConsoleStatusListener</B> implementation<BR>
 *
 * @param csl ConsoleStatusListener which is ignored
 */
   public void removeConsoleStatusListener(ConsoleStatusListener csl)
   {
      // NO events from a sub-layer are handled by the OutputCollector
   }

   protected  Console  getConsole()
   {
      return console;
   }

/**
 * Set debug mode to given status
 * @param mode Status [true = debug, false = none debug] (default -> nonedebug)
 */
   public void setDebugMode(boolean mode)
   {
      DEBUG = mode;
   }

/**
 * Return current status of debug mode
 * @return Debugmode status [true = debug, false = none debug]
 */
   public boolean getDebugMode()
   {
      return DEBUG;
   }

    /**
     * Forwards a <b>toConsole</b> information message to an outputbuffer.<BR>
     * @param s             String with the message to the operator
     */
    public final void toConsole(String s)
    {
      // The message methods are final so subclasses cannot bypass the forwarding to the console.
      console.toConsole(s);
    }

/**
 * Forwards a <b>toDebug</b> information message to an outputbuffer.<BR>
 *
 * @param s             String with the message to the operator
 */
   public final void toDebug(String s)
   {
      // Forwarded whatever DEBUG holds; any filtering is left to the caller or the console.
      console.toDebug(s);
   }

/**
 * Forwards a <b>toError</b> information message to an outputbuffer.<BR>
 *
 * @param s             String with the message to the operator
 */
   public final void toError(String s)
   {
      console.toError(s);
   }

/**
 * Forwards a <b>toWarning</b> information message to an outputbuffer.<BR>
 *
 * @param s             String with the message to the operator
 */
   public final void toWarning(String s)
   {
      console.toWarning(s);
   }

/**
 * The value of this progress indication is given his own line to indicate the progress
 * of the program. A possible Visual Object to represent this progress indication is a
 * progress bar. To accumulate the value by one, use : In an iteration and after some
 * given rows: <B>showProgress(false);</B>
 *
 * @param   newLine passed on to the console
 */
   public void showProgress(boolean newLine)
   {
      console.showProgress(newLine);
   }

/**
 * Returns the currently set maximum to represent the progress indication.
 * @see setProgressMaximum for the initial value.
 *
 * @return Returns currently set maximum progress valie
 */
   public int getProgressMaximum()
   {
      return console.getProgressMaximum();
   }

/**
 * The maximum is also known as the 'final value' is used to get an indication
 * of the progress of the program. A possible Visual Object to represent this progress indication is a progress bar.
 *
 * @param max   Sets the max value to calculate the progress indication.
 */
   public void setProgressMaximum(int max)
   {
      console.setProgressMaximum(max);
   }

/**
 * Sets the progress indicator to the 'final value' (maximum) as set through
 * <B>setProgressMaximum</B>.
 */
   public void setProgressIndicatorToMax()
   {
      console.setProgressIndicatorToMax();
   }

/**
 * Resets the value which represents the current progress of the program.
 */
   public void resetProgressIndicator()
   {
      console.resetProgressIndicator();
   }

   /**
    * Listeners added here never receive events; add them to the console itself.
    */
   public void addProgressionListener(ProgressionListener p)
   {
      // No 'unattended' Listeners allowed
   }

   public void removeProgressionListener(ProgressionListener p)
   {
      // No 'unattended' Listeners allowed
   }

/**
 * Set the current status
 */
   public void setStatus(String s)
   {
      console.setStatus(s);
   }

/**
 * Forwards the <B>systemExit</B> request to the console.<BR>
 */
   public void systemExit(){
      console.systemExit();
   }

   /**
    * Not forwarded, so the console's look and feel cannot be changed through the collector.
    */
   public void setLookAndFeel(String lookAndFeelClassname)
   {
     // Ignored by the OutputCollector
   }
}
