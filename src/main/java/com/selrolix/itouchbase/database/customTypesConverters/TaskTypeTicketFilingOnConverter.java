/*
 * Maps TaskTypeTicketFilingOn between the entity property and the integer column greenDAO writes,
 * using getValue in both directions.
 */
package com.selrolix.itouchbase.database.customTypesConverters;

import com.selrolix.itouchbase.database.enums.TaskTypeTicketFilingOn;

import org.greenrobot.greendao.converter.PropertyConverter;

public class TaskTypeTicketFilingOnConverter implements PropertyConverter<TaskTypeTicketFilingOn, Integer> {
    @Override
    public TaskTypeTicketFilingOn convertToEntityProperty(Integer index) {
        for (TaskTypeTicketFilingOn taskTypeTicketFilingOn : TaskTypeTicketFilingOn.values()) {
            // Only 0 and 1 match, so another stored number, such as 3, returns null rather than
            // OPEN_TICKET, which is the fallback of TaskTypeTicketFilingOn.forValue.
            if (taskTypeTicketFilingOn.getValue() == index) {
                return taskTypeTicketFilingOn;
            }
        }
        return null;
    }

    @Override
    public Integer convertToDatabaseValue(TaskTypeTicketFilingOn entityProperty) {
        return entityProperty == null ? null : entityProperty.getValue();
    }
}
