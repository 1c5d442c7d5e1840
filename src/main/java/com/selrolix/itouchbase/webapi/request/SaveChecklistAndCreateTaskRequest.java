/*
 * Extends SaveChecklistRequest with an asset id and a task plan id. Both are primitive longs, so a
 * setter that is never called leaves its field at 0 rather than null.
 */
package com.selrolix.itouchbase.webapi.request;

import java.io.Serializable;

public class SaveChecklistAndCreateTaskRequest extends SaveChecklistRequest implements Serializable {

    private long assetServerOId;
    private long taskPlanServerOId;

    public long getAssetServerOId() {
        return assetServerOId;
    }

    public void setAssetServerOId(long assetServerOId) {
        this.assetServerOId = assetServerOId;
    }

    public long getTaskPlanServerOId() {
        return taskPlanServerOId;
    }

    public void setTaskPlanServerOId(long taskPlanServerOId) {
        this.taskPlanServerOId = taskPlanServerOId;
    }
}
