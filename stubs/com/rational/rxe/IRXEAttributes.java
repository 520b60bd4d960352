/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. A collection; positions start at 1.
 */
package com.rational.rxe;

public interface IRXEAttributes {

	int getCount();

	IRXEAttribute getAttributeByPosition(short position);
}
