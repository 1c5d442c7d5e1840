/*
 * Edits a form property as a date through a date picker dialog, holding the chosen day in
 * selection. The constructor seeds selection from the stored value and buildDialog opens the
 * picker on that day. DatePickHandler passes a picked date to setValues, which also writes the
 * DateLib text into results. The cancel button clears the selection through setValues(null).
 */
package com.selrolix.common.forms.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.selrolix.common.libs.DateLib;
import com.selrolix.common.widgets.FixedTitleDatePickerDialog;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyTemplate;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DialogDateFormView extends DialogRelatedView {
    /**
     * Defaults to the moment the view is created, so a property without a stored value opens on
     * today.
     */
    protected Date selection = Calendar.getInstance().getTime();

    public DialogDateFormView(DynamicPropertyTemplate entryTemplate, DynamicPropertyInstance entry) {
        super(entryTemplate, entry);
        if (entry.getValue() != null) {
            // Stored values are read with DateLib.parse, the inverse of the DateLib.format that
            // setValues writes. If parsing fails, a toast is shown and the selection stays at the
            // current time.
            try {
                Date d = DateLib.parse(entry.getValue());
                selection = d;

            } catch (ParseException e) {
                Toast.makeText(App.getInstance(), "Invalid Date format", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void init(String caption, boolean required, TextView view, TextView valueView, View screenView) {
        super.init(caption, required, view, valueView, screenView);
    }

    @Override
    protected AlertDialog buildDialog() {
        Calendar c = Calendar.getInstance();
        // A null selection, as left by the cancel button, makes the picker open on the current
        // date.
        if (selection != null)
            c.setTime(selection);
        DatePickerDialog.OnDateSetListener datePickHandler = new DatePickHandler(this);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        SpannableStringBuilder s = getTitleSpannableStringBuilder();
        DatePickerDialog dialog = new FixedTitleDatePickerDialog(getContext(), datePickHandler, year, month, day, s);
        return dialog;
    }

    @Override
    protected View.OnClickListener getOnClickListenerCalcel(final Dialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through setValues so results is updated with the null selection
                // too, and the summary is redrawn before the dialog closes.
                DialogDateFormView.this.setValues(null);
                valueView.setText(getValueSummary());
                dialog.dismiss();
            }
        };
    }

    static class DatePickHandler implements DatePickerDialog.OnDateSetListener {
        private final DialogDateFormView dialogDateFormView;

        public DatePickHandler(DialogDateFormView dialogDateFormView) {
            this.dialogDateFormView = dialogDateFormView;
        }

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The picker reports months from 0, so the +1 hands DateLib.getDate a 1-based month:
            // picking March gives monthOfYear 2 and month 3.
            Date date = DateLib.getDate(year, monthOfYear + 1, dayOfMonth);

            dialogDateFormView.setValues(date);
            this.dialogDateFormView.valueView.setText(this.dialogDateFormView.getValueSummary());
            // After a pick, the property's label view is tinted with the yellow color resource.
            this.dialogDateFormView.view.setBackgroundColor(this.dialogDateFormView.view.getResources().getColor(R.color.yellow));
        }
    }

    @Override
    public void setValues(Object value) {
        // Needs results to be non-null, since the formatted date is written into it at once; the
        // summary and the stored value share the DateLib format.
        selection = (Date) value;
        results.setValue(DateLib.format(selection));
    }

    @Override
    protected String getValueSummary() {
        return DateLib.format(selection);
    }

}
