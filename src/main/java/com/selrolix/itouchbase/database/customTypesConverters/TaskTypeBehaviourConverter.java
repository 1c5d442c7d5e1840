/*
 * Persists TaskTypeBehaviour through greenDAO as its integer value and restores it by matching
 * that value against each constant.
 */
package com.selrolix.itouchbase.database.customTypesConverters;

import com.selrolix.itouchbase.database.enums.TaskTypeBehaviour;

import org.greenrobot.greendao.converter.PropertyConverter;

public class TaskTypeBehaviourConverter implements PropertyConverter<TaskTypeBehaviour, Integer> {
    @Override
    public TaskTypeBehaviour convertToEntityProperty(Integer index) {
        for (TaskTypeBehaviour taskTypeBehaviour : TaskTypeBehaviour.values()) {
            // Only 0 and 1 match, so any other stored number, such as 2, returns null, whereas
            // TaskTypeBehaviour.forValue would give ChecklistBased.
            if (taskTypeBehaviour.getValue() == index) {
                return taskTypeBehaviour;
            }
        }
        return null;
    }

    @Override
    public Integer convertToDatabaseValue(TaskTypeBehaviour entityProperty) {
        return entityProperty == null ? null : entityProperty.getValue();
    }
}
