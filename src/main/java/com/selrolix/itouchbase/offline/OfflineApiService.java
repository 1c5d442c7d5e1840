/*
 * Serves the remote web API's calls from the local greenDAO database instead of the network. No
 * method hands back a Call. A result is packed into a response object and thrown inside
 * OfflineOperationException, or OfflineFileOperationException for UploadFile, so callers must
 * catch these exceptions to read the outcome. Calls with no local equivalent throw
 * MissingConnectionException through showOfflineMessage. Most methods that change data also save a
 * DbClientTransaction holding the change type, the local ids involved as text, an operator server
 * id and the current time. Assets, tasks, task types, locations and templates are matched by
 * server id, while tickets are matched by local id.
 */
package com.selrolix.itouchbase.offline;

import android.os.Environment;
import android.util.Log;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.DbAsset;
import com.selrolix.itouchbase.database.DbAssetDao;
import com.selrolix.itouchbase.database.DbAttachment;
import com.selrolix.itouchbase.database.DbChecklist;
import com.selrolix.itouchbase.database.DbClientTransaction;
import com.selrolix.itouchbase.database.DbDynamicPropertyInstance;
import com.selrolix.itouchbase.database.DbDynamicPropertyInstanceDao;
import com.selrolix.itouchbase.database.DbDynamicPropertyInstanceDbPredefinedValue;
import com.selrolix.itouchbase.database.DbDynamicPropertyInstanceDbPredefinedValueDao;
import com.selrolix.itouchbase.database.DbDynamicPropertyTemplate;
import com.selrolix.itouchbase.database.DbDynamicPropertyTemplateDao;
import com.selrolix.itouchbase.database.DbLocation;
import com.selrolix.itouchbase.database.DbLocationDao;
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
import com.selrolix.itouchbase.database.code.DbLocationEx;
import com.selrolix.itouchbase.database.code.DbNavigationTagEx;
import com.selrolix.itouchbase.database.code.DbPredefinedValueEx;
import com.selrolix.itouchbase.database.code.DbTaskEx;
import com.selrolix.itouchbase.database.code.DbTaskTypeEx;
import com.selrolix.itouchbase.database.enums.AssetStatus;
import com.selrolix.itouchbase.database.enums.ClientTransactionType;
import com.selrolix.itouchbase.database.enums.DynamicPropertyType;
import com.selrolix.itouchbase.database.enums.FileType;
import com.selrolix.itouchbase.database.enums.TaskTypeTicketFilingOn;
import com.selrolix.itouchbase.formsObjects.FormObjectsBuilder;
import com.selrolix.itouchbase.formsObjects.MapMarker;
import com.selrolix.itouchbase.formsObjects.NavigationTag;
import com.selrolix.itouchbase.formsObjects.SearchableByTag;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.checklists.OperatorActivity;
import com.selrolix.itouchbase.formsObjects.checklists.PredefinedValue;
import com.selrolix.itouchbase.formsObjects.sequences.TaskPlanSequenced;
import com.selrolix.itouchbase.formsObjects.sequences.TaskSequence;
import com.selrolix.itouchbase.formsObjects.shift.Shift;
import com.selrolix.itouchbase.formsObjects.shift.ShiftOperator;
import com.selrolix.itouchbase.formsObjects.spareparts.SparePart;
import com.selrolix.itouchbase.formsObjects.tasks.DailyTask;
import com.selrolix.itouchbase.formsObjects.tasks.TaskType;
import com.selrolix.itouchbase.formsObjects.tasks.TaskTypeTicket;
import com.selrolix.itouchbase.formsObjects.tasks.Taskplan;
import com.selrolix.itouchbase.formsObjects.tickets.Contract;
import com.selrolix.itouchbase.formsObjects.tickets.Failure;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.offline.exception.MissingConnectionException;
import com.selrolix.itouchbase.managers.offline.exception.OfflineFileOperationException;
import com.selrolix.itouchbase.managers.offline.exception.OfflineOperationException;
import com.selrolix.itouchbase.webapi.AuthInfo;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.pojo.JSDbAttachment;
import com.selrolix.itouchbase.webapi.pojo.JSDbNavigationTag;
import com.selrolix.itouchbase.webapi.request.ActivityTicketRequest;
import com.selrolix.itouchbase.webapi.request.AddSPTicketRequest;
import com.selrolix.itouchbase.webapi.request.ChangeTicketStatusRequest;
import com.selrolix.itouchbase.webapi.request.CheckShiftOperatorRequest;
import com.selrolix.itouchbase.webapi.request.ChecklistUndoOperatorRequest;
import com.selrolix.itouchbase.webapi.request.CreateTicketRequest;
import com.selrolix.itouchbase.webapi.request.DeviceLoginRequest;
import com.selrolix.itouchbase.webapi.request.LinkAssetToPhotoRequest;
import com.selrolix.itouchbase.webapi.request.OperatorLoginByCredentialsRequest;
import com.selrolix.itouchbase.webapi.request.OperatorLoginByTagRequest;
import com.selrolix.itouchbase.webapi.request.SaveChecklistAndCreateTaskRequest;
import com.selrolix.itouchbase.webapi.request.SaveChecklistRequest;
import com.selrolix.itouchbase.webapi.request.SaveLocationRequest;
import com.selrolix.itouchbase.webapi.request.SavePositionRequest;
import com.selrolix.itouchbase.webapi.request.SaveTaskTypeChecklistAndOpenTicketRequest;
import com.selrolix.itouchbase.webapi.request.SearchAssetRequest;
import com.selrolix.itouchbase.webapi.request.SearchSparePartRequest;
import com.selrolix.itouchbase.webapi.request.SearchTaskSequencedRequest;
import com.selrolix.itouchbase.webapi.request.SearchTicketRequest;
import com.selrolix.itouchbase.webapi.request.SummaryInformationRequest;
import com.selrolix.itouchbase.webapi.request.SyncAssetsAndTagsRequest;
import com.selrolix.itouchbase.webapi.request.SyncLocationsRequest;
import com.selrolix.itouchbase.webapi.request.SyncNavigationTagRequest;
import com.selrolix.itouchbase.webapi.request.SyncOperatorDataRequest;
import com.selrolix.itouchbase.webapi.request.TaskOperatorActionRequest;
import com.selrolix.itouchbase.webapi.request.TaskPlanAssetMapLocationRequest;
import com.selrolix.itouchbase.webapi.request.UploadDeviceDataRequest;
import com.selrolix.itouchbase.webapi.response.BaseWebApiResponse;
import com.selrolix.itouchbase.webapi.response.DeviceLoginResponse;
import com.selrolix.itouchbase.webapi.response.ExitCodes;
import com.selrolix.itouchbase.webapi.response.IpsInfoResponse;
import com.selrolix.itouchbase.webapi.response.OperatorLoginResponse;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;
import com.selrolix.itouchbase.webapi.response.SearchTaskSequencedResponse;
import com.selrolix.itouchbase.webapi.response.SummaryInformationResponse;
import com.selrolix.itouchbase.webapi.response.SyncAssetsAndTagsResponse;
import com.selrolix.itouchbase.webapi.response.SyncLocationsResponse;
import com.selrolix.itouchbase.webapi.response.SyncOperatorDataResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.greenrobot.greendao.query.WhereCondition;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Query;

/**
 * Applies to the whole class and only silences the access-level and unused-member warnings; it has
 * no effect at run time.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class OfflineApiService implements WebApiService {
    // Caps each offline asset search in three ways: it is the SQL LIMIT in SearchAssets, the row
    // count at which the result is flagged as exceeded, and the number formatted into the
    // too-many-results message. Because the query never returns more than this, fetching exactly
    // 100 rows already counts as exceeded.
    public static final int MAX_RESULT_COUNT = 100;


    // Device login has no local equivalent, so it fails with the offline message; the same
    // one-line pattern is used by every method below that returns showOfflineMessage().
    @Override
    public Call<DeviceLoginResponse> DeviceLogin(DeviceLoginRequest request) {
        return showOfflineMessage();
    }

    @Override
    public Call<OperatorLoginResponse> OperatorLoginByTag(OperatorLoginByTagRequest request) {
        return showOfflineMessage();
    }

    @Override
    public Call<OperatorLoginResponse> OperatorLoginByCredentials(OperatorLoginByCredentialsRequest request) {
        return showOfflineMessage();
    }

    // Filters local assets by up to three optional criteria: code, description and serial number.
    // A null or empty string counts as absent, and each of the eight nested branches builds the
    // SQL for one combination of present criteria. Each present criterion becomes a
    // case-insensitive substring match: the column is wrapped in LOWER, and the input is
    // lowercased, trimmed and surrounded by %. For example, a code of " Pm-1 " becomes "%pm-1%"
    // and matches "XPM-12".
    @Override
    public Call<SearchResponseList<Asset>> SearchAssets(SearchAssetRequest request) {
        SearchResponseList<Asset> searchResponse = new SearchResponseList<>();

        List<DbAsset> dbAssets;
        if (request.getAssetCode() != null && !request.getAssetCode().equals("")) {
            if (request.getAssetDescription() != null && !request.getAssetDescription().equals("")) {
                if (request.getAssetSerialNo() != null && !request.getAssetSerialNo().equals("")) {
                    // All three criteria are present, so a row must satisfy every LIKE, joined
                    // with AND; the arguments bind to the ? placeholders in the order written.
                    dbAssets = DbAssetEx.getInstance().getDao().queryBuilder().where(
                            new WhereCondition.StringCondition("LOWER(code) like ? and  LOWER(description) like ? and  LOWER(serialNumber) like ?",
                                    "%" + request.getAssetCode().toLowerCase().trim() + "%",
                                    "%" + request.getAssetDescription().toLowerCase().trim() + "%",
                                    "%" + request.getAssetSerialNo().toLowerCase().trim() + "%")).limit(MAX_RESULT_COUNT).list();
                } else {
                    dbAssets = DbAssetEx.getInstance().getDao().queryBuilder().where(
                            new WhereCondition.StringCondition("LOWER(code) like ? and  LOWER(description) like ?",
                                    "%" + request.getAssetCode().toLowerCase().trim() + "%",
                                    "%" + request.getAssetDescription().toLowerCase().trim() + "%")).limit(MAX_RESULT_COUNT).list();

                }
            } else {
                if (request.getAssetSerialNo() != null && !request.getAssetSerialNo().equals("")) {
                    dbAssets = DbAssetEx.getInstance().getDao().queryBuilder().where(
                            new WhereCondition.StringCondition("LOWER(code) like ? and  LOWER(serialNumber) like ?",
                                    "%" + request.getAssetCode().toLowerCase().trim() + "%",
                                    "%" + request.getAssetSerialNo().toLowerCase().trim() + "%")).limit(MAX_RESULT_COUNT).list();

                } else {
                    // Only the code is present, so description and serial number are not
                    // constrained at all.
                    dbAssets = DbAssetEx.getInstance().getDao().queryBuilder().where(
                            new WhereCondition.StringCondition("LOWER(code) like ?",
                                    "%" + request.getAssetCode().toLowerCase().trim() + "%")).limit(MAX_RESULT_COUNT).list();

                }

            }

        } else {
            if (request.getAssetDescription() != null && !request.getAssetDescription().equals("")) {
                if (request.getAssetSerialNo() != null && !request.getAssetSerialNo().equals("")) {
                    dbAssets = DbAssetEx.getInstance().getDao().queryBuilder().where(
                            new WhereCondition.StringCondition("LOWER(description) like ? and  LOWER(serialNumber) like ?",
                                    "%" + request.getAssetDescription().toLowerCase().trim() + "%",
                                    "%" + request.getAssetSerialNo().toLowerCase().trim() + "%")).limit(MAX_RESULT_COUNT).list();

                } else {
                    dbAssets = DbAssetEx.getInstance().getDao().queryBuilder().where(
                            new WhereCondition.StringCondition("LOWER(description) like ?",
                                    "%" + request.getAssetDescription().toLowerCase().trim() + "%")).limit(MAX_RESULT_COUNT).list();

                }

            } else {
                if (request.getAssetSerialNo() != null && !request.getAssetSerialNo().equals("")) {
                    dbAssets = DbAssetEx.getInstance().getDao().queryBuilder().where(
                            new WhereCondition.StringCondition("LOWER(serialNumber) like ?",
                                    "%" + request.getAssetSerialNo().toLowerCase().trim() + "%")).limit(MAX_RESULT_COUNT).list();


                } else {
                    // No criterion at all: there is no WHERE clause, and the first
                    // MAX_RESULT_COUNT assets are returned in whatever order the database yields
                    // them.
                    dbAssets = DbAssetEx.getInstance().getDao().queryBuilder().limit(MAX_RESULT_COUNT).list();

                }

            }
        }


        // Each asset becomes a form object together with its navigation tag, found by the asset's
        // tag UUID; an asset without a tag UUID gets null. greenDAO's unique() returns null when
        // nothing matches and throws a DaoException when more than one tag carries the same UUID.
        List<Asset> assets = new ArrayList<>();
        for (DbAsset asset : dbAssets) {
            DbNavigationTag dbNavigationTag = null;
            if (asset.getTagUUID() != null) {

                dbNavigationTag = DbNavigationTagEx.getInstance().getDao().queryBuilder().
                        where(DbNavigationTagDao.Properties.TagUUId.eq(asset.getTagUUID())).unique();
            }
            Asset item = FormObjectsBuilder.buildFromDatabaseObject(asset, dbNavigationTag);
            assets.add(item);

        }
        searchResponse.results = assets;
        // This is the number of rows fetched, not the number of matching assets, so it never
        // exceeds MAX_RESULT_COUNT even when more assets match.
        searchResponse.resultCount = dbAssets.size();
        if (dbAssets != null && dbAssets.size() != 0) {
            // Example: 100 rows fetched gives SuccessWidthAdditionalInfoMessage with the too-many
            // exit code and the message formatted with 100; 37 rows gives plain Success; 0 rows
            // gives Error with the no-results code and message.
            if (dbAssets.size() >= MAX_RESULT_COUNT) {
                searchResponse.outcome = BaseWebApiResponse.Outcomes.SuccessWidthAdditionalInfoMessage;
                searchResponse.exitCode = ExitCodes.SearchReturnedTooResults;
                searchResponse.exitCodeMessage = String.format(App.getInstance().getString(R.string.searchReturnedTooResults), MAX_RESULT_COUNT);
                searchResponse.resultCountExceeded = true;
            } else {
                searchResponse.outcome = BaseWebApiResponse.Outcomes.Success;
            }
        } else {
            searchResponse.outcome = BaseWebApiResponse.Outcomes.Error;
            searchResponse.exitCode = ExitCodes.SearchReturnedNoResults;
            searchResponse.exitCodeMessage = App.getInstance().getString(R.string.searchReturnedNoResults);
            searchResponse.resultCountExceeded = false;
        }
        // The finished response reaches the caller only through this exception, on every branch
        // above.
        throw new OfflineOperationException(searchResponse);
    }

    // Finds a single asset by its server id; auth and operatorOId are not read. A missing asset
    // ends at once with an Error response and the no-results code. Otherwise the asset is built
    // with the navigation tag that shares its tag UUID, if one exists.
    @Override
    public Call<SearchResponseInstance<Asset>> SearchAssetByServerOId(AuthInfo auth, long serverOId, long operatorOId) {
        SearchResponseInstance<Asset> searchResponse = new SearchResponseInstance<>();
        Asset asset;

        DbAsset dbAsset = DbAssetEx.getInstance().getDao().queryBuilder().where(DbAssetDao.Properties.ServerOId.eq(serverOId)).unique();
        if (dbAsset == null) {
            searchResponse.outcome = BaseWebApiResponse.Outcomes.Error;
            searchResponse.exitCode = ExitCodes.SearchReturnedNoResults;
            searchResponse.exitCodeMessage = App.getInstance().getString(R.string.searchReturnedNoResults);
            throw new OfflineOperationException(searchResponse);
        }

        DbNavigationTag dbNavigationTag = null;
        if (dbAsset.getTagUUID() != null) {
            dbNavigationTag = DbNavigationTagEx.getInstance().getDao().queryBuilder().where(DbNavigationTagDao.Properties.TagUUId.eq(dbAsset.getTagUUID())).unique();
        }

        asset = FormObjectsBuilder.buildFromDatabaseObject(dbAsset, dbNavigationTag);
        searchResponse.result = asset;

        searchResponse.outcome = BaseWebApiResponse.Outcomes.Success;
        throw new OfflineOperationException(searchResponse);
    }

    // Stores tagCode as the asset's tag UUID and records an AssetTag_Link transaction. The
    // navigation tag is looked up with the same code before the save and may be null; the asset
    // form object is then built without a tag.
    @Override
    public Call<SearchResponseInstance<Asset>> LinkAssetToTagcode(AuthInfo auth, long serverOId, String tagCode, long operatorOId) {
        SearchResponseInstance<Asset> searchResponse = new SearchResponseInstance<>();

        DbAsset dbAsset = DbAssetEx.getInstance().getDao().queryBuilder().where(DbAssetDao.Properties.ServerOId.eq(serverOId)).unique();
        DbNavigationTag dbNavigationTag = DbNavigationTagEx.getInstance().getDao().queryBuilder().where(DbNavigationTagDao.Properties.TagUUId.eq(tagCode)).unique();
          if (dbAsset != null){
              dbAsset.setTagUUID(tagCode);

              DbAssetEx.getInstance().getDao().save(dbAsset);

              // The payload is the asset's local id as text, not the serverOId passed in. For
              // example, an asset with local id 15 and server id 9001 records "15". The operator
              // comes from the operatorOId argument, not from LoginManager.
              DbClientTransaction clientTransaction = new DbClientTransaction(null, ClientTransactionType.AssetTag_Link, dbAsset.getId().toString(), operatorOId, new Date());
              App.getInstance().getDaoSession().getDbClientTransactionDao().save(clientTransaction);

              searchResponse.outcome = BaseWebApiResponse.Outcomes.Success;
              searchResponse.result = FormObjectsBuilder.buildFromDatabaseObject(dbAsset, dbNavigationTag);

          }else{

              // An unknown server id gives Error with the no-results message; unlike the search
              // methods, no exitCode is set here.
              searchResponse.outcome = BaseWebApiResponse.Outcomes.Error;
              searchResponse.exitCodeMessage = App.getInstance().getString(R.string.searchReturnedNoResults);
          }

        throw new OfflineOperationException(searchResponse);
    }

    @Override
    public Call<SearchResponseInstance<Asset>> ChangeAssetStatus(AuthInfo auth, long assetOId, long operatorOId, AssetStatus status, String description) {
        return showOfflineMessage();
    }

    // Clears the asset's tag UUID and records an AssetTag_Unlink transaction with the local asset
    // id. The form object is built with a null tag because the link was just removed.
    @Override
    public Call<SearchResponseInstance<Asset>> UnlinkAssetToTagcode(AuthInfo auth, long serverOId, long operatorOId) {
        SearchResponseInstance<Asset> searchResponse = new SearchResponseInstance<>();

        DbAsset dbAsset = DbAssetEx.getInstance().getDao().queryBuilder().where(DbAssetDao.Properties.ServerOId.eq(serverOId)).unique();
        if (dbAsset != null) {
            dbAsset.setTagUUID(null);

            DbAssetEx.getInstance().getDao().save(dbAsset);

            DbClientTransaction clientTransaction = new DbClientTransaction(null, ClientTransactionType.AssetTag_Unlink, dbAsset.getId().toString(), operatorOId, new Date());
            App.getInstance().getDaoSession().getDbClientTransactionDao().save(clientTransaction);

            searchResponse.outcome = BaseWebApiResponse.Outcomes.Success;
            searchResponse.result = FormObjectsBuilder.buildFromDatabaseObject(dbAsset, null);

        }

        throw new OfflineOperationException(searchResponse);
    }

    @Override
    public Call<SearchResponseInstance<Asset>> LinkAssetToPhoto(LinkAssetToPhotoRequest request) {
        return showOfflineMessage();
    }

    @Override
    public Call<SyncAssetsAndTagsResponse> SynchAssetsAndTags(SyncAssetsAndTagsRequest request) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseList<Ticket>> SearchTickets(SearchTicketRequest request) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseList<Contract>> LoadActiveContracts(AuthInfo auth, long operatorOId) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseList<Failure>> LoadFailures(AuthInfo auth, long contractOId, long operatorOId) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseList<Contract>> LoadFilteredActiveContracts(AuthInfo auth, Enums.ContractGroup contractGroup, long operatorOId) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseInstance<Ticket>> ChangeTicketStatus(ChangeTicketStatusRequest request) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseInstance<Ticket>> StartOperatorActivity(ActivityTicketRequest request) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseInstance<Ticket>> EndOperatorActivity(ActivityTicketRequest request) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseInstance<Ticket>> AddSparePartsToTicket(AddSPTicketRequest request) {
        return showOfflineMessage();
    }

    // Creates a ticket offline, optionally with an opening checklist whose values become property
    // instances tied to the ticket, plus attachments. It records a CreateTicket transaction and
    // throws Success with the built ticket. The ticket row is inserted before anything else,
    // because the checklist-missing branch must delete it and the property instances need its id
    // as a foreign key.
    @Override
    public Call<SearchResponseInstance<Ticket>> CreateTicket(CreateTicketRequest request) {
        DbTicket dbTicket = new DbTicket();
        // The operator is always the logged-in user's server id; the request's own operator field
        // is not read here.
        dbTicket.setOperatorServerOId(LoginManager.getCurrentUser().serverOId);
        dbTicket.setDescription(request.getDescription());
        dbTicket.setMessage(request.getMessage());
        // With an asset server id, the local asset is linked; without one, only the free-text
        // asset description is kept.
        if (request.getAssetServerOId() != null) {
            dbTicket.setAsset(DbAssetEx.getInstance().getByServerOId(request.getAssetServerOId()));
        } else {
            dbTicket.setAssetDescription(request.getAssetDescription());
        }
        if (request.getGpsLocation() != null) {
            dbTicket.setLatitude(request.getGpsLocation().getLatitude());
            dbTicket.setLongitude(request.getGpsLocation().getLongitude());
            dbTicket.setLatLonTimestamp(request.getGpsLocation().getTimestamp());
        }

        // The first save inserts the row and assigns its generated id; greenDAO's save inserts
        // when the key is null and updates otherwise.
        App.getInstance().getDaoSession().getDbTicketDao().save(dbTicket);

        if (request.getOpeningChecklist() != null) {
            DbChecklist dbChecklist = DbChecklistEx.getInstance().getByServerOId(request.getOpeningChecklist().getServerOId());

            // If the opening checklist is not in the local database, the ticket inserted above is
            // deleted again, so no partial ticket remains, and a system error response is thrown.
            if (dbChecklist == null) {
                App.getInstance().getDaoSession().getDbTicketDao().delete(dbTicket);
                SearchResponseInstance<Ticket> ticketSearchResponse = new SearchResponseInstance<>();
                ticketSearchResponse.outcome = BaseWebApiResponse.Outcomes.Error;
                ticketSearchResponse.exitCodeMessage = App.getInstance().getString(R.string.system_error);
                throw new OfflineOperationException(ticketSearchResponse);
            }

            // Only a checklist whose task type is a ticket type is linked. FilingOn picks the
            // slot: OPEN_TICKET uses the opening slot, and any other value uses the closing slot.
            // The same rule is repeated for each property instance below, so each instance's
            // ticket foreign key matches the slot the checklist was put in.
            if (dbChecklist.getTaskType().getIsTaskTypeTicket()) {
                if (dbChecklist.getTaskType().getFilingOn() == TaskTypeTicketFilingOn.OPEN_TICKET) {
                    dbTicket.setOpenTicketChecklistInstance(dbChecklist);
                } else {
                    dbTicket.setCloseTicketChecklistInstance(dbChecklist);
                }
            }


            if ((request.getOpeningChecklist().getValues() != null)) {
                Collection<DynamicPropertyInstance> collection = request.getOpeningChecklist().getValues().values();
                DbDynamicPropertyInstanceDao dynamicPropertyInstanceDao = DbDynamicPropertyInstanceEx.getInstance().getDao();
                DbDynamicPropertyTemplateDao dynamicPropertyTemplateDao = DbDynamicPropertyTemplateEx.getInstance().getDao();
                DbDynamicPropertyInstanceDbPredefinedValueDao dynamicPropertyInstanceDbPredefinedValueDao = App.getInstance().getDaoSession().getDbDynamicPropertyInstanceDbPredefinedValueDao();
                DbPredefinedValueDao predefinedValueDao = DbPredefinedValueEx.getInstance().getDao();


                for (DynamicPropertyInstance dynamicPropertyInstance : collection) {
                    // A value that carries a local id already exists in the database. It is loaded
                    // by that id, its value is overwritten, and one join row is written for each
                    // selected predefined value.
                    if (dynamicPropertyInstance.getId() != null) {
                        DbDynamicPropertyInstance dbDynamicPropertyInstance = dynamicPropertyInstanceDao.queryBuilder().where(DbDynamicPropertyInstanceDao.Properties.Id.eq(dynamicPropertyInstance.getId())).unique();
                        dbDynamicPropertyInstance.setValue(dynamicPropertyInstance.getValue());

                        for (PredefinedValue predefinedValue : dynamicPropertyInstance.getMultipleValues()) {
                            DbPredefinedValue dbPredefinedValue = predefinedValueDao.load(predefinedValue.getId());
                            // The join row's own id is null, and the row carries the instance's
                            // local id and the predefined value's id.
                            DbDynamicPropertyInstanceDbPredefinedValue dbDynamicPropertyInstanceDbPredefinedValue = new DbDynamicPropertyInstanceDbPredefinedValue(null, dbDynamicPropertyInstance.getId(), dbPredefinedValue.getId());
                            dynamicPropertyInstanceDbPredefinedValueDao.insertOrReplace(dbDynamicPropertyInstanceDbPredefinedValue);
                        }
                        if (dbChecklist.getTaskType().getIsTaskTypeTicket()) {
                            if (dbChecklist.getTaskType().getFilingOn() == TaskTypeTicketFilingOn.OPEN_TICKET) {
                                dbDynamicPropertyInstance.setTicketWithOpeningChecklist(dbTicket);
                                dbDynamicPropertyInstance.setTicketWithOpeningChecklistIdFK(dbTicket.getId());
                            } else {
                                dbDynamicPropertyInstance.setTicketWithClosingChecklist(dbTicket);
                                dbDynamicPropertyInstance.setTicketWithClosingChecklistIdFK(dbTicket.getId());
                            }
                        }

                        dynamicPropertyInstanceDao.save(dbDynamicPropertyInstance);

                    } else {

                        // A value without an id becomes a new instance. It is saved immediately so
                        // the join rows can use its generated id, then saved again below once the
                        // template, type, value and ticket link are set.
                        DbDynamicPropertyInstance dbDynamicPropertyInstance = new DbDynamicPropertyInstance();
                        dbDynamicPropertyInstance.setCaption(dynamicPropertyInstance.getCaption());

                        dynamicPropertyInstanceDao.save(dbDynamicPropertyInstance);

                        // Boolean values skip the predefined-value links; every other type links
                        // each selected value.
                        if (dynamicPropertyInstance.getType() != DynamicPropertyType.Boolean) {
                            for (PredefinedValue predefinedValue : dynamicPropertyInstance.getMultipleValues()) {
                                DbPredefinedValue dbPredefinedValue = predefinedValueDao.load(predefinedValue.getId());
                                DbDynamicPropertyInstanceDbPredefinedValue dbDynamicPropertyInstanceDbPredefinedValue = new DbDynamicPropertyInstanceDbPredefinedValue(null, dbDynamicPropertyInstance.getId(), dbPredefinedValue.getId());
                                dynamicPropertyInstanceDbPredefinedValueDao.insertOrReplace(dbDynamicPropertyInstanceDbPredefinedValue);
                            }
                        }

                        if (dbChecklist.getTaskType().getIsTaskTypeTicket()) {
                            if (dbChecklist.getTaskType().getFilingOn() == TaskTypeTicketFilingOn.OPEN_TICKET) {
                                dbDynamicPropertyInstance.setTicketWithOpeningChecklist(dbTicket);
                                dbDynamicPropertyInstance.setTicketWithOpeningChecklistIdFK(dbTicket.getId());
                            } else {
                                dbDynamicPropertyInstance.setTicketWithClosingChecklist(dbTicket);
                                dbDynamicPropertyInstance.setTicketWithClosingChecklistIdFK(dbTicket.getId());
                            }
                        }

                        // The template is found by the server id carried in the incoming value,
                        // and the stored type is copied from that template, not from the incoming
                        // value.
                        DbDynamicPropertyTemplate dbDynamicPropertyTemplate = dynamicPropertyTemplateDao.queryBuilder().where(DbDynamicPropertyTemplateDao.Properties.ServerOId.eq(dynamicPropertyInstance.getTemplateServerOId())).unique();
                        dbDynamicPropertyInstance.setDynamicPropertyTemplate(dbDynamicPropertyTemplate);
                        dbDynamicPropertyInstance.setDynamicPropertyTemplateIdFK(dbDynamicPropertyTemplate.getId());

                        dbDynamicPropertyInstance.setType(dbDynamicPropertyTemplate.getType());
                        dbDynamicPropertyInstance.setValue(dynamicPropertyInstance.getValue());
                        dbDynamicPropertyInstance.setValuesObjectType(dynamicPropertyInstance.getValuesObjectType());

                        dynamicPropertyInstanceDao.save(dbDynamicPropertyInstance);
                    }


                }

            }

            // Runs only when an opening checklist was given, after all of its property instances
            // have been written.
            DbChecklistEx.getInstance().getDao().save(dbChecklist);

        }

        // The second save persists the checklist slot and any other changes made after the first
        // insert; without it, the link would exist only on the in-memory entity.
        App.getInstance().getDaoSession().getDbTicketDao().save(dbTicket);

        if (request.getAttachments() != null && request.getAttachments().size() > 0) {
            for (JSDbAttachment jsDbAttachment : request.getAttachments()) {
                // Each attachment is inserted or replaced with the ticket's local id as the second
                // argument.
                DbAttachment dbAttachment = DbAttachmentEx.getInstance().insertOrReplace(jsDbAttachment, dbTicket.getId(), null);
            }
        }


        // The form object is built only after all writes, so it reflects the linked checklist and
        // the attachments.
        Ticket ticket = FormObjectsBuilder.buildFromDatabaseObject(dbTicket);

        // The payload is "ticketId;checklistId", for example "42;7", or "42;null" when there is no
        // opening checklist. The checklist part is the id the request's checklist carries, not its
        // server id.
        DbClientTransaction clientTransaction = new DbClientTransaction(null, ClientTransactionType.CreateTicket, dbTicket.getId().toString() + ";" + (request.getOpeningChecklist() != null ? request.getOpeningChecklist().getId().toString() : "null"), LoginManager.getCurrentUser().serverOId, new Date());
        App.getInstance().getDaoSession().getDbClientTransactionDao().save(clientTransaction);


        SearchResponseInstance<Ticket> ticketSearchResponse = new SearchResponseInstance<>();
        ticketSearchResponse.result = ticket;
        ticketSearchResponse.outcome = BaseWebApiResponse.Outcomes.Success;

        throw new OfflineOperationException(ticketSearchResponse);
    }

    // Adds an image attachment to a ticket identified by its local id, with fileTag as the
    // attachment reference. An unknown ticket ends in the offline message, and because the
    // attachment is saved only after the lookup, nothing is written in that case.
    @Override
    public Call<SearchResponseInstance<Ticket>> AddAttachmentToTicket(AuthInfo auth, long ticketId, String fileTag, String description) {
        DbAttachment dbAttachment = new DbAttachment();
        dbAttachment.setAttachmentReference(fileTag);
        dbAttachment.setDescription(description);
        dbAttachment.setType(FileType.Image);

        DbTicket dbTicket = App.getInstance().getDaoSession().getDbTicketDao().queryBuilder().where(DbTicketDao.Properties.Id.eq(ticketId)).unique();
        if (dbTicket == null) {
            return showOfflineMessage();
        }

        dbAttachment.setTicketIdFK(ticketId);
        dbAttachment.setTicket(dbTicket);

        DbAttachmentEx.getInstance().getDao().save(dbAttachment);
        // the ticket's cached list must show the new attachment, here and in the upload
        dbTicket.resetAttachments();

        Ticket ticket = FormObjectsBuilder.buildFromDatabaseObject(dbTicket);

        SearchResponseInstance<Ticket> ticketSearchResponse = new SearchResponseInstance<>();
        ticketSearchResponse.result = ticket;
        ticketSearchResponse.outcome = BaseWebApiResponse.Outcomes.Success;

        // Records an AddAttachmentToTicket transaction with the ticket's local id and the current
        // user's server id, after the attachment row exists.
        DbClientTransaction clientTransaction = new DbClientTransaction(null, ClientTransactionType.AddAttachmentToTicket, dbTicket.getId().toString(), LoginManager.getCurrentUser().serverOId, new Date());
        App.getInstance().getDaoSession().getDbClientTransactionDao().save(clientTransaction);


        throw new OfflineOperationException(ticketSearchResponse);
    }

    // Uses one code for two lookups: the asset whose tag UUID equals it and the navigation tag
    // whose UUID equals it. Either or both may be null; the helper decides which one the response
    // carries.
    @Override
    public Call<SearchResponseInstance<SearchableByTag>> SearchAssetByTagcode(AuthInfo auth, String tagCode, long operatorOId) {
        DbAsset dbAsset = DbAssetEx.getInstance().getDao().queryBuilder().where(DbAssetDao.Properties.TagUUID.eq(tagCode)).unique();
        DbNavigationTag dbNavigationTag = DbNavigationTagEx.getInstance().getDao().queryBuilder().where(DbNavigationTagDao.Properties.TagUUId.eq(tagCode)).unique();

        return getSearchResponseInstanceSearchable(dbAsset, dbNavigationTag);
    }

    // Builds the task type list from unfinished local tasks rather than from the task type table;
    // auth and operatorOId are not read.
    @Override
    public Call<SearchResponseList<TaskType>> LoadTaskTypes(AuthInfo auth, long operatorOId) {

        List<TaskType> results = new ArrayList<>();
        // greenDAO's queryRawCreate appends this text to the select-all statement of the task
        // table, aliased T. The leading comma joins DB_CHECKLIST as ck, so only tasks with a
        // checklist are kept; endTime is null keeps unfinished tasks; and GROUP BY description
        // returns one row per distinct description. SQLite does not specify which task of each
        // group is returned.
        List<DbTask> dbTasks = DbTaskEx.getInstance().getDao().queryRawCreate(",DB_CHECKLIST ck where ck._id=T.DB_CHECKLIST_ID_FK AND T.endTime is null GROUP BY T.description").list();
        for (DbTask dbTask : dbTasks) {
            // Each entry carries only the description and the revision of that task's checklist
            // instance.
            TaskType item = new TaskType();
            item.setDescription(dbTask.getDescription());
            item.setCheckListRevision(dbTask.getChecklistInstance().getRevision());
            results.add(item);

        }
        SearchResponseList<TaskType> response = new SearchResponseList<>();
        response.outcome = BaseWebApiResponse.Outcomes.Success;
        response.results = results;

        throw new OfflineOperationException(response);
    }

    // Finds a task by its server id and builds its checklist instance together with the task. When
    // the task is not stored locally, the response is Error with the no-results code and a message
    // asking for a resync.
    @Override
    public Call<SearchResponseInstance<Checklist>> SearchCheckListByTaskOId(AuthInfo auth, long taskOId) {
        SearchResponseInstance<Checklist> searchCheckListResponse = new SearchResponseInstance<>();
        DbTask dbTask = DbTaskEx.getInstance().getDao().queryBuilder().where(DbTaskDao.Properties.ServerOId.eq(taskOId)).unique();
        if (dbTask != null){
            searchCheckListResponse.result = FormObjectsBuilder.buildFromDatabaseObject(dbTask.getChecklistInstance(), dbTask);
            searchCheckListResponse.outcome = BaseWebApiResponse.Outcomes.Success;
        }else{
            searchCheckListResponse.outcome = BaseWebApiResponse.Outcomes.Error;
            searchCheckListResponse.exitCode = ExitCodes.SearchReturnedNoResults;
            searchCheckListResponse.exitCodeMessage = App.getInstance().getString(R.string.searchReturnedNoChecklistResynch);
        }
        throw new OfflineOperationException(searchCheckListResponse);
    }

    // Returns the first checklist template of the task type found by server id. The cast of null
    // to DbTicket selects the builder overload that takes a ticket. A missing task type, an empty
    // template list or a null first entry all end in the same Error response.
    @Override
    public Call<SearchResponseInstance<Checklist>> SearchChecklistTemplateByTaskTypeOId(@Body AuthInfo auth, @Query("taskTypeOId") long taskTypeOId) {
        SearchResponseInstance<Checklist> searchCheckListResponse = new SearchResponseInstance<>();
        DbTaskType dbTaskType = DbTaskTypeEx.getInstance().getDao().queryBuilder().where(DbTaskTypeDao.Properties.ServerOId.eq(taskTypeOId)).unique();
        if (dbTaskType != null) {
            List<DbChecklist> checkLists = dbTaskType.getChecklistTemplates();
            if (checkLists != null && !checkLists.isEmpty() && checkLists.get(0) != null) {

                searchCheckListResponse.result = FormObjectsBuilder.buildFromDatabaseObject(checkLists.get(0), (DbTicket) null);
                searchCheckListResponse.outcome = BaseWebApiResponse.Outcomes.Success;
                throw new OfflineOperationException(searchCheckListResponse);
            }
        }
        searchCheckListResponse.outcome = BaseWebApiResponse.Outcomes.Error;
        searchCheckListResponse.exitCode = ExitCodes.SearchReturnedNoResults;
        searchCheckListResponse.exitCodeMessage = App.getInstance().getString(R.string.searchReturnedNoChecklist);
        throw new OfflineOperationException(searchCheckListResponse);
    }

    // Suspended and completed saves share SaveChecklist; the flag only decides whether a client
    // transaction is recorded.
    @Override
    public Call<SearchResponseInstance<com.selrolix.itouchbase.formsObjects.assets.Asset>> SaveSuspendedChecklist(SaveChecklistRequest request) {
        return SaveChecklist(request, false);
    }

    @Override
    public Call<SearchResponseInstance<Asset>> SaveCompletedChecklist(SaveChecklistRequest request) {
        return SaveChecklist(request, true);
    }

    // Saves checklist values onto an existing local task found by server id. A missing task throws
    // MissingConnectionException with UnknowError, not an OfflineOperationException.
    private Call<SearchResponseInstance<Asset>> SaveChecklist(SaveChecklistRequest request, boolean isComplete) {
        DbTask dbTask = DbTaskEx.getInstance().getDao().queryBuilder().where(DbTaskDao.Properties.ServerOId.eq(request.getTaskServerOId())).unique();
        if (dbTask == null) {
            throw new MissingConnectionException(App.getInstance().getString(R.string.operation_not_possible), ExitCodes.UnknowError);
        }

        DbAsset dbAsset = dbTask.getAsset();
        DbNavigationTag dbNavigationTag = null;

        // dbAsset comes from the task's asset relation, and its tag is looked up only when it has
        // a tag UUID.
        if (dbAsset.getTagUUID() != null) {
            dbNavigationTag = DbNavigationTagEx.getInstance().getDao().queryBuilder().where(DbNavigationTagDao.Properties.TagUUId.eq(dbAsset.getTagUUID())).unique();

        }

        // Any exception from the inner operations is turned into MissingConnectionException with
        // the Offline code. This includes the OfflineOperationException thrown there for a missing
        // checklist, which must be unchecked because it is thrown without a throws clause.
        try {
            SaveChecklistInnerOperations(request, dbTask);
        } catch (Exception e) {
            throw new MissingConnectionException(App.getInstance().getString(R.string.operation_not_possible), ExitCodes.Offline);
        }


        // Only a completed save records a transaction, carrying the local task id; a suspended
        // save changes only local rows.
        if (isComplete) {
            DbClientTransaction clientTransaction = new DbClientTransaction(null, ClientTransactionType.SaveCompletedChecklistForTask, dbTask.getId().toString(), LoginManager.getCurrentUser().serverOId, new Date());
            App.getInstance().getDaoSession().getDbClientTransactionDao().save(clientTransaction);
        }

        // The helper throws a Success response carrying the task's asset, so this line never
        // actually returns.
        return getSearchResponseInstanceAsset(FormObjectsBuilder.buildFromDatabaseObject(dbAsset, dbNavigationTag));
    }

    @Override
    public Call<SearchResponseInstance<com.selrolix.itouchbase.formsObjects.assets.Asset>> SaveSuspendedChecklistAndCreateTask(SaveChecklistAndCreateTaskRequest request) {
        return SaveChecklistAndCreateTask(request, false);
    }

    @Override
    public Call<SearchResponseInstance<Asset>> SaveCompletedChecklistAndCreateTask(SaveChecklistAndCreateTaskRequest request) {
        return SaveChecklistAndCreateTask(request, true);
    }

    // Creates a new local task for the asset found by server id, using DbTaskEx.buildNew with the
    // asset's local id and two zeros, and lets the inner operations fill and save it. A completed
    // save records a payload of "taskId;taskPlanServerOId", for example "58;310".
    private Call<SearchResponseInstance<Asset>> SaveChecklistAndCreateTask(SaveChecklistAndCreateTaskRequest request, boolean isComplete) {
        DbAsset dbAsset = DbAssetEx.getInstance().getByServerOId(request.getAssetServerOId());
        DbNavigationTag dbNavigationTag = null;

        if (dbAsset.getTagUUID() != null){
            dbNavigationTag = DbNavigationTagEx.getInstance().getDao().queryBuilder().where(DbNavigationTagDao.Properties.TagUUId.eq(dbAsset.getTagUUID())).unique();
        }

        DbTask dbTask = DbTaskEx.getInstance().buildNew(dbAsset.getId(), 0L, 0L);

        try {
            SaveChecklistInnerOperations(request, dbTask);
        } catch (Exception e) {
            throw new MissingConnectionException(App.getInstance().getString(R.string.operation_not_possible), ExitCodes.Offline);
        }

        if (isComplete) {
            DbClientTransaction clientTransaction = new DbClientTransaction(null, ClientTransactionType.SaveCompletedChecklistAndCreateTask, dbTask.getId().toString() + ";" + request.getTaskPlanServerOId(), LoginManager.getCurrentUser().serverOId, new Date());
            App.getInstance().getDaoSession().getDbClientTransactionDao().save(clientTransaction);
        }

        return getSearchResponseInstanceAsset(FormObjectsBuilder.buildFromDatabaseObject(dbAsset, dbNavigationTag));

    }

    // Writes a checklist's data onto dbTask and is shared by both save paths. It needs a non-null
    // task and a checklist known locally by the server id in the request data; otherwise it throws
    // OfflineOperationException with no response, which both callers convert.
    private void SaveChecklistInnerOperations(SaveChecklistRequest request, DbTask dbTask) {
        DbChecklist dbChecklist = DbChecklistEx.getInstance().getByServerOId(request.getData().getServerOId());
        if (dbChecklist == null) {
            throw new OfflineOperationException(null);
        }

        // Only a task whose server id is below zero takes its checklist, task type and title from
        // the checklist. A task with server id 120, for example, keeps its own.
        if (dbTask.getServerOId() < 0){
            dbTask.setChecklistInstance(dbChecklist);
            dbTask.setTaskType(dbChecklist.getTaskType());
            dbTask.setTitle(dbChecklist.getTaskType().getDescription());
        }
        // These fields are overwritten on every save: start and end time from the request data,
        // the current operator, and the tag UUID read at the end.
        dbTask.setStartTime(request.getData().getStartTime());
        dbTask.setEndTime(request.getData().getEndTime());
        dbTask.setOperatorServerOId(LoginManager.getCurrentUser().serverOId);
        dbTask.setEndTagUUID(request.getReadTagUUID());

        // Saved here so dbTask.getId() is set before it is used as a foreign key below; saved
        // again at the end to persist GPS data and any later changes.
        DbTaskEx.getInstance().getDao().save(dbTask);


        if (request.getData().getValues() != null) {
            Collection<DynamicPropertyInstance> collection = request.getData().getValues().values();
            DbDynamicPropertyInstanceDao dynamicPropertyInstanceDao = DbDynamicPropertyInstanceEx.getInstance().getDao();
            DbDynamicPropertyTemplateDao dynamicPropertyTemplateDao = DbDynamicPropertyTemplateEx.getInstance().getDao();
            DbDynamicPropertyInstanceDbPredefinedValueDao dynamicPropertyInstanceDbPredefinedValueDao = App.getInstance().getDaoSession().getDbDynamicPropertyInstanceDbPredefinedValueDao();
            DbPredefinedValueDao predefinedValueDao = DbPredefinedValueEx.getInstance().getDao();


            for (DynamicPropertyInstance dynamicPropertyInstance : collection) {
                if (dynamicPropertyInstance.getId() != null) {
                    // An existing value is located by the pair of task id and template id, not by
                    // its own id, so the template is first resolved from the value's template
                    // server id. unique() throws if the pair matches more than one instance.
                    DbDynamicPropertyTemplate dbDynamicPropertyTemplate = dynamicPropertyTemplateDao.queryBuilder().where(DbDynamicPropertyTemplateDao.Properties.ServerOId.eq(dynamicPropertyInstance.getTemplateServerOId())).unique();
                    DbDynamicPropertyInstance dbDynamicPropertyInstance = dynamicPropertyInstanceDao.queryBuilder().where(DbDynamicPropertyInstanceDao.Properties.TaskIdFK.eq(dbTask.getId()), DbDynamicPropertyInstanceDao.Properties.DynamicPropertyTemplateIdFK.eq(dbDynamicPropertyTemplate.getId())).unique();
                    dbDynamicPropertyInstance.setValue(dynamicPropertyInstance.getValue());

                    if (dynamicPropertyInstance.getMultipleValues() != null) {
                        for (PredefinedValue predefinedValue : dynamicPropertyInstance.getMultipleValues()) {
                            DbPredefinedValue dbPredefinedValue = predefinedValueDao.load(predefinedValue.getId());
                            DbDynamicPropertyInstanceDbPredefinedValue dbDynamicPropertyInstanceDbPredefinedValue = new DbDynamicPropertyInstanceDbPredefinedValue(null, dbDynamicPropertyInstance.getId(), dbPredefinedValue.getId());
                            dynamicPropertyInstanceDbPredefinedValueDao.insertOrReplace(dbDynamicPropertyInstanceDbPredefinedValue);
                        }
                    }
                    dynamicPropertyInstanceDao.save(dbDynamicPropertyInstance);

                } else {

                    // A new instance is attached to the task and the template, takes its type from
                    // the template, and is saved before its join rows so they can use its
                    // generated id.
                    DbDynamicPropertyInstance dbDynamicPropertyInstance = new DbDynamicPropertyInstance();
                    dbDynamicPropertyInstance.setCaption(dynamicPropertyInstance.getCaption());

                    dbDynamicPropertyInstance.setTask(dbTask);
                    dbDynamicPropertyInstance.setTaskIdFK(dbTask.getId());


                    DbDynamicPropertyTemplate dbDynamicPropertyTemplate = dynamicPropertyTemplateDao.queryBuilder().where(DbDynamicPropertyTemplateDao.Properties.ServerOId.eq(dynamicPropertyInstance.getTemplateServerOId())).unique();
                    dbDynamicPropertyInstance.setDynamicPropertyTemplate(dbDynamicPropertyTemplate);
                    dbDynamicPropertyInstance.setDynamicPropertyTemplateIdFK(dbDynamicPropertyTemplate.getId());
                    dbDynamicPropertyInstance.setType(dbDynamicPropertyTemplate.getType());
                    dbDynamicPropertyInstance.setValue(dynamicPropertyInstance.getValue());
                    dbDynamicPropertyInstance.setValuesObjectType(dynamicPropertyInstance.getValuesObjectType());

                    dynamicPropertyInstanceDao.save(dbDynamicPropertyInstance);

                    // A null list of multiple values simply adds no join rows.
                    if (dynamicPropertyInstance.getMultipleValues() != null) {
                        for (PredefinedValue predefinedValue : dynamicPropertyInstance.getMultipleValues()) {
                            DbPredefinedValue dbPredefinedValue = predefinedValueDao.load(predefinedValue.getId());
                            DbDynamicPropertyInstanceDbPredefinedValue dbDynamicPropertyInstanceDbPredefinedValue = new DbDynamicPropertyInstanceDbPredefinedValue(null, dbDynamicPropertyInstance.getId(), dbPredefinedValue.getId());
                            dynamicPropertyInstanceDbPredefinedValueDao.insertOrReplace(dbDynamicPropertyInstanceDbPredefinedValue);
                        }
                    }

                    dynamicPropertyInstanceDao.save(dbDynamicPropertyInstance);

                }

            }
        }

        // The GPS position is set after the task's first save, so it is persisted only by the
        // final save below.
        if (request.getGpsLocation() != null) {
            dbTask.setLatitude(request.getGpsLocation().getLatitude());
            dbTask.setLongitude(request.getGpsLocation().getLongitude());
            dbTask.setLatLonTimestamp(request.getGpsLocation().getTimestamp());
        }

        if (request.getData().getAttachments() != null) {
            for (JSDbAttachment attachment : request.getData().getAttachments()) {
                // Each attachment is built with the task's local id as the last argument and the
                // other two as null, then saved.
                DbAttachment dbAttachment = DbAttachmentEx.getInstance().build(attachment, null, null, dbTask.getId());
                DbAttachmentEx.getInstance().getDao().save(dbAttachment);
            }
        }

        // The final saves store the checklist and the task, including the GPS fields set above.
        DbChecklistEx.getInstance().getDao().save(dbChecklist);
        DbTaskEx.getInstance().getDao().save(dbTask);

    }

    // Changes nothing locally and reports success with result true.
    @Override
    public Call<SearchResponseInstance<Boolean>> ChecklistUndo(ChecklistUndoOperatorRequest request) {
        SearchResponseInstance<Boolean> searchResponse = new SearchResponseInstance<>();
        searchResponse.result = new Boolean(true);
        searchResponse.outcome = BaseWebApiResponse.Outcomes.Success;
        throw new OfflineOperationException(searchResponse);
    }

    @Override
    public Call<ResponseBody> DownloadFile(AuthInfo auth, long fileServerOId, long operatorOId, Enums.DataType dataType) {
        return showOfflineMessage();
    }

    // Starts a task in one of two ways. A positive task plan id creates a new local task;
    // otherwise an existing task found by server id gets its start tag. Either way, one
    // OperatorActivity for the current user is returned, and no client transaction is recorded.
    @Override
    public Call<SearchResponseList<OperatorActivity>> TaskStartOperator(TaskOperatorActionRequest taskOperatorActionRequest) {
        SearchResponseList<OperatorActivity> searchResponse = new SearchResponseList<>();

        if (taskOperatorActionRequest.getTaskPlanOId() > 0) {
            // buildNew receives the asset and task type server ids from the request, with zero in
            // between; a null result ends in Error with the offline message.
            DbTask dbTask = DbTaskEx.getInstance().buildNew(taskOperatorActionRequest.getAssetOId(), 0L, taskOperatorActionRequest.getTaskTypeOId());
            if (dbTask == null) {
                searchResponse.outcome = BaseWebApiResponse.Outcomes.Error;
                searchResponse.exitCodeMessage = App.getInstance().getString(R.string.offlineMessage);
                throw new OfflineOperationException(searchResponse);
            }
            // The start time is the current time, the asset foreign key is the local id of the
            // asset found by server id, and the task type foreign key and description come from
            // the task type found by its server id.
            dbTask.setStartTime(new Date());
            dbTask.setAssetIdFK(DbAssetEx.getInstance().getByServerOId(taskOperatorActionRequest.getAssetOId()).getId());
            dbTask.setStartTagUUID(taskOperatorActionRequest.getReadUid());
            DbTaskType dbTaskType = DbTaskTypeEx.getInstance().getByServerOId(taskOperatorActionRequest.getTaskTypeOId());
            dbTask.setTaskTypeIdFK(dbTaskType.getId());
            dbTask.setDescription(dbTaskType.getDescription());

            DbTaskEx.getInstance().getDao().save(dbTask);

        } else {
            DbTask dbTask = DbTaskEx.getInstance().getByServerOId(taskOperatorActionRequest.getTaskOId());
            if (dbTask == null) {
                searchResponse.outcome = BaseWebApiResponse.Outcomes.Error;
                searchResponse.exitCodeMessage = App.getInstance().getString(R.string.offlineMessage);
                throw new OfflineOperationException(searchResponse);
            }
            // For an existing task only the start tag is set; its start time is left as stored.
            dbTask.setStartTagUUID(taskOperatorActionRequest.getReadUid());

            DbTaskEx.getInstance().getDao().save(dbTask);
        }


        // The activity starts now and uses the current user's description as its identifier when
        // someone is logged in; otherwise the identifier is left unset.
        OperatorActivity operatorActivity = new OperatorActivity();
        operatorActivity.setStartDate(new Date());
        if (LoginManager.getCurrentUser() != null)
            operatorActivity.setOperatorIdentifier(LoginManager.getCurrentUser().description);

        searchResponse.outcome = BaseWebApiResponse.Outcomes.Success;
        List<OperatorActivity> list = new ArrayList<>();
        list.add(operatorActivity);
        searchResponse.results = list;
        throw new OfflineOperationException(searchResponse);

    }

    // Ends the task by setting the end time to now and the end tag from the request, then records
    // a SaveStartStopCompletedTask transaction with the local task id. An unknown task gives
    // Error, the offline message and result false.
    @Override
    public Call<SearchResponseInstance<Boolean>> TaskStopOperator(TaskOperatorActionRequest taskOperatorActionRequest) {
        SearchResponseInstance<Boolean> searchResponse = new SearchResponseInstance<>();

        // Looked up by server id, as TaskStartOperator does for existing tasks.
        DbTask dbTask = DbTaskEx.getInstance().getByServerOId(taskOperatorActionRequest.getTaskOId());
        if (dbTask != null) {

            dbTask.setEndTime(new Date());
            dbTask.setEndTagUUID(taskOperatorActionRequest.getReadUid());

            DbTaskEx.getInstance().getDao().save(dbTask);

            DbClientTransaction clientTransaction = new DbClientTransaction(null, ClientTransactionType.SaveStartStopCompletedTask, dbTask.getId().toString(), LoginManager.getCurrentUser().serverOId, new Date());
            App.getInstance().getDaoSession().getDbClientTransactionDao().save(clientTransaction);

            searchResponse.outcome = BaseWebApiResponse.Outcomes.Success;
            searchResponse.result = new Boolean(true);

        } else {
            searchResponse.outcome = BaseWebApiResponse.Outcomes.Error;
            searchResponse.exitCodeMessage = App.getInstance().getString(R.string.offlineMessage);
            searchResponse.result = new Boolean(false);
        }

        throw new OfflineOperationException(searchResponse);
    }

    //LOCATION OPERATIONS

    @Override
    public Call<SyncLocationsResponse> SyncLocationAndDefinitions(@Body SyncLocationsRequest request) {
        return showOfflineMessage();
    }

    // Moves an asset, found by server id, to a location found by server id; if either is missing,
    // the response is Error with the no-results message. The transaction payload is the local
    // asset id.
    @Override
    public Call<SearchResponseInstance<Asset>> AssignLocationToAsset(SaveLocationRequest request) {

        SearchResponseInstance<Asset> searchResponse = new SearchResponseInstance<>();

        Asset asset;
        DbAsset dbAsset = DbAssetEx.getInstance().getDao().queryBuilder().where(DbAssetDao.Properties.ServerOId.eq(request.getServerOId())).unique();
        DbLocation dbLocation = DbLocationEx.getInstance().getDao().queryBuilder().where(DbLocationDao.Properties.ServerOId.eq(request.getLocationOId())).unique();

        if (dbAsset == null || dbLocation == null) {
            searchResponse.outcome = BaseWebApiResponse.Outcomes.Error;
            searchResponse.exitCodeMessage = App.getInstance().getString(R.string.searchReturnedNoResults);

            throw new OfflineOperationException(searchResponse);
        }

        DbNavigationTag dbNavigationTag = null;
        if (dbAsset.getTagUUID() != null) {
            dbNavigationTag = DbNavigationTagEx.getInstance().getDao().queryBuilder().where(DbNavigationTagDao.Properties.TagUUId.eq(dbAsset.getTagUUID())).unique();
        }
        dbAsset.setLocation(dbLocation);
        dbAsset.setLocationIdFK(dbLocation.getId());
        // The stored timestamp is the current time, not the timestamp in the request's GPS data.
        if (request.getGpsLocation() != null) {
            dbAsset.setLatLonTimestamp(new Date());
            dbAsset.setLatitude(request.getGpsLocation().getLatitude());
            dbAsset.setLongitude(request.getGpsLocation().getLongitude());

        }
        // The orientation is written onto the asset's navigation tag and saved only when the asset
        // has a tag and the request carries an orientation.
        if (dbNavigationTag != null && request.getOrientation() != null) {
            dbNavigationTag.setOrientation(request.getOrientation());
            DbNavigationTagEx.getInstance().getDao().save(dbNavigationTag);
        }

        DbAssetEx.getInstance().getDao().save(dbAsset);

        DbClientTransaction clientTransaction = new DbClientTransaction(null, ClientTransactionType.AssignLocationToAsset, dbAsset.getId().toString(), LoginManager.getCurrentUser().serverOId, new Date());
        App.getInstance().getDaoSession().getDbClientTransactionDao().save(clientTransaction);


        searchResponse.outcome = BaseWebApiResponse.Outcomes.Success;
        asset = FormObjectsBuilder.buildFromDatabaseObject(dbAsset, dbNavigationTag);
        searchResponse.result = asset;

        throw new OfflineOperationException(searchResponse);
    }

    // Moves a navigation tag, found by its server id rather than its UUID, to a location found by
    // server id. It copies latitude and longitude without a timestamp, plus the orientation when
    // given.
    @Override
    public Call<SearchResponseInstance<NavigationTag>> AssignLocationToTag(SaveLocationRequest request) {

        SearchResponseInstance<NavigationTag> searchResponse = new SearchResponseInstance<>();
        DbLocation dbLocation = DbLocationEx.getInstance().getDao().queryBuilder().where(DbLocationDao.Properties.ServerOId.eq(request.getLocationOId())).unique();
        DbNavigationTag dbNavigationTag = DbNavigationTagEx.getInstance().getDao().queryBuilder().where(DbNavigationTagDao.Properties.ServerOId.eq(request.getServerOId())).unique();

        if (dbNavigationTag == null || dbLocation == null) {
            searchResponse.outcome = BaseWebApiResponse.Outcomes.Error;
            searchResponse.exitCodeMessage = App.getInstance().getString(R.string.searchReturnedNoResults);

            throw new OfflineOperationException(searchResponse);
        }
        dbNavigationTag.setLocation(dbLocation);
        dbNavigationTag.setDbLocationIdFK(dbLocation.getId());
        if (request.getGpsLocation() != null) {
            dbNavigationTag.setLatitude(request.getGpsLocation().getLatitude());
            dbNavigationTag.setLongitude(request.getGpsLocation().getLongitude());

        }
        if (request.getOrientation() != null) {
            dbNavigationTag.setOrientation(request.getOrientation());
        }

        // The transaction is saved before the tag, which is harmless because the tag's id was
        // already assigned when it was loaded from the database.
        DbClientTransaction clientTransaction = new DbClientTransaction(null, ClientTransactionType.AssignLocationToTag, dbNavigationTag.getId().toString(), LoginManager.getCurrentUser().serverOId, new Date());
        App.getInstance().getDaoSession().getDbClientTransactionDao().save(clientTransaction);

        DbNavigationTagEx.getInstance().getDao().save(dbNavigationTag);
        searchResponse.outcome = BaseWebApiResponse.Outcomes.Success;

        NavigationTag navigationTag = FormObjectsBuilder.buildFromDatabaseObject(dbNavigationTag);
        searchResponse.result = navigationTag;

        throw new OfflineOperationException(searchResponse);
    }

    @Override
    public Call<IpsInfoResponse> GetIPSInfoFromLocation(AuthInfo authInfo, long locationId) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseList<JSDbNavigationTag>> SynchNavigationTag(SyncNavigationTagRequest request) {
        return showOfflineMessage();
    }

    @Override
    public Call<ResponseBody> DownloadLocationMap(AuthInfo authInfo, long locationId) {
        return showOfflineMessage();
    }

    // Answers false without reading the location or the file tag; only the result field is filled.
    @Override
    public Call<SearchResponseInstance<Boolean>> HasNewMap(AuthInfo authInfo, long locationId, String fileTag) {
        SearchResponseInstance<Boolean> searchResponse = new SearchResponseInstance<>();
        searchResponse.result = false;
        throw new OfflineOperationException(searchResponse);
    }

    @Override
    public Call<SearchTaskSequencedResponse> SearchTaskSequencedByAssetOId(SearchTaskSequencedRequest searchTaskSequencedRequest) {
        return showOfflineMessage();
    }

    //SEQUENCES

    @Override
    public Call<SearchResponseList<TaskSequence>> SearchDailySequences(AuthInfo authInfo, long operatorOId) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseInstance<Asset>> SaveExecutedSequence(AuthInfo authInfo, long taskSequenceOId, long taskPlanOId, long assetOId) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseList<Ticket>> SearchSequenceTicket(AuthInfo authInfo, long assetOId, long taskSequenceOId) {
        return showOfflineMessage();
    }

    //SWITCHER

    @Override
    public Call<SearchResponseInstance<Boolean>> CheckSwitchableAssets(AuthInfo authInfo, long asset1OId, long asset2OId, long operatorOId) {
        return showOfflineMessage();
    }

    //TASKPLANSEQUENCED

    @Override
    public Call<SearchResponseInstance<TaskPlanSequenced>> SearchTaskPlanSequencedByOId(AuthInfo authInfo, long assetOId, long taskPlanOId) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseInstance<TaskPlanSequenced>> SearchTaskSequencedByOId(AuthInfo authInfo, long assetOId, long taskSequenceOId) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseList<Taskplan>> SearchTaskPlans(AuthInfo authInfo, long operatorOId) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseList<Taskplan>> SearchTaskPlanGroupedByAssetLocation(AuthInfo authInfo, long operatorOId) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseInstance<Taskplan>> SearchTaskPlanByOId(AuthInfo authInfo, long taskPlanOId, long operatorOId) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseList<SparePart>> SearchSpareParts(SearchSparePartRequest searchSparePartRequest) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseList<SparePart>> SearchSparePartsOfContract(SearchSparePartRequest searchSparePartRequest, long contractOId) {
        return showOfflineMessage();
    }

    // Copies the file at filename into the app's external documents directory under the same name;
    // for example, "/x/photo.jpg" becomes "<documents>/photo.jpg". FileOutputStream truncates an
    // existing file of that name. The multipart part and the operator id are not read.
    @Override
    public Call<ResponseBody> UploadFile(MultipartBody.Part file, String operatorServerOId, String filename) {
        // Copies the file unchanged into the documents folder, no compression
        File currentFile = new File(filename);

        try {
            InputStream in = new FileInputStream(filename);
            OutputStream out = new FileOutputStream(App.getInstance().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + currentFile.getName());

            // Reads in 1 KB chunks until read returns -1, and writes only the bytes actually read
            // so the last partial chunk is not padded.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            out.flush();
            out.close();
            out = null;
        } catch (Exception e) {
            // Any failure during the copy is logged and reported as MissingConnectionException
            // with the Offline code.
            Log.e("tag", String.valueOf(e.getMessage()));
            throw new MissingConnectionException(App.getInstance().getString(R.string.operation_not_possible), ExitCodes.Offline);
        }
        // The response body's text is the destination path, not the file contents, and it reaches
        // the caller inside OfflineFileOperationException.
        ResponseBody body = ResponseBody.create(MediaType.parse("text/html"),
                App.getInstance().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + currentFile.getName());

        throw new OfflineFileOperationException(body);
    }

    @Override
    public Call<SyncOperatorDataResponse> SyncOperatorData(SyncOperatorDataRequest request) {
        return showOfflineMessage();
    }


    @Override
    public Call<SummaryInformationResponse> GetSummaryInformations(SummaryInformationRequest summaryInformationRequest) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseInstance<Boolean>> UploadDeviceData(UploadDeviceDataRequest request) {
        return showOfflineMessage();
    }


    // Only the Ticket object type is handled. Every other type falls through the switch to the
    // offline message at the end.
    @Override
    public Call<SearchResponseInstance<Boolean>> SavePosition(SavePositionRequest request) {
        SearchResponseInstance<Boolean> searchResponse = new SearchResponseInstance<>();

        switch (request.getTypeObj()) {
            case Ticket:

                // The ticket is matched by local id, as in AddAttachmentToTicket: a ticket built
                // from the database carries its local id as server id. An unknown ticket ends in
                // the generic offline message.
                DbTicket dbTicket = App.getInstance().getDaoSession().getDbTicketDao().queryBuilder().where(DbTicketDao.Properties.Id.eq(request.getServerOId())).unique();
                if (dbTicket != null) {
                    dbTicket.setLongitude(request.getGpsLocation().getLongitude());
                    dbTicket.setLatitude(request.getGpsLocation().getLatitude());
                    dbTicket.setLatLonTimestamp(request.getGpsLocation().getTimestamp());

                    App.getInstance().getDaoSession().getDbTicketDao().save(dbTicket);
                } else {
                    return showOfflineMessage();
                }

                // The transaction payload is the ticket's local id; it is recorded only after the
                // new position has been saved.
                DbClientTransaction clientTransaction = new DbClientTransaction(null, ClientTransactionType.SavePositionToTicket, dbTicket.getId().toString(), LoginManager.getCurrentUser().serverOId, new Date());
                App.getInstance().getDaoSession().getDbClientTransactionDao().save(clientTransaction);

                searchResponse.result = new Boolean(true);
                searchResponse.outcome = BaseWebApiResponse.Outcomes.Success;
                throw new OfflineOperationException(searchResponse);


        }
        return showOfflineMessage();
    }

    // Opens a ticket for an asset from a filled task type checklist. It links the checklist to the
    // ticket, stores its values as property instances tied to the ticket, adds the GPS position
    // and attachments, records a transaction, and answers with the affected asset.
    @Override
    public Call<SearchResponseInstance<Asset>> SaveTaskTypeChecklistAndOpenTicket(@Body SaveTaskTypeChecklistAndOpenTicketRequest request) {
        CreateTicketRequest createTicketRequest = new CreateTicketRequest();
        createTicketRequest.setGpsLocation(request.getGpsLocation());
        createTicketRequest.setOperatorServerOId(request.getOperatorServerOId());

        DbAsset dbAsset = DbAssetEx.getInstance().getDao().queryBuilder().where(DbAssetDao.Properties.ServerOId.eq(request.getAssetServerOId())).unique();

        // The asset form object includes a navigation tag only when the asset has a tag UUID; it
        // is also what the response returns at the end.
        Asset affectedAsset = FormObjectsBuilder.buildFromDatabaseObject(dbAsset, dbAsset.getTagUUID() != null ? DbNavigationTagEx.getInstance().getDao().queryBuilder().where(DbNavigationTagDao.Properties.TagUUId.eq(dbAsset.getTagUUID())).unique() : null);
        DbTaskType dbTaskType = DbTaskTypeEx.getInstance().getDao().queryBuilder().where(DbTaskTypeDao.Properties.ServerOId.eq(request.getTaskTypeServerOId())).unique();
        TaskType affectedTaskType = FormObjectsBuilder.buildFromDatabaseObject(dbTaskType);

        createTicketRequest.setAssetDescription(affectedAsset.getDescription());
        createTicketRequest.setAssetServerOId(request.getAssetServerOId());
        createTicketRequest.setDescription(affectedTaskType.getDescription() + "-" + affectedAsset.getDescription());
        createTicketRequest.setPriority(Enums.Priority.Medium);

        // The ticket gets the asset, the checklist slot chosen by FilingOn as in CreateTicket, the
        // tag read at closing and the current operator, and is saved so it has an id for the
        // property instances.
        DbTicket dbTicket = new DbTicket();
        dbTicket.setAsset(dbAsset);

        // The checklist is found by the server id in the request data.
        DbChecklist dbChecklist = DbChecklistEx.getInstance().getByServerOId(request.getData().getServerOId());
        if (dbChecklist.getTaskType().getIsTaskTypeTicket()) {
            if (dbChecklist.getTaskType().getFilingOn() == TaskTypeTicketFilingOn.OPEN_TICKET) {
                dbTicket.setOpenTicketChecklistInstance(dbChecklist);
            } else {
                dbTicket.setCloseTicketChecklistInstance(dbChecklist);

            }
        }

        dbTicket.setEndTagUUID(request.getReadUid());
        dbTicket.setOperatorServerOId(LoginManager.getCurrentUser().serverOId);

        App.getInstance().getDaoSession().getDbTicketDao().save(dbTicket);


        if ((request.getData().getValues() != null)) {
            Collection<DynamicPropertyInstance> collection = request.getData().getValues().values();
            DbDynamicPropertyInstanceDao dynamicPropertyInstanceDao = DbDynamicPropertyInstanceEx.getInstance().getDao();
            DbDynamicPropertyTemplateDao dynamicPropertyTemplateDao = DbDynamicPropertyTemplateEx.getInstance().getDao();
            DbDynamicPropertyInstanceDbPredefinedValueDao dynamicPropertyInstanceDbPredefinedValueDao = App.getInstance().getDaoSession().getDbDynamicPropertyInstanceDbPredefinedValueDao();
            DbPredefinedValueDao predefinedValueDao = DbPredefinedValueEx.getInstance().getDao();


            // Values are handled as in CreateTicket: existing ones are loaded by local id, and new
            // ones are created and linked to their template. The difference is that new instances
            // link predefined values for every type, Boolean included.
            for (DynamicPropertyInstance dynamicPropertyInstance : collection) {
                if (dynamicPropertyInstance.getId() != null) {
                    DbDynamicPropertyInstance dbDynamicPropertyInstance = dynamicPropertyInstanceDao.queryBuilder().where(DbDynamicPropertyInstanceDao.Properties.Id.eq(dynamicPropertyInstance.getId())).unique();
                    dbDynamicPropertyInstance.setValue(dynamicPropertyInstance.getValue());

                    for (PredefinedValue predefinedValue : dynamicPropertyInstance.getMultipleValues()) {
                        DbPredefinedValue dbPredefinedValue = predefinedValueDao.load(predefinedValue.getId());
                        DbDynamicPropertyInstanceDbPredefinedValue dbDynamicPropertyInstanceDbPredefinedValue = new DbDynamicPropertyInstanceDbPredefinedValue(null, dbDynamicPropertyInstance.getId(), dbPredefinedValue.getId());
                        dynamicPropertyInstanceDbPredefinedValueDao.insertOrReplace(dbDynamicPropertyInstanceDbPredefinedValue);
                    }

                    if (dbChecklist.getTaskType().getIsTaskTypeTicket()) {

                        if (dbChecklist.getTaskType().getFilingOn() == TaskTypeTicketFilingOn.OPEN_TICKET) {
                            dbDynamicPropertyInstance.setTicketWithOpeningChecklist(dbTicket);
                            dbDynamicPropertyInstance.setTicketWithOpeningChecklistIdFK(dbTicket.getId());
                        } else {

                            dbDynamicPropertyInstance.setTicketWithClosingChecklist(dbTicket);
                            dbDynamicPropertyInstance.setTicketWithClosingChecklistIdFK(dbTicket.getId());
                        }
                    }

                    dynamicPropertyInstanceDao.save(dbDynamicPropertyInstance);

                } else {

                    DbDynamicPropertyInstance dbDynamicPropertyInstance = new DbDynamicPropertyInstance();
                    dbDynamicPropertyInstance.setCaption(dynamicPropertyInstance.getCaption());


                    dynamicPropertyInstanceDao.save(dbDynamicPropertyInstance);


                    for (PredefinedValue predefinedValue : dynamicPropertyInstance.getMultipleValues()) {
                        DbPredefinedValue dbPredefinedValue = predefinedValueDao.load(predefinedValue.getId());
                        DbDynamicPropertyInstanceDbPredefinedValue dbDynamicPropertyInstanceDbPredefinedValue = new DbDynamicPropertyInstanceDbPredefinedValue(null, dbDynamicPropertyInstance.getId(), dbPredefinedValue.getId());
                        dynamicPropertyInstanceDbPredefinedValueDao.insertOrReplace(dbDynamicPropertyInstanceDbPredefinedValue);
                    }

                    if (dbChecklist.getTaskType().getIsTaskTypeTicket()) {

                        if (dbChecklist.getTaskType().getFilingOn() == TaskTypeTicketFilingOn.OPEN_TICKET) {
                            dbDynamicPropertyInstance.setTicketWithOpeningChecklist(dbTicket);
                            dbDynamicPropertyInstance.setTicketWithOpeningChecklistIdFK(dbTicket.getId());
                        } else {

                            dbDynamicPropertyInstance.setTicketWithClosingChecklist(dbTicket);
                            dbDynamicPropertyInstance.setTicketWithClosingChecklistIdFK(dbTicket.getId());
                        }
                    }

                    DbDynamicPropertyTemplate dbDynamicPropertyTemplate = dynamicPropertyTemplateDao.queryBuilder().where(DbDynamicPropertyTemplateDao.Properties.ServerOId.eq(dynamicPropertyInstance.getTemplateServerOId())).unique();
                    dbDynamicPropertyInstance.setDynamicPropertyTemplate(dbDynamicPropertyTemplate);
                    dbDynamicPropertyInstance.setDynamicPropertyTemplateIdFK(dbDynamicPropertyTemplate.getId());
                    dbDynamicPropertyInstance.setType(dbDynamicPropertyTemplate.getType());
                    dbDynamicPropertyInstance.setValue(dynamicPropertyInstance.getValue());
                    dbDynamicPropertyInstance.setValuesObjectType(dynamicPropertyInstance.getValuesObjectType());

                    dynamicPropertyInstanceDao.save(dbDynamicPropertyInstance);

                }


            }

        }
        // The GPS position and attachments come after the ticket's first save; the second ticket
        // save below persists them.
        if (request.getGpsLocation() != null) {
            dbTicket.setLatitude(request.getGpsLocation().getLatitude());
            dbTicket.setLongitude(request.getGpsLocation().getLongitude());
            dbTicket.setLatLonTimestamp(request.getGpsLocation().getTimestamp());

        }
        if (request.getData().getAttachments() != null) {
            for (JSDbAttachment attachment : request.getData().getAttachments()) {
                // Here the ticket's local id goes in the third argument, whereas the task flow
                // passes the task id as the fourth.
                DbAttachment dbAttachment = DbAttachmentEx.getInstance().build(attachment, null, dbTicket.getId(), null);
                DbAttachmentEx.getInstance().getDao().save(dbAttachment);
            }

        }

        DbChecklistEx.getInstance().getDao().save(dbChecklist);
        App.getInstance().getDaoSession().getDbTicketDao().save(dbTicket);

        // The payload is "checklistId;ticketId", both local ids, for example "12;43"; this order
        // is the reverse of CreateTicket's "ticketId;checklistId".
        DbClientTransaction clientTransaction = new DbClientTransaction(null, ClientTransactionType.SaveTaskTypeChecklistAndOpenTicket, dbChecklist.getId().toString() + ";" + dbTicket.getId().toString(), LoginManager.getCurrentUser().serverOId, new Date());
        App.getInstance().getDaoSession().getDbClientTransactionDao().save(clientTransaction);

        return getSearchResponseInstanceAsset(affectedAsset);
    }

    // Lists the task types flagged for generic tickets. When none are flagged, the response is
    // Error with the no-results code and no message.
    @Override
    public Call<SearchResponseList<TaskTypeTicket>> LoadTaskTypeTicketGeneric(AuthInfo auth) {
        List<DbTaskType> dbTaskTypes = DbTaskTypeEx.getInstance().getDao().queryBuilder().where(DbTaskTypeDao.Properties.UseWithGenericTickets.eq(true)).list();
        List<TaskTypeTicket> taskTypeTickets = new ArrayList<>();
        SearchResponseList<TaskTypeTicket> searchResponse = new SearchResponseList<>();
        for (DbTaskType dbTaskType : dbTaskTypes) {
            taskTypeTickets.add(FormObjectsBuilder.buildFromDatabaseObject(dbTaskType));
        }

        if (taskTypeTickets.size() > 0) {
            searchResponse.outcome = BaseWebApiResponse.Outcomes.Success;
            searchResponse.results = taskTypeTickets;
        } else {
            searchResponse.outcome = BaseWebApiResponse.Outcomes.Error;
            searchResponse.exitCode = ExitCodes.SearchReturnedNoResults;

        }

        throw new OfflineOperationException(searchResponse);
    }

    @Override
    public Call<SearchResponseList<DailyTask>> SearchDailyTask(AuthInfo auth, long operatorOId, Enums.DailyTaskSearchType typeTask) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseList<DailyTask>> SearchDailyTasksByTaskTypeOId(AuthInfo authInfo, long taskTypeOId, long operatorOId) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseList<DailyTask>> SearchDailyTasksByTaskLocationOId(AuthInfo authInfo, long taskLocationOId, long operatorOId) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseList<Shift>> SearchShiftsToCheck(AuthInfo authInfo, long operatorOId) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseInstance<Shift>> CheckShiftOperator(CheckShiftOperatorRequest checkShiftOperatorRequest) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseInstance<Shift>> SearchShiftOperator(CheckShiftOperatorRequest searchShiftOperatorRequest) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseInstance<ShiftOperator>> SetNoteToShiftOperator(AuthInfo authInfo, long shiftOperatorId, String note) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseList<MapMarker>> BuildBomToDrawInMap(AuthInfo authInfo, long locationOId) {
        return showOfflineMessage();
    }

    @Override
    public Call<SearchResponseList<MapMarker>> GetTaskPlanAssetMapLocation(TaskPlanAssetMapLocationRequest taskPlanAssetMapLocationRequest) {
        return showOfflineMessage();
    }

    // Throws a response for a tag lookup. A found asset takes precedence and is built with the
    // tag; a tag alone is returned as a tag; when neither is found, the no-results code and an
    // empty message are set. The outcome is Success in all three cases, so callers must inspect
    // the result or the exit code.
    private Call<SearchResponseInstance<SearchableByTag>> getSearchResponseInstanceSearchable(DbAsset dbAsset, DbNavigationTag dbNavigationTag) {
        SearchableByTag searchableByTag;
        SearchResponseInstance<SearchableByTag> searchResponseInstanceSearchableByTag = new SearchResponseInstance<>();

        searchableByTag = new SearchableByTag();
        searchResponseInstanceSearchableByTag.result = searchableByTag;
        if (dbAsset == null) {
            if (dbNavigationTag != null) {
                searchableByTag.setTag(FormObjectsBuilder.buildFromDatabaseObject(dbNavigationTag));

            }else{
                searchResponseInstanceSearchableByTag.exitCode = ExitCodes.SearchReturnedNoResults;
                searchResponseInstanceSearchableByTag.exitCodeMessage = "";
            }
        } else {
            searchableByTag.setAsset(FormObjectsBuilder.buildFromDatabaseObject(dbAsset, dbNavigationTag));
        }
        searchResponseInstanceSearchableByTag.outcome = BaseWebApiResponse.Outcomes.Success;

        throw new OfflineOperationException(searchResponseInstanceSearchableByTag);
    }

    // Throws a Success response carrying the asset. A null asset adds the no-results code and an
    // empty message but keeps Success as the outcome.
    private Call<SearchResponseInstance<Asset>> getSearchResponseInstanceAsset(Asset asset) {
        SearchResponseInstance<Asset> searchResponseInstanceAsset = new SearchResponseInstance<>();

        if (asset != null) {
            searchResponseInstanceAsset.result = asset;
        } else {
            searchResponseInstanceAsset.exitCode = ExitCodes.SearchReturnedNoResults;
            searchResponseInstanceAsset.exitCodeMessage = "";
        }

        searchResponseInstanceAsset.outcome = BaseWebApiResponse.Outcomes.Success;

        throw new OfflineOperationException(searchResponseInstanceAsset);
    }

    // Throws on every call, so the raw Call return type only lets callers write "return
    // showOfflineMessage();" for any Call type; no value is ever returned.
    private Call showOfflineMessage() {
        throw new MissingConnectionException(App.getInstance().getString(R.string.offlineMessage), ExitCodes.Offline);

    }


}
