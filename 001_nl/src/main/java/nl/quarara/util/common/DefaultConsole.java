package nl.quarara.util.common;

import java.util.Vector;

/**
 * The DefaultConsole class is a default Console class implementing all 
 * console methods in order to direct out, warnings and debugging 
 * information to the console.
 */ 

public class DefaultConsole implements Console {
	
	static String progressSign = "\u0001";
	private int progressionIndex = 0;
	private int progressionLimit = 70;
	OutputCollector outputCollector = null;

	Vector csl = new Vector();

	/**
	 * Sets the OutputCollector Object.
	 */
	public void setOutputCollector(OutputCollector oc) {
		outputCollector = oc;
	}

	public OutputCollector getOutputCollector() {
		return outputCollector;
	}
	
	public void toConsole(String s) { System.out.println( "Console: " + s); }
	public void toDebug(String s) { System.out.println( "Debug  : " + s); }
	public void toError(String s) { System.out.println( "Error  : " + s); }
	public void toWarning(String s) { System.out.println( "Warning: " + s); }
	public void showProgress(boolean newLine) {
		if ( newLine || progressionIndex > progressionLimit) {
			progressionIndex = 0;
			System.out.println(progressSign);
		} else {
			System.out.print(progressSign);
			progressionIndex++;
		}
	} 
	public void setProgressMaximum(int max) { return; }
	public void resetProgressIndicator() { return; }
	public void setProgressIndicatorToMax() { return; }
	public int getProgressMaximum() { return 0; }
	public void setStatus(String status) { 
		System.out.println( "Status : " + status); 
		for(int i=0; i<csl.size(); i++) {
			((ConsoleStatusListener)csl.elementAt(i)).toStatus(status);
		}
	}
	public void systemExit() { System.exit(0); }
	
	/** Add a ConsoleStatusListener.
	  * @param	listener	The ConsoleStatusListener to add.
	  *
	  * @see	nl.quarara.util.common.ConsoleStatusListener 
	  */
	public void addConsoleStatusListener(ConsoleStatusListener listener) {
		if (!csl.contains(listener)) csl.add(listener);
	}

	/** Remove a ConsoleStatusListener.
	  * @param	listener	The ConsoleStatusListener to remove.
	  *
	  * @see	nl.quarara.util.common.ConsoleStatusListener 
	  */
	public void removeConsoleStatusListener(ConsoleStatusListener listener) {
		if (csl.contains(listener)) csl.remove(listener);
	}
	public void addProgressionListener(ProgressionListener listener) { return; }
	public void removeProgressionListener(ProgressionListener listener) { return; }

	public void setLookAndFeel(String lookAndFeelClassname) { return; }

}
