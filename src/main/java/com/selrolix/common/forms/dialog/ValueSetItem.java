package com.selrolix.common.forms.dialog;

import java.io.Serializable;

/**
 * One choice of a BaseListDialog: the value it stands for and the description shown for it.
 */
public class ValueSetItem implements Serializable {

	private final Serializable value;
	private final String description;

	public ValueSetItem(Serializable value, String description) {
		this.value = value;
		this.description = description;
	}

	public Serializable getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}
}
