package com.selrolix.itouchbase.formsObjects.tasks;

import com.selrolix.itouchbase.formsObjects.LocationPoint;
import com.selrolix.itouchbase.formsObjects.assets.Asset;

import java.io.Serializable;

/**
 * A row of today's tasks. A group row carries the location or the task type it groups by; a task
 * row carries the task and the asset it is done on.
 */
public class DailyTask implements Serializable {

    private Task task;
    private Asset relatedAsset;
    private LocationPoint location;
    private TaskType taskType;

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Asset getRelatedAsset() {
        return relatedAsset;
    }

    public void setRelatedAsset(Asset relatedAsset) {
        this.relatedAsset = relatedAsset;
    }

    public LocationPoint getLocation() {
        return location;
    }

    public void setLocation(LocationPoint location) {
        this.location = location;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public void setTaskType(TaskType taskType) {
        this.taskType = taskType;
    }
}
