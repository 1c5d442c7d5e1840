/*
 * Describes a task type for display: a description, a checklist revision and the server id of its
 * task plan, each exposed as a plain get/set pair.
 */
package com.selrolix.itouchbase.formsObjects.tasks;

import com.selrolix.common.forms.WorkAreaViewItem;
import com.selrolix.common.forms.WorkAreaViewItem.ShowAsOutputField;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.formsObjects.BaseFormObject;

import java.io.Serializable;

@WorkAreaViewItem(
        defaultPropertyName = "description")
public class TaskType extends BaseFormObject implements Serializable {

    /**
     * Uses the same output field ids as Task's title and revision, so a task type fills the same
     * summary slots as a task.
     */
    @ShowAsOutputField(fieldId = "task_summary_title")
    private String description;

    @ShowAsOutputField(fieldId = "task_summary_version")
    private long checkListRevision;

    /**
     * Primitive long, unlike Task's boxed plan id, so an unset value reads 0 rather than null.
     */
    private long taskPlanServerOId;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCheckListRevision() {
        return checkListRevision;
    }

    public void setCheckListRevision(long checkListRevision) {
        this.checkListRevision = checkListRevision;
    }

    public long getTaskPlanServerOId() {
        return taskPlanServerOId;
    }

    public void setTaskPlanServerOId(long taskPlanServerOId) {
        this.taskPlanServerOId = taskPlanServerOId;
    }

    @Override
    public com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey loadObjectFromDatabase() {
        return null;
    }
}
