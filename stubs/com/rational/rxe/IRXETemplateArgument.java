/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. The value a binding gives to one template parameter.
 */
package com.rational.rxe;

public interface IRXETemplateArgument {

	/** The bound template parameter, or null. */
	IRXETemplateParameter getTemplateParameter();

	IRXEElements getValueElements();
}
