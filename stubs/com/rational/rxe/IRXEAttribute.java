/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. An attribute of a class.
 */
package com.rational.rxe;

public interface IRXEAttribute {

	String getName();

	String getTypeExpression();

	String getStereotypesAsString(String separator);

	String getVisibilityKind();

	String getDefaultValue();

	/** "instance" or "classifier" (static). */
	String getOwnerScopeKind();
}
