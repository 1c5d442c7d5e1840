/*
 * Asset states, each tied to a fixed code that serves as the Jackson JSON name and as the value
 * AssetStatusTypeConverter stores.
 */
package com.selrolix.itouchbase.database.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public enum AssetStatus implements Serializable {
    @JsonProperty("0")
    Uninitialized(0),
    @JsonProperty("1")
    Active(1),
    @JsonProperty("2")
    OutOfService(2),
    @JsonProperty("3")
    Dismissed(3);

    private final int value;

    AssetStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @JsonCreator
    public static AssetStatus forValue(int value) {
        AssetStatus[] vals = values();
        for (int i = 0; i < vals.length; i++) {
            if (vals[i].value == value) return vals[i];
        }
        return vals[ 0 ];
    }
}
