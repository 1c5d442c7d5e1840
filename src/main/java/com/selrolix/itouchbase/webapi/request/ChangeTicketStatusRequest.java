/*
 * Requests a status change for one ticket. It carries the target status, a message, the operator
 * and tag read, and a closing checklist. Object fields stay null until they are set.
 * additionalData defaults to 0 and checkTaskNotStoppedConfirmed defaults to false, so a caller
 * that skips those setters leaves those defaults in place. As with every BaseWebApiRequest,
 * authentication data is collected when the object is constructed.
 */
package com.selrolix.itouchbase.webapi.request;

import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.webapi.Enums;

import java.io.Serializable;

public class ChangeTicketStatusRequest  extends BaseWebApiRequest  implements Serializable {
    private Long ticketOId;

    private Enums.TicketStatus status;
    /**
     * This is a primitive long, so it cannot express absence; it holds 0 whenever
     * setAdditionalData is never called.
     */
    private long additionalData;
    private String message;
    private boolean checkTaskNotStoppedConfirmed;
    private String tagRead;
    private Long operatorOId;
    private Checklist closingChecklist;


    public Long getTicketOId() {
        return ticketOId;
    }

    public void setTicketOId(Long ticketOId) {
        this.ticketOId = ticketOId;
    }


    public Enums.TicketStatus getStatus() {
        return status;
    }

    public void setStatus(Enums.TicketStatus status) {
        this.status = status;
    }

    public long getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(long additionalData) {
        this.additionalData = additionalData;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public boolean isCheckTaskNotStoppedConfirmed() {
        return checkTaskNotStoppedConfirmed;
    }

    public void setCheckTaskNotStoppedConfirmed(boolean checkTaskNotStoppedConfirmed) {
        this.checkTaskNotStoppedConfirmed = checkTaskNotStoppedConfirmed;
    }

    public String getTagRead() {
        return tagRead;
    }

    public void setTagRead(String tagRead) {
        this.tagRead = tagRead;
    }

    public Long getOperatorOId() {
        return operatorOId;
    }

    public void setOperatorOId(Long operatorOId) {
        this.operatorOId = operatorOId;
    }

    public Checklist getClosingChecklist() {
        return closingChecklist;
    }

    public void setClosingChecklist(Checklist closingChecklist) {
        this.closingChecklist = closingChecklist;
    }
}
