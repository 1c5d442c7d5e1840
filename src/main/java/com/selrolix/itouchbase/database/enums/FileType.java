/*
 * File categories with integer codes 0 to 3, used as JSON names and stored as database values by
 * FileTypeConverter.
 */
package com.selrolix.itouchbase.database.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public enum FileType implements Serializable {
    @JsonProperty("0")
    Unknown(0),
    @JsonProperty("1")
    Image(1),
    @JsonProperty("2")
    Video(2),
    @JsonProperty("3")
    Documentation(3);

    private final int value;

    FileType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @JsonCreator
    public static FileType forValue(int value) {
        FileType[] vals = values();
        for (int i = 0; i < vals.length; i++) {
            if (vals[i].value == value) return vals[i];
        }
        return vals[ 0 ];
    }
}
