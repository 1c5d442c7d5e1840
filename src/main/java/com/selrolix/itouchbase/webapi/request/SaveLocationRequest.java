/*
 * Holds a location save for an asset or tag. It pairs server, operator and location ids with a GPS
 * position, a tag orientation and a tag identifier. The ids are boxed Long, so each one can be
 * null when it is not supplied.
 */
package com.selrolix.itouchbase.webapi.request;

import com.selrolix.itouchbase.database.enums.TagOrientation;
import com.selrolix.itouchbase.formsObjects.GpsLocation;

import java.io.Serializable;

public class SaveLocationRequest extends BaseWebApiRequest implements Serializable {
  private Long serverOId;
  private Long operatorOId;
  private Long locationOId;
  private GpsLocation gpsLocation;
  /**
   * Starts as NotAvailable, so an orientation that was never set is not null. setOrientation can
   * still store null.
   */
  private TagOrientation orientation = TagOrientation.NotAvailable;
  private String tagUUID;

  public Long getServerOId() {
    return serverOId;
  }

  public void setServerOId(Long serverOId) {
    this.serverOId = serverOId;
  }

  public Long getOperatorOId() {
    return operatorOId;
  }

  public void setOperatorOId(Long operatorOId) {
    this.operatorOId = operatorOId;
  }

  public Long getLocationOId() {
    return locationOId;
  }

  public void setLocationOId(Long locationOId) {
    this.locationOId = locationOId;
  }

  public GpsLocation getGpsLocation() {
    return gpsLocation;
  }

  public void setGpsLocation(GpsLocation gpsLocation) {
    this.gpsLocation = gpsLocation;
  }

  public TagOrientation getOrientation() {
    return orientation;
  }

  public void setOrientation(final TagOrientation orientation) {
    this.orientation = orientation;
  }

  public String getTagUUID() {
    return tagUUID;
  }

  public void setTagUUID(String tagUUID) {
    this.tagUUID = tagUUID;
  }
}
