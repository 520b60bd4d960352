/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. Only the members XDEModelAccessor calls; see RXEApplication.
 */
package com.rational.rxe;

public interface IRXEApplication {

	void startReadAction(String name);

	/** Opens the model file at the given path (see RXEApplication for its format). */
	IRXEModel openModel(String path) throws java.io.IOException;

	void completeAction();
}
