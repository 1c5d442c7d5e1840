/*
 * Carries a sequenced task search: task plan and task sequence ids, an asset identifier and a
 * sequence time. All are nullable and stored as given.
 */
package com.selrolix.itouchbase.webapi.request;

import java.io.Serializable;
import java.util.Date;

public class SearchTaskSequencedRequest extends BaseWebApiRequest implements Serializable {
  private Long taskPlanOid;
  private String assetUUid;
  private Date sequenceTime;
  private Long taskSequenceOid;

  public Long getTaskPlanOid() {
    return taskPlanOid;
  }

  public void setTaskPlanOid(Long taskPlanOid) {
    this.taskPlanOid = taskPlanOid;
  }

  public String getAssetUUid() {
    return assetUUid;
  }

  /**
   * The parameter is named assetUid but is stored in assetUUid, which is the field getAssetUUid
   * returns.
   */
  public void setAssetUUid(String assetUid) {
    this.assetUUid = assetUid;
  }

  public Date getSequenceTime() {
    return sequenceTime;
  }

  /**
   * Stores the caller's Date object itself, so later changes to that object show up here.
   */
  public void setSequenceTime(Date sequenceTime) {
    this.sequenceTime = sequenceTime;
  }

  public Long getTaskSequenceOid() {
    return taskSequenceOid;
  }

  public void setTaskSequenceOid(Long taskSequenceOid) {
    this.taskSequenceOid = taskSequenceOid;
  }
}
