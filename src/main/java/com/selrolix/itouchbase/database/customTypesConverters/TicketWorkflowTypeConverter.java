/*
 * Stores TicketWorkflowType in greenDAO as its value, 1 or 2, and reads it back by scanning the
 * constants.
 */
package com.selrolix.itouchbase.database.customTypesConverters;

import com.selrolix.itouchbase.database.enums.TicketWorkflowType;

import org.greenrobot.greendao.converter.PropertyConverter;

public class TicketWorkflowTypeConverter implements PropertyConverter<TicketWorkflowType, Integer> {
    @Override
    public TicketWorkflowType convertToEntityProperty(Integer index) {
        for (TicketWorkflowType ticketWorkflowType : TicketWorkflowType.values()) {
            // Codes start at 1, so a stored 0 matches nothing and returns null, as does any number
            // above 2.
            if (ticketWorkflowType.getValue() == index) {
                return ticketWorkflowType;
            }
        }
        return null;
    }

    @Override
    public Integer convertToDatabaseValue(TicketWorkflowType entityProperty) {
        return entityProperty == null ? null : entityProperty.getValue();

    }
}
