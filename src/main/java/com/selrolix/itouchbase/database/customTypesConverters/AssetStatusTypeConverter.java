/*
 * Stores AssetStatus in greenDAO as its getValue integer and reads it back by scanning the
 * constants for that number.
 */
package com.selrolix.itouchbase.database.customTypesConverters;

import com.selrolix.itouchbase.database.enums.AssetStatus;

import org.greenrobot.greendao.converter.PropertyConverter;

public class AssetStatusTypeConverter implements PropertyConverter<AssetStatus, Integer> {

    @Override
    public AssetStatus convertToEntityProperty(Integer integer) {
        for (AssetStatus assetStatus : AssetStatus.values()) {
            // An unmatched number such as 7 yields null here, unlike AssetStatus.forValue, which
            // falls back to Uninitialized.
            if (assetStatus.getValue() == integer) {
                return assetStatus;
            }
        }
        return null;
    }

    @Override
    public Integer convertToDatabaseValue(AssetStatus assetStatus) {
        return assetStatus == null ? null : assetStatus.getValue();
    }
}
