/*
 * Abstract base for ticket workflow handlers that are bound to a fragment and run transactions
 * identified by a TicketLogStatus. Subclasses supply the workflow layout, the id of its container
 * view and the container view for a given ticket.
 */
package com.selrolix.itouchbase.activities.ticket;

import android.support.v4.app.Fragment;
import android.view.View;

import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.webapi.Enums;

public abstract class TicketWorkflowDescriptor {
    protected Fragment fragment;

    public TicketWorkflowDescriptor(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Params are untyped varargs, so each subclass defines what it expects for a given
     * transaction.
     */
    public abstract void excuteTransaction(Enums.TicketLogStatus transaction, Object... params);

    public abstract String getWorkflowLayout();

    public abstract String getContainerViewId();

    public abstract View getTransactionContainerView(Ticket t);
}
