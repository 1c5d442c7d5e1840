/*
 * Holds one asset as a form object filled from web API JSON, with its BOM parent and children,
 * task, sequence and ticket lists, dynamic property values, location, tag and display fields. The
 * count and flag methods derive their answers from those lists: task and sequence counts split
 * entries by whether their next execution falls inside a window around the current time, and the
 * open ticket count skips canceled and closed tickets. The local database link comes through
 * BaseFormObject: getId lazily calls loadObjectFromDatabase, which looks the asset up by
 * serverOId, and tasksOffline builds on that id, so serverOId must be set before either is used.
 */
package com.selrolix.itouchbase.formsObjects.assets;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selrolix.common.forms.WorkAreaViewItem;
import com.selrolix.common.libs.DateLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbTask;
import com.selrolix.itouchbase.database.DbTaskDao;
import com.selrolix.itouchbase.database.code.DbAssetEx;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.database.enums.AssetStatus;
import com.selrolix.itouchbase.formsObjects.BaseFormObject;
import com.selrolix.itouchbase.formsObjects.GpsLocation;
import com.selrolix.itouchbase.formsObjects.LocationPoint;
import com.selrolix.itouchbase.formsObjects.NavigationTag;
import com.selrolix.itouchbase.formsObjects.TupleXY;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.sequences.TaskSequence;
import com.selrolix.itouchbase.formsObjects.tasks.Task;
import com.selrolix.itouchbase.formsObjects.tasks.TaskType;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.pojo.JSDbAttachment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

@WorkAreaViewItem(defaultPropertyName = "description")
public class Asset extends BaseFormObject   {

    public static final String LOCATION_LABEL = "asset_position_level";
    public static final String STATUS_PREFIX = "asset_status_";
    // tasks
    List<TaskType> notScheduledTaskTypes;
    // sequences
    List<TaskSequence> taskSequencesToExecute = new ArrayList<TaskSequence>();
    /**
     * Together with taskSequencesToExecute above, these lists start empty instead of null because
     * hasSequences calls size() on all three without a null check; passing null to their setters
     * makes hasSequences throw NullPointerException, while getSequencesToExecuteCount tolerates a
     * null list.
     */
    List<TaskSequence> taskSequencesExecuted = new ArrayList<TaskSequence>();
    List<TaskSequence> notScheduledtasksSequences = new ArrayList<TaskSequence>();
    // localizzazione strutturata
    LocationPoint locationPoint;
    // tag
    NavigationTag navigationTag;
    // Posizione GPS
    GpsLocation spatialCoordinate;
    /**
     * isBOMPart reports true when either BOMParent is set or BOMChilds holds at least one asset,
     * so a leaf with only a parent and a root with only children both count.
     */
    Asset BOMParent;
    List<Asset> BOMChilds = new ArrayList<>();
    /**
     * tasksToExecute, tasksSuspended and tasksExecuted feed isTaskLinked and the count methods;
     * tasksToWork is stored and returned, but none of this class's checks read it.
     */
    List<Task> tasksToExecute = new ArrayList<>();
    List<Task> tasksSuspended = new ArrayList<>();
    List<Task> tasksExecuted = new ArrayList<>();
    List<Task> tasksToWork = new ArrayList<>();
    List<Ticket> tickets = new ArrayList<>();
    List<DynamicPropertyInstance> propertiesValues = new ArrayList<>();
    //tag
    private String tagCode;
    /*
    *   Parametro utilizzato per operre la differenziazione nella
    *   visualizzazione dell'oggetto da parte del costruttore
    *   della lista per la selezione dell'asset.
    * */
    private boolean tagInteraction;
    /**
     * Each annotated field carries a fieldId for WorkAreaViewItem output, while the class-level
     * annotation names description as the default property.
     */
    @WorkAreaViewItem.ShowAsOutputField(fieldId = "summary_tagged")
    private boolean tagged;
    @WorkAreaViewItem.ShowAsOutputField(fieldId = "asset_summary_code")
    private String code;
    @WorkAreaViewItem.ShowAsOutputField(fieldId = "asset_summary_description")
    private String description;
    private List<TupleXY<String, String>> assetTypeHierarchy = new ArrayList<>();
    private ArrayList<JSDbAttachment> attachments = new ArrayList<>();
    @WorkAreaViewItem.ShowAsOutputField(fieldId = "asset_summary_type")
    private AssetType assetType;
    @WorkAreaViewItem.ShowAsOutputField(fieldId = "asset_summary_serialNumber")
    private String serialNumber;
    @WorkAreaViewItem.ShowAsOutputField(fieldId = "asset_summary_statusService")
    private AssetStatus status;
    private Date statusFrom;
    private boolean isSummaryRecord;
    private String assetImage;

    public Asset() {
    }

    /**
     * @return true if is a part of an asset or is a composition of more assets.
     */
    public boolean isBOMPart() {
        // A null BOMChilds list is treated like an empty one, so an asset with no parent and null
        // children is not a BOM part.
        if (BOMParent != null || (BOMChilds != null && !BOMChilds.isEmpty())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * It has tasks to execute, executed or suspended
     */
    public boolean isTaskLinked() {
        // Null lists count as empty; one entry in any of the three lists is enough, e.g. one
        // suspended task and nothing else gives true.
        if ((tasksExecuted != null && !tasksExecuted.isEmpty()) ||
                (tasksSuspended != null && !tasksSuspended.isEmpty()) ||
                (tasksToExecute != null && !tasksToExecute.isEmpty())) {
            return true;
        }
        return false;
    }

    public List<Asset> getBOMChilds() {
        return BOMChilds;
    }

    // Mapping with JS Class
    @JsonProperty("BOMChilds")
    public void setBOMChilds(List<Asset> pBOMChilds) {
        // The annotation pins the JSON key to BOMChilds exactly; Jackson's default naming for
        // setBOMChilds would lowercase the leading capitals and no longer match the incoming key.
        BOMChilds = pBOMChilds;
    }

    public Asset getBOMParent() {
        return BOMParent;
    }

    // Mapping with JS Class
    @JsonProperty("BOMParent")
    public void setBOMParent(Asset pBOMParent) {
        // Same key pinning as setBOMChilds, here for BOMParent.
        BOMParent = pBOMParent;
    }

    @JsonProperty("isSummaryRecord")
    public void setSummaryRecord(boolean pIsSummaryRecord) {
        // Jackson would name this setter's property summaryRecord; the annotation binds it to the
        // isSummaryRecord key instead.
        this.isSummaryRecord = pIsSummaryRecord;
    }

    public LocationPoint getLocationPoint() {
        return locationPoint;
    }

    public void setLocationPoint(LocationPoint pLocationPoint) {
        this.locationPoint = pLocationPoint;
    }

    public List<DynamicPropertyInstance> getPropertiesValues() {
        return propertiesValues;
    }

    public void setPropertiesValues(List<DynamicPropertyInstance> pPropertiesValues) {
        this.propertiesValues = pPropertiesValues;
    }

    public List<Task> getTasksExecuted() {
        return tasksExecuted;
    }

    public void setTasksExecuted(List<Task> pTasksExecuted) {
        this.tasksExecuted = pTasksExecuted;
    }

    public int getTasksExecutedCount() {
        // Returns 0 rather than failing when the list has been set to null; getTasksSuspendedCount
        // below does the same.
        if (tasksExecuted != null) {
            return tasksExecuted.size();
        }
        return 0;
    }

    public int getTasksSuspendedCount() {
        if (tasksSuspended != null) {
            return tasksSuspended.size();
        }
        return 0;
    }

    public List<Task> getTasksSuspended() {
        return tasksSuspended;
    }

    public void setTasksSuspended(List<Task> pTasksSuspended) {
        this.tasksSuspended = pTasksSuspended;
    }

    /**
     * exclude=false counts tasks whose next execution is outside their window; exclude=true counts
     * those inside. Each task falls in exactly one case, so the two results always add up to the
     * list size. A task with no next execution (one built from the local database) counts as one
     * to execute, i.e. inside; a task needs a non-null unit when the range is positive.
     */
    public int getTasksToExecuteCount(boolean exclude) {
        int numElt = 0;
        if (tasksToExecute != null) {
            // now is taken once, so every task in the loop is measured against the same instant
            // even if the loop runs across a window edge or midnight.
            Date date = new Date();
            for (Task task : tasksToExecute) {
                if (task.getNextExecution() == null) {
                    if (exclude) numElt++;
                } else if (task.getExecutionRange() != null && task.getExecutionRange() > 0) {
                    // This outside test is the exact negation of the inside test that follows (not
                    // after or not before, versus after and before), which is why each task is
                    // counted under exactly one value of exclude. If the bounds fall 2 hours
                    // either side of now, a next execution 1 hour ahead is inside and counts for
                    // exclude=true; one 3 hours ahead, or exactly 2 hours ahead since after and
                    // before are strict, is outside and counts for exclude=false.
                    if (!DateLib.add(date, task.getUnitRange().getValue(), task.getExecutionRange())
                            .after(task.getNextExecution()) || !DateLib.add(date, task.getUnitRange().getValue(), -task.getExecutionRange())
                            .before(task.getNextExecution())) {
                        // next execution outside the execution range && !exclude
                        if (!exclude) {
                            numElt++;
                        }
                    }


                    if (DateLib.add(date, task.getUnitRange().getValue(), task.getExecutionRange())
                            .after(task.getNextExecution()) && DateLib.add(date, task.getUnitRange().getValue(), -task.getExecutionRange())
                            .before(task.getNextExecution()) && exclude) {

                        // next execution inside the execution range && exclude
                        numElt++;
                    }
                } else {
                    // Without a usable range the task is judged by calendar day: both dates are
                    // formatted as yyyyMMdd in the default time zone and compared as strings, so a
                    // next execution at 23:30 today matches while one at 00:10 tomorrow does not.
                    SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
                    if (!s.format(date).equals(s.format(task.getNextExecution()))) {
                        // next execution not today && !exclude
                        if (!exclude) {
                            numElt++;
                        }
                    }

                    if (s.format(date).equals(s.format(task.getNextExecution()))) {
                        // next execution today && exclude
                        if (exclude) {
                            numElt++;
                        }
                    }
                }
            }
        }

        return numElt;
    }



    /**
     * Applies the same rules as getTasksToExecuteCount to taskSequencesToExecute: a null next
     * execution counts as inside, a positive range uses the DateLib window around now, otherwise
     * the calendar-day comparison decides, and the exclude=true and exclude=false results add up
     * to the list size. Each sequence needs a non-null unitRange when its range is positive.
     */
    public int getSequencesToExecuteCount(boolean exclude) {
        int numElt = 0;
        if (taskSequencesToExecute != null) {
            Date date = new Date();
            for (TaskSequence task : taskSequencesToExecute) {
                if (task.getNextExecution() == null) {
                    if (exclude) numElt++;
                } else if (task.getExecutionRange() != null && task.getExecutionRange() > 0) {
                    if (!DateLib.add(date, task.getUnitRange().getValue(), task.getExecutionRange())
                            .after(task.getNextExecution()) || !DateLib.add(date, task.getUnitRange().getValue(), -task.getExecutionRange())
                            .before(task.getNextExecution())) {
                        // next execution outside the execution range && !exclude
                        if (!exclude) {
                            numElt++;
                        }
                    }


                    if (DateLib.add(date, task.getUnitRange().getValue(), task.getExecutionRange())
                            .after(task.getNextExecution()) && DateLib.add(date, task.getUnitRange().getValue(), -task.getExecutionRange())
                            .before(task.getNextExecution()) && exclude) {

                        // next execution inside the execution range && exclude
                        numElt++;
                    }
                } else {
                    SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
                    if (!s.format(date).equals(s.format(task.getNextExecution()))) {
                        // next execution not today && !exclude
                        if (!exclude) {
                            numElt++;
                        }
                    }

                    if (s.format(date).equals(s.format(task.getNextExecution()))) {
                        // next execution today && exclude
                        if (exclude) {
                            numElt++;
                        }
                    }
                }
            }
        }

        return numElt;
    }

    public List<Task> getTasksToExecute() {
        return tasksToExecute;
    }

    public void setTasksToExecute(List<Task> pTasksToExecute) {
        this.tasksToExecute = pTasksToExecute;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    public void setTickets(List<Ticket> pTickets) {
        this.tickets = pTickets;
    }

    public int getTicketCount() {
        // Counts every ticket whatever its status; a null list gives 0.
        if (tickets != null) {
            return tickets.size();
        }
        return 0;
    }

    public int getOpenTicketCount() {
        int count = 0;
        if (tickets != null) {
            for (Ticket t : tickets) {
                // Any status other than Canceled and Closed counts as open, a null status
                // included; with tickets Closed, Canceled and one of any other status the result
                // is 1.
                if (t.getStatus() != Enums.TicketStatus.Canceled && t.getStatus() != Enums.TicketStatus.Closed) {
                    count++;
                }
            }
        }
        return count;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String pCode) {
        this.code = pCode;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String pDescription) {
        this.description = pDescription;
    }

    public AssetType getAssetType() {
        return assetType;
    }

    public void setAssetType(AssetType pAssetType) {
        this.assetType = pAssetType;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(String pSerialNumber) {
        this.serialNumber = pSerialNumber;
    }

    public boolean isTagged() {
        return tagged;
    }

    public void setTagged(boolean pTagged) {
        this.tagged = pTagged;
    }

    /**
     * Reads the same field as isTagged, so both accessor styles return one value.
     */
    public boolean getTagged() {
        return this.isTagged();
    }

    public AssetStatus getStatus() {
        return status;
    }

    public void setStatus(AssetStatus pAssetStatus) {
        this.status = pAssetStatus;
    }

    public Date getStatusFrom() {
        return statusFrom;
    }

    public void setStatusFrom(Date pData) {
        this.statusFrom = pData;
    }

    public boolean isSummaryRecord() {
        return isSummaryRecord;
    }

    public String getTagCode() {
        return tagCode;
    }

    public void setTagCode(String pTagCode) {
        this.tagCode = pTagCode;
    }


    public ArrayList<JSDbAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<JSDbAttachment> pAttachments) {
        this.attachments = pAttachments;
    }

    /**
     * Runs a fresh greenDAO query on each call, returning local DbTask rows whose asset foreign
     * key equals getId() and whose checklist foreign key is set. getId() first triggers the lazy
     * database load through loadObjectFromDatabase, so serverOId must be set beforehand; if that
     * lookup finds nothing, the query uses whatever id was last set, which may be null.
     */
    public List<DbTask> tasksOffline() {
        QueryBuilder<DbTask> qb = App.getInstance().getDaoSession().getDbTaskDao().queryBuilder();
        qb.where(qb.and(DbTaskDao.Properties.AssetIdFK.eq(getId()), DbTaskDao.Properties.DbChecklistIdFK.isNotNull()));
        List<DbTask> taskOffline = qb.list();
        return taskOffline;
    }

    public GpsLocation getSpatialCoordinate() {
        return spatialCoordinate;
    }

    public void setSpatialCoordinate(GpsLocation pSpatialCoordinate) {
        this.spatialCoordinate = pSpatialCoordinate;
    }

    public String getAssetImage() {
        return this.assetImage;
    }

    public void setAssetImage(String pAssetImage) {
        this.assetImage = pAssetImage;
    }

    public List<Task> getTasksToWork() {
        return tasksToWork;
    }

    public void setTasksToWork(List<Task> pTasksToWork) {
        this.tasksToWork = pTasksToWork;
    }

    public List<TupleXY<String, String>> getAssetTypeHierarchy() {
        return assetTypeHierarchy;
    }

    public void setAssetTypeHierarchy(List<TupleXY<String, String>> pAssetTypeHierarchy) {
        assetTypeHierarchy = pAssetTypeHierarchy;
    }

    public boolean isTagInteraction() {
        return tagInteraction;
    }

    public void setTagInteraction(boolean pTagInteraction) {
        this.tagInteraction = pTagInteraction;
    }

    public NavigationTag getNavigationTag() {
        return navigationTag;
    }

    public void setNavigationTag(NavigationTag navigationTag) {
        this.navigationTag = navigationTag;
    }

    public List<TaskType> getNotScheduledTaskTypes() {
        return notScheduledTaskTypes;
    }

    public void setNotScheduledTaskTypes(List<TaskType> notScheduledTaskTypes) {
        this.notScheduledTaskTypes = notScheduledTaskTypes;
    }

    public List<TaskSequence> getTaskSequencesToExecute() {
        return taskSequencesToExecute;
    }

    public void setTaskSequencesToExecute(List<TaskSequence> taskSequencesToExecute) {
        this.taskSequencesToExecute = taskSequencesToExecute;
    }

    public List<TaskSequence> getTaskSequencesExecuted() {
        return taskSequencesExecuted;
    }

    public void setTaskSequencesExecuted(List<TaskSequence> taskSequencesExecuted) {
        this.taskSequencesExecuted = taskSequencesExecuted;
    }

    public List<TaskSequence> getNotScheduledtasksSequences() {
        return notScheduledtasksSequences;
    }

    public void setNotScheduledtasksSequences(List<TaskSequence> notScheduledtasksSequences) {
        this.notScheduledtasksSequences = notScheduledtasksSequences;
    }

    @Override
    public IDbObjectHaveServerOIdKey loadObjectFromDatabase() {
        // Called by BaseFormObject.getDatabaseObject on first access; it looks up the local asset
        // row by the current serverOId through the DbAssetEx singleton, and a null result is not
        // kept, so the lookup repeats on the next access.
        return DbAssetEx.getInstance().getByServerOId(getServerOId());
    }

    public boolean hasSequences() {
        // Reads the three sequence lists directly, so it throws if any was set to null; a single
        // entry in any list makes it true.
        return getTaskSequencesToExecute().size() > 0 || getNotScheduledtasksSequences().size() > 0 || getTaskSequencesExecuted().size() > 0;
    }


}
