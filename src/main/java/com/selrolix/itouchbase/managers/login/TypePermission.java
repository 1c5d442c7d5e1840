/*
 * Lists the object types a permission can cover and binds each to a fixed integer. The JSON name
 * of each constant is that same integer as a string, "0" to "5". A static map, built once when the
 * class loads, turns an integer back into its constant.
 */
package com.selrolix.itouchbase.managers.login;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public enum TypePermission {
    @JsonProperty("0")Asset(0),
    @JsonProperty("1")Ticket(1),
    @JsonProperty("2")Checklist(2),
    @JsonProperty("3")TaskPlan(3),
    @JsonProperty("4")ShiftsControl(4),
    @JsonProperty("5")SequenceTaskPlan(5),
    ;

    private final int value;
    private static final Map<Integer, TypePermission> intToEnum = new HashMap<>();

    static { // Initialize map from constant value to enum constant
        for (TypePermission op : TypePermission.values())
            intToEnum.put(op.getValue(), op);
    }

    TypePermission(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any integer with no constant, such as 6 or -1.
     */
    public static TypePermission fromInt(int i) {
        return intToEnum.get(i);
    }
}
