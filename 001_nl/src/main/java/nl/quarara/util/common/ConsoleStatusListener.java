package nl.quarara.util.common;

/**
 * Told of every status a Console shows.
 */
public interface ConsoleStatusListener {

	public void toStatus(String status);
}
