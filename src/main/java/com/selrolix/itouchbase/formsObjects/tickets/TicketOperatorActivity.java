/*
 * Operator activity on a ticket, adding a workflow status (which
 * Ticket.getOperatorActivitiesInProgress filters on) and a flag for whether its end was verified.
 */
package com.selrolix.itouchbase.formsObjects.tickets;

import com.selrolix.itouchbase.formsObjects.checklists.OperatorActivity;
import com.selrolix.itouchbase.webapi.Enums;

public class TicketOperatorActivity extends OperatorActivity
{
	private Enums.ActivityOperatorStatus status;
	private boolean endVerified;

	public Enums.ActivityOperatorStatus getStatus() { return status;}

	public void setStatus(Enums.ActivityOperatorStatus status) { this.status = status;}

	public boolean isEndVerified() {return endVerified;}

	public void setEndVerified(boolean endVerified) {this.endVerified = endVerified;}
}
