/*
 * Converts task types between JSDbTaskType payloads and DbTaskType entities and manages their
 * links to asset types. insertOrReplace can first unlink the relations of the stored type with the
 * same server id, then stores the new entity, then can insert one DbAssetTypeDbTaskType link per
 * asset type server id listed in the JSON, each asset type found through DbAssetTypeEx. The
 * constructor takes the link and asset type DAOs from the app's DAO session, and insertOrReplace
 * writes the links through the link DAO. The two-argument getByServerOId narrows a lookup to one
 * task plan.
 */
package com.selrolix.itouchbase.database.code;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbAssetType;
import com.selrolix.itouchbase.database.DbAssetTypeDao;
import com.selrolix.itouchbase.database.DbAssetTypeDbTaskType;
import com.selrolix.itouchbase.database.DbAssetTypeDbTaskTypeDao;
import com.selrolix.itouchbase.database.DbDynamicPropertyInstanceDbPredefinedValueDao;
import com.selrolix.itouchbase.database.DbTaskType;
import com.selrolix.itouchbase.database.DbTaskTypeDao;
import com.selrolix.itouchbase.webapi.pojo.JSDbTaskType;

import java.util.ArrayList;

public class DbTaskTypeEx extends BaseEx<DbTaskType, DbTaskTypeDao>
{

    private static DbTaskTypeEx instance = null;
    DbDynamicPropertyInstanceDbPredefinedValueDao relDao;
    DbAssetTypeDbTaskTypeDao ttAtDao;
    DbAssetTypeDao atDao;

    public static DbTaskTypeEx getInstance()
    {
        if (instance == null)
            instance = new DbTaskTypeEx();


        return instance;
    }

    public DbTaskTypeEx()
    {
        super(App.getInstance(), DbTaskTypeDao.Properties.ServerOId, DbTaskType.class);
        relDao = App.getInstance().getDaoSession().getDbDynamicPropertyInstanceDbPredefinedValueDao();
        ttAtDao = App.getInstance().getDaoSession().getDbAssetTypeDbTaskTypeDao();
        atDao = App.getInstance().getDaoSession().getDbAssetTypeDao();

    }


    public DbTaskType build(JSDbTaskType site, Long id)
    {
        return buildCore(site, id);
    }


    @Override
    public IJSDbDeserialized build(DbTaskType fromDb)
    {
        JSDbTaskType json = new JSDbTaskType();

        json.serverOId = fromDb.getServerOId();
        json.description = fromDb.getDescription();
        // The entity getter is named getFilingOn while the JSON field is fillingOn.
        json.fillingOn = fromDb.getFilingOn();

        // Filled from the entity's asset type relation; the ticket flags, task plan and behaviour
        // fields are not copied back into the JSON.
        json.assetTypesServerOId = new ArrayList<Long>();

        for (DbAssetType assetType : fromDb.getAssetTypes())
        {
            json.assetTypesServerOId.add(assetType.getServerOId());
        }


        return json;
    }

    @Override
    protected DbTaskType buildCore(IJSDbDeserialized fromjson, Long id, Object... params)
    {
        JSDbTaskType json = (JSDbTaskType) fromjson;

        DbTaskType newDbObj = new DbTaskType(
                id,
                json.serverOId,
                json.fillingOn,
                json.description,
                json.isTaskTypeTicket,
                json.useWithGenericTickets,
                Long.valueOf(json.taskPlanServerOId),
                json.taskTypeBehaviour
        );

        return newDbObj;

    }


    public DbTaskType insertOrReplace(JSDbTaskType json, boolean unlinkRelations, boolean insertRelations)
    {

        if (unlinkRelations)
        {
            // Lookup is by server id alone; when no stored type matches, nothing is unlinked.
            DbTaskType oldDbTaskType = getByServerOId(json.serverOId);
            if (oldDbTaskType != null)
            {
                oldDbTaskType.unlinkRelations();
            }
        }

        DbTaskType fromJsonObject = build(json, null);

        DbTaskType newDbTaskType = insertOrReplace(fromJsonObject);

        if (insertRelations)
        {
            //create a database relation TaskType<-->AssetType for each json AssetType
            for (int i = 0; i < json.assetTypesServerOId.size(); i++)
            {
                //get the just inserted asset type
                DbAssetType oldDbAt = (DbAssetType) DbAssetTypeEx.getInstance().getByServerOId(json.assetTypesServerOId.get(i));
                // A missing asset type throws after the task type and any earlier links are
                // already stored, so asset types must be stored before task types that list them.
                if (oldDbAt == null)
                    throw new RuntimeException("Corrupted data, cannot find AssetType");

                //create a relationship between the new TaskType and the existant AssetType
                DbAssetTypeDbTaskType newRelation = new DbAssetTypeDbTaskType(null, oldDbAt.getId(), newDbTaskType.getId());
                ttAtDao.insert(newRelation);
            }
        }

        return newDbTaskType;
    }

    public DbTaskType getByServerOId(Long serverOId, Long taskPlanOId)
    {
        // A null in either id returns null without querying; otherwise unique() returns null for
        // no match and throws if both ids match more than one row.
        if ((serverOId == null) || (taskPlanOId == null))
            return null;
        return dao.queryBuilder().where(
                DbTaskTypeDao.Properties.ServerOId.eq(serverOId),
                DbTaskTypeDao.Properties.TaskPlanServerOId.eq(taskPlanOId)
        ).unique();
    }

    public DbTaskType insert(JSDbTaskType taskType)
    {
        DbTaskType newTaskType = build(taskType, null);
        // dao.insertOrReplace returns the row id, which is written back onto the entity; no asset
        // type links are created or removed on this path.
        newTaskType.setId(dao.insertOrReplace(newTaskType));
        return newTaskType;
    }
}
