/*
 * Converts tasks between JSDbTask payloads and DbTask entities, stores them, and creates local
 * placeholder tasks. insertOrReplace builds a task with null local id plus checklist, asset and
 * task type ids, stores it, then fetches the dynamic property instances named by server id in the
 * JSON and points each at the saved task. buildNew picks a server id below zero and below every
 * stored one, so a task made on the device gets an id not used by any stored task. One instance is
 * kept in a static field and created on the first getInstance call.
 */
package com.selrolix.itouchbase.database.code;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbDynamicPropertyInstance;
import com.selrolix.itouchbase.database.DbTask;
import com.selrolix.itouchbase.database.DbTaskDao;
import com.selrolix.itouchbase.webapi.pojo.JSDbTask;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class DbTaskEx extends BaseEx<DbTask, DbTaskDao>
{
    private static DbTaskEx instance = null;


    public static DbTaskEx getInstance()
    {
        if (instance == null)
            instance = new DbTaskEx();

        return instance;
    }

    public DbTaskEx()
    {
        super(App.getInstance(), DbTaskDao.Properties.ServerOId, DbTask.class);

    }

    /**
     * params order, read by index in buildCore: 0 checklist, 1 asset, 2 task type; they fill the
     * last three constructor slots.
     */
    public DbTask build(JSDbTask json, Long id, Long parentChecklistID, Long assetID, Long typeId)
    {
        return buildCore(json, id, parentChecklistID, assetID, typeId);
    }


    @Override
    public JSDbTask build(DbTask fromDb)
    {
        JSDbTask json = new JSDbTask();

        json.serverOId = fromDb.getServerOId();
        json.checklistServerOId = fromDb.getChecklistInstance().getServerOId();
        json.assetServerOId = fromDb.getAsset().getServerOId();
        json.title = fromDb.getTitle();
        json.description = fromDb.getDescription();

        // Starts as an empty list and nothing from the entity is added to it here.
        json.dynamicPropertiesInstancesServerOIds = new ArrayList<Long>();
        json.startTime = fromDb.getStartTime();
        json.endTime = fromDb.getEndTime();

        // Position fields are cleared first and copied together only when a timestamp exists, so a
        // latitude or longitude without a timestamp never reaches the JSON.
        json.latLonTimeStamp = null;
        json.latitude = null;
        json.longitude = null;

        if (fromDb.getLatLonTimestamp() != null)
        {

            json.latLonTimeStamp = fromDb.getLatLonTimestamp();
            json.latitude = fromDb.getLatitude();
            json.longitude = fromDb.getLongitude();

        }


        return json;
    }

    @Override
    protected DbTask buildCore(IJSDbDeserialized fromjson, Long id, Object... params)
    {
        JSDbTask json = (JSDbTask) fromjson;

        DbTask newDbObj = new DbTask(
                id,
                json.title,
                json.description,
                json.serverOId,
                null,
                null,
                json.startTime,
                json.endTime,
                json.latitude,
                json.longitude,
                json.latLonTimeStamp,
                null,
                null,
                (Long) params[0],
                (Long) params[1],
                (Long) params[2]
        );

        return newDbObj;

    }

    public DbTask buildNew(Long parentChecklist, Long parentAsset, Long parentTaskType)
    {

        //query for the task with the minimum server oid.
        DbTask dbTask = dao.queryBuilder().where(new WhereCondition.StringCondition("serverOId = (SELECT MIN(serverOId) FROM DB_TASK)")).unique();

        // The new value is one below the smallest stored server OId and below 0, so it matches no
        // existing task. For example, a smallest of -3 gives -4, a smallest of 1500 or an empty
        // table gives -1.
        Long uniqueNegativeServerOId = -1L;
        if (dbTask != null)
        {
            //get the next negative integer from the the minimum one.
            uniqueNegativeServerOId = Math.min((Long) dbTask.getServerOId(), 0L) - 1L;
        }

        // The new task has no local id and empty title and description; every field except the
        // negative server id and the three parent ids is null.
        DbTask newTask = new DbTask(
                (Long) null,
                "",
                "",
                uniqueNegativeServerOId,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                parentChecklist,
                parentAsset,
                parentTaskType);

        return newTask;
    }

    public DbTask insertOrReplace(JSDbTask json, Long parentChecklist, Long parentAsset, Long parentTaskType)
    {

        DbTask fromJsonObject = build(json,
                null,
                parentChecklist,
                parentAsset,
                parentTaskType);

        // The task is stored before linking so each property instance can reference the saved
        // entity.
        DbTask savedDbTask = insertOrReplace(fromJsonObject);

        //link the task's dynamic property instances to the saved task
        List<DbDynamicPropertyInstance> photoProperties = DbDynamicPropertyInstanceEx.getInstance().getByServerOId((List<Long>) json.dynamicPropertiesInstancesServerOIds);

        for (DbDynamicPropertyInstance dbDpi : photoProperties)
        {
            dbDpi.setTask(savedDbTask);
        }

        return savedDbTask;
    }

}
