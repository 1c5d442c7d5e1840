/*
 * A DatePickerDialog that keeps a caller-given title: both constructors set it after super, and
 * onDateChanged sets it again after each date change.
 */
package com.selrolix.common.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

public class FixedTitleDatePickerDialog extends DatePickerDialog {

	private final CharSequence title;

	public FixedTitleDatePickerDialog(final Context context, final int theme, final OnDateSetListener callBack,
			final int year, final int monthOfYear, final int dayOfMonth, final CharSequence title) {
		super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		setTitle(title);
		this.title = title;
	}

	public FixedTitleDatePickerDialog(final Context context, final OnDateSetListener callBack, final int year,
			final int monthOfYear, final int dayOfMonth, final CharSequence title) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		setTitle(title);
		this.title = title;
	}

	@Override
	public final void onDateChanged(final DatePicker view, final int year, final int month, final int day) {
		// setTitle follows the super call, so any title the superclass sets for the new date is
		// replaced by the fixed one.
		super.onDateChanged(view, year, month, day);
		setTitle(title);
	}

}
