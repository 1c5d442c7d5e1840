/*
 * Applies the result of a ticket status change to a TicketActivity. On success it stores the
 * returned ticket, marks the activity as modified, and rebuilds the detail fragment. On failure it
 * shows the server's error message.
 */
package com.selrolix.itouchbase.activities.ticket.listeners;

import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.activities.ticket.TicketActivity;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;

public class SearchResponseInstanceIWebApiChangeStatusListener implements IWebApiTaskListener<SearchResponseInstance<Ticket>> {
    /**
     * Activity updated by this listener instance.
     */
    private final TicketActivity ticketActivity;

    public SearchResponseInstanceIWebApiChangeStatusListener(TicketActivity ticketActivity) {
        this.ticketActivity = ticketActivity;

    }

    @Override
    public void onResult(SearchResponseInstance<Ticket> result) {
        if (result.isSuccess()) {
            // The returned ticket replaces the activity's content before the fragment is rebuilt,
            // so the new view reads the new status.
            ticketActivity.setContentData(result.result);
            ticketActivity.setModified(true);
            // Detaching and reattaching the same fragment in a single transaction destroys and
            // recreates its view without replacing the fragment instance.
            ticketActivity.getSupportFragmentManager().beginTransaction()
                    .detach(ticketActivity.getWorkareaDetailFragment())
                    .attach(ticketActivity.getWorkareaDetailFragment())
                    .commit();

        } else {
            ViewLib.showErrorToast(result.exitCodeMessage);
        }
    }
}
