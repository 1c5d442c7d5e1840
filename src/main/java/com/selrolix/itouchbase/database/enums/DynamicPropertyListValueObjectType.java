/*
 * Three list value object categories, each carrying the integer code that is used as the JSON name
 * and stored by DynamicPropertyListValueObjectTypeConverter.
 */
package com.selrolix.itouchbase.database.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public enum DynamicPropertyListValueObjectType implements Serializable {
    @JsonProperty("0")
    NotApplicable(0),
    @JsonProperty("1")
    PredefinedValue(1),
    @JsonProperty("2")
    Contract(2);

    private final int value;

    DynamicPropertyListValueObjectType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @JsonCreator
    public static DynamicPropertyListValueObjectType forValue(int value) {
        DynamicPropertyListValueObjectType[] vals = values();
        for (int i = 0; i < vals.length; i++) {
            if (vals[i].value == value) return vals[i];
        }
        return vals[ 0 ];
    }
}
