/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. A template binding of a collaboration.
 */
package com.rational.rxe;

public interface IRXEBinding {

	IRXETemplateArguments getTemplateArguments();
}
