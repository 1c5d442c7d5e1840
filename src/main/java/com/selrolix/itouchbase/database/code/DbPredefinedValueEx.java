/*
 * Converts predefined values between JSDbPredefinedValue payloads and DbPredefinedValue entities
 * and stores them through BaseEx. insertOrReplace builds an entity with a null local id and the
 * caller's parent id, then delegates to the inherited insertOrReplace. The reverse build copies
 * only serverOId and value, so the object type fields that buildCore reads are not written back
 * into the JSON. One instance is kept in a static field and created on the first getInstance call.
 */
package com.selrolix.itouchbase.database.code;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbDynamicPropertyInstanceDbPredefinedValueDao;
import com.selrolix.itouchbase.database.DbPredefinedValue;
import com.selrolix.itouchbase.database.DbPredefinedValueDao;
import com.selrolix.itouchbase.webapi.pojo.JSDbPredefinedValue;

public class DbPredefinedValueEx extends BaseEx<DbPredefinedValue, DbPredefinedValueDao>
{

    private static DbPredefinedValueEx instance = null;
    DbDynamicPropertyInstanceDbPredefinedValueDao relDao;

    public static DbPredefinedValueEx getInstance()
    {
        if (instance == null)
            instance = new DbPredefinedValueEx();


        return instance;
    }

    public DbPredefinedValueEx()
    {
        super(App.getInstance(), DbPredefinedValueDao.Properties.ServerOId, DbPredefinedValue.class);
        relDao = App.getInstance().getDaoSession().getDbDynamicPropertyInstanceDbPredefinedValueDao();

    }

    public DbPredefinedValue build(JSDbPredefinedValue site, Long id, Long parentId)
    {
        return buildCore(site, id, parentId);
    }

    @Override
    public JSDbPredefinedValue build(DbPredefinedValue fromDb)
    {
        JSDbPredefinedValue json = new JSDbPredefinedValue();

        json.serverOId = fromDb.getServerOId();
        json.value = fromDb.getValue();

        return json;
    }

    @Override
    protected DbPredefinedValue buildCore(IJSDbDeserialized fromjson, Long id, Object... params)
    {
        JSDbPredefinedValue json = (JSDbPredefinedValue) fromjson;

        DbPredefinedValue newDbObj = new DbPredefinedValue(
                id, json.value, json.serverOId, json.valuesObjectType, json.objectTypeValueOId, (Long) params[0]);

        return newDbObj;

    }

    public DbPredefinedValue insertOrReplace(JSDbPredefinedValue json, Long parentId)
    {

        // A null local id is passed, and parentId becomes params[0] in buildCore.
        DbPredefinedValue fromJsonObject = build(json, null, parentId);

        return insertOrReplace(fromJsonObject);
    }


}
