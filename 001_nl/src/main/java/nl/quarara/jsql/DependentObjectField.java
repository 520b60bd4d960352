package nl.quarara.jsql;

public class DependentObjectField extends Field
{
	private DependentObject dependentObject;
	private boolean          nullable = false;
	/**
	 * Hides Field.isPrimitiveJavaType rather than setting it; code reading through a Field
	 * reference sees the inherited value.
	 */
	public  final boolean isPrimitiveJavaType = false;

	////////////////////////////////////////////////////////////////////////////
	/**
	 * DependentObjectField constructor.
	 * @param _dependentObject the DependentObject this field refers to
	 */
	public DependentObjectField(DependentObject _dependentObject){
		dependentObject = _dependentObject;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * @return the DependentObject this field refers to
	 */
	public nl.quarara.jsql.DependentObject getDependentObject()	{
		return dependentObject;
	}
}
