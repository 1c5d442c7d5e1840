/*
 * Dynamic property value types coded 1 to 9 rather than from 0. The code is what Jackson writes as
 * the JSON name and what DynamicPropertyTypeConverter stores.
 */
package com.selrolix.itouchbase.database.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public enum DynamicPropertyType implements Serializable {
    @JsonProperty("1")
    Integer(1),
    @JsonProperty("2")
    String(2),
    @JsonProperty("3")
    Boolean(3),
    @JsonProperty("4")
    List(4),
    @JsonProperty("5")
    DateTime(5),
    @JsonProperty("6")
    Decimal(6),
    @JsonProperty("7")
    MultiItemList(7),
    @JsonProperty("8")
    AutoList_AvailableContracts(8),
    @JsonProperty("9")
    OperatorTask_ReplaceBOMElement(9);

    private final int value;

    DynamicPropertyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @JsonCreator
    public static DynamicPropertyType forValue(int value) {
        DynamicPropertyType[] vals = values();
        for (int i = 0; i < vals.length; i++) {
            if (vals[i].value == value) return vals[i];
        }
        return vals[ 0 ];
    }
}
