/*
 * Holds a location definition's server id, parent id and description. The parent id is a boxed
 * Long, so it can be null.
 */
package com.selrolix.itouchbase.webapi.pojo;

import com.selrolix.itouchbase.database.code.IJSDbDeserialized;

public class JSDbLocationDefinition implements IJSDbDeserialized {
    public Long serverOId;
    public Long parentServerOId;
    public String description;

    @Override
    public Long getServerOId() {
        return serverOId;
    }
}
