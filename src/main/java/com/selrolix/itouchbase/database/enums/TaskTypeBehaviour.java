/*
 * Two task behaviours coded 0 and 1, with the code used as the JSON name and as the database value
 * through TaskTypeBehaviourConverter.
 */
package com.selrolix.itouchbase.database.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public enum TaskTypeBehaviour implements Serializable {
    @JsonProperty("0")
    ChecklistBased(0),
    @JsonProperty("1")
    BeginEndTasks(1);

    private final int value;

    TaskTypeBehaviour(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @JsonCreator
    public static TaskTypeBehaviour forValue(int value) {
        TaskTypeBehaviour[] vals = values();
        for (int i = 0; i < vals.length; i++) {
            if (vals[i].value == value) return vals[i];
        }
        return vals[ 0 ];
    }
}
