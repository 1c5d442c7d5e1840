/*
 * Converts asset types, which carry only a server id and a description, between API and local
 * form, storing them through the base insertOrReplace.
 */
package com.selrolix.itouchbase.database.code;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbAssetType;
import com.selrolix.itouchbase.database.DbAssetTypeDao;
import com.selrolix.itouchbase.webapi.pojo.JSDbAssetType;

public class DbAssetTypeEx extends BaseEx<DbAssetType, DbAssetTypeDao> {

    private static DbAssetTypeEx instance = null;

    public static DbAssetTypeEx getInstance() {
        if (instance == null) {
            instance = new DbAssetTypeEx();
        }
        return instance;
    }

    public DbAssetTypeEx() {
        super(App.getInstance(),  DbAssetTypeDao.Properties.ServerOId, DbAssetType.class);
    }

    public DbAssetType build(JSDbAssetType object, Long id) {
        return buildCore(object, id);
    }
    public DbAssetType insertOrReplace(JSDbAssetType object)
    {
        // Passing a null id lets the base insertOrReplace match an existing row by server id.
        return insertOrReplace(build(object, null));
    }

    public JSDbAssetType build(DbAssetType object ) {
        JSDbAssetType ret = new JSDbAssetType();
        ret.serverOId = object.getServerOId();
        ret.description = object.getDescription();
        return ret;
    }

    @Override
    protected DbAssetType buildCore(IJSDbDeserialized jsobject, Long id, Object... params) {
        JSDbAssetType o = (JSDbAssetType)jsobject;
        // No extra params are read, so nothing after id is needed.
        return new DbAssetType(id, o.serverOId, o.description);
    }
}
