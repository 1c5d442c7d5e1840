/*
 * Bundles a checklist with the data for opening a ticket: operator, task type, closing task type,
 * asset and location ids, asset description, description, message, GPS position and read
 * identifier. Every member is a plain get/set pair with no checks, so any combination of values
 * passes through. The primitive long ids read as 0 when never set, while the text fields,
 * Checklist and GpsLocation read as null.
 */
package com.selrolix.itouchbase.webapi.request;

import com.selrolix.itouchbase.formsObjects.GpsLocation;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;

import java.io.Serializable;

public class SaveTaskTypeChecklistAndOpenTicketRequest extends BaseWebApiRequest implements Serializable {
  /**
   * Under Java serialization, a non-null Checklist and GpsLocation must also be serializable, or
   * writing this object fails with NotSerializableException.
   */
  private Checklist data;
  private long operatorServerOId;
  private long taskTypeServerOId;
  private long assetServerOId;
  private String assetDescription;
  private String description;
  private String message;
  private GpsLocation gpsLocation;
  private String readUid;
  private long closingTaskTypeServerOId;
  /**
   * This is the only boxed id here. A missing location therefore stays null and can be told apart
   * from 0, which the primitive ids cannot do.
   */
  private Long locationServerOId;

  public Checklist getData() {
    return data;
  }

  public void setData(Checklist data) {
    this.data = data;
  }

  public long getOperatorServerOId() {
    return operatorServerOId;
  }

  public void setOperatorServerOId(long operatorServerOId) {
    this.operatorServerOId = operatorServerOId;
  }

  public long getTaskTypeServerOId() {
    return taskTypeServerOId;
  }

  public void setTaskTypeServerOId(long taskTypeServerOId) {
    this.taskTypeServerOId = taskTypeServerOId;
  }

  public GpsLocation getGpsLocation() {
    return gpsLocation;
  }

  public void setGpsLocation(GpsLocation gpsLocation) {
    this.gpsLocation = gpsLocation;
  }

  public long getAssetServerOId() {
    return assetServerOId;
  }

  public void setAssetServerOId(long assetServerOId) {
    this.assetServerOId = assetServerOId;
  }

  public String getReadUid() {
    return readUid;
  }

  public void setReadUid(String readUid) {
    this.readUid = readUid;
  }

  public String getAssetDescription() {
    return assetDescription;
  }

  public void setAssetDescription(String assetDescription) {
    this.assetDescription = assetDescription;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public Long getLocationServerOId() {
    return locationServerOId;
  }

  public void setLocationServerOId(Long locationServerOId) {
    this.locationServerOId = locationServerOId;
  }

  public long getClosingTaskTypeServerOId() {
    return closingTaskTypeServerOId;
  }

  public void setClosingTaskTypeServerOId(long closingTaskTypeServerOId) {
    this.closingTaskTypeServerOId = closingTaskTypeServerOId;
  }
}
