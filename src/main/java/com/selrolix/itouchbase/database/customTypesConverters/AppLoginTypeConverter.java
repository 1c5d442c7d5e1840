/*
 * Maps AppLoginType to and from the integer column value greenDAO stores. It uses each constant's
 * getValue number rather than its ordinal.
 */
package com.selrolix.itouchbase.database.customTypesConverters;

import com.selrolix.itouchbase.database.enums.AppLoginType;

import org.greenrobot.greendao.converter.PropertyConverter;

public class AppLoginTypeConverter implements PropertyConverter<AppLoginType, Integer> {
    @Override
    public AppLoginType convertToEntityProperty(Integer index) {
        for (AppLoginType appLoginType : AppLoginType.values()) {
            // A column value that matches no constant, for example 5, falls through to return
            // null.
            if (appLoginType.getValue() == index) {
                return appLoginType;
            }
        }
        return null;
    }

    @Override
    public Integer convertToDatabaseValue(AppLoginType entityProperty) {
        return entityProperty == null ? null : entityProperty.getValue();
    }
}
