/*
 * Holds one permitted ticket transition as a serializable bean: a workflow type, the status a
 * ticket starts from and the status it moves to. The no-argument constructor leaves all three
 * fields null until the setters fill them. The three-argument constructor sets them in one step.
 * No field is checked, so any of them may hold null.
 */
package com.selrolix.itouchbase.managers.login;

import com.selrolix.itouchbase.webapi.Enums;

import java.io.Serializable;

public class TicketWorkflowPermission implements Serializable {

    private Enums.TicketWorkflowType workflowType;
    /**
     * Status the ticket is in before the transition; the target status is the one it reaches
     * after.
     */
    private Enums.TicketStatus workflowOriginState;
    private Enums.TicketStatus workflowTargetState;

    public TicketWorkflowPermission() {
    }

    public TicketWorkflowPermission(Enums.TicketWorkflowType workflowType, Enums.TicketStatus workflowOriginState, Enums.TicketStatus workflowTargetState) {
        this.workflowType = workflowType;
        this.workflowOriginState = workflowOriginState;
        this.workflowTargetState = workflowTargetState;
    }


    public Enums.TicketWorkflowType getWorkflowType() {
        return workflowType;
    }

    public void setWorkflowType(Enums.TicketWorkflowType workflowType) {
        this.workflowType = workflowType;
    }

    public Enums.TicketStatus getWorkflowOriginState() {
        return workflowOriginState;
    }

    public void setWorkflowOriginState(Enums.TicketStatus workflowOriginState) {
        this.workflowOriginState = workflowOriginState;
    }

    public Enums.TicketStatus getWorkflowTargetState() {
        return workflowTargetState;
    }

    public void setWorkflowTargetState(Enums.TicketStatus workflowTargetState) {
        this.workflowTargetState = workflowTargetState;
    }
}
