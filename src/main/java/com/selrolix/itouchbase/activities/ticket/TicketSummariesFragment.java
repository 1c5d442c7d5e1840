/*
 * Shows the ticket list of a workarea and adds ticket-specific behaviour on top of the generic
 * summaries fragment. Item clicks and the search menu action are both forwarded to the hosting
 * TicketActivity, so this fragment only works inside that activity. Each row gets a
 * status-dependent text colour and a placeholder when the ticket has no asset.
 */
package com.selrolix.itouchbase.activities.ticket;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;

public class TicketSummariesFragment extends WorkareaSummariesFragment<Ticket> {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search item is added only when the app metadata flag "showLastTicket" is true (it
        // defaults to false when absent) and the activity is at nesting level 1.
        if (App.getInstance().getMetaData().getBoolean("showLastTicket", false) && ((TicketActivity) getActivity()).getViewNestingLevel() == 1) {
            inflater.inflate(R.menu.workarea_standard_search, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.workarea_standard_search: {
                ((TicketActivity) getActivity()).prepareToSearch();
                break;
            }
        }
        // Returns true for every item, handled or not, so the selection is always reported as
        // consumed.
        return true;
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        // The host activity itself is the click listener; the cast fails with ClassCastException
        // if the host is not a TicketActivity.
        return (TicketActivity) getActivity();
    }

    @Override
    public void customizeSummaryView(View view, Ticket object) {
        super.customizeSummaryView(view, object);
        customizeTicketRow(view, object);
    }

    /**
     * Static so other ticket lists can style a row the same way; the colour key is
     * "ticket_status_" plus the status value, so a status value of v looks up "ticket_status_v".
     */
    public static void customizeTicketRow(View view, Ticket object) {

        ViewLib.setTextColor((TextView) view.findViewById(R.id.ticket_summary_status_description), "ticket_status_" + object.getStatus().getValue());
        // Only the missing-asset case is overridden here; otherwise the asset text set by the base
        // class stays.
        if (object.getAsset() == null) {
            ((TextView) view.findViewById(R.id.ticket_summary_asset_description)).setText(R.string.ticket_asset_not_defined);
        }
    }

    @Override
    protected String getName() {
        return "ticket";
    }
}
