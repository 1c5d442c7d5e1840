/*
 * Holds one predefined value a dynamic property can offer, with the object type it refers to. The
 * database record is loaded by the value's server OId.
 */
package com.selrolix.itouchbase.formsObjects.checklists;

import com.selrolix.itouchbase.database.code.DbPredefinedValueEx;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.database.enums.DynamicPropertyListValueObjectType;
import com.selrolix.itouchbase.formsObjects.BaseFormObject;

public class PredefinedValue extends BaseFormObject {
	private String value;
	/**
	 * Defaults to NotApplicable, so a value whose type is never set still reports a non-null type.
	 */
	private DynamicPropertyListValueObjectType valuesObjectType = DynamicPropertyListValueObjectType.NotApplicable;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public DynamicPropertyListValueObjectType getValuesObjectType() {
		return valuesObjectType;
	}

	public void setValuesObjectType(
			DynamicPropertyListValueObjectType valuesObjectType) {
		this.valuesObjectType = valuesObjectType;
	}

	@Override
	public IDbObjectHaveServerOIdKey loadObjectFromDatabase() {
		return DbPredefinedValueEx.getInstance().getByServerOId(getServerOId());
	}
	
}
