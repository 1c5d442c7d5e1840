/*
 * Converts attachments between API and local form and removes their local file when a row is
 * deep-deleted. Incoming attachments carry an owner id and a task id through build into buildCore
 * before the base insertOrReplace matches them by server id. The override of deleteDeep tries to
 * delete the file named by the attachment reference, then hands off to the base unlink-and-delete.
 */
package com.selrolix.itouchbase.database.code;

import android.util.Log;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbAttachment;
import com.selrolix.itouchbase.database.DbAttachmentDao;
import com.selrolix.itouchbase.webapi.pojo.JSDbAttachment;

import java.io.File;

public class DbAttachmentEx extends BaseEx<DbAttachment, DbAttachmentDao> {

    private static DbAttachmentEx instance = null;

    public static DbAttachmentEx getInstance() {
        if (instance == null) {
            instance = new DbAttachmentEx();
        }
        return instance;
    }

    public DbAttachmentEx() {
        super(App.getInstance(),  DbAttachmentDao.Properties.ServerOId, DbAttachment.class);
    }

    /**
     * The owner id becomes params[0] and the task id params[1] in buildCore.
     */
    public DbAttachment build(JSDbAttachment object, Long id, Long ownerId, Long taskId) {
        return buildCore(object, id, ownerId, taskId);
    }
    public DbAttachment insertOrReplace(JSDbAttachment object, Long ownerId, Long taskId)
    {
        return insertOrReplace(build(object, null, ownerId, taskId));
    }

    @Override
    public JSDbAttachment build(DbAttachment object) {
            JSDbAttachment ret = new JSDbAttachment();
            ret.setServerOId(object.getServerOId());
            ret.setType(object.getType());
            ret.setDescription(object.getDescription());
            ret.setFileName(object.getFileName());
            ret.setExtension(object.getExtension());
            ret.setAttachmentReference(object.getAttachmentReference());
            return ret;
    }

    @Override
    protected DbAttachment buildCore(IJSDbDeserialized jsobject, Long id, Object... params) {
        JSDbAttachment o = (JSDbAttachment)jsobject;
        return new DbAttachment(
                id,
                o.getType(),
                o.getDescription(),
                o.getServerOId(),
                o.getFileName(),
                o.getExtension(),
                o.getAttachmentReference(),
                (Long)params[0], //entity_id
                (Long)params[1]  //task_id
        );
    }

    @Override
    public boolean deleteDeep(DbAttachment item) {

        try {
            // A null reference makes the File constructor throw, which the catch logs; a file that
            // cannot be deleted makes delete() return false, which is ignored.
            File fileToDelete = new File(item.getAttachmentReference());
            fileToDelete.delete();
        }
        catch (Exception e)
        {
            Log.e("Delete Attachment",e.getMessage(), e);
        }

        // The row is removed even when the file was not, so a failed file delete never blocks the
        // database delete.
        return super.deleteDeep(item);

    }
}
