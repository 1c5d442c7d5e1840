/*
 * Persists DynamicPropertyListValueObjectType through greenDAO as its integer value and reads it
 * back by matching that value.
 */
package com.selrolix.itouchbase.database.customTypesConverters;

import com.selrolix.itouchbase.database.enums.DynamicPropertyListValueObjectType;

import org.greenrobot.greendao.converter.PropertyConverter;

public class DynamicPropertyListValueObjectTypeConverter implements PropertyConverter<DynamicPropertyListValueObjectType, Integer> {
    @Override
    public DynamicPropertyListValueObjectType convertToEntityProperty(Integer index) {
        for (DynamicPropertyListValueObjectType objectType : DynamicPropertyListValueObjectType.values()) {
            if (objectType.getValue() == index) {
                return objectType;
            }
        }
        // A stored number outside 0 to 2 becomes NotApplicable instead of null, so 9, for example,
        // reads back as NotApplicable, the same fallback
        // DynamicPropertyListValueObjectType.forValue uses.
        return DynamicPropertyListValueObjectType.NotApplicable;
    }

    @Override
    public Integer convertToDatabaseValue(DynamicPropertyListValueObjectType entityProperty) {
        return entityProperty == null ? null : entityProperty.getValue();
    }
}
