/*
 * Describes one operator action on a task: operator, task, task plan, asset and task type ids, a
 * read identifier, an operator tag, and start and end times. It consists of plain get/set pairs
 * with no checks. The long ids read as 0 when unset, and the strings and dates read as null.
 */
package com.selrolix.itouchbase.webapi.request;

import java.io.Serializable;
import java.util.Date;

public class TaskOperatorActionRequest extends BaseWebApiRequest implements Serializable {
  private long operatorOId;
  private long taskOId;
  private long taskPlanOId;
  private long assetOId;
  private long taskTypeOId;
  private String readUid;
  private String tagOperator;
  /**
   * Nothing here requires start to come before end, or either one to be set. Both setters keep the
   * caller's Date objects.
   */
  private Date start;
  private Date end;

  public String getTagOperator() {
    return tagOperator;
  }

  public void setTagOperator(String tagOperator) {
    this.tagOperator = tagOperator;
  }

  public long getOperatorOId() {
    return operatorOId;
  }

  public void setOperatorOId(long operatorOId) {
    this.operatorOId = operatorOId;
  }

  public long getTaskOId() {
    return taskOId;
  }

  public void setTaskOId(long taskOId) {
    this.taskOId = taskOId;
  }

  public String getReadUid() {
    return readUid;
  }

  public void setReadUid(String readUid) {
    this.readUid = readUid;
  }

  public long getTaskPlanOId() {
    return taskPlanOId;
  }

  public void setTaskPlanOId(long taskPlanOId) {
    this.taskPlanOId = taskPlanOId;
  }

  public long getAssetOId() {
    return assetOId;
  }

  public void setAssetOId(long assetOId) {
    this.assetOId = assetOId;
  }

  public long getTaskTypeOId() {
    return taskTypeOId;
  }

  public void setTaskTypeOId(long taskTypeOId) {
    this.taskTypeOId = taskTypeOId;
  }

  public Date getStart() {
    return start;
  }

  public void setStart(Date start) {
    this.start = start;
  }

  public Date getEnd() {
    return end;
  }

  public void setEnd(Date end) {
    this.end = end;
  }
}
