/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. An association between two classes.
 */
package com.rational.rxe;

public interface IRXEAssociation {

	IRXEAssociationEnds getAssociationEnds();

	/** "simple", "aggregation" or "composition". */
	String getAssociationKind();

	String getStereotypesAsString(String separator);

	String getDescription();
}
