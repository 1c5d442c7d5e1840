package com.selrolix.itouchbase.formsObjects;

import java.io.Serializable;

/**
 * An asset drawn on the map: where it is, its description, its server OId and a colour index
 * (the marker hue is the index times 30 degrees).
 */
public class MapMarker implements Serializable {
    private Long serverOId;
    private String description;
    private GpsLocation coordinate;
    private int color;

    public Long getServerOId() {
        return serverOId;
    }

    public void setServerOId(Long serverOId) {
        this.serverOId = serverOId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public GpsLocation getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(GpsLocation coordinate) {
        this.coordinate = coordinate;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
