/*
 * Ticket search form: it wires the code, free-text and date fields to the base search fragment's
 * editor-action handling and builds the SearchTicketRequest the base class asks for through
 * getSearchObject. The date field opens a date picker starting at today, both on click and on
 * gaining focus, and writes the picked date back as dd/MM/yyyy text.
 */
package com.selrolix.itouchbase.activities.ticket;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.selrolix.common.forms.fragments.WorkareaSearchFragment;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.webapi.request.SearchTicketRequest;

import java.util.Calendar;

@SuppressWarnings("serial")
public class TicketSearchFragment extends WorkareaSearchFragment<SearchTicketRequest> {

    public static final String SEARCH_LAYOUT = "ticket_search";

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);


        TextView code = (TextView) view.findViewById(R.id.ticket_search_code);
        // The fragment itself handles the keyboard action of each field.
        code.setOnEditorActionListener(this);

        TextView freeText = (TextView) view.findViewById(R.id.ticket_search_freeText);
        freeText.setOnEditorActionListener(this);

        TextView date = (TextView) view.findViewById(R.id.ticket_search_date);
        date.setOnEditorActionListener(this);

        date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new TicketDatePickerDialogSetListener(v), year, month, day);
                datePickerDialog.show();
            }
        });

        // Focus also opens the picker, so reaching the field by keyboard shows it as well.
        date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new TicketDatePickerDialogSetListener(v), year, month, day);
                    datePickerDialog.show();
                }
            }
        });

        return view;
    }

    @Override
    protected SearchTicketRequest getSearchObject() {
        SearchTicketRequest result = new SearchTicketRequest();

        // Without a logged-in user, no operator filter is set.
        LoginManager.User loggedUser = LoginManager.getCurrentUser();

        if (loggedUser != null) {
            result.setOperatorServerOId(loggedUser.serverOId);
        }

        // Always asks for summary results.
        result.setSummarySearch(true);

        return result;
    }

    @Override
    protected Class<SearchTicketRequest> getSearchObjectClass() {
        return SearchTicketRequest.class;
    }

    @Override
    protected void validateObj(SearchTicketRequest search) {
    }

    @Override
    protected String getLayoutName() {
        return SEARCH_LAYOUT;
    }

    // Writes the picked date into the target view as dd/MM/yyyy
    private class TicketDatePickerDialogSetListener implements DatePickerDialog.OnDateSetListener {
        View v;

        public TicketDatePickerDialogSetListener(View v) {
            this.v = v;

        }

        /**
         * DatePicker months are zero-based, hence month + 1. Day 5 and month 8 give "05/09/"
         * followed by the year.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {

            String date = "";

            if (day < 10) {
                date += "0" + day + "/";
            } else {
                date += day + "/";
            }

            if (month + 1 < 10) {
                date += "0" + (month + 1) + "/" + year;
            } else {
                date += (month + 1) + "/" + year;
            }

            ((TextView) v).setText(date);
        }
    }
}
