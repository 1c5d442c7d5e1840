/*
 * Client transaction kinds, each bound to an explicit code from 0 to 11. Jackson names the
 * constants by these codes and uses forValue when reading numbers. ClientTransactionTypeConverter
 * stores the same codes in the database, so changing a code alters both the JSON and the stored
 * form.
 */
package com.selrolix.itouchbase.database.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public enum ClientTransactionType implements Serializable {
    @JsonProperty("0")
    AssetTag_Link(0),
    @JsonProperty("1")
    AssetTag_Unlink(1),
    @JsonProperty("2")
    AssignLocationToTag(2),
    @JsonProperty("3")
    AssignLocationToAsset(3),
    @JsonProperty("4")
    SaveCompletedChecklistForTask(4),
    @JsonProperty("5")
    CreateTicket(5),
    @JsonProperty("6")
    AddAttachmentToTicket(6),
    @JsonProperty("7")
    SavePositionToChecklist(7),
    @JsonProperty("8")
    SavePositionToTicket(8),
    @JsonProperty("9")
    SaveTaskTypeChecklistAndOpenTicket(9),
    @JsonProperty("10")
    SaveCompletedChecklistAndCreateTask(10),
    @JsonProperty("11")
    SaveStartStopCompletedTask(11 );

    private final int value;

    ClientTransactionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @JsonCreator
    public static ClientTransactionType forValue(int value) {
        ClientTransactionType[] vals = values();
        for (int i = 0; i < vals.length; i++) {
            if (vals[i].value == value) return vals[i];
        }
        return vals[ 0 ];
    }
}
