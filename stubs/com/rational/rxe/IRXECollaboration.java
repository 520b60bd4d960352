/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. A collaboration (pattern instance) in a package.
 */
package com.rational.rxe;

public interface IRXECollaboration {

	String getName();

	IRXEBindings getBindings();
}
