/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. One end of an association.
 */
package com.rational.rxe;

public interface IRXEAssociationEnd {

	/** The class at this end, or null when the end names no class of the model. */
	IRXEElement getElement();

	String getRole();

	String getMultiplicity();
}
