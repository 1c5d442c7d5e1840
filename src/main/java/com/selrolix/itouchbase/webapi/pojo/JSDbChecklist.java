/*
 * Describes a checklist from the server: its task type, the ids of its dynamic property templates,
 * a revision number and a tagConfirmation flag. The primitive serverOId makes getServerOId return
 * 0 rather than null when no id was set.
 */
package com.selrolix.itouchbase.webapi.pojo;

import com.selrolix.itouchbase.database.code.IJSDbDeserialized;

import java.util.List;

public class JSDbChecklist implements IJSDbDeserialized {
    public long serverOId;
    public Long taskTypeServerOId;
    public List<Long> dynamicPropertiesTemplatesServerOIds;
    public int revision;
    public boolean tagConfirmation;

    @Override
    public Long getServerOId() {
        return serverOId;
    }
}
