/*
 * Holds a task plan id and a task sequence id for an asset map location request. Both are
 * primitive and read as 0 when never set.
 */
package com.selrolix.itouchbase.webapi.request;

import java.io.Serializable;

public class TaskPlanAssetMapLocationRequest extends BaseWebApiRequest implements Serializable {
  private long taskPlanOid;
  private long taskSequenceOid;

  public long getTaskPlanOid() {
    return taskPlanOid;
  }

  public void setTaskPlanOid(long taskPlanOid) {
    this.taskPlanOid = taskPlanOid;
  }

  public long getTaskSequenceOid() {
    return taskSequenceOid;
  }

  public void setTaskSequenceOid(long taskSequenceOid) {
    this.taskSequenceOid = taskSequenceOid;
  }
}
