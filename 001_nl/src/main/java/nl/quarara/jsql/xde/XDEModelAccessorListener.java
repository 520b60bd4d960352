/*
 * Receives the outcome of parsing an XDE model: completion, warnings and errors.
 */
package nl.quarara.jsql.xde;

public interface XDEModelAccessorListener
{
	public void parsingCompleted(XDEModelAccessor accessor);
	
	public void parsingWarning(String warning);
	
	public void parsingError(Exception ex);
}
