package com.selrolix.itouchbase.formsObjects.shift;

import com.selrolix.common.dialogs.NoteHolder;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.formsObjects.BaseFormObject;
import com.selrolix.itouchbase.webapi.Enums;

/**
 * An operator planned in a shift, with the state of the presence check and a note. The server OId
 * is the one of the shift-operator record; operatorServerOId is the operator's.
 */
public class ShiftOperator extends BaseFormObject implements NoteHolder {

    private String name;
    private long operatorServerOId;
    private Enums.ShiftOperatorStatus status;
    private String note;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getOperatorServerOId() {
        return operatorServerOId;
    }

    public void setOperatorServerOId(long operatorServerOId) {
        this.operatorServerOId = operatorServerOId;
    }

    public Enums.ShiftOperatorStatus getStatus() {
        return status;
    }

    public void setStatus(Enums.ShiftOperatorStatus status) {
        this.status = status;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public IDbObjectHaveServerOIdKey loadObjectFromDatabase() {
        return null;
    }
}
