package nl.quarara.util.common;

/**
 * A destination for messages, status and progress: DefaultConsole (standard out),
 * GUIConsole (a window) and OutputCollector (the facade in front of either).
 */
public interface Console {

	public void setOutputCollector(OutputCollector oc);
	public OutputCollector getOutputCollector();

	public void toConsole(String s);
	public void toDebug(String s);
	public void toError(String s);
	public void toWarning(String s);

	public void showProgress(boolean newLine);
	public void setProgressMaximum(int max);
	public int getProgressMaximum();
	public void resetProgressIndicator();
	public void setProgressIndicatorToMax();

	public void setStatus(String status);
	public void systemExit();

	public void addConsoleStatusListener(ConsoleStatusListener listener);
	public void removeConsoleStatusListener(ConsoleStatusListener listener);
	public void addProgressionListener(ProgressionListener listener);
	public void removeProgressionListener(ProgressionListener listener);

	public void setLookAndFeel(String lookAndFeelClassname);
}
