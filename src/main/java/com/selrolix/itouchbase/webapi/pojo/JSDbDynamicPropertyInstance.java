/*
 * Holds one filled-in dynamic property from the server and links it to its template through
 * dynamicPropertyTemplateServerOId. Its value is held as a single string. Multi-select choices are
 * carried separately, as a list of predefined value ids. Every field is a reference type, so each
 * one stays null until it is set.
 */
package com.selrolix.itouchbase.webapi.pojo;

import com.selrolix.itouchbase.database.code.IJSDbDeserialized;
import com.selrolix.itouchbase.database.enums.DynamicPropertyListValueObjectType;
import com.selrolix.itouchbase.database.enums.DynamicPropertyType;

import java.util.List;

public class JSDbDynamicPropertyInstance implements IJSDbDeserialized {
    public Long serverOId;
    public DynamicPropertyType type;
    public String caption;
    public String value;
    public Long objectTypeValueOId;
    public DynamicPropertyListValueObjectType valuesObjectType;
    public Long dynamicPropertyTemplateServerOId;
    public List<Long> selectedMultiListPredefinedValuesServerOIds;

    @Override
    public Long getServerOId() {
        return serverOId;
    }
}
