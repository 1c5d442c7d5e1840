/*
 * Location categories coded 0 to 3. The code serves as the JSON name and as the database value
 * stored through SelroLixLocationTypeConverter.
 */
package com.selrolix.itouchbase.database.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public enum SelroLixLocationType implements Serializable {
    @JsonProperty("0")
    NotUsed(0),
    @JsonProperty("1")
    Building(1),
    @JsonProperty("2")
    Floor(2),
    @JsonProperty("3")
    Other(3);

    private final int value;

    SelroLixLocationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @JsonCreator
    public static SelroLixLocationType forValue(int value) {
        SelroLixLocationType[] vals = values();
        for (int i = 0; i < vals.length; i++) {
            if (vals[i].value == value) return vals[i];
        }
        return vals[ 0 ];
    }
}
