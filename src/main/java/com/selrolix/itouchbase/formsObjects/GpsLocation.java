package com.selrolix.itouchbase.formsObjects;

import java.io.Serializable;
import java.util.Date;

/**
 * A GPS fix: the time it was taken and its coordinates in degrees.
 */
public class GpsLocation implements Serializable {
    private Date timestamp;
    private Double latitude;
    private Double longitude;

    public GpsLocation() {
    }

    public GpsLocation(Date timestamp, Double latitude, Double longitude) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
