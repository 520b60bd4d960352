/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. A parameter of an operation.
 */
package com.rational.rxe;

public interface IRXEParameter {

	String getName();

	String getTypeExpression();

	/** "in", "out", "inout" or "return". */
	String getParameterDirectionKind();
}
