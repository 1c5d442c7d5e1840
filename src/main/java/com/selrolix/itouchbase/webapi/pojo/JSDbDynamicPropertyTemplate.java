/*
 * Describes a dynamic property template from the server: its type, caption, default value, whether
 * it is required, and its sort order. Predefined choices come in two forms. One is a list of
 * server ids. The other is nonPeristedPredefinedValues, a nested map that groups DbPredefinedValue
 * objects first under a String key and then under a Long key. The primitive required and order
 * fields default to false and 0.
 */
package com.selrolix.itouchbase.webapi.pojo;

import com.selrolix.itouchbase.database.DbPredefinedValue;
import com.selrolix.itouchbase.database.code.IJSDbDeserialized;
import com.selrolix.itouchbase.database.enums.DynamicPropertyListValueObjectType;
import com.selrolix.itouchbase.database.enums.DynamicPropertyType;

import java.util.HashMap;
import java.util.List;

public class JSDbDynamicPropertyTemplate implements IJSDbDeserialized {
    public Long serverOId;
    public DynamicPropertyType type;
    public String caption;
    public String defaultValue;
    public Long objectTypeValueOId;
    public DynamicPropertyListValueObjectType valuesObjectType;
    public boolean required;
    public int order;
    public List<Long> predefinedValuesServerOIds;
    public HashMap<String, HashMap<Long, DbPredefinedValue>> nonPeristedPredefinedValues;

    @Override
    public Long getServerOId() {
        return serverOId;
    }
}
