/*
 * Declares a Serializable contract for reading a checklist owner's server ids, data type and
 * checklist revision.
 */
package com.selrolix.itouchbase.activities.checklist;

import com.selrolix.itouchbase.webapi.Enums;

import java.io.Serializable;

public interface ChecklistHolder extends Serializable {
    Long getServerOId();
    Long getTypeInstanceObjServerOId();
    Long getContractServerOId();
    Enums.DataType getTypeObj();
    long getCheckListRevision();
}
