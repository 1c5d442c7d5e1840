/*
 * Holds one predefined value from the server as a string. It can also point to an object of type
 * valuesObjectType through objectTypeValueOId. getServerOId boxes the primitive id, so it never
 * returns null.
 */
package com.selrolix.itouchbase.webapi.pojo;

import com.selrolix.itouchbase.database.code.IJSDbDeserialized;
import com.selrolix.itouchbase.database.enums.DynamicPropertyListValueObjectType;

public class JSDbPredefinedValue implements IJSDbDeserialized {
    public long serverOId;
    public String value;
    public Long objectTypeValueOId;
    public DynamicPropertyListValueObjectType valuesObjectType;

    @Override
    public Long getServerOId() {
        return serverOId;
    }
}
