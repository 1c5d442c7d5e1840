/*
 * Holds one checklist field's current value together with what was copied from its template:
 * caption, type, single value, a list of predefined values, and the object type the list values
 * refer to. templateServerOId ties the instance back to its template and matches the key Checklist
 * uses for it. The database record is loaded by the instance's own server OId.
 */
package com.selrolix.itouchbase.formsObjects.checklists;

import com.selrolix.itouchbase.database.code.DbDynamicPropertyInstanceEx;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.database.enums.DynamicPropertyListValueObjectType;
import com.selrolix.itouchbase.database.enums.DynamicPropertyType;
import com.selrolix.itouchbase.formsObjects.BaseFormObject;

import java.util.ArrayList;
import java.util.List;

public class DynamicPropertyInstance extends BaseFormObject {
	private String caption;
	/**
	 * Set from the template's server OId, which is also this instance's key in Checklist's values
	 * map.
	 */
	private Long templateServerOId;
	private DynamicPropertyType type;
	private String value;
	/**
	 * Starts as an empty list. The setter replaces it as given, null included, so callers cannot
	 * count on a non-null list after a set.
	 */
	private List<PredefinedValue> multipleValues = new ArrayList<PredefinedValue>();
	private DynamicPropertyListValueObjectType valuesObjectType;
	private Long objectTypeValueOId;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Long getTemplateServerOId() {
		return templateServerOId;
	}

	public void setTemplateServerOId(Long templateServerOId) {
		this.templateServerOId = templateServerOId;
	}

	public DynamicPropertyType getType() {
		return type;
	}

	public void setType(DynamicPropertyType type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public List<PredefinedValue> getMultipleValues() {
		return multipleValues;
	}

	public DynamicPropertyListValueObjectType getValuesObjectType() {
		return valuesObjectType;
	}

	public void setValuesObjectType(
			DynamicPropertyListValueObjectType valuesObjectType) {
		this.valuesObjectType = valuesObjectType;
	}

	public Long getObjectTypeValueOId() {
		return objectTypeValueOId;
	}

	public void setObjectTypeValueOId(Long objectTypeValueOId) {
		this.objectTypeValueOId = objectTypeValueOId;
	}

	/**
	 * The given list is stored as is, so changes made through another holder of the same list show
	 * up here too.
	 */
	public void setMultipleValues(List<PredefinedValue> multipleValues) {
		this.multipleValues = multipleValues;
	}

	@Override
	public IDbObjectHaveServerOIdKey loadObjectFromDatabase() {
		// The lookup key is this instance's own server OId, not the template OId.
		return DbDynamicPropertyInstanceEx.getInstance().getByServerOId(getServerOId());
	}
	
}
