/*
 * Declares the HTTP endpoints the client calls on the server, for Retrofit to turn into a working
 * implementation at runtime. Every method sends a POST to a path relative to the base URL of the
 * Retrofit instance that builds it, and returns an unexecuted Call that the caller runs once with
 * execute or enqueue. Requests take one of two shapes: a dedicated request object sent as the
 * body, or an AuthInfo body with ids and filters carried as URL query parameters. Responses come
 * back as the generic SearchResponseInstance or SearchResponseList wrappers, a dedicated response
 * type, or a raw ResponseBody for file transfers.
 */
package com.selrolix.itouchbase.webapi;

import com.selrolix.itouchbase.database.enums.AssetStatus;
import com.selrolix.itouchbase.formsObjects.MapMarker;
import com.selrolix.itouchbase.formsObjects.NavigationTag;
import com.selrolix.itouchbase.formsObjects.SearchableByTag;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.checklists.OperatorActivity;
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
import com.selrolix.itouchbase.webapi.response.DeviceLoginResponse;
import com.selrolix.itouchbase.webapi.response.IpsInfoResponse;
import com.selrolix.itouchbase.webapi.response.OperatorLoginResponse;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;
import com.selrolix.itouchbase.webapi.response.SearchTaskSequencedResponse;
import com.selrolix.itouchbase.webapi.response.SummaryInformationResponse;
import com.selrolix.itouchbase.webapi.response.SyncAssetsAndTagsResponse;
import com.selrolix.itouchbase.webapi.response.SyncLocationsResponse;
import com.selrolix.itouchbase.webapi.response.SyncOperatorDataResponse;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit reads each full generic return type, such as SearchResponseList<Ticket>, from these
 * signatures at runtime and hands it to the converter. Editing a type argument therefore changes
 * how the server's reply is decoded, with nothing at compile time tying it to what the server
 * sends.
 */
public interface WebApiService {
    /**
     * The request object is serialized into the POST body by the configured converter. The
     * returned Call does nothing until executed, and a Call that has already run must be cloned
     * before it can run again.
     */
    @POST("Device/DeviceLogin")
    Call<DeviceLoginResponse> DeviceLogin(@Body DeviceLoginRequest request);

    /**
     * Shares OperatorLoginResponse with OperatorLoginByCredentials, so callers can handle either
     * login path's result with the same code.
     */
    @POST("Auth/OperatorLoginByTag")
    Call<OperatorLoginResponse> OperatorLoginByTag(@Body OperatorLoginByTagRequest request);

    @POST("Auth/OperatorLoginByCredentials")
    Call<OperatorLoginResponse> OperatorLoginByCredentials(@Body OperatorLoginByCredentialsRequest request);

    @POST("Ticket/SearchTickets")
    Call<SearchResponseList<Ticket>> SearchTickets(@Body SearchTicketRequest request);

    @POST("Asset/SearchAssets")
    Call<SearchResponseList<Asset>> SearchAssets(@Body SearchAssetRequest request);

    /**
     * Mixes body and query. The AuthInfo becomes the body, while the two ids are appended to the
     * URL under the keys assetServerOId and operatorServerOId. The annotation strings, not the
     * Java parameter names, are what the server receives.
     */
    @POST("Asset/SearchAssetByServerOId")
    Call<SearchResponseInstance<Asset>> SearchAssetByServerOId(@Body AuthInfo authInfo,
                                                               @Query("assetServerOId") long assetServerOId,
                                                               @Query("operatorServerOId") long operatorServerOId);

    /**
     * Unlike SynchNavigationTag, this returns its own response type rather than a
     * SearchResponseList.
     */
    @POST("Sync/SynchAssetsAndTags")
    Call<SyncAssetsAndTagsResponse> SynchAssetsAndTags( @Body SyncAssetsAndTagsRequest request);

    @POST("Sync/SynchNavigationTag")
    Call<SearchResponseList<JSDbNavigationTag>> SynchNavigationTag( @Body SyncNavigationTagRequest request);

    /**
     * The Boolean result comes wrapped in SearchResponseInstance, as in the other yes/no endpoints
     * here.
     */
    @POST("Location/SavePosition")
    Call<SearchResponseInstance<Boolean>> SavePosition(@Body SavePositionRequest request );

    @POST("Location/GetTaskPlanAssetMapLocation")
    Call<SearchResponseList<MapMarker>> GetTaskPlanAssetMapLocation(@Body TaskPlanAssetMapLocationRequest request );

    @POST("Contractor/GetSummaryInformations")
    Call<SummaryInformationResponse> GetSummaryInformations(@Body SummaryInformationRequest request);

    /**
     * mapRevision is a String query value, so Retrofit omits the parameter entirely when it is
     * null rather than sending it empty. The primitive location id is sent on every call.
     */
    @POST("Location/HasNewMap")
    Call<SearchResponseInstance<Boolean>> HasNewMap( @Body AuthInfo authInfo,
                                                     @Query("locationOId") long locationOId,
                                                     @Query("mapRevision") String mapRevision);

    @POST("Location/GetIPSInfoFromLocation")
    Call<IpsInfoResponse> GetIPSInfoFromLocation( @Body AuthInfo authInfo,
                                                  @Query("locationOId") long locationOId );

    @POST("Location/DownloadLocationMap")
    Call<ResponseBody> DownloadLocationMap(@Body AuthInfo authInfo,
                                             @Query("locationOId") long locationOId);

    /**
     * Retrofit turns the AssetStatus enum into text through the Retrofit instance's string
     * converter. By default that uses toString, which gives the constant's name unless the enum
     * overrides it. A null note is left out of the URL.
     */
    @POST("Asset/ChangeAssetStatus")
    Call<SearchResponseInstance<Asset>> ChangeAssetStatus( @Body AuthInfo authInfo,
                                                            @Query("assetOId") long assetOId,
                                                            @Query("operatorOId") long operatorOId,
                                                            @Query("targetStatus") AssetStatus targetStatus,
                                                            @Query("note") String note);

    /**
     * The query key is assetLocationOid while the Java parameter is named locationOId. Renaming
     * the parameter changes nothing on the wire, but editing the key string changes the request.
     */
    @POST("Task/SearchTaskPlanByOId")
    Call<SearchResponseInstance<Taskplan>> SearchTaskPlanByOId(@Body AuthInfo authInfo,
                                                                @Query("taskPlanOId") long taskPlanOId,
                                                                @Query("assetLocationOid") long locationOId);
    /**
     * Takes only the task plan id and returns a list of Taskplan, where SearchTaskPlanByOId
     * returns a single one.
     */
    @POST("Task/SearchTaskPlanGroupedByAssetLocation")
    Call<SearchResponseList<Taskplan>> SearchTaskPlanGroupedByAssetLocation(@Body AuthInfo authInfo,
                                                                            @Query("taskPlanOId") long taskPlanOId);

    /**
     * The parameter operatorOid is sent under the key operatorOId. Only the annotation value
     * matters to the server.
     */
    @POST("Task/SearchTaskPlans")
    Call<SearchResponseList<Taskplan>> SearchTaskPlans(@Body AuthInfo authInfo,
                                                                            @Query("operatorOId") long operatorOid);

    /**
     * The same SaveLocationRequest body type also feeds AssignLocationToTag. Here the result is
     * wrapped as an Asset, there as a NavigationTag.
     */
    @POST("Location/AssignLocationToAsset")
    Call<SearchResponseInstance<Asset>> AssignLocationToAsset(@Body SaveLocationRequest assignLocationRequest);

    @POST("Location/AssignLocationToTag")
    Call<SearchResponseInstance<NavigationTag>> AssignLocationToTag(@Body SaveLocationRequest assignLocationToTagRequest);

    /**
     * groupType comes from Enums and is converted to query text the same way as other enum query
     * values, through the string converter.
     */
    @POST("Task/SearchDailyTask")
    Call<SearchResponseList<DailyTask>> SearchDailyTask(@Body AuthInfo authInfo,
                                                        @Query("operatorOId") long operatorOId,
                                                        @Query("groupType") Enums.DailyTaskSearchType groupType);

    /**
     * Filters the daily tasks by task type id, where SearchDailyTasksByTaskLocationOId filters by
     * location id. Both send the operator id as operatorOId.
     */
    @POST("Task/SearchDailyTasksByTaskTypeOId")
    Call<SearchResponseList<DailyTask>> SearchDailyTasksByTaskTypeOId(@Body AuthInfo authInfo,
                                                                      @Query("operatorOId") long operatorOId,
                                                                      @Query("taskTypeOId") long taskTypeOId);

    @POST("Task/SearchDailyTasksByTaskLocationOId")
    Call<SearchResponseList<DailyTask>> SearchDailyTasksByTaskLocationOId(@Body AuthInfo authInfo,
                                                                       @Query("operatorOId") long operatorOId,
                                                                       @Query("locationOId") long locationOId);

    /**
     * The three ticket calls here each take their own request object and return the resulting
     * Ticket inside SearchResponseInstance.
     */
    @POST("Ticket/AddSparePartsToTicket")
    Call<SearchResponseInstance<Ticket>> AddSparePartsToTicket(@Body AddSPTicketRequest addSPTicketRequest);

    @POST("Ticket/ChangeTicketStatus")
    Call<SearchResponseInstance<Ticket>> ChangeTicketStatus(@Body ChangeTicketStatusRequest changeTicketStatusRequest);

    @POST("Ticket/CreateTicket")
    Call<SearchResponseInstance<Ticket>> CreateTicket(@Body CreateTicketRequest createTicketRequest);

    @POST("SparePart/SearchSpareParts")
    Call<SearchResponseList<SparePart>> SearchSpareParts(@Body SearchSparePartRequest sparePartRequest);

    /**
     * Sends the same SearchSparePartRequest body as SearchSpareParts, plus a contractId query
     * parameter. The two differ only in path and that extra key.
     */
    @POST("SparePart/SearchSparePartsOfContract")
    Call<SearchResponseList<SparePart>> SearchSparePartsOfContract(@Body SearchSparePartRequest sparePartRequest,
                                                                    @Query("contractId") long contractId);

    /**
     * All three asset ids travel as query parameters beside the AuthInfo body, and the answer is a
     * wrapped Boolean.
     */
    @POST("Bom/CheckSwitchableAssets")
    Call<SearchResponseInstance<Boolean>> CheckSwitchableAssets( @Body AuthInfo authInfo,
                                                                 @Query("parentAssetServerOId") long parentAssetServerOId,
                                                                 @Query("oldAssetServerOId") long oldAssetServerOId,
                                                                 @Query("newAssetServerOId") long newAssetServerOId );

    /**
     * Returns MapMarker items, the same element type as GetTaskPlanAssetMapLocation.
     */
    @POST("Bom/BuildBomToDrawInMap")
    Call<SearchResponseList<MapMarker>>  BuildBomToDrawInMap( @Body AuthInfo authInfo,
                                                              @Query("assetServerOId") long assetServerOId);

    /**
     * Takes no filter parameters. The AuthInfo body is the only input.
     */
    @POST("Ticket/LoadTaskTypeTicketGeneric")
    Call<SearchResponseList<TaskTypeTicket>>  LoadTaskTypeTicketGeneric( @Body AuthInfo authInfo);

    @POST("Ticket/LoadActiveContracts")
    Call<SearchResponseList<Contract>> LoadActiveContracts(@Body AuthInfo authInfo,
                                                           @Query("operatorOId") long operatorOId);

    /**
     * Differs from LoadActiveContracts by the extra contractGroup enum query value, which goes
     * through the string converter.
     */
    @POST("Ticket/LoadFilteredActiveContracts")
    Call<SearchResponseList<Contract>> LoadFilteredActiveContracts(@Body AuthInfo authInfo,
                                                                   @Query("contractGroup") Enums.ContractGroup contractGroup,
                                                                    @Query("operatorOId") long operatorOId);

    /**
     * Both ids are primitive longs, so both keys are present on every request.
     */
    @POST("Ticket/LoadFailures")
    Call<SearchResponseList<Failure>> LoadFailures(@Body AuthInfo authInfo,
                                                   @Query("ticketOId") long ticketOId,
                                                   @Query("operatorOId") long operatorOId);

    /**
     * Start and stop share TaskOperatorActionRequest but return different shapes. Start yields a
     * list of OperatorActivity, while TaskStopOperator yields a wrapped Boolean.
     */
    @POST("TaskType/TaskStartOperator")
    Call<SearchResponseList<OperatorActivity>>  TaskStartOperator( @Body TaskOperatorActionRequest taskOperatorActionRequest );

    @POST("TaskType/TaskStopOperator")
    Call<SearchResponseInstance<Boolean>>  TaskStopOperator( @Body TaskOperatorActionRequest taskOperatorActionRequest );

    /**
     * Starting and ending an activity share ActivityTicketRequest, and both return the affected
     * Ticket wrapped in SearchResponseInstance.
     */
    @POST("Ticket/StartOperatorActivity")
    Call<SearchResponseInstance<Ticket>> StartOperatorActivity(@Body ActivityTicketRequest activityTicketRequest);

    @POST("Ticket/EndOperatorActivity")
    Call<SearchResponseInstance<Ticket>> EndOperatorActivity(@Body ActivityTicketRequest activityTicketRequest);

    /**
     * attachmentId is passed as a String here, while DownloadFile takes a long attachId. A null id
     * or description drops that key from the URL.
     */
    @POST("Ticket/AddAttachmentToTicket")
    Call<SearchResponseInstance<Ticket>> AddAttachmentToTicket(@Body AuthInfo authInfo,
                                                               @Query("ticketOId") long ticketOId,
                                                               @Query("attachmentId") String attachmentId,
                                                               @Query("attachmentDescription") String attachmentDescription);

    /**
     * Returns only a wrapped Boolean, not the checklist itself.
     */
    @POST("TaskType/ChecklistUndo")
    Call<SearchResponseInstance<Boolean>> ChecklistUndo( @Body ChecklistUndoOperatorRequest checklistUndoOperatorRequest );

    /**
     * Looks up by task id, while SearchChecklistTemplateByTaskTypeOId looks up by task type id.
     * Both return a single Checklist in the same wrapper.
     */
    @POST("TaskType/SearchCheckListByTaskOId")
    Call<SearchResponseInstance<Checklist>> SearchCheckListByTaskOId( @Body AuthInfo authInfo,
                                                                      @Query("taskOId") long taskOId );

    @POST("TaskType/SearchChecklistTemplateByTaskTypeOId")
    Call<SearchResponseInstance<Checklist>> SearchChecklistTemplateByTaskTypeOId( @Body AuthInfo authInfo,
                                                                      @Query("taskTypeOId") long taskTypeOId);

    /**
     * The task type list for one operator, keyed as operatorOId.
     */
    @POST("TaskType/LoadTaskTypes")
    Call<SearchResponseList<TaskType>> LoadTaskTypes( @Body AuthInfo authInfo,
                                                      @Query("operatorOId") long operatorOId);

    /**
     * The four checklist saves cover completed or suspended, each with or without task creation.
     * The variants without task creation take SaveChecklistRequest, the others
     * SaveChecklistAndCreateTaskRequest, and all of them return a wrapped Asset.
     */
    @POST("TaskType/SaveCompletedChecklist")
    Call<SearchResponseInstance<Asset>> SaveCompletedChecklist ( @Body SaveChecklistRequest saveChecklistRequest);

    @POST("TaskType/SaveCompletedChecklistAndCreateTask")
    Call<SearchResponseInstance<Asset>> SaveCompletedChecklistAndCreateTask ( @Body SaveChecklistAndCreateTaskRequest saveChecklistAndCreateTaskRequest);

    @POST("TaskType/SaveSuspendedChecklist")
    Call<SearchResponseInstance<Asset>> SaveSuspendedChecklist ( @Body SaveChecklistRequest saveChecklistRequest);

    @POST("TaskType/SaveSuspendedChecklistAndCreateTask")
    Call<SearchResponseInstance<Asset>> SaveSuspendedChecklistAndCreateTask ( @Body SaveChecklistAndCreateTaskRequest saveChecklistAndCreateTaskRequest);

    /**
     * Despite the Ticket path segment, the declared result is an Asset wrapper, the same as the
     * checklist saves above.
     */
    @POST("Ticket/SaveTaskTypeChecklistAndOpenTicket")
    Call<SearchResponseInstance<Asset>> SaveTaskTypeChecklistAndOpenTicket (@Body SaveTaskTypeChecklistAndOpenTicketRequest saveTaskTypeChecklistAndOpenTicketRequest);

    /**
     * The declared result type is SearchableByTag rather than Asset, so the converter decodes into
     * that declared type. The tag code is a String query value and is omitted when null.
     */
    @POST("Asset/SearchAssetByTagcode")
    Call<SearchResponseInstance<SearchableByTag>> SearchAssetByTagcode (@Body AuthInfo authInfo,
                                                             @Query("tagCode") String tagCode,
                                                             @Query("operatorOId") long operatorOId );

    /**
     * Linking sends the asset id, tag code and operator id as query keys. UnlinkAssetToTagcode
     * sends only the asset and operator ids, and both return the updated Asset wrapper.
     */
    @POST("Asset/LinkAssetToTagcode")
    Call<SearchResponseInstance<Asset>> LinkAssetToTagcode(@Body AuthInfo authInfo,
                                                           @Query("assetOId") long assetOId,
                                                           @Query("tagCode") String tagCode,
                                                           @Query("operatorOId") long operatorOId);

    /**
     * Unlike the tag linking calls, the photo link uses a dedicated request body instead of query
     * parameters.
     */
    @POST("Asset/LinkAssetToPhoto")
    Call<SearchResponseInstance<Asset>> LinkAssetToPhoto(@Body LinkAssetToPhotoRequest linkAssetToPhotoRequest);

    @POST("Asset/UnlinkAssetToTagcode")
    Call<SearchResponseInstance<Asset>> UnlinkAssetToTagcode(@Body AuthInfo authInfo,
                                                              @Query("assetOId") long assetOId,
                                                             @Query("operatorOId") long operatorOId);


    /**
     * Returns a list of shifts for the operator. The following two calls each return a single
     * Shift.
     */
    @POST("Shift/SearchShiftsToCheck")
    Call<SearchResponseList<Shift>> SearchShiftsToCheck(@Body AuthInfo authInfo,
                                                        @Query("operatorOId") long operatorOId);

    /**
     * SearchShiftOperator and CheckShiftOperator send the same CheckShiftOperatorRequest body,
     * differing only in path.
     */
    @POST("Shift/SearchShiftOperator")
    Call<SearchResponseInstance<Shift>> SearchShiftOperator(@Body CheckShiftOperatorRequest checkShiftOperatorRequest);

    @POST("Shift/CheckShiftOperator")
    Call<SearchResponseInstance<Shift>> CheckShiftOperator(@Body CheckShiftOperatorRequest checkShiftOperatorRequest);

    /**
     * The note is a String query value, so a null note leaves the key out. The result is a
     * ShiftOperator rather than a Shift.
     */
    @POST("Shift/SetNoteToShiftOperator")
    Call<SearchResponseInstance<ShiftOperator>> SetNoteToShiftOperator(@Body AuthInfo authInfo,
                                                                       @Query("shiftOperatorOId") long shiftOperatorOId,
                                                                       @Query("note") String note);

    /**
     * Uses the lowercase query key oid, as does SearchTaskSequencedByOId.
     */
    @POST("Sequence/SearchTaskPlanSequencedByOId")
    Call<SearchResponseInstance<TaskPlanSequenced>> SearchTaskPlanSequencedByOId(@Body AuthInfo authInfo,
                                                                                 @Query("oid") long oid,
                                                                                 @Query("operatorOId") long operatorOId);

    /**
     * Returns the same TaskPlanSequenced wrapper type as SearchTaskPlanSequencedByOId, so both
     * results are decoded into one class.
     */
    @POST("Sequence/SearchTaskSequencedByOId")
    Call<SearchResponseInstance<TaskPlanSequenced>> SearchTaskSequencedByOId(@Body AuthInfo authInfo,
                                                                                 @Query("oid") long oid,
                                                                                 @Query("operatorOId") long operatorOId);

    /**
     * Returns a dedicated response type rather than one of the generic wrappers.
     */
    @POST("Sequence/SearchTaskSequencedByAssetOId")
    Call<SearchTaskSequencedResponse> SearchTaskSequencedByAssetOId(@Body SearchTaskSequencedRequest searchTaskSequencedRequest);

    /**
     * The sequence id is sent under the key sequenceServerOid, with a lowercase d, unlike the
     * operatorOId key next to it.
     */
    @POST("Sequence/SearchSequenceTicket")
    Call<SearchResponseList<Ticket>> SearchSequenceTicket (@Body AuthInfo authInfo,
                                                           @Query("sequenceServerOid") long sequenceServerOid,
                                                           @Query("operatorOId") long operatorOId);

    /**
     * Returns TaskSequence items, a different element type from the TaskPlanSequenced lookups
     * above.
     */
    @POST("Sequence/SearchDailySequences")
    Call<SearchResponseList<TaskSequence>> SearchDailySequences(@Body AuthInfo authInfo,
                                                                @Query("operatorOId") long operatorOId);
    /**
     * The asset id goes out under the key assetServerId, and the call returns the affected Asset
     * wrapped.
     */
    @POST("Sequence/SaveExecutedSequence")
    Call<SearchResponseInstance<Asset>> SaveExecutedSequence (@Body AuthInfo authInfo,
                                                              @Query("sequenceServerOid") long sequenceServerOid,
                                                              @Query("operatorOId") long operatorOId,
                                                              @Query("assetServerId") long assetServerId);

    @POST("Attachment/DownloadFile")
    Call<ResponseBody> DownloadFile(@Body AuthInfo authInfo,
                                    @Query("attachId") long attachId,
                                    @Query("objId") long objId,
                                    @Query("typeObj") Enums.DataType typeObj);

    @Multipart
    @POST("Attachment/UploadFile")
    Call<ResponseBody> UploadFile( @Part MultipartBody.Part file,
                                   @Query("fileUri") String fileUri,
                                   @Query("fileUriLocal") String fileUriLocal );

    /**
     * The three sync calls each use a dedicated request type. Only UploadDeviceData reports back
     * through the generic Boolean wrapper instead of its own response type.
     */
    @POST("Sync/SyncLocationAndDefinitions")
    Call<SyncLocationsResponse> SyncLocationAndDefinitions(@Body SyncLocationsRequest syncLocationsRequest);

    @POST("Sync/SyncOperatorData")
    Call<SyncOperatorDataResponse> SyncOperatorData(@Body SyncOperatorDataRequest syncOperatorDataRequest);

    @POST("Sync/UploadDeviceData")
    Call<SearchResponseInstance<Boolean>> UploadDeviceData( @Body UploadDeviceDataRequest uploadDeviceDataRequest);
}
