/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. A named model element.
 */
package com.rational.rxe;

public interface IRXEElement {

	String getName();

	/** Names from the model down, joined by "::", e.g. "Model::a::b::C". */
	String getFullyQualifiedName();
}
