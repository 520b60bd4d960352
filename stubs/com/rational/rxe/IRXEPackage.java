/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. A package of a model.
 */
package com.rational.rxe;

public interface IRXEPackage {

	IRXEClasses getClasses();

	IRXECollaborations getCollaborations();

	IRXEPackages getPackages();
}
