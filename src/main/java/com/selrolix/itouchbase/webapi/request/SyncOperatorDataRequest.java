/*
 * Pairs an operator id with the time of that operator's last synchronization, for an operator data
 * sync. The id reads as 0 when never set, and the date reads as null.
 */
package com.selrolix.itouchbase.webapi.request;

import java.io.Serializable;
import java.util.Date;

public class SyncOperatorDataRequest extends BaseWebApiRequest implements Serializable {
    private long operatorOId;
    private Date lastSynchronization;

    public long getOperatorOId() {
        return operatorOId;
    }

    public void setOperatorOId(long operatorOId) {
        this.operatorOId = operatorOId;
    }

    public Date getLastSynchronization() {
        return lastSynchronization;
    }

    public void setLastSynchronization(Date lastSynchronization) {
        this.lastSynchronization = lastSynchronization;
    }
}
