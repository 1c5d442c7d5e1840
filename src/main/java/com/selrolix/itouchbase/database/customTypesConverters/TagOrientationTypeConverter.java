/*
 * Converts TagOrientation to and from the integer greenDAO stores, which is the constant's degree
 * value, not its ordinal.
 */
package com.selrolix.itouchbase.database.customTypesConverters;

import com.selrolix.itouchbase.database.enums.TagOrientation;

import org.greenrobot.greendao.converter.PropertyConverter;

public class TagOrientationTypeConverter implements PropertyConverter<TagOrientation, Integer> {
    @Override
    public TagOrientation convertToEntityProperty(Integer index) {
        if (index == null) {
            return null;
        }
        for (TagOrientation tagOrientation : TagOrientation.values()) {
            // Stored numbers are compared with degree values, so 90 finds West, while 2, which is
            // East's ordinal, matches nothing.
            if (tagOrientation.getValue() == index) {
                return tagOrientation;
            }
        }
        // An unmatched number such as 100 reads back as North, whereas TagOrientation.forValue
        // falls back to NotAvailable.
        return TagOrientation.North;
    }

    @Override
    public Integer convertToDatabaseValue(TagOrientation entityProperty) {
        return entityProperty == null ? null : entityProperty.getValue();
    }
}
