/*
 * Maps SelroLixLocationType to its integer value for greenDAO and back, passing null through and
 * giving unmatched numbers a default.
 */
package com.selrolix.itouchbase.database.customTypesConverters;

import com.selrolix.itouchbase.database.enums.SelroLixLocationType;

import org.greenrobot.greendao.converter.PropertyConverter;

public class SelroLixLocationTypeConverter implements PropertyConverter<SelroLixLocationType, Integer> {
    @Override
    public SelroLixLocationType convertToEntityProperty(Integer index) {
        // A null column stays null, so only non-null values reach the unboxed comparison in the
        // loop.
        if (index == null) {
            return null;
        }
        for (SelroLixLocationType locationType : SelroLixLocationType.values()) {
            if (locationType.getValue() == index) {
                return locationType;
            }
        }
        // Any number outside 0 to 3 reads back as NotUsed, so 8 becomes NotUsed, the same result
        // SelroLixLocationType.forValue gives.
        return SelroLixLocationType.NotUsed;
    }

    @Override
    public Integer convertToDatabaseValue(SelroLixLocationType entityProperty) {
        return entityProperty == null ? null : entityProperty.getValue();
    }
}
