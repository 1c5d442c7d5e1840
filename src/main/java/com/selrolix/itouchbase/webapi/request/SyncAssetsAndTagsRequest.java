/*
 * Carries the last synchronization time for an asset and tag sync. It is null until set, and it
 * stores the caller's Date object itself.
 */
package com.selrolix.itouchbase.webapi.request;

import java.io.Serializable;
import java.util.Date;

public class SyncAssetsAndTagsRequest extends BaseWebApiRequest implements Serializable {
    private Date lastSynchronization;

    public Date getLastSynchronization() {
        return lastSynchronization;
    }

    public void setLastSynchronization(Date lastSynchronization) {
        this.lastSynchronization = lastSynchronization;
    }
}
