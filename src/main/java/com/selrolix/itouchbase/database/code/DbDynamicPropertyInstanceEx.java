/*
 * Stores dynamic property instances together with the predefined values chosen for a multi-item
 * list, inside one transaction. insertOrReplace unlinks any instance with the same server id,
 * saves the new row through the base method, then writes one link row per predefined value found
 * by server id; any exception rolls everything back and returns null. The reverse build reports
 * the template's server id and the server ids of the selected values.
 */
package com.selrolix.itouchbase.database.code;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbDynamicPropertyInstance;
import com.selrolix.itouchbase.database.DbDynamicPropertyInstanceDao;
import com.selrolix.itouchbase.database.DbDynamicPropertyInstanceDbPredefinedValue;
import com.selrolix.itouchbase.database.DbDynamicPropertyInstanceDbPredefinedValueDao;
import com.selrolix.itouchbase.database.DbDynamicPropertyTemplate;
import com.selrolix.itouchbase.database.DbPredefinedValue;
import com.selrolix.itouchbase.webapi.pojo.JSDbDynamicPropertyInstance;

import java.util.ArrayList;

public class DbDynamicPropertyInstanceEx extends BaseEx<DbDynamicPropertyInstance, DbDynamicPropertyInstanceDao> {

    private static DbDynamicPropertyInstanceEx instance = null;



    public static DbDynamicPropertyInstanceEx getInstance() {
        if (instance == null) {
            instance = new DbDynamicPropertyInstanceEx();
        }
        return instance;
    }

    public DbDynamicPropertyInstanceEx() {
        super(App.getInstance(),  DbDynamicPropertyInstanceDao.Properties.ServerOId, DbDynamicPropertyInstance.class);
    }

    private DbDynamicPropertyInstanceDbPredefinedValueDao relDao = App.getInstance().getDaoSession().getDbDynamicPropertyInstanceDbPredefinedValueDao();

    /**
     * buildCore places these two ids into the entity constructor in reverse order, as traced
     * there.
     */
    public DbDynamicPropertyInstance build(JSDbDynamicPropertyInstance object, Long id, Long entityId, Long entityTypeId) {
        return buildCore(object, id, entityId, entityTypeId);
    }

    public JSDbDynamicPropertyInstance build(DbDynamicPropertyInstance object) {
            JSDbDynamicPropertyInstance ret = new JSDbDynamicPropertyInstance();
            // The template must be linked, since its server id is read without a null check.
            DbDynamicPropertyTemplate dpt = object.getDynamicPropertyTemplate();

            ret.serverOId = object.getServerOId();
            ret.dynamicPropertyTemplateServerOId = dpt.getServerOId();
            ret.caption = object.getCaption();
            ret.value = object.getValue();
            ret.type = object.getType();
            ret.selectedMultiListPredefinedValuesServerOIds = new ArrayList<Long>();
            // The list is filled from getServerOId() of each value.
            for (DbPredefinedValue pv : object.getMultiItemListValues())
                ret.selectedMultiListPredefinedValuesServerOIds.add(pv.getServerOId());

            return ret;
    }

    @Override
    protected DbDynamicPropertyInstance buildCore(IJSDbDeserialized jsobject, Long id, Object... params) {
        JSDbDynamicPropertyInstance o = (JSDbDynamicPropertyInstance)jsobject;
        // The constructor slots take params[1] before params[0]: for build(o, null, 7L, 3L) the
        // value 3 goes to the entity_res_id slot and 7 to the entity_id slot, while both parent
        // slots are null.
        return new DbDynamicPropertyInstance(
                id,
                o.serverOId,
                o.caption,
                o.value,
                o.type,
                o.objectTypeValueOId,
                o.valuesObjectType,
                (Long)params[1], //entity_res_id
                (Long)params[0], //entity_id
                null, //parent_entity_id
                null //parent_res entity_id
        );
    }

    public DbDynamicPropertyInstance insertOrReplace(JSDbDynamicPropertyInstance rec, Long entityId, Long entityTypeId)
    {
        try
        {
            getDb().beginTransaction();

            DbDynamicPropertyInstance olddinst = getByServerOId(rec.serverOId);
            // Dropping the old relations first means that only the values listed in rec stay
            // selected.
            if (olddinst != null) olddinst.unlinkRelations();

            DbDynamicPropertyInstance dbsp = insertOrReplace(build(rec, null, entityId, entityTypeId));

            // Server ids with no local predefined value are skipped.
            for (DbPredefinedValue pv : DbPredefinedValueEx.getInstance().getByServerOId(rec.selectedMultiListPredefinedValuesServerOIds))
            {
                DbDynamicPropertyInstanceDbPredefinedValue rel = new DbDynamicPropertyInstanceDbPredefinedValue(null, dbsp.getId(), pv.getId());
                relDao.insertOrReplace(rel);
            }

            // All link rows are written before success is marked, so they commit together with the
            // instance.
            getDb().setTransactionSuccessful();

            return dbsp;
        }
        catch (Exception ex)
        {
            // Any failure returns null, and endTransaction rolls back the instance and its links.
            return null;
        }
        finally {
            getDb().endTransaction();
        }
    }

}
