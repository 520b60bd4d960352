/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. A template parameter of a pattern.
 */
package com.rational.rxe;

public interface IRXETemplateParameter {

	String getName();
}
