/*
 * Holds one task as the form layer sees it: its title and description, execution window and
 * tolerance, last, next and suspension dates, and a location point. It also keeps the server ids
 * of its task type, checklist, contract, plan, sequence and asset, plus a schedule status and two
 * names. As a ChecklistHolder it reports itself as the Task data type and uses its task type's
 * server id as its type-instance id. It also exposes its checklist revision and contract id
 * through overrides. loadObjectFromDatabase is the only member that reaches storage, looking the
 * record up by the inherited server id.
 */
package com.selrolix.itouchbase.formsObjects.tasks;

import com.selrolix.common.forms.WorkAreaViewItem;
import com.selrolix.common.forms.WorkAreaViewItem.ShowAsOutputField;
import com.selrolix.itouchbase.activities.checklist.ChecklistHolder;
import com.selrolix.itouchbase.database.code.DbTaskEx;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.formsObjects.BaseFormObject;
import com.selrolix.itouchbase.formsObjects.LocationPoint;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.Enums.DataType;
import com.selrolix.itouchbase.webapi.Enums.TimeToleranceUnit;

import java.util.Date;

/**
 * Names title as the default property for the work-area view; the same field is also shown in the
 * summary title slot.
 */
@WorkAreaViewItem(
        defaultPropertyName = "title")
public class Task extends BaseFormObject implements ChecklistHolder {

    @ShowAsOutputField(fieldId = "task_summary_title")
    private String title;

    /**
     * Stored as a unit and count pair with no checks here; both are boxed and stay null until set.
     */
    private TimeToleranceUnit unitRange;
    private Integer executionRange;

    @Override
    public DataType getTypeObj() {
        // Constant: every Task reports the Task data type, whatever its field values.
        return Enums.DataType.Task;
    }

    @Override
    public Long getTypeInstanceObjServerOId() {
        // Delegates to the task type id, so it is null until setTaskTypeServerOId has been called.
        return getTaskTypeServerOId();
    }

    public Date getStartExecutionDate() {
        return startExecutionDate;
    }

    public TimeToleranceUnit getUnitRange() {
        return unitRange;
    }

    public void setUnitRange(TimeToleranceUnit unitRange) {
        this.unitRange = unitRange;
    }

    public Integer getExecutionRange() {
        return executionRange;
    }

    public void setExecutionRange(Integer executionRange) {
        this.executionRange = executionRange;
    }

    /**
     * The start and end execution dates are stored as given; nothing here orders or validates them
     * against each other.
     */
    private Date startExecutionDate;

    public void setStartExecutionDate(Date startExecutionDate) {
        this.startExecutionDate = startExecutionDate;
    }

    public Date getEndExecutionDate() {
        return endExecutionDate;
    }

    public void setEndExecutionDate(Date endExecutionDate) {
        this.endExecutionDate = endExecutionDate;
    }

    private Date endExecutionDate;

    private String description;

    /**
     * Primitive, so it reads 0 until set, unlike the boxed server ids, which read null. This is
     * the value the checklist revision override returns.
     */
    @ShowAsOutputField(fieldId = "task_summary_version")
    private long checkListRevision;

    private Date lastExecution;
    private Date nextExecution;
    private Date suspensionTimestamp;

    private LocationPoint locationPoint;

    /**
     * Server ids of related records are boxed Longs, so they are null until set and need a null
     * check before unboxing.
     */
    private Long taskTypeServerOId;
    private Long checkListServerOId;
    private Long contractServerOId;
    private Long taskPlanServerOId;
    private Long taskSequenceServerOId;

    private Enums.ScheduleStatus lastScheduleStatus;
    private String contractor;
    private String operatorName;

    private Long assetServerOId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public long getCheckListRevision() {
        return checkListRevision;
    }

    public void setCheckListRevision(long checkListRevision) {
        this.checkListRevision = checkListRevision;
    }

    public Date getLastExecution() {
        return lastExecution;
    }

    public void setLastExecution(Date lastExecution) {
        this.lastExecution = lastExecution;
    }

    public Date getNextExecution() {
        return nextExecution;
    }

    public void setNextExecution(Date nextExecution) {
        this.nextExecution = nextExecution;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public Date getSuspensionTimestamp() {
        return suspensionTimestamp;
    }

    public String getContractor() {
        return contractor;
    }

    public void setContractor(String contractor) {
        this.contractor = contractor;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setSuspensionTimestamp(Date suspensionTimestamp) {
        this.suspensionTimestamp = suspensionTimestamp;
    }

    public LocationPoint getLocationPoint() {
        return locationPoint;
    }

    public void setLocationPoint(LocationPoint locationPoint) {
        this.locationPoint = locationPoint;
    }

    public Long getAssetServerOId() {
        return assetServerOId;
    }

    public void setAssetServerOId(Long assetServerOId) {
        this.assetServerOId = assetServerOId;
    }

    public Long getTaskTypeServerOId() {
        return taskTypeServerOId;
    }

    public void setTaskTypeServerOId(Long taskTypeServerOId) {
        this.taskTypeServerOId = taskTypeServerOId;
    }

    public Long getCheckListServerOId() {
        return checkListServerOId;
    }

    public void setCheckListServerOId(Long checkListServerOId) {
        this.checkListServerOId = checkListServerOId;
    }

    @Override
    public Long getContractServerOId() {
        return contractServerOId;
    }

    public void setContractServerOId(Long contractServerOId) {
        this.contractServerOId = contractServerOId;
    }

    public Enums.ScheduleStatus getLastScheduleStatus() {
        return lastScheduleStatus;
    }

    public void setLastScheduleStatus(Enums.ScheduleStatus lastScheduleStatus) {
        this.lastScheduleStatus = lastScheduleStatus;
    }

    public Long getTaskPlanServerOId() {
        return taskPlanServerOId;
    }

    public void setTaskPlanServerOId(Long taskPlanServerOId) {
        this.taskPlanServerOId = taskPlanServerOId;
    }

    public Long getTaskSequenceServerOId() {
        return taskSequenceServerOId;
    }

    public void setTaskSequenceServerOId(Long taskSequenceServerOId) {
        this.taskSequenceServerOId = taskSequenceServerOId;
    }

    @Override
    public com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey loadObjectFromDatabase() {
        // Looks the task up through the DbTaskEx singleton by the inherited server id. The result
        // comes from that lookup, not from this object's fields, and this object is left
        // untouched.
        return DbTaskEx.getInstance().getByServerOId(getServerOId());
    }
}
