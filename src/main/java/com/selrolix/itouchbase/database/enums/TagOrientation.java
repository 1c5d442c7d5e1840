/*
 * Compass orientations coded in degrees, with North at 0 and each step clockwise lowering the code
 * by 45, so NorthEast is 315 and East is 270. NotAvailable is -1.
 */
package com.selrolix.itouchbase.database.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public enum TagOrientation implements Serializable {
    @JsonProperty("-1")
    NotAvailable(-1),
    @JsonProperty("0")
    North(0),
    @JsonProperty("315")
    NorthEast(315),
    @JsonProperty("270")
    East(270),
    @JsonProperty("225")
    SouthEast(225),
    @JsonProperty("180")
    South(180),
    @JsonProperty("135")
    SouthWest(135),
    @JsonProperty("90")
    West(90),
    @JsonProperty("45")
    NorthWest(45);

    private final int value;

    TagOrientation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @JsonCreator
    public static TagOrientation forValue(int value) {
        TagOrientation[] vals = values();
        for (int i = 0; i < vals.length; i++) {
            if (vals[i].value == value) return vals[i];
        }
        return vals[ 0 ];
    }
}
