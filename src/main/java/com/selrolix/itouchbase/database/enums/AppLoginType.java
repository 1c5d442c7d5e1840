/*
 * Login modes with fixed integer codes, shared by the JSON form through Jackson and by the
 * database converter through getValue.
 */
package com.selrolix.itouchbase.database.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public enum AppLoginType implements Serializable {
    /**
     * The JsonProperty annotation makes Jackson name this constant "0" in JSON instead of using
     * its identifier.
     */
    @JsonProperty("0")
    Tag(0),
    @JsonProperty("1")
    Credentials(1);

    private final int value;

    AppLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @JsonCreator
    public static AppLoginType forValue(int value) {
        AppLoginType[] vals = values();
        for (int i = 0; i < vals.length; i++) {
            if (vals[i].value == value) return vals[i];
        }
        return vals[ 0 ];
    }
}
