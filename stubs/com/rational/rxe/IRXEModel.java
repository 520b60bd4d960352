/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. The root of an opened model.
 */
package com.rational.rxe;

public interface IRXEModel {

	IRXEClasses getClasses();

	IRXEPackages getPackages();

	void close();
}
