package com.selrolix.itouchbase.formsObjects.checklists;

import com.selrolix.itouchbase.database.code.DbDynamicPropertyTemplateEx;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.database.enums.DynamicPropertyListValueObjectType;
import com.selrolix.itouchbase.database.enums.DynamicPropertyType;
import com.selrolix.itouchbase.formsObjects.BaseFormObject;

import java.util.List;

/**
 * A checklist row definition: caption, type, whether it must be filled, its default value and, for
 * list types, the values to choose from. Templates sort by order.
 */
public class DynamicPropertyTemplate extends BaseFormObject implements Comparable<DynamicPropertyTemplate> {
	private boolean required;
	private long order;
	private String caption;
	private DynamicPropertyType type;
	/**
	 * The default value.
	 */
	private String value;
	private List<PredefinedValue> multipleValues;
	private DynamicPropertyListValueObjectType valuesObjectType;
	private Long objectTypeValueOId;

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public long getOrder() {
		return order;
	}

	public void setOrder(long order) {
		this.order = order;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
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

	public void setMultipleValues(List<PredefinedValue> multipleValues) {
		this.multipleValues = multipleValues;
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

	@Override
	public int compareTo(DynamicPropertyTemplate other) {
		return Long.compare(order, other.order);
	}

	@Override
	public IDbObjectHaveServerOIdKey loadObjectFromDatabase() {
		return DbDynamicPropertyTemplateEx.getInstance().getByServerOId(getServerOId());
	}

}
