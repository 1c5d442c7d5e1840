/*
 * Holds an asset type's server id and description. Because serverOId is a primitive long,
 * getServerOId boxes it and never returns null; an id that was never set reads as 0.
 */
package com.selrolix.itouchbase.webapi.pojo;

import com.selrolix.itouchbase.database.code.IJSDbDeserialized;

public class JSDbAssetType implements IJSDbDeserialized {
    public long serverOId;
    public String description;

    @Override
    public Long getServerOId() {
        return serverOId;
    }
}
