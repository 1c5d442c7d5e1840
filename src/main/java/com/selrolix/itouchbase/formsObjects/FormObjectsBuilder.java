/*
 * Converts locally stored database entities into form objects: asset types, task types, checklists
 * with their dynamic properties, attachments, assets, locations, tasks, navigation tags and
 * tickets. Each converter is a static overload chosen by argument type, and each returns null for
 * null input. The ticket converter takes the deepest path: it builds the opening checklist, looks
 * up the asset's navigation tag by UUID, and builds the asset. The asset build queries the task,
 * asset and location DAOs and recurses through BOM parents. Several converters read the current
 * user from LoginManager and the domain from DomainManager without checking them, so both must be
 * set before conversion.
 */
package com.selrolix.itouchbase.formsObjects;

import com.selrolix.itouchbase.database.DbAsset;
import com.selrolix.itouchbase.database.DbAssetDao;
import com.selrolix.itouchbase.database.DbAssetType;
import com.selrolix.itouchbase.database.DbAttachment;
import com.selrolix.itouchbase.database.DbChecklist;
import com.selrolix.itouchbase.database.DbDomain;
import com.selrolix.itouchbase.database.DbDynamicPropertyInstance;
import com.selrolix.itouchbase.database.DbDynamicPropertyTemplate;
import com.selrolix.itouchbase.database.DbLocation;
import com.selrolix.itouchbase.database.DbLocationDao;
import com.selrolix.itouchbase.database.DbNavigationTag;
import com.selrolix.itouchbase.database.DbNavigationTagDao;
import com.selrolix.itouchbase.database.DbPredefinedValue;
import com.selrolix.itouchbase.database.DbTask;
import com.selrolix.itouchbase.database.DbTaskDao;
import com.selrolix.itouchbase.database.DbTaskType;
import com.selrolix.itouchbase.database.DbTicket;
import com.selrolix.itouchbase.database.code.DbAssetEx;
import com.selrolix.itouchbase.database.code.DbLocationEx;
import com.selrolix.itouchbase.database.code.DbNavigationTagEx;
import com.selrolix.itouchbase.database.code.DbTaskEx;
import com.selrolix.itouchbase.database.enums.DynamicPropertyListValueObjectType;
import com.selrolix.itouchbase.database.enums.TaskTypeBehaviour;
import com.selrolix.itouchbase.database.enums.TaskTypeTicketFilingOn;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.assets.AssetType;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyTemplate;
import com.selrolix.itouchbase.formsObjects.checklists.OperatorActivity;
import com.selrolix.itouchbase.formsObjects.checklists.PredefinedValue;
import com.selrolix.itouchbase.formsObjects.tasks.Task;
import com.selrolix.itouchbase.formsObjects.tasks.TaskType;
import com.selrolix.itouchbase.formsObjects.tasks.TaskTypeTicket;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.pojo.JSDbAttachment;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no state; every method is a static converter, and the overloads call each other to build
 * nested object graphs.
 */
public class FormObjectsBuilder
{

    //region Tasks

    public static AssetType buildFromDatabaseObject(DbAssetType dbObject)
    {
        // Stays null when the input is null, so callers get null back instead of an empty asset
        // type.
        AssetType item = null;
        if (dbObject != null)
        {
            item = new AssetType();
            item.setId(dbObject.getId());
            item.setServerOId(dbObject.getServerOId());
            item.setDescription(dbObject.getDescription());
            // Only task types flagged as ticket types are collected; any other task type of this
            // asset type is dropped from the result.
            List<TaskTypeTicket> taskTypeOpenTickets = new ArrayList<>();
            for (DbTaskType taskType : dbObject.getTaskTypes())
            {
                if (taskType.getIsTaskTypeTicket())
                {
                    // The single-argument DbTaskType overload starts each ticket type with an
                    // empty mutable asset-type list, so the add on the next line is safe.
                    TaskTypeTicket ticketTaskType = FormObjectsBuilder.buildFromDatabaseObject(taskType);

                    // Links the ticket type back to the asset type being built, so the two objects
                    // refer to each other.
                    ticketTaskType.getAssetTypes().add(item);
                    taskTypeOpenTickets.add(ticketTaskType);
                }
            }
            item.setTaskTypeOpenTickets(taskTypeOpenTickets);
            item.setBuiltFromDatabase(true);
        }

        return item;
    }

    /**
     * Builds a ticket task type from its id, server id, description and filing phase, which says
     * whether it applies when opening or when closing a ticket. It starts with an empty asset-type
     * list that callers such as the asset-type converter fill in.
     */
    public static TaskTypeTicket buildFromDatabaseObject(DbTaskType dbObject)
    {
        TaskTypeTicket item = null;
        if (dbObject != null)
        {
            item = new TaskTypeTicket();
            item.setId(dbObject.getId());
            item.setServerOId(dbObject.getServerOId());
            item.setDescription(dbObject.getDescription());
            item.setFilingOn(dbObject.getFilingOn());
            item.setAssetTypes(new ArrayList<>());
            item.setBuiltFromDatabase(true);
        }

        return item;
    }

    /**
     * With isTicket true, this delegates to the single-argument overload. With false, it fills the
     * task plan server id instead of the filing phase and asset-type list.
     */
    public static TaskType buildFromDatabaseObject(DbTaskType dbObject, boolean isTicket)
    {
        TaskType item = null;
        if (dbObject != null)
        {
            if(isTicket)
                item = FormObjectsBuilder.buildFromDatabaseObject(dbObject);
            else
            {
                // The non-ticket branch still instantiates TaskTypeTicket, so the runtime class is
                // the same in both branches; only the set of filled fields differs.
                item = new TaskTypeTicket();
                item.setId(dbObject.getId());
                item.setServerOId(dbObject.getServerOId());
                item.setDescription(dbObject.getDescription());
                item.setTaskPlanServerOId(dbObject.getTaskPlanServerOId());
                item.setBuiltFromDatabase(true);
            }
        }

        return item;
    }

    /**
     * Builds a checklist form for a ticket. Property values come from the ticket's stored
     * instances when there are any; otherwise blank values are seeded from the checklist's
     * templates. The checklist's task type is read without a null check, so it must be present.
     */
    public static Checklist buildFromDatabaseObject(DbChecklist dbObject, DbTicket dbTicket)
    {
        Checklist item = null;
        if (dbObject != null)
        {
            item = new Checklist();

            item.setId(dbObject.getId());
            item.setServerOId(dbObject.getServerOId());
            item.setTagConfirmation(dbObject.getTagConfirmation());
            List<DynamicPropertyTemplate> templates = new ArrayList<>();
            HashMap<Long, DynamicPropertyInstance> values = new HashMap<>();

            List<DbDynamicPropertyInstance> instances = new ArrayList<>();
            // Ticket instances are used only when the checklist's task type is a ticket type and a
            // ticket is supplied. Otherwise the list stays empty and the template branch below
            // runs.
            if(dbObject.getTaskType().getIsTaskTypeTicket() && dbTicket != null)
            {
                // The filing phase picks the ticket's list: OPEN_TICKET takes the opening
                // checklist instances, and any other phase takes the closing ones.
                if(dbObject.getTaskType().getFilingOn() == TaskTypeTicketFilingOn.OPEN_TICKET)
                    instances = dbTicket.getChecklistOpenTicketDynPropInstances();
                else
                    instances = dbTicket.getChecklistCloseTicketDynPropInstances();

            }
            // A non-empty instance list means values were already recorded, so each template is
            // rebuilt from its instance. The map is keyed by template server id. If two instances
            // share template server id 7, the templates list holds both entries but the map keeps
            // only the later value.
            if (instances.size() > 0)
            {
                for (DbDynamicPropertyInstance instance : instances)
                {
                    DynamicPropertyTemplate template = FormObjectsBuilder.buildFromDatabaseObject(instance.getDynamicPropertyTemplate());
                    templates.add(template);
                    values.put(template.getServerOId(), FormObjectsBuilder.buildFromDatabaseObject(instance));
                }
            } else
            {
                // No stored values, so each template yields a fresh instance. Its caption, type
                // and value are copied from the converted template, whose value the template
                // converter took from the default value.
                for (DbDynamicPropertyTemplate template : dbObject.getDynamicPropertyTemplates())
                {
                    DynamicPropertyTemplate dynamicPropertyTemplate = FormObjectsBuilder.buildFromDatabaseObject(template);
                    templates.add(dynamicPropertyTemplate);

                    // The seeded instance gets no id or server id; only the template server id
                    // links it to its template.
                    DynamicPropertyInstance dynamicPropertyInstance = new DynamicPropertyInstance();
                    dynamicPropertyInstance.setCaption(dynamicPropertyTemplate.getCaption());
                    dynamicPropertyInstance.setTemplateServerOId(dynamicPropertyTemplate.getServerOId());
                    dynamicPropertyInstance.setType(dynamicPropertyTemplate.getType());
                    dynamicPropertyInstance.setValue(dynamicPropertyTemplate.getValue());
                    List<PredefinedValue> predefinedValues = new ArrayList<>();
                    // Options are converted from the database template directly, so its predefined
                    // value list must be non-null here, unlike in the template converter, which
                    // checks for null.
                    for (DbPredefinedValue predefinedValue : template.getPredefinedValues())
                        predefinedValues.add(FormObjectsBuilder.buildFromDatabaseObject(predefinedValue));
                    dynamicPropertyInstance.setMultipleValues(predefinedValues);
                    dynamicPropertyInstance.setValuesObjectType(dynamicPropertyTemplate.getValuesObjectType());
                    dynamicPropertyInstance.setObjectTypeValueOId(dynamicPropertyTemplate.getObjectTypeValueOId());
                    values.put(dynamicPropertyTemplate.getServerOId(), dynamicPropertyInstance);
                }
            }
            item.setTemplates(templates);
            item.setValues(values);

            // Attachments stay null when there is no ticket or no attachment list; an empty list
            // from the ticket gives an empty result list.
            List<JSDbAttachment> dbAttachments = null;
            if(dbTicket != null && dbTicket.getAttachments() != null)
            {
                dbAttachments = new ArrayList<>();
                for(DbAttachment attachment : dbTicket.getAttachments())
                {
                    dbAttachments.add(FormObjectsBuilder.buildFromDatabaseObject(attachment));
                }
            }
            item.setAttachments(dbAttachments);
            // An operator-activity entry is added only when a start time is present. It records
            // the current user's description, so a user must be logged in, and the end time, which
            // may be null.
            if (item.getStartTime() != null)
            {
                ArrayList<OperatorActivity> activities = new ArrayList<OperatorActivity>();
                OperatorActivity operatorActivity = new OperatorActivity();
                operatorActivity.setStartDate(item.getStartTime());
                operatorActivity.setOperatorIdentifier(LoginManager.getCurrentUser().description);
                operatorActivity.setEndDate(item.getEndTime());
                activities.add(operatorActivity);
                item.setActivities(activities);
            }
            item.setBuiltFromDatabase(true);
        }

        return item;
    }

    /**
     * Same as the ticket overload, except that start and end times and stored instances come from
     * the task. A null task leaves the times null and seeds values from the templates.
     */
    public static Checklist buildFromDatabaseObject(DbChecklist dbObject, DbTask dbTask)
    {
        Checklist item = null;
        if (dbObject != null)
        {
            item = new Checklist();

            item.setId(dbObject.getId());
            item.setServerOId(dbObject.getServerOId());
            // Copying the task's times here is what lets the operator-activity block below run for
            // tasks that have started.
            item.setStartTime(dbTask != null ? dbTask.getStartTime() : null);
            item.setEndTime(dbTask != null ? dbTask.getEndTime() : null);
            item.setTagConfirmation(dbObject.getTagConfirmation());
            List<DynamicPropertyTemplate> templates = new ArrayList<>();
            HashMap<Long, DynamicPropertyInstance> values = new HashMap<>();

            List<DbDynamicPropertyInstance> instances = new ArrayList<>();
            // When a task is given, its checklist instance list must be non-null, since its size
            // is read next.
            if(dbTask != null)
                instances = dbTask.getChecklistDynamicPropertyInstances();
            // Same instance-or-template choice as the ticket overload: stored instances win, and
            // their values are keyed by template server id.
            if (instances.size() > 0)
            {
                for (DbDynamicPropertyInstance instance : instances)
                {
                    DynamicPropertyTemplate template = FormObjectsBuilder.buildFromDatabaseObject(instance.getDynamicPropertyTemplate());
                    templates.add(template);
                    values.put(template.getServerOId(), FormObjectsBuilder.buildFromDatabaseObject(instance));
                }
            } else
            {
                for (DbDynamicPropertyTemplate template : dbObject.getDynamicPropertyTemplates())
                {
                    DynamicPropertyTemplate dynamicPropertyTemplate = FormObjectsBuilder.buildFromDatabaseObject(template);
                    templates.add(dynamicPropertyTemplate);

                    DynamicPropertyInstance dynamicPropertyInstance = new DynamicPropertyInstance();
                    dynamicPropertyInstance.setCaption(dynamicPropertyTemplate.getCaption());
                    dynamicPropertyInstance.setTemplateServerOId(dynamicPropertyTemplate.getServerOId());
                    dynamicPropertyInstance.setType(dynamicPropertyTemplate.getType());
                    dynamicPropertyInstance.setValue(dynamicPropertyTemplate.getValue());
                    List<PredefinedValue> predefinedValues = new ArrayList<>();
                    for (DbPredefinedValue predefinedValue : template.getPredefinedValues())
                        predefinedValues.add(FormObjectsBuilder.buildFromDatabaseObject(predefinedValue));
                    dynamicPropertyInstance.setMultipleValues(predefinedValues);
                    dynamicPropertyInstance.setValuesObjectType(dynamicPropertyTemplate.getValuesObjectType());
                    dynamicPropertyInstance.setObjectTypeValueOId(dynamicPropertyTemplate.getObjectTypeValueOId());
                    values.put(dynamicPropertyTemplate.getServerOId(), dynamicPropertyInstance);
                }
            }
            item.setTemplates(templates);
            item.setValues(values);

            // Null when there is no task or the task has no attachment list.
            List<JSDbAttachment> dbAttachments = null;
            if(dbTask != null && dbTask.getAttachments() != null)
            {
                dbAttachments = new ArrayList<>();
                for(DbAttachment attachment : dbTask.getAttachments())
                {
                    dbAttachments.add(FormObjectsBuilder.buildFromDatabaseObject(attachment));
                }
            }
            item.setAttachments(dbAttachments);
            // Adds one activity for the current user spanning the task's start and end; it needs a
            // logged-in user whenever the task has a start time.
            if (item.getStartTime() != null)
            {
                ArrayList<OperatorActivity> activities = new ArrayList<OperatorActivity>();
                OperatorActivity operatorActivity = new OperatorActivity();
                operatorActivity.setStartDate(item.getStartTime());
                operatorActivity.setOperatorIdentifier(LoginManager.getCurrentUser().description);
                operatorActivity.setEndDate(item.getEndTime());
                activities.add(operatorActivity);
                item.setActivities(activities);
            }
            item.setBuiltFromDatabase(true);
        }

        return item;
    }

    /**
     * Copies six attachment fields, including the server id; the inline attachment copy in the
     * ticket converter leaves the server id out.
     */
    public static JSDbAttachment buildFromDatabaseObject(DbAttachment dbAttachment)
    {
        JSDbAttachment item = null;
        if (dbAttachment != null)
        {
            item = new JSDbAttachment();
            item.setServerOId(dbAttachment.getServerOId());
            item.setAttachmentReference(dbAttachment.getAttachmentReference());
            item.setDescription(dbAttachment.getDescription());
            item.setExtension(dbAttachment.getExtension());
            item.setFileName(dbAttachment.getFileName());
            item.setType(dbAttachment.getType());
        }

        return item;
    }

    /**
     * Converts a stored property value. Its template must be non-null, because the template server
     * id is read from it to link the value back to its template.
     */
    public static DynamicPropertyInstance buildFromDatabaseObject(DbDynamicPropertyInstance dbObject)
    {
        DynamicPropertyInstance item = null;
        if (dbObject != null)
        {
            item = new DynamicPropertyInstance();
            item.setId(dbObject.getId());
            item.setServerOId(dbObject.getServerOId());
            item.setCaption(dbObject.getCaption());
            item.setTemplateServerOId(dbObject.getDynamicPropertyTemplate().getServerOId());
            item.setType(dbObject.getType());
            item.setValue(dbObject.getValue());
            List<PredefinedValue> predefinedValues = new ArrayList<>();
            // Multi-item list selections become predefined values through the private converter;
            // the list from the database must be non-null.
            for (DbPredefinedValue predefinedValue : dbObject.getMultiItemListValues())
                predefinedValues.add(FormObjectsBuilder.buildFromDatabaseObject(predefinedValue));
            item.setValuesObjectType(dbObject.getValuesObjectType());
            item.setObjectTypeValueOId(dbObject.getObjectTypeValueOId());
            item.setMultipleValues(predefinedValues);
            item.setBuiltFromDatabase(true);
        }

        return item;
    }

    /**
     * Builds a new, unsaved value from an in-memory template: the id is copied from the template,
     * the server id is forced to null, and the template server id links the two. Unlike the other
     * converters, it does not mark the result as built from the database.
     */
    public static DynamicPropertyInstance buildFromTemplateDatabaseObject(DynamicPropertyTemplate dbObject)
    {
        DynamicPropertyInstance item = null;
        if (dbObject != null)
        {
            item = new DynamicPropertyInstance();
            item.setId(dbObject.getId());
            item.setServerOId(null);
            item.setCaption(dbObject.getCaption());
            item.setTemplateServerOId(dbObject.getServerOId());
            item.setType(dbObject.getType());
            item.setValue(dbObject.getValue());
            item.setMultipleValues(dbObject.getMultipleValues());
            item.setValuesObjectType(dbObject.getValuesObjectType());
            item.setObjectTypeValueOId(dbObject.getObjectTypeValueOId());
        }

        return item;
    }

    /**
     * Converts a property template. The order is widened to long, the default value becomes the
     * current value, and the builtFromDatabase flag is not set.
     */
    public static DynamicPropertyTemplate buildFromDatabaseObject(DbDynamicPropertyTemplate dbObject)
    {
        DynamicPropertyTemplate item = null;
        if (dbObject != null)
        {
            item = new DynamicPropertyTemplate();
            item.setId(dbObject.getId());
            item.setServerOId(dbObject.getServerOId());
            item.setRequired(dbObject.getRequired());
            item.setOrder((long) dbObject.getOrder());
            item.setCaption(dbObject.getCaption());
            item.setType(dbObject.getType());

            // The option list stays null when the database template has none, rather than becoming
            // an empty list.
            List<PredefinedValue> predefinedValues = null;
            if(dbObject.getPredefinedValues() != null)
            {
                predefinedValues = new ArrayList<>();
                for (DbPredefinedValue obj : dbObject.getPredefinedValues())
                    predefinedValues.add(FormObjectsBuilder.buildFromDatabaseObject(obj));
            }
            item.setValuesObjectType(dbObject.getValuesObjectType());
            item.setObjectTypeValueOId(dbObject.getObjectTypeValueOId());
            item.setMultipleValues(predefinedValues);
            item.setValue(dbObject.getDefaultValue());
        }

        return item;
    }

    /**
     * Converts one list option for the template, instance and checklist converters by copying its
     * id, object type, server id and value.
     */
    private static PredefinedValue buildFromDatabaseObject(DbPredefinedValue dbObject)
    {
        PredefinedValue item = null;
        if (dbObject != null)
        {
            item = new PredefinedValue();
            item.setId(dbObject.getId());
            if(dbObject.getValuesObjectType() != DynamicPropertyListValueObjectType.NotApplicable && dbObject.getValuesObjectType() != DynamicPropertyListValueObjectType.PredefinedValue)
                item.setServerOId(dbObject.getObjectTypeValueOId());
            item.setValuesObjectType(dbObject.getValuesObjectType());
            item.setServerOId(dbObject.getServerOId());
            item.setValue(dbObject.getValue());
        }

        return item;
    }

    //endregion


    //region Assets

    public static Asset buildFromDatabaseObject(DbAsset dbAsset, DbNavigationTag tag)
    {
        // Builds a full asset: type, BOM parent chain, coordinates, navigation tag, tasks grouped
        // by state, tag flags, location and non-scheduled task types. Each call runs several DAO
        // queries, and each ancestor repeats all of them.
        Asset asset = null;
        if (dbAsset != null)
        {
            asset = new Asset();
            asset.setServerOId(dbAsset.getServerOId());
            // The asset type must be non-null, because its description is read again just below
            // for the hierarchy.
            asset.setAssetType(FormObjectsBuilder.buildFromDatabaseObject(dbAsset.getAssetType()));
            asset.setDescription(dbAsset.getDescription());
            ArrayList<TupleXY<String, String>> assetTypeHierarchy = new ArrayList<>();

            // Adding at index size() appends, so the hierarchy holds a single pair: an empty first
            // element and the asset type's description.
            assetTypeHierarchy.add(assetTypeHierarchy.size(), new TupleXY<>("", dbAsset.getAssetType().getDescription()));
            asset.setAssetTypeHierarchy(assetTypeHierarchy);
            asset.setCode(dbAsset.getCode());

            // A parent is loaded by its local id with unique() and built recursively with the same
            // navigation tag. For asset C with parent B and grandparent A there are three full
            // builds, each querying its own tasks. The serial number is set only on assets that
            // have a parent.
            DbAssetDao dbAssetDao = DbAssetEx.getInstance().getDao();
            if(dbAsset.getParentIdFK() != null)
            {
                asset.setBOMParent(FormObjectsBuilder.buildFromDatabaseObject(
                        dbAssetDao.queryBuilder().where(DbAssetDao.Properties.Id.eq(dbAsset.getParentIdFK())).unique(), tag));
                asset.setSerialNumber(dbAsset.getSerialNumber());
            }

            // A coordinate is created only when a timestamp exists; latitude and longitude are not
            // checked on their own.
            if(dbAsset.getLatLonTimestamp() != null)
                asset.setSpatialCoordinate(new GpsLocation(dbAsset.getLatLonTimestamp(),
                        dbAsset.getLatitude(),dbAsset.getLongitude()));

            //NavigationTag
            if(tag != null)
                asset.setNavigationTag(buildFromDatabaseObject(tag));

            //region Tasks

            DbTaskDao dbTaskDao = DbTaskEx.getInstance().getDao();

            // Loads the asset's tasks by local asset id; the grouping below assumes the query
            // returns a list, because the working-task list is used unchecked later on.
            List<DbTask> tasks = dbTaskDao.queryBuilder().where(DbTaskDao.Properties.AssetIdFK.eq(dbAsset.getId())).list();

            List<Task> tasksToExecute = null;
            List<Task> tasksSuspended = null;
            List<Task> tasksExecuted = null;
            List<Task> tasksWorkingStatus = null;
            Task taskToAdd = null;
            if(tasks != null)
            {
                tasksToExecute = new ArrayList<>();
                tasksSuspended = new ArrayList<>();
                tasksExecuted = new ArrayList<>();
                tasksWorkingStatus = new ArrayList<>();

                // The order of the checks decides the group. A BeginEndTasks task goes to the
                // working list whatever its times are. An unfinished task with a suspension
                // timestamp is suspended, an unfinished task without one is to execute, and a task
                // with an end time is executed.
                for(DbTask task : tasks)
                {
                    if(task.getTaskType() != null && task.getTaskType().getTaskTypeBehaviour() == TaskTypeBehaviour.BeginEndTasks)
                    {
                        // For working tasks the server id is replaced by the local database id,
                        // and the title is replaced by the description.
                        taskToAdd = buildFromDatabaseObject(task);
                        taskToAdd.setServerOId(task.getId());
                        taskToAdd.setTitle(taskToAdd.getDescription());
                        tasksWorkingStatus.add(taskToAdd);
                    }
                    else if(task.getEndTime() == null && task.getSuspensionTimestamp() != null)
                    {
                        tasksSuspended.add(buildFromDatabaseObject(task));
                    }
                    else if(task.getEndTime() == null)
                    {
                        tasksToExecute.add(buildFromDatabaseObject(task));
                    }
                    else
                    {
                        tasksExecuted.add(buildFromDatabaseObject(task));
                    }
                }
            }

            asset.setTasksToExecute(tasksToExecute);
            asset.setTasksSuspended(tasksSuspended);
            asset.setTasksExecuted(tasksExecuted);
            asset.setTasksToWork(tasksWorkingStatus);

            //endregion
            //region TagCode
            asset.setTagCode(dbAsset.getTagUUID());

            //TaggedControl
            asset.setTagged((asset.getTagCode() != null));

            //InteractionControl
            Asset predecessor = asset.getBOMParent();
            // With a parent, tag interaction is true only if some ancestor up the BOM chain has a
            // tag code; the asset's own tag is not consulted. A tagged asset whose only ancestor
            // is untagged gets false. Without a parent, interaction equals the asset's own tagged
            // flag.
            if (predecessor != null)
            {
                boolean found = false;
                while (predecessor != null)
                    if (predecessor.getTagCode() != null)
                    {
                        found = true;
                        break;
                    } else
                        predecessor = predecessor.getBOMParent();

                asset.setTagInteraction(found);
            } else
                asset.setTagInteraction(asset.isTagged());

            //endregion
            asset.setStatus(dbAsset.getStatus());
            // The location is reloaded through the DAO by its foreign key and converted with the
            // location converter, which walks every parent level.
            if (dbAsset.getLocation() != null)
            {
                DbLocationDao dbLocationDao = DbLocationEx.getInstance().getDao();

                asset.setLocationPoint(FormObjectsBuilder.buildFromDatabaseObject(dbLocationDao.queryBuilder().where(DbLocationDao.Properties.Id.eq(dbAsset.getLocationIdFK())).unique()));
            }

            // Non-scheduled BeginEndTasks types become placeholder working tasks. All other types
            // are converted with isTicket false into the non-scheduled list.
            if(dbAsset.getNotScheduledTaskTypes() != null && dbAsset.getNotScheduledTaskTypes().size() > 0)
            {
                asset.setNotScheduledTaskTypes(new ArrayList<>());
                for (DbTaskType type : dbAsset.getNotScheduledTaskTypes())
                {
                    if(type.getTaskTypeBehaviour() == TaskTypeBehaviour.BeginEndTasks)
                    {
                        // Matching is by description, not id. If the working list already has a
                        // task described as "Inspection", a type with that description is skipped.
                        // A second type with the same description is skipped too, because the
                        // first was just added.
                        boolean contained = false;
                        for(Task task : asset.getTasksToWork())
                            if(task.getDescription().equals(type.getDescription()))
                                contained = true;
                        if(!contained)
                            asset.getTasksToWork().add(buildFromDatabaseObjects(type, dbAsset));
                    }
                    else
                        asset.getNotScheduledTaskTypes().add(buildFromDatabaseObject(type, false));
                }
            }

            asset.setBuiltFromDatabase(true);
        }

        return asset;
    }

    //endregion

    //region Navigation Tag

    private static LocationPoint buildFromDatabaseObject(DbLocation dbObject)
    {
        // Builds the location's level descriptions and definition/location pairs ordered from root
        // to leaf. It inserts at index 0 while walking up the parents, so starting from Room under
        // Floor under Building, the levels end as Building, Floor, Room.
        LocationPoint location = null;
        if (dbObject != null)
        {
            location = new LocationPoint();
            location.setLocationServerOId(dbObject.getServerOId());
            List<String> levelDescription = new ArrayList<>();
            levelDescription.add(0, dbObject.getDescription());
            location.setLevelDescription(levelDescription);
            List<TupleXY<TupleXY<Long, String>, TupleXY<Long, String>>> locationHierarchy = new ArrayList<>();
            // Every level must have a location definition, because its server id and description
            // are read without a check.
            TupleXY<Long, String> tupleParent = new TupleXY<>(dbObject.getLocationDefinition().getServerOId(), dbObject.getLocationDefinition().getDescription());
            TupleXY<Long, String> tupleChild = new TupleXY<>(dbObject.getServerOId(), dbObject.getDescription());
            TupleXY<TupleXY<Long, String>, TupleXY<Long, String>> tuple = new TupleXY<>(tupleParent, tupleChild);
            locationHierarchy.add(locationHierarchy.size(), tuple);
            while (dbObject.getParentLocation() != null)
            {
                dbObject = dbObject.getParentLocation();
                location.getLevelDescription().add(0, dbObject.getDescription());
                tupleParent = new TupleXY<>(dbObject.getLocationDefinition().getServerOId(), dbObject.getLocationDefinition().getDescription());
                tupleChild = new TupleXY<>(dbObject.getServerOId(), dbObject.getDescription());
                tuple = new TupleXY<>(tupleParent, tupleChild);
                locationHierarchy.add(0, tuple);
            }
            location.setLocationHierarchy(locationHierarchy);
        }

        return location;
    }

    /**
     * Converts a stored task. The asset and the domain must be non-null because they are read
     * without checks, while the operator name is set only when a user is logged in.
     */
    private static Task buildFromDatabaseObject(DbTask dbTask)
    {
        Task task = null;
        if (dbTask != null)
        {
            task = new Task();
            task.setServerOId(dbTask.getServerOId());
            task.setStartExecutionDate(dbTask.getStartTime());
            task.setEndExecutionDate(dbTask.getEndTime());
            // The suspension timestamp goes through java.sql.Date.valueOf, so only the day is
            // kept.
            if(dbTask.getSuspensionTimestamp() != null)
                task.setSuspensionTimestamp(Date.valueOf(dbTask.getSuspensionTimestamp()));
            // Checklist server id and revision are copied only when both the foreign key and the
            // loaded checklist instance exist.
            if(dbTask.getDbChecklistIdFK() != null && dbTask.getChecklistInstance() != null)
            {
                task.setCheckListServerOId(dbTask.getChecklistInstance().getServerOId());
                task.setCheckListRevision(dbTask.getChecklistInstance().getRevision());
            }
            task.setTitle(dbTask.getTitle());
            task.setDescription(dbTask.getDescription());
            task.setAssetServerOId(dbTask.getAsset().getServerOId());

            DbDomain domain = DomainManager.getDomain();
            task.setContractor(domain.getContractorDescription());
            task.setContractServerOId(domain.getContractorOId());
            if(LoginManager.getCurrentUser() != null)
                task.setOperatorName(LoginManager.getCurrentUser().description);
        }

        return task;
    }

    /**
     * Creates a placeholder task for a BeginEndTasks type that has no matching task. The server
     * and checklist ids are 0, and the title and description both come from the type's
     * description, which is what the duplicate check in the asset converter compares.
     */
    private static Task buildFromDatabaseObjects(DbTaskType dbTaskType, DbAsset dbAsset)
    {
        Task task = null;
        if (dbTaskType != null)
        {
            task = new Task();
            task.setServerOId((long)0);
            task.setCheckListServerOId((long)0);
            task.setCheckListServerOId((long)0);
            task.setTitle(dbTaskType.getDescription());
            task.setDescription(dbTaskType.getDescription());
            task.setAssetServerOId(dbAsset.getServerOId());

            // The task plan and task type server ids from the type are the only links back to what
            // this placeholder stands for.
            task.setTaskPlanServerOId(dbTaskType.getTaskPlanServerOId());

            task.setTaskTypeServerOId(dbTaskType.getServerOId());

            DbDomain domain = DomainManager.getDomain();
            task.setContractor(domain.getContractorDescription());
            task.setContractServerOId(domain.getContractorOId());
            if(LoginManager.getCurrentUser() != null)
                task.setOperatorName(LoginManager.getCurrentUser().description);
        }

        return task;
    }

    /**
     * Converts a navigation tag, with its location resolved through the location converter up to
     * the root level.
     */
    public static NavigationTag buildFromDatabaseObject(DbNavigationTag dbTag)
    {
        NavigationTag tag = null;
        if (dbTag != null)
        {
            tag = new NavigationTag();
            tag.setTagUUID(dbTag.getTagUUId());
            tag.setLatitude(dbTag.getLatitude());
            tag.setLongitude(dbTag.getLongitude());
            tag.setLocation(FormObjectsBuilder.buildFromDatabaseObject(dbTag.getLocation()));
            tag.setOrientation(dbTag.getOrientation());
            tag.setId(dbTag.getId());
            tag.setServerOId(dbTag.getServerOId());
            tag.setParentIPSFloorOId(tag.getParentIPSFloorOId());
            tag.setBuiltFromDatabase(true);
        }

        return tag;
    }

    /**
     * Builds a ticket form. The server id comes from the ticket's local id, the priority is always
     * Medium, and the reporter is the current user, who must be logged in because the description
     * is read without a check.
     */
    public static Ticket buildFromDatabaseObject(DbTicket dbTicket)
    {
        Ticket ticket = null;
        if (dbTicket != null)
        {
            ticket = new Ticket();
            ticket.setServerOId(dbTicket.getId());
            ticket.setDescription(dbTicket.getDescription());
            ticket.setMessage(dbTicket.getMessage());
            ticket.setPriority(Enums.Priority.Medium);

            ticket.setReportedBy(LoginManager.getCurrentUser().description);

            // Workflow and status are set only for the TroubleTicket and ActivityPlanning domain
            // types. A missing domain or any other type leaves both unset.
            if(DomainManager.getDomain() != null)
            {
                switch (DomainManager.getDomain().getTicketWorkflowType()) {
                    case TroubleTicket:
                        ticket.setWorkflowType(Enums.TicketWorkflowType.TroubleTicket);
                        ticket.setStatus(Enums.TicketStatus.Assigned);
                        ticket.setContractor("-1");
                        ticket.setContractDescription("-1");
                        break;
                    case ActivityPlanning:
                        ticket.setStatus(Enums.TicketStatus.ToBeAssigned);
                        ticket.setWorkflowType(Enums.TicketWorkflowType.ActivityPlanning);
                        break;
                    default:
                        break;
                }
            }

            // Uses the ticket-checklist overload, so the checklist's task type filing phase
            // decides whether opening or closing values are loaded.
            if(dbTicket.getOpenTicketChecklistInstance() != null)
                ticket.setOpeningTicketCheckList(FormObjectsBuilder.buildFromDatabaseObject(dbTicket.getOpenTicketChecklistInstance(), dbTicket));

            dbTicket.getCloseTicketChecklistInstance();

            // With an asset, its navigation tag is looked up by the asset's tag UUID, and the full
            // asset build follows, including its task and parent queries. Without one, the
            // description stored on the ticket is used.
            if(dbTicket.getAsset() != null)
            {
                DbNavigationTag dbNavigationTagAsset = null;
                if(dbTicket.getAsset().getTagUUID() != null)
                {
                    DbNavigationTagDao tagDao = DbNavigationTagEx.getInstance().getDao();

                    dbNavigationTagAsset = tagDao.queryBuilder().where(DbNavigationTagDao.Properties.TagUUId.eq(dbTicket.getAsset().getTagUUID())).unique();
                }
                Asset asset = buildFromDatabaseObject(dbTicket.getAsset(), dbNavigationTagAsset);
                ticket.setAsset(asset);
                ticket.setAssetDescription(asset.getDescription());
            }
            else
            {
                ticket.setAssetDescription(dbTicket.getAssetDescription());
            }

            // Attachments are copied inline with five fields; unlike the attachment converter, the
            // server id is not set.
            if(dbTicket.getAttachments() != null)
            {
                ArrayList<JSDbAttachment> attachments = new ArrayList<>();
                for (DbAttachment dbAttachment : dbTicket.getAttachments())
                {
                    JSDbAttachment jsAttach = new JSDbAttachment();
                    jsAttach.setType(dbAttachment.getType());
                    jsAttach.setDescription(dbAttachment.getDescription());
                    jsAttach.setFileName(dbAttachment.getFileName());
                    jsAttach.setExtension(dbAttachment.getExtension());
                    jsAttach.setAttachmentReference(dbAttachment.getAttachmentReference());


                    attachments.add(jsAttach);
                }
                ticket.setAttachments(attachments);
            }
            // The location description is read back from the converted location point.
            if(dbTicket.getLocation() != null)
            {
                ticket.setLocationPoint(FormObjectsBuilder.buildFromDatabaseObject(dbTicket.getLocation()));
                ticket.setLocationDescription(ticket.getLocationPoint().getDescription());
            }
            // A coordinate is created only when the ticket has a timestamp.
            if(dbTicket.getLatLonTimestamp() != null)
                ticket.setSpatialCoordinate(new GpsLocation(dbTicket.getLatLonTimestamp(),
                        dbTicket.getLatitude(), dbTicket.getLongitude()));

        }

        return ticket;
    }
    //endregion
}
