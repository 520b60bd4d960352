/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. A class of a model.
 */
package com.rational.rxe;

public interface IRXEClass extends IRXEElement {

	/** "persistent" or "transient". */
	String getPersistenceKind();

	String getDescription();

	boolean IsAbstract();

	IRXEAttributes getAttributes();

	IRXEOperations getOperations();

	/** The associations that have this class at one of their ends. */
	IRXEAssociations getAssociationRelationships();

	IRXEClasses getSuperClasses();
}
