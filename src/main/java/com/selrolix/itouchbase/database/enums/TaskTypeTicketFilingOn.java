/*
 * Two filing options coded 0 and 1, used as JSON names by Jackson and stored as integers by
 * TaskTypeTicketFilingOnConverter.
 */
package com.selrolix.itouchbase.database.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public enum TaskTypeTicketFilingOn implements Serializable {
    @JsonProperty("0")
    OPEN_TICKET(0),
    @JsonProperty("1")
    CLOSE_TICKET(1);

    private final int value;

    TaskTypeTicketFilingOn(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @JsonCreator
    public static TaskTypeTicketFilingOn forValue(int value) {
        TaskTypeTicketFilingOn[] vals = values();
        for (int i = 0; i < vals.length; i++) {
            if (vals[i].value == value) return vals[i];
        }
        return vals[ 0 ];
    }
}
