/*
 * Moves operator-related data between the local DAO database and the web API. uploadDeviceData
 * reads the client transaction queue one operator at a time, uploads attachment files, builds one
 * UploadDeviceDataRequest per operator and, when the server accepts it, deletes the records it
 * sent along with their queue entries. saveOperatorData writes a SyncOperatorDataResponse into the
 * database in dependency order. Its earlier loops fill maps keyed by server OId, and its later
 * loops read those maps. clearOperatorData empties the operator tables. All three methods share
 * the SQLiteDatabase and DaoSession held by App and wrap their writes in explicit transactions.
 */
package com.selrolix.itouchbase.managers.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DBNotScheduledTaskTypes;
import com.selrolix.itouchbase.database.DBNotScheduledTaskTypesDao;
import com.selrolix.itouchbase.database.DaoSession;
import com.selrolix.itouchbase.database.DbAsset;
import com.selrolix.itouchbase.database.DbAssetDao;
import com.selrolix.itouchbase.database.DbAssetTypeDbTaskTypeDao;
import com.selrolix.itouchbase.database.DbAttachment;
import com.selrolix.itouchbase.database.DbAttachmentDao;
import com.selrolix.itouchbase.database.DbChecklist;
import com.selrolix.itouchbase.database.DbChecklistDao;
import com.selrolix.itouchbase.database.DbClientTransaction;
import com.selrolix.itouchbase.database.DbClientTransactionDao;
import com.selrolix.itouchbase.database.DbDynamicPropertyInstance;
import com.selrolix.itouchbase.database.DbDynamicPropertyInstanceDao;
import com.selrolix.itouchbase.database.DbDynamicPropertyTemplate;
import com.selrolix.itouchbase.database.DbDynamicPropertyTemplateDao;
import com.selrolix.itouchbase.database.DbNavigationTag;
import com.selrolix.itouchbase.database.DbNavigationTagDao;
import com.selrolix.itouchbase.database.DbPredefinedValue;
import com.selrolix.itouchbase.database.DbPredefinedValueDao;
import com.selrolix.itouchbase.database.DbTask;
import com.selrolix.itouchbase.database.DbTaskDao;
import com.selrolix.itouchbase.database.DbTaskType;
import com.selrolix.itouchbase.database.DbTaskTypeDao;
import com.selrolix.itouchbase.database.DbTicket;
import com.selrolix.itouchbase.database.DbTicketDao;
import com.selrolix.itouchbase.database.code.DbAssetEx;
import com.selrolix.itouchbase.database.code.DbAttachmentEx;
import com.selrolix.itouchbase.database.code.DbChecklistEx;
import com.selrolix.itouchbase.database.code.DbDynamicPropertyInstanceEx;
import com.selrolix.itouchbase.database.code.DbDynamicPropertyTemplateEx;
import com.selrolix.itouchbase.database.code.DbNavigationTagEx;
import com.selrolix.itouchbase.database.code.DbPredefinedValueEx;
import com.selrolix.itouchbase.database.code.DbTaskEx;
import com.selrolix.itouchbase.database.code.DbTaskTypeEx;
import com.selrolix.itouchbase.formsObjects.FormObjectsBuilder;
import com.selrolix.itouchbase.formsObjects.GpsLocation;
import com.selrolix.itouchbase.formsObjects.TupleXY;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.managers.offline.exception.InconsistentDataException;
import com.selrolix.itouchbase.managers.webApi.WebApiManager;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.pojo.JSDbAttachment;
import com.selrolix.itouchbase.webapi.pojo.JSDbChecklist;
import com.selrolix.itouchbase.webapi.pojo.JSDbDynamicPropertyInstance;
import com.selrolix.itouchbase.webapi.pojo.JSDbDynamicPropertyTemplate;
import com.selrolix.itouchbase.webapi.pojo.JSDbPredefinedValue;
import com.selrolix.itouchbase.webapi.pojo.JSDbTask;
import com.selrolix.itouchbase.webapi.pojo.JSDbTaskType;
import com.selrolix.itouchbase.webapi.request.CreateTicketRequest;
import com.selrolix.itouchbase.webapi.request.SaveChecklistAndCreateTaskRequest;
import com.selrolix.itouchbase.webapi.request.SaveChecklistRequest;
import com.selrolix.itouchbase.webapi.request.SaveLocationRequest;
import com.selrolix.itouchbase.webapi.request.SaveTaskTypeChecklistAndOpenTicketRequest;
import com.selrolix.itouchbase.webapi.request.TaskOperatorActionRequest;
import com.selrolix.itouchbase.webapi.request.UploadDeviceDataRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.webapi.response.SyncOperatorDataResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * All the methods for sync tables which are related to dbOperator.
 */
public class OperatorRelatedTablesMethods {


    /**
     * Sends the queued client transactions to the server, one request per operator, and deletes
     * the sent records and their queue entries once the server accepts them. Each accepted
     * operator group is committed in its own database transaction. A failed attachment upload
     * returns false, and any other exception is logged and rethrown. Checklist, start/stop and
     * location requests take the operator from the queue entry, and ticket requests take it from
     * the ticket or the queue entry.
     */
    public static boolean uploadDeviceData(Long dbOperatorOId) {
        // The same service instance makes both the per-file UploadFile calls and the final
        // UploadDeviceData call for every operator group.
        WebApiService apiService = WebApiManager.getApiService(App.getInstance().getBaseContext());
        Context context = App.getInstance().getBaseContext();
        SQLiteDatabase db = App.getInstance().getDatabase();
        DbTaskDao dbTaskDao = (DbTaskDao) DbTaskEx.getInstance().getDao();
        // This DAO is used only after a successful upload, to delete the tickets that were sent.
        DbTicketDao dbTicketDao = App.getInstance().getDaoSession().getDbTicketDao();
        // Result becomes true as soon as any operator group is accepted. A later group that the
        // server rejects does not reset it, so true means at least one group went through.
        boolean Result = false;
        try {
            // The transaction opens before the first group is read. The success branch below
            // closes it and reopens it for each accepted group, so the finally block always has a
            // transaction to end.
            db.beginTransaction();

            // The raw clause is appended to the DAO's select over its table alias T, which yields
            // one row per distinct operatorServerOId. Only the operator id is read from each row,
            // so it does not matter which queue row of the group SQLite returns.
            List<DbClientTransaction> queueGroupBy = App.getInstance().getDaoSession().getDbClientTransactionDao().queryRawCreate("GROUP BY T.operatorServerOId").list();
            for (DbClientTransaction groupTran : queueGroupBy) {
                // A fresh request per operator keeps the tag, untag and location lists of one
                // operator out of another operator's upload.
                UploadDeviceDataRequest uploadData = new UploadDeviceDataRequest();
                uploadData.operatorOId = groupTran.getOperatorServerOId();



                List<SaveChecklistRequest> saveChecklistRequests = new ArrayList<>();
                List<SaveChecklistAndCreateTaskRequest> saveChecklistAndCreateTaskRequests = new ArrayList<>();
                List<SaveTaskTypeChecklistAndOpenTicketRequest> saveTaskTypeChecklistAndOpenTicketRequests = new ArrayList<>();
                List<CreateTicketRequest> createTicketRequests = new ArrayList<>();
                List<TaskOperatorActionRequest> taskOperatorActionRequests = new ArrayList<>();

                // Records every attachment whose upload succeeded. After the server accepts the
                // group, only the keys are read again, so each uploaded attachment can be deleted
                // deep.
                HashMap<DbAttachment,JSDbAttachment> attachmentServerKeys = new HashMap<>();
                // These three lists hold the local records that were put into a request. They are
                // deleted only after the server accepts the whole group, so a rejected upload
                // leaves them in place for another attempt.
                List<DbChecklist> checklistsForRemove = new ArrayList<>();
                List<DbTask> tasksForRemove = new ArrayList<>();
                List<DbTicket> ticketsForRemove = new ArrayList<>();

                // Ascending Id keeps the requests in the order the entries were queued. This exact
                // list is later passed to deleteInTx, so every entry read here is removed on
                // success, including entries that added nothing because their record was missing
                // or unfinished.
                List<DbClientTransaction> itemQueue = App.getInstance()
                        .getDaoSession()
                        .getDbClientTransactionDao()
                        .queryBuilder()
                        .where(DbClientTransactionDao.Properties.OperatorServerOId.eq(groupTran.getOperatorServerOId()))
                        .orderAsc(DbClientTransactionDao.Properties.Id)
                        .list();

    // BUILD THE REQUESTS FROM THE QUEUED TRANSACTIONS
        for (DbClientTransaction item : itemQueue) {
            // The id is declared once and reused by the single-id cases. For those cases
            // foreignClientTableIds must hold one numeric local id, and Long.parseLong on anything
            // else throws NumberFormatException, which reaches the outer catch.
            Long id;
            // A queue entry whose type has no case below adds nothing to the request, but it is
            // still deleted with its group when the upload succeeds.
            switch (item.getType()) {

                case SaveCompletedChecklistForTask:
                    id = Long.parseLong(item.getForeignClientTableIds());
                    // unique() gives null when no task has this local id. In that case the entry
                    // adds no request.
                    DbTask dbTask = (DbTask) DbTaskEx.getInstance().getDao().queryBuilder().where(DbTaskDao.Properties.Id.eq(id)).unique();
                    if (dbTask != null) {
                        DbChecklist dbChecklist = dbTask.getChecklistInstance();
                        // Only finished tasks are sent. A task with no end time produces no
                        // request and is not deleted.
                        if(dbTask.getEndTime()!= null) {
                            SaveChecklistRequest saveChecklistRequest = null;
                            for (DbAttachment dbAttachment : dbTask.getAttachments()) {
                                File file = new File(dbAttachment.getAttachmentReference());
                                // The content URI is built with the FileProvider authority read
                                // from the string resource named file_provider_root. The content
                                // resolver then reports the file's MIME type from that URI, and
                                // the type becomes the part's media type.
                                Uri uri = FileProvider.getUriForFile(context, ResourcesLib.findStringByName(context, "file_provider_root"), file);
                                RequestBody reqFile = RequestBody.create(MediaType.parse(context.getContentResolver().getType(uri)), file);
                                MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(), reqFile);
                                // The multipart field is named picture. Both the content URI and
                                // the raw local path travel with the file.
                                ResponseBody res = WebApiManager.webApiFileCall(apiService.UploadFile(body, uri.toString(), dbAttachment.getAttachmentReference()), ResponseBody.class);
                                try {
                                    if(res.contentLength() == 0) {
                                        // Any early return skips setTransactionSuccessful for the
                                        // current group only. Operator groups accepted earlier in
                                        // this same call were already committed.
                                        return false;
                                    }else {
                                        // A response whose content subtype is a4w is treated as an
                                        // error. Its body is shown to the user as a long toast and
                                        // the upload stops.
                                        if (res.contentType().subtype().equals("a4w")) {
                                            ViewLib.showLongToast(res.string());
                                            return false;
                                        } else {
                                            // The body can be read only once, so it is read in
                                            // this branch alone. It replaces the local file path
                                            // with the reference the server returned, and the
                                            // DbAttachmentEx build then uses that new reference.
                                            dbAttachment.setAttachmentReference(res.string());
                                            attachmentServerKeys.put(dbAttachment,DbAttachmentEx.getInstance().build(dbAttachment));
                                        }
                                    }
                                } catch (Exception ex) {
                                    // Any exception while reading the response, such as a null
                                    // contentType, is logged and ends the whole call with false.
                                    // No later attachment or queue entry is processed.
                                    Log.e("uploadChecklistData", ex.getMessage(), ex);
                                    return false;
                                }

                            }
                            saveChecklistRequest = new SaveChecklistRequest();
                            saveChecklistRequest.setAuthInfo(null);
                            // The checklist form is rebuilt from the stored checklist and task, so
                            // the server receives the values the operator entered offline.
                            saveChecklistRequest.setData(FormObjectsBuilder.buildFromDatabaseObject(dbChecklist, dbTask));
                            saveChecklistRequest.setChecklistRevision(dbChecklist.getRevision());
                            // The operator comes from the queue entry. Every entry in this group
                            // has the same operatorServerOId, equal to uploadData.operatorOId.
                            saveChecklistRequest.setOperatorServerOId(item.getOperatorServerOId());
                            // A GPS fix is sent only when both coordinates are present. The
                            // timestamp is passed through even if it is null.
                            if (dbTask.getLatitude() != null && dbTask.getLongitude() != null) {
                                saveChecklistRequest.setGpsLocation(new GpsLocation(dbTask.getLatLonTimestamp(), dbTask.getLatitude(), dbTask.getLongitude()));
                            }

                            saveChecklistRequest.setTaskServerOId(dbTask.getServerOId());
                            saveChecklistRequest.setFullLogged(false);
                            saveChecklistRequest.setReadTagUUID(dbTask.getEndTagUUID());
                            saveChecklistRequests.add(saveChecklistRequest);
                            // The checklist and the task are both queued for deep deletion once
                            // the server accepts the group.
                            checklistsForRemove.add(dbChecklist);
                            tasksForRemove.add(dbTask);

                        }
                    }
                    break;


                case SaveCompletedChecklistAndCreateTask:
                    String clientTableIds = item.getForeignClientTableIds();

                    // The ids are packed as taskId;taskPlanId. For example, 12;7 loads local task
                    // 12 and sends 7 as the task plan server OId. If the second token is missing,
                    // nextToken throws NoSuchElementException and the whole call fails.
                    StringTokenizer stringToken = new StringTokenizer(clientTableIds, ";");
                    Long taskId = Long.parseLong(stringToken.nextToken());
                    Long taskPlanId = Long.parseLong(stringToken.nextToken());

                        dbTask = (DbTask) DbTaskEx.getInstance().getDao().queryBuilder().where(DbTaskDao.Properties.Id.eq(taskId)).unique();
                        if (dbTask != null) {
                            DbChecklist dbChecklist = dbTask.getChecklistInstance();
                            // Unlike the plain checklist case, this case also skips a task that
                            // has no checklist instance.
                            if(dbChecklist != null) {
                                if(dbTask.getEndTime()!= null) {

                                    SaveChecklistAndCreateTaskRequest saveChecklistAndCreateTaskRequest = null;
                                    for (DbAttachment dbAttachment : dbTask.getAttachments()) {

                                        File file = new File(dbAttachment.getAttachmentReference());
                                        Uri uri = FileProvider.getUriForFile(context, ResourcesLib.findStringByName(context, "file_provider_root"), file);
                                        RequestBody reqFile = RequestBody.create(MediaType.parse(context.getContentResolver().getType(uri)), file);
                                        MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(), reqFile);
                                        ResponseBody res = WebApiManager.webApiFileCall(apiService.UploadFile(body, uri.toString(), dbAttachment.getAttachmentReference()),ResponseBody.class);
                                        try {
                                            if(res.contentLength() == 0) {
                                                return false;
                                            }else {
                                                if (res.contentType().subtype().equals("a4w")) {
                                                    ViewLib.showLongToast(res.string());
                                                    return false;
                                                } else {
                                                    dbAttachment.setAttachmentReference(res.string());
                                                    attachmentServerKeys.put(dbAttachment,DbAttachmentEx.getInstance().build(dbAttachment));

                                                }
                                            }
                                        } catch (Exception ex) {

                                            Log.e("uploadChecklistData", ex.getMessage(), ex);
                                            return false;
                                        }

                                    }

                                    saveChecklistAndCreateTaskRequest = new SaveChecklistAndCreateTaskRequest();
                                    saveChecklistAndCreateTaskRequest.setAuthInfo(null);
                                    saveChecklistAndCreateTaskRequest.setData(FormObjectsBuilder.buildFromDatabaseObject(dbChecklist, dbTask));
                                    saveChecklistAndCreateTaskRequest.setChecklistRevision(dbChecklist.getRevision());
                                    saveChecklistAndCreateTaskRequest.setOperatorServerOId(item.getOperatorServerOId());
                                    // The task must have an asset, because its server OId tells
                                    // the server where to create the follow-up task.
                                    saveChecklistAndCreateTaskRequest.setAssetServerOId(dbTask.getAsset().getServerOId());
                                    saveChecklistAndCreateTaskRequest.setFullLogged(false);
                                    saveChecklistAndCreateTaskRequest.setReadTagUUID(dbTask.getEndTagUUID());
                                    // The second token is sent unchanged as a server OId. It is
                                    // not looked up in the local database.
                                    saveChecklistAndCreateTaskRequest.setTaskPlanServerOId(taskPlanId);
                                    if (dbTask.getLatitude() != null && dbTask.getLongitude() != null) {
                                        saveChecklistAndCreateTaskRequest.setGpsLocation(new GpsLocation(dbTask.getLatLonTimestamp(), dbTask.getLatitude(), dbTask.getLongitude()));
                                    }
                                    saveChecklistAndCreateTaskRequests.add(saveChecklistAndCreateTaskRequest);
                                    checklistsForRemove.add(dbChecklist);
                                    tasksForRemove.add(dbTask);
                                }

                            }

                    }

                    break;

                case SaveStartStopCompletedTask:
                    id = Long.parseLong(item.getForeignClientTableIds());
                    dbTask = (DbTask) DbTaskEx.getInstance().getDao().queryBuilder().where(DbTaskDao.Properties.Id.eq(id)).unique();
                    if (dbTask != null) {
                        if(dbTask.getEndTime()!= null) {
                            TaskOperatorActionRequest taskOperatorActionRequest = new TaskOperatorActionRequest();
                            taskOperatorActionRequest.setTaskOId(-1L);
                            // The task type server OId and the task plan server OId both come from
                            // the task's type. The asset and task type must be set, or the call
                            // throws and the group is rolled back.
                            taskOperatorActionRequest.setTaskTypeOId(dbTask.getTaskType().getServerOId());
                            taskOperatorActionRequest.setOperatorOId(item.getOperatorServerOId());
                            taskOperatorActionRequest.setAssetOId(dbTask.getAsset().getServerOId());
                            taskOperatorActionRequest.setTaskPlanOId(dbTask.getTaskType().getTaskPlanServerOId());
                            taskOperatorActionRequest.setAuthInfo(null);
                            // For a start/stop task, only the start and end times are sent. No
                            // checklist form is built.
                            taskOperatorActionRequest.setStart(dbTask.getStartTime());
                            taskOperatorActionRequest.setEnd(dbTask.getEndTime());
                            // Only the task is queued for deletion here, because no checklist is
                            // part of this request.
                            tasksForRemove.add(dbTask);
                            taskOperatorActionRequests.add(taskOperatorActionRequest);
                        }
                    }
                    break;

                case SaveTaskTypeChecklistAndOpenTicket:
                    String clientTableIds1;
                    clientTableIds1 = item.getForeignClientTableIds();
                    // This case packs the ids in the opposite order from CreateTicket, as
                    // checklistId;ticketId. For example, 5;9 loads checklist 5 and ticket 9.
                    StringTokenizer stringToken1 = new StringTokenizer(clientTableIds1, ";");
                    Long checklistId = Long.parseLong(stringToken1.nextToken());
                    Long ticketId = Long.parseLong(stringToken1.nextToken());

                    DbTicket dbTicket = App.getInstance().getDaoSession().getDbTicketDao().load(ticketId);
                    DbChecklist dbChecklist1 = ((DbChecklistDao) DbChecklistEx.getInstance().getDao()).load(checklistId);
                    // Both records must still exist locally. If either is gone, the entry adds no
                    // request and no attachments are uploaded for it.
                    if (dbTicket != null && dbChecklist1 != null) {
                        // The ticket's attachments are uploaded, not a task's. The same
                        // zero-length and a4w rules end the call with false.
                        for (DbAttachment dbAttachment : dbTicket.getAttachments()) {
                            File file = new File(dbAttachment.getAttachmentReference());
                            Uri uri = FileProvider.getUriForFile(context, ResourcesLib.findStringByName(context, "file_provider_root"), file);
                            RequestBody reqFile = RequestBody.create(MediaType.parse(context.getContentResolver().getType(uri)), file);
                            MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(), reqFile);
                            ResponseBody res = WebApiManager.webApiFileCall(apiService.UploadFile(body, uri.toString(), dbAttachment.getAttachmentReference()), ResponseBody.class);
                            try {
                                if (res.contentLength() == 0) {
                                    return false;
                                } else {
                                    if (res.contentType().subtype().equals("a4w")) {
                                        ViewLib.showLongToast(res.string());
                                        return false;
                                    } else {
                                        dbAttachment.setAttachmentReference(res.string());
                                        attachmentServerKeys.put(dbAttachment, DbAttachmentEx.getInstance().build(dbAttachment));
                                    }
                                }
                            } catch (Exception ex) {

                                Log.e("uploadChecklistData", ex.getMessage(), ex);
                                return false;
                            }
                        }


                        SaveTaskTypeChecklistAndOpenTicketRequest saveTaskTypeChecklistAndOpenTicketRequest = null;
                        saveTaskTypeChecklistAndOpenTicketRequest = new SaveTaskTypeChecklistAndOpenTicketRequest();
                        saveTaskTypeChecklistAndOpenTicketRequest.setAuthInfo(null);
                        Checklist checklist = FormObjectsBuilder.buildFromDatabaseObject(dbChecklist1, dbTicket);
                        // The operator comes from the ticket itself, not from the queue entry as
                        // in the other checklist cases.
                        saveTaskTypeChecklistAndOpenTicketRequest.setOperatorServerOId(dbTicket.getOperatorServerOId());
                        checklist.setAttachments(checklist.getAttachments());
                        saveTaskTypeChecklistAndOpenTicketRequest.setData(checklist);
                        saveTaskTypeChecklistAndOpenTicketRequest.setAssetServerOId(dbTicket.getAsset().getServerOId());
                        // The task type is taken from the checklist, so a checklist stored without
                        // a task type makes this line throw.
                        saveTaskTypeChecklistAndOpenTicketRequest.setTaskTypeServerOId(dbChecklist1.getTaskType().getServerOId());
                        // Unlike the task cases, the timestamp must also be present before a GPS
                        // location is attached.
                        if (dbTicket.getLatLonTimestamp() != null && dbTicket.getLatitude() != null && dbTicket.getLongitude() != null) {
                            saveTaskTypeChecklistAndOpenTicketRequest.setGpsLocation(new GpsLocation(dbTicket.getLatLonTimestamp(), dbTicket.getLatitude(), dbTicket.getLongitude()));
                        }
                        saveTaskTypeChecklistAndOpenTicketRequest.setReadUid(dbTicket.getEndTagUUID());
                        saveTaskTypeChecklistAndOpenTicketRequests.add(saveTaskTypeChecklistAndOpenTicketRequest);
                        // Only the ticket is queued for removal. The checklist loaded for this
                        // entry is not added to checklistsForRemove.
                        ticketsForRemove.add(dbTicket);
                    }
                    break;

                case CreateTicket:
                    clientTableIds = item.getForeignClientTableIds();
                        // The ids are packed as ticketId;checklistIdOrNull. For example, 4;null
                        // loads ticket 4 and opens it without a checklist, while 4;6 also loads
                        // checklist 6.
                        StringTokenizer stringToken2 = new StringTokenizer(clientTableIds, ";");
                        ticketId = Long.parseLong(stringToken2.nextToken());
                        dbTicket = App.getInstance().getDaoSession().getDbTicketDao().load(ticketId);
                        String nextToken= stringToken2.nextToken();
                        // The literal text null marks a ticket created without an opening
                        // checklist. Any other token must parse as a number.
                        if(!nextToken.equals("null")) {
                            checklistId = Long.parseLong(nextToken);
                            dbChecklist1 = ((DbChecklistDao) DbChecklistEx.getInstance().getDao()).load(checklistId);
                    } else {
                            dbChecklist1 = null;
                    }

                        // A ticket missing from the database skips the whole entry, even if its
                        // checklist was found.
                        if (dbTicket != null) {
                            CreateTicketRequest createTicketRequest = new CreateTicketRequest();
                            createTicketRequest.setAuthInfo(null);
                            if (dbTicket.getAsset() != null) {
                                createTicketRequest.setAssetServerOId(dbTicket.getAsset().getServerOId());
                                // The asset description set here is replaced at the
                                // setAssetDescription call further down by the ticket's own
                                // assetDescription.
                                createTicketRequest.setAssetDescription(dbTicket.getAsset().getDescription());
                            }
                            // This operator is replaced further down by the queue entry's
                            // operatorServerOId, which is the value the server finally receives.
                            createTicketRequest.setOperatorServerOId(dbTicket.getOperatorServerOId());
                            // Only the timestamp is checked, so null coordinates can still be sent
                            // inside the GpsLocation.
                            if (dbTicket.getLatLonTimestamp() != null) {
                                createTicketRequest.setGpsLocation(new GpsLocation(dbTicket.getLatLonTimestamp(), dbTicket.getLatitude(), dbTicket.getLongitude()));
                            }
                            if (dbTicket.getLocation() != null) {
                                createTicketRequest.setLocationServerOId(dbTicket.getLocation().getServerOId());
                            }

                            // Here, unlike the other cases, the uploaded attachments are also put
                            // into the request itself through the attachs list.
                            if (dbTicket.getAttachments() != null && dbTicket.getAttachments().size() > 0) {

                                List<JSDbAttachment> attachs = new ArrayList<>();
                                for (DbAttachment dbAttachment : dbTicket.getAttachments()) {
                                    // The try covers each attachment separately. An exception is
                                    // reported to Crashlytics and the loop goes on, so that file
                                    // is left out of attachs and stays in the database. A
                                    // zero-length or a4w response still ends the whole call with
                                    // false.
                                    try {
                                        File file = new File(dbAttachment.getAttachmentReference());
                                        Uri uri = FileProvider.getUriForFile(context, ResourcesLib.findStringByName(context, "file_provider_root"), file);
                                        RequestBody reqFile = RequestBody.create(MediaType.parse(context.getContentResolver().getType(uri)), file);
                                        MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(), reqFile);
                                        ResponseBody res = WebApiManager.webApiFileCall(apiService.UploadFile(body, uri.toString(), dbAttachment.getAttachmentReference()), ResponseBody.class);
                                        if(res.contentLength() == 0) {
                                            return false;
                                        }else {
                                            if (res.contentType().subtype().equals("a4w")) {
                                                ViewLib.showLongToast(res.string());
                                                return false;
                                            } else {
                                                dbAttachment.setAttachmentReference(res.string());
                                                JSDbAttachment attachment = DbAttachmentEx.getInstance().build(dbAttachment);
                                                attachs.add(attachment);
                                                attachmentServerKeys.put(dbAttachment,attachment);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        Crashlytics.logException(ex);
                                        Log.e("createTicket", ex.getMessage(), ex);
                                    }
                                }
                                createTicketRequest.setAttachments(attachs);
                            }

                            // With an opening checklist, its form and its task type's server OId
                            // are sent together, so the checklist must have a task type.
                            if (dbChecklist1 != null) {
                                createTicketRequest.setOpeningChecklist(FormObjectsBuilder.buildFromDatabaseObject(dbChecklist1, dbTicket));
                                createTicketRequest.setOpeningTaskTypeServerOId(dbChecklist1.getTaskType().getServerOId());
                            }
                            createTicketRequest.setDescription(dbTicket.getDescription());
                            createTicketRequest.setMessage(dbTicket.getMessage());
                            // Every ticket created from the device is sent with Medium priority.
                            createTicketRequest.setPriority(Enums.Priority.Medium);
                            createTicketRequest.setAssetDescription(dbTicket.getAssetDescription());
                            createTicketRequest.setOperatorServerOId(item.getOperatorServerOId());
                            createTicketRequests.add(createTicketRequest);
                            ticketsForRemove.add(dbTicket);

                    }

                    break;

                case AssetTag_Link:
                    id = Long.parseLong(item.getForeignClientTableIds());
                    DbAsset dbAsset = ((DbAssetDao) DbAssetEx.getInstance().getDao()).load(id);
                    if(dbAsset != null) {
                        // The pair holds the asset's server OId and its current tag UUID. These
                        // requests go straight into uploadData, and no local asset record is
                        // deleted for them.
                        uploadData.assetToTag.add(new TupleXY(dbAsset.getServerOId(), dbAsset.getTagUUID()));
                    }
                    break;

                case AssetTag_Unlink:
                    id = Long.parseLong(item.getForeignClientTableIds());
                    dbAsset = ((DbAssetDao) DbAssetEx.getInstance().getDao()).load(id);
                    if(dbAsset != null) {
                        // Only the asset's server OId is sent to remove its tag link.
                        uploadData.assetToUntag.add(dbAsset.getServerOId());
                    }
                    break;

                case AssignLocationToAsset:
                    id = Long.parseLong(item.getForeignClientTableIds());
                    dbAsset = ((DbAssetDao) DbAssetEx.getInstance().getDao()).load(id);
                    if(dbAsset != null) {
                        SaveLocationRequest saveLocation = new SaveLocationRequest();
                        saveLocation.setAuthInfo(null);
                        saveLocation.setServerOId(dbAsset.getServerOId());
                        // The asset must have a location, because its server OId is required here.
                        saveLocation.setLocationOId(dbAsset.getLocation().getServerOId());
                        if(dbAsset.getLatLonTimestamp() != null) {
                            saveLocation.setGpsLocation(new GpsLocation(dbAsset.getLatLonTimestamp(), dbAsset.getLatitude(), dbAsset.getLongitude()));
                        }
                        // The orientation is copied only when the asset has a tag UUID and a
                        // navigation tag with that UUID exists locally.
                        DbNavigationTag dbNavigationTag = dbAsset.getTagUUID() == null ? null :
                        (DbNavigationTag)((DbNavigationTagDao)DbNavigationTagEx.getInstance().getDao()).queryBuilder().where(DbNavigationTagDao.Properties.TagUUId.eq(dbAsset.getTagUUID())).unique();
                        if(dbNavigationTag != null){
                            saveLocation.setOrientation(dbNavigationTag.getOrientation());
                        }
                        saveLocation.setOperatorOId(item.getOperatorServerOId());
                        uploadData.locationToAssets.add(saveLocation);
                    }
                    break;

                case AssignLocationToTag:
                    id = Long.parseLong(item.getForeignClientTableIds());
                    DbNavigationTag dbTag = ((DbNavigationTagDao) DbNavigationTagEx.getInstance().getDao()).load(id);
                    if(dbTag != null) {
                        SaveLocationRequest saveLocation = new SaveLocationRequest();
                        saveLocation.setAuthInfo(null);
                        saveLocation.setServerOId(dbTag.getServerOId());
                        // The tag must have a location, or this line throws and the group is
                        // rolled back.
                        saveLocation.setLocationOId(dbTag.getLocation().getServerOId());
                        if(dbTag.getLatitude() != null) {
                            // Only the latitude is checked. The timestamp is the time of the
                            // upload, not the time the position was recorded.
                            saveLocation.setGpsLocation(new GpsLocation(new Date(), dbTag.getLatitude(), dbTag.getLongitude()));
                        }
                        saveLocation.setOrientation(dbTag.getOrientation());
                        saveLocation.setOperatorOId(item.getOperatorServerOId());
                        uploadData.locationToTags.add(saveLocation);
                    }
                    break;
            }
        }

                    // The collected lists are attached only after every queue entry is processed.
                    // The tag and location lists were already filled directly on uploadData.
                    uploadData.checklistsRequests = saveChecklistRequests;
                    uploadData.checklistToCreateTaskRequests = saveChecklistAndCreateTaskRequests;
                    uploadData.checklistForTicketRequests = saveTaskTypeChecklistAndOpenTicketRequests;
                    uploadData.ticketsToCreateRequests = createTicketRequests;
                    uploadData.tasksSS = taskOperatorActionRequests;
                    // DATA CREATED FOR SYNC
                    SearchResponseInstance res = WebApiManager.webApiCall(apiService.UploadDeviceData(uploadData), SearchResponseInstance.class);

                    // The upload is sent even when every list is empty. If the server rejects it,
                    // the else branch only logs the exit message, nothing is deleted, and the loop
                    // moves on to the next operator.
                    if (res.isSuccess())
                    {
                        // POST SYNC PROCEDURES
                        if (ticketsForRemove.size() > 0) {
                        // Each ticket's relations are unlinked before the ticket row is deleted.
                        for (DbTicket ticketForDelete : ticketsForRemove) {
                            ticketForDelete.unlinkRelations();
                            dbTicketDao.delete(ticketForDelete);

                        }
                    }


                        // Deep deletion runs in this order: tickets, tasks, checklists, then
                        // uploaded attachments. The queue entries are removed last, all inside the
                        // same open transaction.
                        for (DbTask taskForRemove : tasksForRemove) {
                            DbTaskEx.getInstance().deleteDeep(taskForRemove);
                        }
                        for (DbChecklist checklistForRemove : checklistsForRemove) {
                            DbChecklistEx.getInstance().deleteDeep(checklistForRemove);
                        }
                        for (DbAttachment dbAttachment : attachmentServerKeys.keySet()) {
                    DbAttachmentEx.getInstance().deleteDeep(dbAttachment);
                }
                        Result = true;
                        // Removing itemQueue clears every queue entry read for this operator,
                        // whether or not it produced a request.
                        App.getInstance().getDaoSession().getDbClientTransactionDao().deleteInTx(itemQueue);
                        // Marking the transaction successful and ending it commits this group.
                        // Beginning a new transaction gives the next group its own, and keeps the
                        // final setTransactionSuccessful and the endTransaction in finally paired
                        // with an open transaction.
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        db.beginTransaction();
                    }
                    else
                        Log.e("uploadData", String.valueOf(res.exitCodeMessage));

                }
                // After the loop, the open transaction holds no deletes from a rejected group, so
                // committing it here is harmless. It matches the begin made at the start or after
                // the last accepted group.
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Log.e("uploadData", ex.getMessage(), ex);
                // This rethrows after logging. Because setTransactionSuccessful was not reached,
                // every uncommitted local delete of the current group is rolled back.
                throw ex;
            } finally {
                db.endTransaction();
            }
            return Result;
    }

    /**
     * Stores one operator sync response inside a single transaction. Predefined values come first,
     * then templates, instances, task types, checklists and tasks, because each step looks up
     * server OIds in maps filled by the steps before it. Any exception, including
     * InconsistentDataException, is logged and rethrown, and the whole sync is rolled back.
     */
    public static void saveOperatorData(SyncOperatorDataResponse sync) {

        App app = App.getInstance();
        SQLiteDatabase db = app.getDatabase();
        DaoSession daoSession = app.getDaoSession();
        DbTaskDao dbTaskDao = daoSession.getDbTaskDao();
        daoSession.getDbChecklistDbDynamicPropertyTemplateDao();
        DBNotScheduledTaskTypesDao dbNotScheduledTaskTypesDao = app.getDaoSession().getDBNotScheduledTaskTypesDao();


        // These maps are keyed by server OId and live only for this call. They let later loops
        // link records that arrived in the same response without querying the database again.
        HashMap<Long, JSDbChecklist> checklists = new HashMap<>();
        HashMap<Long, DbPredefinedValue> predefinedValues = new HashMap<>();
        HashMap<Long, Checklist> checklistss = new HashMap<>();
        HashMap<Long, DbDynamicPropertyTemplate> templates = new HashMap<>();
        HashMap<Long, DbDynamicPropertyInstance> instances =  new HashMap<>();
        HashMap<Long, DbTaskType> taskTypes = new HashMap<>();

        DbDynamicPropertyTemplate dbDynamicPropertyTemplate;
        DbChecklist dbChecklist;
        DbPredefinedValue dbPredRotationLocal;
        DbDynamicPropertyInstance dbDynamicPropertyInstance;
        DbTask dbTaskInsert;
        DbTaskType depersediDbTaskTypes;


        try {
            db.beginTransaction();

            for (JSDbPredefinedValue dbPred : sync.predefinedValues) {
                // Predefined values are stored first with no template. The template link is set
                // when the template loop below reaches them.
                DbPredefinedValue dbPredefinedValue = DbPredefinedValueEx.getInstance().insertOrReplace(dbPred, null);
                predefinedValues.put(dbPredefinedValue.getServerOId(), dbPredefinedValue);
            }


            for (JSDbDynamicPropertyTemplate dbDynamicPropertyTemplateRotation : sync.dynamicPropTemplates) {
                dbDynamicPropertyTemplate = DbDynamicPropertyTemplateEx.getInstance().insertOrReplace(dbDynamicPropertyTemplateRotation);
                templates.put(dbDynamicPropertyTemplate.getServerOId(), dbDynamicPropertyTemplate);
                // Each listed server OId must be a predefined value from this same response. A
                // missing one gives null, and the NullPointerException aborts the sync.
                for (long preaValuesCheck : dbDynamicPropertyTemplateRotation.predefinedValuesServerOIds) {
                    dbPredRotationLocal = predefinedValues.get(preaValuesCheck);
                    dbPredRotationLocal.setDynamicPropertyTemplate(dbDynamicPropertyTemplate);
                    DbPredefinedValueEx.getInstance().insertOrReplace(dbPredRotationLocal);
                }
                // The nested map runs from a string key to server OId to an already-built
                // DbPredefinedValue. Each value is linked to the current template and saved,
                // without passing through the predefinedValues map.
                if (dbDynamicPropertyTemplateRotation.nonPeristedPredefinedValues != null) {
                    for (String preDefValKey : dbDynamicPropertyTemplateRotation.nonPeristedPredefinedValues.keySet()) {
                        for (Long preDefValKey2 : dbDynamicPropertyTemplateRotation.nonPeristedPredefinedValues.get(preDefValKey).keySet()) {
                            dbPredRotationLocal = dbDynamicPropertyTemplateRotation.nonPeristedPredefinedValues.get(preDefValKey).get(preDefValKey2);
                            dbPredRotationLocal.setDynamicPropertyTemplate(dbDynamicPropertyTemplate);
                            DbPredefinedValueEx.getInstance().insertOrReplace(dbPredRotationLocal);

                        }
                    }
                }
            }

            for (JSDbDynamicPropertyInstance dynamicPropertyInstance : sync.dynamicPropIstances) {
                // The template must have arrived in this same sync. A template missing from it
                // gives null and aborts the sync. insertOrReplace also writes the instance's
                // multi-value link rows.
                DbDynamicPropertyTemplate dpTemplate = templates.get(dynamicPropertyInstance.dynamicPropertyTemplateServerOId);
                // The instance is saved here without a task. The task link is added in the task
                // loop at the end.
                dbDynamicPropertyInstance = DbDynamicPropertyInstanceEx.getInstance().insertOrReplace(dynamicPropertyInstance, null, dpTemplate.getId());
                instances.put(dynamicPropertyInstance.serverOId, dbDynamicPropertyInstance);
            }

            for (JSDbTaskType jsTaskType : sync.taskTypes) {
// ONLY UNSHEDULED TASKTYPE CAN LINK NOT ONLY MANY TASKS BUT MANY ASSET BY ASSETS
                if (jsTaskType.relatedAssetsServerOids != null && jsTaskType.relatedAssetsServerOids.size() > 0) {
                    depersediDbTaskTypes =  DbTaskTypeEx.getInstance().insert(jsTaskType);
                    for (Long unshedASssetId : jsTaskType.relatedAssetsServerOids) {
                        DbAsset dbUnshedAsset = DbAssetEx.getInstance().getByServerOId(unshedASssetId);
                        if (dbUnshedAsset != null) {
                            dbNotScheduledTaskTypesDao.insertOrReplace(new DBNotScheduledTaskTypes(null, dbUnshedAsset.getId(), depersediDbTaskTypes.getId()));
                        }
                    }
                } else {
                    // All other task types go through insertOrReplace, so an existing row with the
                    // same key is overwritten.
                    depersediDbTaskTypes =  DbTaskTypeEx.getInstance().insertOrReplace(jsTaskType, true, true);
                }
                // If two task types share a server OId, the later one replaces the earlier one in
                // the map.
                taskTypes.put(depersediDbTaskTypes.getServerOId(), depersediDbTaskTypes);

            }


            for (JSDbChecklist dbChecklistr : sync.checklists) {
                // IF CHECKLST BELONDS TO A TASKTYPE (SO DOESN'T EXIST AS SINGLE ELEMENT
                if (dbChecklistr.taskTypeServerOId > 0) {
                    // The task type must be in this same response. Otherwise the map gives null
                    // and getId throws, which aborts the sync.
                    DbTaskType dbTaskTypeServer = taskTypes.get(dbChecklistr.taskTypeServerOId);
                    Long dvTypeTask;

                    dvTypeTask= dbTaskTypeServer.getId();

                    DbChecklistEx.getInstance().insertOrReplace(dbChecklistr, dvTypeTask, true, false);
                }
                // Every checklist goes into the map, whether or not it was stored above, so the
                // task loop can look it up.
                checklists.put(dbChecklistr.getServerOId(), dbChecklistr);
            }


            for (JSDbTask dbTask : sync.tasks) {

                // The asset is not part of the response and must already exist locally. If it does
                // not, the task raises InconsistentDataException below.
                DbAsset dbAsset = DbAssetEx.getInstance().getByServerOId(dbTask.assetServerOId);
                // The task's checklist must be in this sync. If storing it yields null, the data
                // is inconsistent and the sync is aborted. A checklist that is also a task type's
                // keeps its link to that task type.
                JSDbChecklist dbCheck = checklists.get(dbTask.checklistServerOId);
                dbChecklist = DbChecklistEx.getInstance().insertOrReplace(dbCheck, dbCheck != null && dbCheck.taskTypeServerOId > 0 ? taskTypes.get(dbCheck.taskTypeServerOId).getId() : null, true, false);
                // The task type is taken from this sync first. Only if it is missing is the
                // database searched by both its server OId and the task plan's server OId.
                DbTaskType dbTaskTypeServer = taskTypes.get(dbTask.taskTypeServerOId);
                if(dbChecklist == null){
                    throw new InconsistentDataException();
                }
                if (dbTaskTypeServer == null) {
                    // NOT IN THIS SYNC, LOOK IT UP IN THE DATABASE
                    dbTaskTypeServer = DbTaskTypeEx.getInstance().getByServerOId(dbTask.taskTypeServerOId, dbTask.taskPlanServerOId);
                }

                // A task is stored only when its asset, checklist and task type all resolve.
                // Otherwise the whole sync is abandoned rather than leaving a task half linked.
                if (dbAsset != null && dbChecklist != null && dbTaskTypeServer != null) {
                    dbTaskInsert = DbTaskEx.getInstance().insertOrReplace(dbTask, dbAsset.getId(), dbChecklist.getId(), dbTaskTypeServer.getId());
                    // Each listed instance must have arrived in this response. It is re-saved with
                    // its task set now that the task has a local id.
                    for (long instanceServerOId : dbTask.dynamicPropertiesInstancesServerOIds) {
                        dbDynamicPropertyInstance = instances.get(instanceServerOId);
                        dbDynamicPropertyInstance.setTask(dbTaskInsert);
                        DbDynamicPropertyInstanceEx.getInstance().insertOrReplace(dbDynamicPropertyInstance);

                    }
                }else{
                    throw new InconsistentDataException();
                }
            }

            // Nothing is committed unless every loop above finished without throwing.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("saveOperatorData", ex.getMessage(), ex);
            throw ex;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the operator's tasks, tickets, checklists, attachments, task types, dynamic
     * properties and the pending client queue in one transaction. Assets, navigation tags and
     * locations are left untouched. An exception is only logged, so the transaction rolls back and
     * the method still returns normally.
     */
    public static void clearOperatorData() {
        SQLiteDatabase db = App.getInstance().getDatabase();
        App app = App.getInstance();
        DaoSession daoSession = app.getDaoSession();
        DbAttachmentDao dbAttachmentDao = daoSession.getDbAttachmentDao();
        DbTaskTypeDao dbTaskTypeDao = daoSession.getDbTaskTypeDao();
        DbTicketDao dbTicketDao = daoSession.getDbTicketDao();
        DbTaskDao dbTaskDao = daoSession.getDbTaskDao();
        DbChecklistDao dbChecklistDao = daoSession.getDbChecklistDao();
        DbDynamicPropertyInstanceDao dbDynamicPropertyInstanceDao = daoSession.getDbDynamicPropertyInstanceDao();
        DbDynamicPropertyTemplateDao dbDynamicPropertyTemplateDao = daoSession.getDbDynamicPropertyTemplateDao();
        DbPredefinedValueDao dbPredefinedValueDao = daoSession.getDbPredefinedValueDao();
        DbAssetTypeDbTaskTypeDao dbAssetTypeDbTaskTypeDao = daoSession.getDbAssetTypeDbTaskTypeDao();
        DbClientTransactionDao dbClientTransactionDao = daoSession.getDbClientTransactionDao();
        DBNotScheduledTaskTypesDao dbNotScheduledTaskTypesDao = app.getDaoSession().getDBNotScheduledTaskTypesDao();

// DELETE
        try {
            db.beginTransaction();
            // The task-type link tables are emptied together with the task types.
            dbNotScheduledTaskTypesDao.deleteAll();
            dbAttachmentDao.deleteAll();
            dbTaskTypeDao.deleteAll();
            dbTicketDao.deleteAll();
            dbTaskDao.deleteAll();
            dbAssetTypeDbTaskTypeDao.deleteAll();
            // Templates are reached through each checklist's relation and deleted one by one. This
            // must happen before the checklist rows go, because the relation cannot be walked
            // afterwards. A template that is not linked to any checklist is not deleted here.
            List<DbChecklist> checklists = dbChecklistDao.loadAll();
            for (int i = 0; i < checklists.size(); i++) {
                for (DbDynamicPropertyTemplate template : checklists.get(i).getDynamicPropertyTemplates()) {
                    dbDynamicPropertyTemplateDao.delete(template);
                }
            }
            dbDynamicPropertyInstanceDao.deleteAll();
            dbPredefinedValueDao.deleteAll();
            // Checklists are deleted only after their templates have been collected and removed.
            dbChecklistDao.deleteAll();
            // The client transaction queue is also emptied, so any entries uploadDeviceData had
            // not yet sent are discarded.
            dbClientTransactionDao.deleteAll();
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("OperReltdTablesMethods", ex.getMessage(), ex);
        } finally {
            db.endTransaction();
        }


    }


}
