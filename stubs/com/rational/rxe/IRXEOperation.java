/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. An operation of a class.
 */
package com.rational.rxe;

public interface IRXEOperation {

	String getName();

	String getVisibilityKind();

	String getDescription();

	/** The first parameter of direction "return", or null. */
	IRXEParameter getFirstReturnParameter();

	/** All parameters, the return parameter included. */
	IRXEParameters getParameters();
}
