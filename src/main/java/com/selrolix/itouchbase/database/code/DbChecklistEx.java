/*
 * Stores checklists and their links to dynamic property templates inside one database transaction.
 * insertOrReplace unlinks any existing checklist with the same server id, saves the new row
 * through the base method, then adds one link row per template found by server id. If any step
 * throws, the transaction ends without being marked successful, the changes roll back and null is
 * returned. The reverse build gathers the server ids of the linked task type and templates.
 */
package com.selrolix.itouchbase.database.code;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbChecklist;
import com.selrolix.itouchbase.database.DbChecklistDao;
import com.selrolix.itouchbase.database.DbChecklistDbDynamicPropertyTemplate;
import com.selrolix.itouchbase.database.DbChecklistDbDynamicPropertyTemplateDao;
import com.selrolix.itouchbase.database.DbDynamicPropertyInstanceDao;
import com.selrolix.itouchbase.database.DbDynamicPropertyTemplate;
import com.selrolix.itouchbase.webapi.pojo.JSDbChecklist;

import java.util.ArrayList;

public class DbChecklistEx extends BaseEx<DbChecklist, DbChecklistDao> {

    private static DbChecklistEx instance = null;

    public static DbChecklistEx getInstance() {
        if (instance == null) {
            instance = new DbChecklistEx();
        }
        return instance;
    }

    public DbChecklistEx() {
        super(App.getInstance(),  DbChecklistDao.Properties.ServerOId, DbChecklist.class);
    }

    private DbDynamicPropertyInstanceDao relDao = App.getInstance().getDaoSession().getDbDynamicPropertyInstanceDao();
    /**
     * These initializers run after the base constructor, and they take their DAOs from the same
     * App DAO session.
     */
    private DbChecklistDbDynamicPropertyTemplateDao relDaoTemplate = App.getInstance().getDaoSession().getDbChecklistDbDynamicPropertyTemplateDao();

    public DbChecklist build(JSDbChecklist object, Long id, Long taskTypeId) {
        return buildCore(object, id, taskTypeId);
    }
    public DbChecklist insertOrReplace(JSDbChecklist object, Long taskTypeId, boolean deletwAllDynamicProperties, boolean deleteAllRelationsWithTemplate)
    {
        try {
            getDb().beginTransaction();

            DbChecklist rec = getByServerOId(object.serverOId);

            // Old relations are dropped first so that only the templates listed in this object end
            // up linked.
            if (rec != null)
                rec.unlinkRelations();

            // build gets a null id, so the base insertOrReplace reuses the id of the row found
            // just above.
            DbChecklist ret = insertOrReplace(build(object, null, taskTypeId));

            // Template server ids with no local row are skipped rather than rejected.
            for (DbDynamicPropertyTemplate dp : DbDynamicPropertyTemplateEx.getInstance().getByServerOId(object.dynamicPropertiesTemplatesServerOIds))
            {
                relDaoTemplate.insertOrReplace(new DbChecklistDbDynamicPropertyTemplate(null, ret.getId(), dp.getId()));
            }


            // Marked successful only after every link row is written; endTransaction in finally
            // then commits.
            getDb().setTransactionSuccessful();

            return ret;
        }
        catch (Exception ex)
        {
            // Any failure yields null, and endTransaction rolls back because the success mark was
            // never set.
            return null;
        }
        finally {
            getDb().endTransaction();
        }

    }

    @Override
    public boolean deleteDeep(DbChecklist item)
    {
        // A null item counts as nothing to delete and reports success.
        if (item == null) return true;

        try {
            getDb().beginTransaction();

            item.unlinkRelations();
            getDao().delete(item);

            // The unlink and the delete commit together or not at all; a failure returns false
            // after rollback.
            getDb().setTransactionSuccessful();
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
        finally {
            getDb().endTransaction();
        }
    }

    public JSDbChecklist build(DbChecklist object ) {
        JSDbChecklist ret = new JSDbChecklist();
        ret.serverOId = object.getServerOId();
        ret.tagConfirmation = object.getTagConfirmation();
        ret.revision = object.getRevision();
        // The task type must be linked, since its server id is read without a null check.
        ret.taskTypeServerOId = object.getTaskType().getServerOId();
        ret.dynamicPropertiesTemplatesServerOIds = new ArrayList<Long>();
        for (DbDynamicPropertyTemplate t : object.getDynamicPropertyTemplates())
        {
            ret.dynamicPropertiesTemplatesServerOIds.add(t.getServerOId());
        }
        return ret;
    }

    @Override
    protected DbChecklist buildCore(IJSDbDeserialized jsobject, Long id, Object... params) {
        JSDbChecklist o = (JSDbChecklist)jsobject;

        return new DbChecklist(
                id,
                o.tagConfirmation,
                o.serverOId,
                o.revision,
                (Long)params[0]); //task_type_id
    }
}
