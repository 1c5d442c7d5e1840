/*
 * Ticket workflow kinds coded 1 and 2, with no constant for 0. The code is the JSON name and the
 * value TicketWorkflowTypeConverter stores.
 */
package com.selrolix.itouchbase.database.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public enum TicketWorkflowType implements Serializable {
    @JsonProperty("1")
    ActivityPlanning(1),
    @JsonProperty("2")
    TroubleTicket(2);

    private final int value;

    TicketWorkflowType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @JsonCreator
    public static TicketWorkflowType forValue(int value) {
        TicketWorkflowType[] vals = values();
        for (int i = 0; i < vals.length; i++) {
            if (vals[i].value == value) return vals[i];
        }
        return vals[ 0 ];
    }
}
