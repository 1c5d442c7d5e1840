/*
 * Summarises one task plan: its task type label, lists of tasks to execute and suspended tasks,
 * planned and executed counts, a map from Long ids to assets, and a group location point. The
 * counts are stored separately from the lists. The remaining count is derived from those two
 * counts, not from the size of any list.
 */
package com.selrolix.itouchbase.formsObjects.tasks;

import com.selrolix.common.forms.WorkAreaViewItem;
import com.selrolix.common.forms.WorkAreaViewItem.ShowAsOutputField;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.formsObjects.BaseFormObject;
import com.selrolix.itouchbase.formsObjects.LocationPoint;
import com.selrolix.itouchbase.formsObjects.assets.Asset;

import java.util.HashMap;
import java.util.List;

@WorkAreaViewItem(defaultPropertyName = "taskType")
public class Taskplan extends BaseFormObject {

    /**
     * Fields are package-private, so classes in this package can set them without going through
     * the setters.
     */
    @ShowAsOutputField(fieldId = "taskplan_summary_taskType")
    String taskType;
    List<Task> toExecuteTasks;
    List<Task> suspendedTasks;
    @ShowAsOutputField(fieldId = "taskplan_summary_doneTask")
    int totalExecutedTasks;
    @ShowAsOutputField(fieldId = "taskplan_summary_plannedTask")
    int totalPlannedTasks;
    /**
     * Declared as HashMap rather than Map, so callers of the setter must pass a HashMap.
     */
    HashMap<Long, Asset> tasksAssets;
    @ShowAsOutputField(fieldId = "taskplan_summary_location")
    LocationPoint assetGroupLocationPoint;

    public int getTotalExecutedTasks() {
        return totalExecutedTasks;
    }

    /**
     * Derived from the two stored counts, not from toExecuteTasks. With 10 planned and 4 executed
     * it returns 6. If executed exceeds planned, the result goes negative, and nothing clamps it.
     */
    public int getToExecuteTasksCount() {
        return totalPlannedTasks - totalExecutedTasks;
    }

    public void setTotalExecutedTasks(int totalExecutedTasks) {
        this.totalExecutedTasks = totalExecutedTasks;
    }

    public LocationPoint getAssetGroupLocationPoint() {
        return assetGroupLocationPoint;
    }

    public void setAssetGroupLocationPoint(LocationPoint assetGroupLocationPoint) {
        this.assetGroupLocationPoint = assetGroupLocationPoint;
    }

    public int getTotalPlannedTasks() {
        return totalPlannedTasks;
    }

    public void setTotalPlannedTasks(int totalPlannedTasks) {
        this.totalPlannedTasks = totalPlannedTasks;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public List<Task> getToExecuteTasks() {
        return toExecuteTasks;
    }

    public void setToExecuteTasks(List<Task> toExecuteTasks) {
        this.toExecuteTasks = toExecuteTasks;
    }

    public List<Task> getSuspendedTasks() {
        return suspendedTasks;
    }

    public void setSuspendedTasks(List<Task> suspendedTasks) {
        this.suspendedTasks = suspendedTasks;
    }

    public HashMap<Long, Asset> getTasksAssets() {
        return tasksAssets;
    }

    public void setTasksAssets(HashMap<Long, Asset> tasksAssets) {
        this.tasksAssets = tasksAssets;
    }

    @Override
    public IDbObjectHaveServerOIdKey loadObjectFromDatabase() {
        return null;
    }
}
