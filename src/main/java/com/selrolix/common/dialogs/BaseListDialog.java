/*
 * Single-choice list dialog. Items as value/description pairs and a default value are kept in the
 * arguments. The builder lists the descriptions, preselects the item whose value equals the
 * default and records each tap in a field. The positive button hands the chosen item to the
 * subclass's onClick. The selection field is also written to and read from the instance state
 * across re-creation.
 */
package com.selrolix.common.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.selrolix.common.forms.dialog.ValueSetItem;
import com.selrolix.common.libs.CommonsLib;

import java.io.Serializable;

@SuppressWarnings("deprecation")
public abstract class BaseListDialog extends BaseAlertDialog {

	private static final String DEFAULT_VALUE = "defaultValue";
	private static final String VALUE_SET_ITEMS = "valueSetItems";

	public BaseListDialog(DialogConfig dialogConfig) {
		super(dialogConfig);
	}

	private static final String STATE_SELECTED = "selected";

	/**
	 * Index into the value set items array, or -1 when nothing is chosen.
	 */
	private int selected;

	final void setSelected(int selected) {
		this.selected = selected;
	}

	final int getSelected() {
		return selected;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores the index written by onSaveInstanceState when the fragment is re-created.
		if (savedInstanceState != null) {
			// Restore last state
			selected = savedInstanceState.getInt(STATE_SELECTED);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the currently selected data, this will be loaded in onActivityCreated()
		outState.putInt(STATE_SELECTED, selected);
	}

	public final void setValueSetItems(ValueSetItem[] valueSetItems) {
		getSafeArguments().putSerializable(VALUE_SET_ITEMS, valueSetItems);
	}

	/**
	 * Must be set before the dialog is built, since getAlertDialogBuilder reads its length.
	 */
	protected final ValueSetItem[] getValueSetItems() {
		return (ValueSetItem[]) getSafeArguments().getSerializable(
				VALUE_SET_ITEMS);
	}

	public final void setDefaultValue(Serializable defaultValue) {
		getSafeArguments().putSerializable(DEFAULT_VALUE, defaultValue);
	}

	protected final Serializable getDefaultValue() {
		return getSafeArguments().getSerializable(DEFAULT_VALUE);
	}

	@Override
	protected AlertDialog.Builder getAlertDialogBuilder() {
		AlertDialog.Builder builder = super.getAlertDialogBuilder();
		final ValueSetItem[] valueSetItems = getValueSetItems();
		Serializable defaultValue = getDefaultValue();

		String[] items = new String[valueSetItems.length];
		// Reset before the scan, and the last matching item wins: with values [a, b, a] and
		// default a, index 2 is preselected. With no match the index stays -1 and nothing is
		// checked.
		selected = -1;
		for (int i = 0; i < valueSetItems.length; i++) {
			items[i] = valueSetItems[i].getDescription();
			if (CommonsLib.equals(valueSetItems[i].getValue(), defaultValue)) {
				selected = i;
			}
		}

		// A tap only stores the index; nothing is delivered until the positive button is pressed.
		builder.setSingleChoiceItems(items, selected,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseListDialog.this.setSelected(which);
					}
				});
		builder.setPositiveButton(getPositiveButton(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseListDialog.this.performAction(valueSetItems);
					}
				});
		if (isNegativeButtonEnabled()) {
			// A null listener makes the negative button simply close the dialog.
			builder.setNegativeButton(getNegativeButton(), null);
		}
		return builder;
	}

	/**
	 * Turns index -1 into a null item, so onClick receives null when nothing was selected.
	 */
	void performAction(ValueSetItem[] valueSetItems) {
		int selected = getSelected();
		ValueSetItem vsi = null;
		if (selected != -1) {
			vsi = valueSetItems[selected];
		}

		onClick(getActivity(), vsi);
	}

	protected abstract void onClick(Activity activity, ValueSetItem vsi);
}
