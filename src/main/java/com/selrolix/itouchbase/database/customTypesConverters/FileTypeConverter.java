/*
 * Stores FileType through greenDAO as its getValue integer and maps it back by searching the
 * constants.
 */
package com.selrolix.itouchbase.database.customTypesConverters;

import com.selrolix.itouchbase.database.enums.FileType;

import org.greenrobot.greendao.converter.PropertyConverter;

public class FileTypeConverter implements PropertyConverter<FileType, Integer> {
    @Override
    public FileType convertToEntityProperty(Integer index) {
        for (FileType fileType : FileType.values()) {
            // When nothing matches, for example 4, the method returns null rather than Unknown,
            // which FileType.forValue would give.
            if (fileType.getValue() == index) {
                return fileType;
            }
        }
        return null;
    }

    @Override
    public Integer convertToDatabaseValue(FileType entityProperty) {
        return entityProperty == null ? null : entityProperty.getValue();
    }
}
