/*
 * Carries one checklist save: the filled Checklist plus its GPS position, checklist revision, read
 * tag identifier, operator and task server ids, and a logging flag. It holds no logic, and each
 * getter returns exactly the value or reference last set. Unset long fields read as 0, and unset
 * references read as null.
 */
package com.selrolix.itouchbase.webapi.request;

import com.selrolix.itouchbase.formsObjects.GpsLocation;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;

import java.io.Serializable;

public class SaveChecklistRequest extends BaseWebApiRequest implements Serializable {
  protected Checklist data;
  protected GpsLocation gpsLocation;
  protected long checklistRevision;
  protected String readTagUUID;
  protected long operatorServerOId;
  /**
   * Unlike the protected fields, this one is private and its accessors are final. Subclasses can
   * neither reach it directly nor override how it is read or written.
   */
  private long taskServerOId;
  protected boolean fullLogged = false;

  public Checklist getData() {
    return data;
  }

  public void setData(Checklist data) {
    this.data = data;
  }

  public GpsLocation getGpsLocation() {
    return gpsLocation;
  }

  public void setGpsLocation(GpsLocation gpsLocation) {
    this.gpsLocation = gpsLocation;
  }

  public long getChecklistRevision() {
    return checklistRevision;
  }

  public void setChecklistRevision(long checklistRevision) {
    this.checklistRevision = checklistRevision;
  }

  public String getReadTagUUID() {
    return readTagUUID;
  }

  public void setReadTagUUID(String readTagUUID) {
    this.readTagUUID = readTagUUID;
  }

  public long getOperatorServerOId() {
    return operatorServerOId;
  }

  public void setOperatorServerOId(long operatorServerOId) {
    this.operatorServerOId = operatorServerOId;
  }

  public final long getTaskServerOId() {
    return taskServerOId;
  }

  public final void setTaskServerOId(long taskServerOId) {
    this.taskServerOId = taskServerOId;
  }

  public boolean isFullLogged() {
    return fullLogged;
  }

  public void setFullLogged(boolean fullLogged) {
    this.fullLogged = fullLogged;
  }
}
