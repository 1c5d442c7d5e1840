/*
 * Carries a task id, an operator id and a start date for a checklist undo call. The ids are
 * primitive longs that default to 0, while startDate stays null until it is set. The setter keeps
 * the caller's Date object itself, so changing that Date afterwards also changes this request.
 */
package com.selrolix.itouchbase.webapi.request;

import java.io.Serializable;
import java.util.Date;

public class ChecklistUndoOperatorRequest extends BaseWebApiRequest implements Serializable {

    private Date startDate;

    private long taskOId;

    private long operatorOId;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public long getTaskOId() {
        return taskOId;
    }

    public void setTaskOId(long taskOId) {
        this.taskOId = taskOId;
    }

    public long getOperatorOId() {
        return operatorOId;
    }

    public void setOperatorOId(long operatorOId) {
        this.operatorOId = operatorOId;
    }
}
