package nl.quarara.util.common;

/**
 * Follows the progress indicator of a Console.
 */
public interface ProgressionListener {

	public void setProgressMaximum(int max);
	public void resetProgressIndicator();
	public void setProgressIndicatorToMax();
	public void setProgression(int value);
}
