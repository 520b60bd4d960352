/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. Every collection of the API in one list; positions start at 1.
 */
package com.rational.rxe;

import java.util.ArrayList;

class RXECollection extends ArrayList<Object> implements IRXEClasses, IRXEPackages, IRXEAttributes,
		IRXEOperations, IRXEParameters, IRXECollaborations, IRXEBindings, IRXETemplateArguments, IRXEElements,
		IRXEAssociations, IRXEAssociationEnds {

	public int getCount() {
		return size();
	}

	private Object at(short position) {
		return get(position - 1);
	}

	public IRXEClass getClassByPosition(short position) {
		return (IRXEClass) at(position);
	}

	public IRXEPackage getPackageByPosition(short position) {
		return (IRXEPackage) at(position);
	}

	public IRXEAttribute getAttributeByPosition(short position) {
		return (IRXEAttribute) at(position);
	}

	public IRXEOperation getOperationByPosition(short position) {
		return (IRXEOperation) at(position);
	}

	public IRXEParameter getParameterByPosition(short position) {
		return (IRXEParameter) at(position);
	}

	public IRXECollaboration getCollaborationByPosition(short position) {
		return (IRXECollaboration) at(position);
	}

	public IRXEBinding getBindingByPosition(short position) {
		return (IRXEBinding) at(position);
	}

	public IRXETemplateArgument getTemplateArgumentByPosition(short position) {
		return (IRXETemplateArgument) at(position);
	}

	public IRXEElement getElementByPosition(short position) {
		return (IRXEElement) at(position);
	}

	public IRXEAssociation getAssociationByPosition(short position) {
		return (IRXEAssociation) at(position);
	}

	public IRXEAssociationEnd getAssociationEndByPosition(short position) {
		return (IRXEAssociationEnd) at(position);
	}
}
