/*
 * Converts DynamicPropertyType to and from the integer greenDAO stores, keeping null as null and
 * mapping unknown numbers to a default.
 */
package com.selrolix.itouchbase.database.customTypesConverters;

import com.selrolix.itouchbase.database.enums.DynamicPropertyType;

import org.greenrobot.greendao.converter.PropertyConverter;

public class DynamicPropertyTypeConverter implements PropertyConverter<DynamicPropertyType, Integer> {
    @Override
    public DynamicPropertyType convertToEntityProperty(Integer index) {
        // Returning early keeps a null column as a null property and keeps null out of the unboxed
        // comparison below.
        if (index == null) {
            return null;
        }
        for (DynamicPropertyType type : DynamicPropertyType.values()) {
            if (type.getValue() == index) {
                return type;
            }
        }
        // An unmatched value such as 0 or 10 falls back to String, while
        // DynamicPropertyType.forValue falls back to Integer.
        return DynamicPropertyType.String;
    }

    @Override
    public Integer convertToDatabaseValue(DynamicPropertyType entityProperty) {
        return entityProperty == null ? null : entityProperty.getValue();
    }
}
