/*
 * Describes a task type from the server: its task plan, the asset types and assets it relates to,
 * and its ticket settings. Those settings are the isTaskTypeTicket and useWithGenericTickets flags
 * and the fillingOn and taskTypeBehaviour enums. Its ids are primitive longs, so ids that were
 * never set read as 0.
 */
package com.selrolix.itouchbase.webapi.pojo;

import com.selrolix.itouchbase.database.code.IJSDbDeserialized;
import com.selrolix.itouchbase.database.enums.TaskTypeBehaviour;
import com.selrolix.itouchbase.database.enums.TaskTypeTicketFilingOn;

import java.util.List;

public class JSDbTaskType implements IJSDbDeserialized {

    public long serverOId;
    public String description;
    public long taskPlanServerOId;
    public boolean isTaskTypeTicket;
    public List<Long> assetTypesServerOId;
    public List<Long> relatedAssetsServerOids;
    public boolean useWithGenericTickets;
    public TaskTypeTicketFilingOn fillingOn;
    public TaskTypeBehaviour taskTypeBehaviour;

    @Override
    public Long getServerOId() {
        return serverOId;
    }
}
