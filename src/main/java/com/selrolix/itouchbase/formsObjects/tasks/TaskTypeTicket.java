/*
 * A task type extended with the asset types it applies to, a filing-on setting and a checklist id.
 * Tickets are compared and hashed by server id alone.
 */
package com.selrolix.itouchbase.formsObjects.tasks;

import com.selrolix.itouchbase.database.enums.TaskTypeTicketFilingOn;
import com.selrolix.itouchbase.formsObjects.assets.AssetType;

import java.util.List;
import java.util.Objects;

public class TaskTypeTicket extends TaskType {

    /**
     * Asset types associated to the task type ticket
     */
    private List<AssetType> assetTypes;

    private TaskTypeTicketFilingOn filingOn;

    /**
     * The checklist object id associated to the task type ticket
     */
    private Long checkListOId;

    public List<AssetType> getAssetTypes() {
        return assetTypes;
    }

    public void setAssetTypes(List<AssetType> assetTypes) {
        this.assetTypes = assetTypes;
    }

    public TaskTypeTicketFilingOn getFilingOn() {
        return filingOn;
    }

    public void setFilingOn(TaskTypeTicketFilingOn filingOn) {
        this.filingOn = filingOn;
    }

    public Long getCheckListOId() {
        return checkListOId;
    }

    public void setCheckListOId(Long checkListOId) {
        this.checkListOId = checkListOId;
    }

    /**
     * Returns the description, which is null if it was never set.
     */
    @Override
    public String toString() {
        return getDescription();
    }

    /**
     * Two tickets are equal only when their runtime classes match exactly and their server ids are
     * equal; two tickets that both have null ids count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TaskTypeTicket that = (TaskTypeTicket) o;
        return Objects.equals(this.getServerOId(), that.getServerOId());
    }

    /**
     * Hashes the same single value that equals compares, so equal tickets share a hash. Do not
     * change the server id while a ticket sits in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getServerOId());
    }
}
