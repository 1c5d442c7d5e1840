package replacement.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static replacement.webapi.Store.array;
import static replacement.webapi.Store.copy;
import static replacement.webapi.Store.date;
import static replacement.webapi.Store.iso;
import static replacement.webapi.Store.list;
import static replacement.webapi.Store.num;
import static replacement.webapi.Store.object;
import static replacement.webapi.Store.orNull;
import static replacement.webapi.Store.text;

/**
 * Task types, their checklists and scheduled tasks of the replacement web API server: their
 * operator-sync form, the executions that Sync/UploadDeviceData applies, and the routes below. A
 * task type's "checklist" is its template; each task has its own checklist instance
 * (checklistOId). What an operator did is kept on the task as "done" (completed) or "progress"
 * (suspended); who works on it now as "activities".
 */
final class TaskApi {

    /** webapi.pojo.JSDbTaskType; its related assets are those that offer it outside the schedule, as assetTasks does. */
    static ObjectNode jsTaskType(Store s, ObjectNode t) {
        ObjectNode n = copy(object(), t, "serverOId=oid", "description");
        n.put("taskPlanServerOId", num(t.get("taskPlanOId")));
        n.put("isTaskTypeTicket", t.path("ticket").asBoolean());
        n.put("useWithGenericTickets", t.path("useWithGenericTickets").asBoolean());
        n.set("assetTypesServerOId", list(t.get("assetTypeOIds")));
        ArrayNode related = n.putArray("relatedAssetsServerOids");
        if (offered(t))
            for (ObjectNode a : s.all("assets"))
                if (forAssetType(t, a.get("assetTypeOId")))
                    related.add(num(a.get("oid")));
        n.put("fillingOn", num(t.get("fillingOn")));
        n.put("taskTypeBehaviour", num(t.get("behaviour")));
        return n;
    }

    /** webapi.pojo.JSDbChecklist from a task type's template (none: an empty one); taskTypeOId 0 for a task's own. */
    static ObjectNode jsChecklist(long oid, long taskTypeOId, ObjectNode type) {
        JsonNode template = type.path("checklist");
        ObjectNode n = object().put("serverOId", oid).put("taskTypeServerOId", taskTypeOId);
        n.set("dynamicPropertiesTemplatesServerOIds", list(template.get("templateOIds")));
        n.put("revision", template.path("revision").asInt());
        n.put("tagConfirmation", template.path("tagConfirmation").asBoolean());
        return n;
    }

    /** webapi.pojo.JSDbDynamicPropertyTemplate. */
    static ObjectNode jsTemplate(ObjectNode t) {
        ObjectNode n = copy(object(), t, "serverOId=oid", "type", "caption", "defaultValue", "objectTypeValueOId", "required", "order");
        n.put("valuesObjectType", valuesObjectType(t));
        n.set("predefinedValuesServerOIds", list(t.get("predefinedValueOIds")));
        return n;
    }

    /** webapi.pojo.JSDbPredefinedValue. */
    static ObjectNode jsPredefinedValue(ObjectNode v) {
        return copy(object(), v, "serverOId=oid", "value", "objectTypeValueOId").put("valuesObjectType", 1);
    }

    /** webapi.pojo.JSDbDynamicPropertyInstance: a value of a task's checklist. */
    static ObjectNode jsInstance(JsonNode value, ObjectNode template) {
        ObjectNode n = copy(object(), value, "serverOId=oid", "value", "dynamicPropertyTemplateServerOId=templateOId");
        copy(n, template, "type", "caption", "objectTypeValueOId");
        n.put("valuesObjectType", valuesObjectType(template));
        n.set("selectedMultiListPredefinedValuesServerOIds", list(value.get("multi")));
        return n;
    }

    /** webapi.pojo.JSDbTask: an open task; a suspended one carries its start and values. */
    static ObjectNode jsTask(ObjectNode t) {
        ObjectNode n = copy(object(), t, "serverOId=oid", "taskPlanServerOId=taskPlanOId", "taskTypeServerOId=taskTypeOId", "title",
                "description", "checklistServerOId=checklistOId", "assetServerOId=assetOId", "latitude", "longitude");
        n.set("startTime", orNull(t.path("progress").get("startTime")));
        n.putNull("endTime");
        n.putNull("latLonTimeStamp");
        ArrayNode values = n.putArray("dynamicPropertiesInstancesServerOIds");
        t.path("progress").path("values").forEach(v -> values.add(v.get("oid")));
        return n;
    }

    /** List properties choose among predefined values (DynamicPropertyListValueObjectType 1), the others don't (0). */
    private static int valuesObjectType(JsonNode template) {
        return template.has("predefinedValueOIds") ? 1 : 0;
    }

    /** SaveChecklistRequest: the checklist of a scheduled task, completed or suspended. */
    static ObjectNode saveChecklist(Store s, JsonNode req, boolean completed) throws ApiError {
        ObjectNode task = s.get("tasks", num(req.get("taskServerOId")));
        record(s, task, execution(s, req.path("data"), num(req.get("operatorServerOId")), text(req.get("readTagUUID")), req.get("gpsLocation"), completed), completed);
        return task;
    }

    /** SaveChecklistAndCreateTaskRequest: a checklist filled on an asset outside the schedule becomes a new task of the plan. */
    static ObjectNode saveChecklistAndCreateTask(Store s, JsonNode req, boolean completed) throws ApiError {
        ObjectNode plan = s.get("taskPlans", num(req.get("taskPlanServerOId")));
        ObjectNode asset = s.get("assets", num(req.get("assetServerOId")));
        long checklistOId = num(req.path("data").get("serverOId"));
        ObjectNode type = null;
        for (ObjectNode t : s.all("taskTypes"))
            if (num(t.path("checklist").get("oid")) == checklistOId)
                type = t;
        if (type == null)
            throw ApiError.error(ApiError.NOT_EXISTING_RECORD, "No task type has the checklist " + checklistOId);
        ObjectNode task = newTask(s, plan.get("oid"), type, asset);
        record(s, task, execution(s, req.path("data"), num(req.get("operatorServerOId")), text(req.get("readTagUUID")), req.get("gpsLocation"), completed), completed);
        return task;
    }

    /** TaskOperatorActionRequest with start and end: a begin/end task done on an asset (taskOId -1: a new task). */
    static ObjectNode startStop(Store s, JsonNode req) throws ApiError {
        ObjectNode task;
        if (num(req.get("taskOId")) > 0) {
            task = s.get("tasks", num(req.get("taskOId")));
        } else {
            task = newTask(s, req.get("taskPlanOId"), s.get("taskTypes", num(req.get("taskTypeOId"))), s.get("assets", num(req.get("assetOId"))));
        }
        ObjectNode done = object().put("operatorOId", num(req.get("operatorOId")));
        done.put("startTime", iso(date(req.get("start"))));
        done.put("endTime", iso(date(req.get("end"))));
        done.set("tagUUID", orNull(req.get("readUid")));
        record(s, task, done, req.hasNonNull("end"));
        return task;
    }

    static ObjectNode newTask(Store s, JsonNode planOId, ObjectNode type, ObjectNode asset) {
        ObjectNode task = object().put("taskPlanOId", num(planOId)).put("taskTypeOId", num(type.get("oid")))
                .put("assetOId", num(asset.get("oid"))).put("checklistOId", s.newOid())
                .put("title", text(type.get("description")) + " " + text(asset.get("code"))).put("start", Store.now());
        task.set("description", type.get("description"));
        return s.insert("tasks", task);
    }

    private static void record(Store s, ObjectNode task, ObjectNode execution, boolean completed) {
        task.set(completed ? "done" : "progress", execution);
        if (completed)
            task.remove("progress");
        s.touch(task);
    }

    /**
     * What an operator did on a checklist (formsObjects.checklists.Checklist): times, values (each
     * with its own oid), note, tag read, position, attachments and spare parts used.
     */
    static ObjectNode execution(Store s, JsonNode checklist, long operatorOId, String tagUUID, JsonNode gps, boolean completed) {
        ObjectNode e = object().put("operatorOId", operatorOId);
        e.put("startTime", iso(date(checklist.get("startTime"))));
        Date end = date(checklist.get("endTime"));
        e.put("endTime", end == null && completed ? Store.now() : iso(end));
        e.put("tagUUID", tagUUID);
        e.set("gps", orNull(gps));
        e.set("note", orNull(checklist.get("note")));
        ArrayNode values = e.putArray("values");
        for (JsonNode v : checklist.path("values")) {
            ObjectNode value = values.addObject().put("oid", s.newOid()).put("templateOId", num(v.get("templateServerOId")));
            value.set("value", orNull(v.get("value")));
            ArrayNode multi = value.putArray("multi");
            v.path("multipleValues").forEach(p -> multi.add(num(p.get("serverOId"))));
        }
        e.set("attachments", list(checklist.get("attachments")));
        ArrayNode parts = e.putArray("spareParts");
        checklist.path("sparePartReferences").forEach(p -> parts.addObject().put("oid", num(p.get("serverOId"))).put("quantity", num(p.get("quantity"))));
        return e;
    }

    // ----- today's tasks, task plans and executable task types (DailyTaskActivity, TaskplanActivity, TaskTypeActivity)

    static void register(Map<String, WebApiServer.Route> routes) {
        routes.put("Task/SearchDailyTask", TaskApi::searchDailyTask);
        routes.put("Task/SearchDailyTasksByTaskTypeOId", c -> dailyTasks(c, "taskTypeOId"));
        routes.put("Task/SearchDailyTasksByTaskLocationOId", c -> dailyTasks(c, "locationOId"));
        routes.put("Task/SearchTaskPlans", TaskApi::searchTaskPlans);
        routes.put("Task/SearchTaskPlanGroupedByAssetLocation", TaskApi::taskPlanByLocation);
        routes.put("Task/SearchTaskPlanByOId", TaskApi::taskPlan);
        routes.put("TaskType/LoadTaskTypes", TaskApi::loadTaskTypes);
        routes.put("TaskType/SearchCheckListByTaskOId", TaskApi::checklistByTask);
        routes.put("TaskType/SearchChecklistTemplateByTaskTypeOId", TaskApi::checklistTemplateByTaskType);
        routes.put("TaskType/TaskStartOperator", TaskApi::startOperator);
        routes.put("TaskType/TaskStopOperator", TaskApi::stopOperator);
        routes.put("TaskType/ChecklistUndo", TaskApi::checklistUndo);
        routes.put("TaskType/SaveCompletedChecklist", c -> save(c, true, false));
        routes.put("TaskType/SaveSuspendedChecklist", c -> save(c, false, false));
        routes.put("TaskType/SaveCompletedChecklistAndCreateTask", c -> save(c, true, true));
        routes.put("TaskType/SaveSuspendedChecklistAndCreateTask", c -> save(c, false, true));
    }

    /** The task plans of the operator's active contracts. */
    private static Set<Long> plansOf(Call c, long operatorOId) throws ApiError {
        Set<Long> contracts = SequenceApi.contracts(c, operatorOId);
        Set<Long> plans = new HashSet<>();
        for (ObjectNode p : c.store.all("taskPlans"))
            if (contracts.contains(num(p.get("contractOId"))))
                plans.add(num(p.get("oid")));
        return plans;
    }

    /** The plan's tasks by their start; a sequence's steps are not among them (they are done through the sequence). */
    private static List<ObjectNode> tasks(Store s, Set<Long> plans) {
        List<ObjectNode> tasks = new ArrayList<>();
        for (ObjectNode t : s.all("tasks"))
            if (plans.contains(num(t.get("taskPlanOId"))) && !t.has("sequenceOId"))
                tasks.add(t);
        tasks.sort(Comparator.comparing(t -> date(t.get("start"))));
        return tasks;
    }

    /** The operator's open tasks that start today. */
    private static List<ObjectNode> today(Call c) throws ApiError {
        Date now = new Date();
        List<ObjectNode> today = new ArrayList<>();
        for (ObjectNode t : tasks(c.store, plansOf(c, c.queryLong("operatorOId"))))
            if (!t.has("done") && Store.sameDay(date(t.get("start")), now))
                today.add(t);
        return today;
    }

    /** DailyTask group rows: one per task type (groupType TaskType, 0) or per asset location (Location, 1) of today's tasks. */
    static ObjectNode searchDailyTask(Call c) throws ApiError {
        String group = c.query("groupType");
        boolean byLocation = "1".equals(group) || "Location".equalsIgnoreCase(group);
        Map<Long, ObjectNode> groups = new LinkedHashMap<>();
        for (ObjectNode t : today(c)) {
            if (byLocation) {
                long location = num(c.store.get("assets", num(t.get("assetOId"))).get("locationOId"));
                groups.computeIfAbsent(location, l -> object().set("location", AssetApi.locationPoint(c.store, l)));
            } else {
                ObjectNode type = c.store.get("taskTypes", num(t.get("taskTypeOId")));
                groups.computeIfAbsent(num(type.get("oid")), oid -> object().set("taskType", formTaskType(type)));
            }
        }
        return c.list(groups.values());
    }

    /** DailyTask task rows: today's tasks of one task type or on the assets of one location. */
    static ObjectNode dailyTasks(Call c, String by) throws ApiError {
        long oid = c.queryLong(by);
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode t : today(c)) {
            ObjectNode asset = c.store.get("assets", num(t.get("assetOId")));
            if (num("taskTypeOId".equals(by) ? t.get("taskTypeOId") : asset.get("locationOId")) == oid) {
                ObjectNode row = object();
                row.set("task", formTask(c.store, t));
                row.set("relatedAsset", AssetApi.asset(c.store, asset, false));
                rows.add(row);
            }
        }
        return c.list(rows);
    }

    static ObjectNode searchTaskPlans(Call c) throws ApiError {
        Set<Long> plans = plansOf(c, c.queryLong("operatorOId"));
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode p : c.store.all("taskPlans"))
            if (plans.contains(num(p.get("oid"))))
                rows.add(plan(c.store, p, 0, false));
        return c.list(rows);
    }

    /** One row per location of the plan's assets. */
    static ObjectNode taskPlanByLocation(Call c) throws ApiError {
        c.device();
        ObjectNode p = c.store.get("taskPlans", c.queryLong("taskPlanOId"));
        Set<Long> locations = new LinkedHashSet<>();
        for (ObjectNode t : tasks(c.store, Set.of(num(p.get("oid")))))
            locations.add(num(c.store.get("assets", num(t.get("assetOId"))).get("locationOId")));
        List<ObjectNode> rows = new ArrayList<>();
        for (long location : locations)
            rows.add(plan(c.store, p, location, false));
        return c.list(rows);
    }

    /** The plan with its open tasks (assetLocationOid 0: everywhere) and their assets. */
    static ObjectNode taskPlan(Call c) throws ApiError {
        c.device();
        return c.instance(plan(c.store, c.store.get("taskPlans", c.queryLong("taskPlanOId")), c.queryLong("assetLocationOid"), true));
    }

    /**
     * formsObjects.tasks.Taskplan: the plan's tasks (on assets at the location, or all) counted:
     * planned all of them, executed those done; with the lists, those to execute, the suspended
     * ones and their assets by OId.
     */
    private static ObjectNode plan(Store s, ObjectNode p, long locationOId, boolean withTasks) throws ApiError {
        ObjectNode n = object().put("serverOId", num(p.get("oid"))).put("taskType", text(p.get("description")));
        ArrayNode toExecute = array(), suspended = array();
        ObjectNode assets = object();
        int planned = 0, executed = 0;
        for (ObjectNode t : tasks(s, Set.of(num(p.get("oid"))))) {
            ObjectNode asset = s.get("assets", num(t.get("assetOId")));
            if (locationOId != 0 && num(asset.get("locationOId")) != locationOId)
                continue;
            planned++;
            if (t.has("done")) {
                executed++;
            } else if (withTasks) {
                (t.has("progress") ? suspended : toExecute).add(formTask(s, t));
                assets.set(asset.get("oid").asText(), AssetApi.asset(s, asset, false));
            }
        }
        n.put("totalPlannedTasks", planned).put("totalExecutedTasks", executed);
        if (withTasks) {
            n.set("toExecuteTasks", toExecute);
            n.set("suspendedTasks", suspended);
            n.set("tasksAssets", assets);
        }
        n.set("assetGroupLocationPoint", AssetApi.locationPoint(s, locationOId));
        return n;
    }

    /** The task types an operator may execute: those of the operator's plans, not the ticket ones. */
    static ObjectNode loadTaskTypes(Call c) throws ApiError {
        Set<Long> plans = plansOf(c, c.queryLong("operatorOId"));
        List<ObjectNode> types = new ArrayList<>();
        for (ObjectNode t : c.store.all("taskTypes"))
            if (plans.contains(num(t.get("taskPlanOId"))) && !t.path("ticket").asBoolean())
                types.add(formTaskType(t));
        return c.list(types);
    }

    /** formsObjects.tasks.TaskType. */
    static ObjectNode formTaskType(ObjectNode t) {
        return copy(object(), t, "serverOId=oid", "description").put("taskPlanServerOId", num(t.get("taskPlanOId")))
                .put("checkListRevision", t.path("checklist").path("revision").asLong());
    }

    /**
     * formsObjects.tasks.Task: an open task as the task lists show it. Its last execution is the
     * latest done task of its type on its asset, and the schedule status that one kept.
     */
    static ObjectNode formTask(Store s, ObjectNode t) throws ApiError {
        ObjectNode asset = s.get("assets", num(t.get("assetOId")));
        ObjectNode n = copy(object(), t, "serverOId=oid", "title", "description", "executionRange=tolerance", "startExecutionDate=start",
                "endExecutionDate=end", "nextExecution=start", "taskTypeServerOId=taskTypeOId", "checkListServerOId=checklistOId",
                "taskPlanServerOId=taskPlanOId", "taskSequenceServerOId=sequenceOId", "assetServerOId=assetOId");
        n.put("unitRange", text(t.get("toleranceUnit")));
        n.put("checkListRevision", s.get("taskTypes", num(t.get("taskTypeOId"))).path("checklist").path("revision").asLong());
        ObjectNode plan = s.find("taskPlans", num(t.get("taskPlanOId")));
        n.set("contractServerOId", plan == null ? null : plan.get("contractOId"));
        n.set("locationPoint", AssetApi.locationPoint(s, num(asset.get("locationOId"))));
        ObjectNode operator = s.find("operators", num(t.path("progress").get("operatorOId")));
        n.set("operatorName", operator == null ? null : operator.get("description"));
        ObjectNode last = null;
        for (ObjectNode o : s.all("tasks"))
            if (o.has("done") && num(o.get("taskTypeOId")) == num(t.get("taskTypeOId")) && num(o.get("assetOId")) == num(t.get("assetOId"))
                    && (last == null || date(o.path("done").get("endTime")).after(date(last.path("done").get("endTime")))))
                last = o;
        n.set("lastExecution", last == null ? null : last.path("done").get("endTime"));
        n.put("lastScheduleStatus", last == null ? "4" : scheduleStatus(last));
        return n;
    }

    /** Enums.ScheduleStatus of a done task: 1 in time (by its end), 2 within its tolerance after, 3 late. */
    private static String scheduleStatus(ObjectNode task) {
        Date end = date(task.get("end"));
        Date done = date(task.path("done").get("endTime"));
        if (end == null || !done.after(end))
            return "1";
        ChronoUnit unit = new ChronoUnit[]{ChronoUnit.DAYS, ChronoUnit.HOURS, ChronoUnit.MINUTES}[(int) num(task.get("toleranceUnit"))];
        return done.toInstant().isAfter(end.toInstant().plus(num(task.get("tolerance")), unit)) ? "3" : "2";
    }

    // ----- executing tasks (AssetActivity, ChecklistActivity): an asset's task pages, quick
    // start/stop, the checklist of a task or of a task type, saves and undo. Who works on a task
    // is kept on it as "activities" (operator, start, end); what was filled in as "progress"
    // (suspended) or "done", as above.

    private static boolean beginEnd(ObjectNode type) {
        return type != null && num(type.get("behaviour")) == 1;
    }

    static boolean forAssetType(ObjectNode type, JsonNode assetTypeOId) {
        for (JsonNode t : list(type.get("assetTypeOIds")))
            if (num(t) == num(assetTypeOId))
                return true;
        return false;
    }

    /** A task type the assets of its asset types may run outside the schedule: not a ticket's, begin/end or with a checklist. */
    private static boolean offered(ObjectNode type) {
        return !type.path("ticket").asBoolean() && (beginEnd(type) || type.has("checklist"));
    }

    /**
     * The task pages of an asset (formsObjects.assets.Asset): its open tasks, the suspended ones,
     * those done with a checklist (the latest first), its begin/end tasks running or ready to start
     * (TaskTypeBehaviour 1, no checklist) and the task types of its asset type it may run outside
     * the schedule. Sequence steps are not among them: they run through their sequence.
     */
    static void assetTasks(Store s, ObjectNode asset, ObjectNode n) {
        ArrayNode toExecute = n.putArray("tasksToExecute"), suspended = n.putArray("tasksSuspended"), executed = n.putArray("tasksExecuted");
        ArrayNode toWork = n.putArray("tasksToWork"), notScheduled = n.putArray("notScheduledTaskTypes");
        Set<Long> running = new HashSet<>();
        List<ObjectNode> tasks = new ArrayList<>();
        for (ObjectNode t : s.all("tasks"))
            if (num(t.get("assetOId")) == num(asset.get("oid")) && !t.has("sequenceOId"))
                tasks.add(t);
        tasks.sort(Comparator.comparing(t -> date(t.get("start"))));
        for (ObjectNode t : tasks) {
            ObjectNode type = s.find("taskTypes", num(t.get("taskTypeOId")));
            if (beginEnd(type)) {
                if (!t.has("done")) {
                    toWork.add(assetTask(s, t));
                    running.add(num(type.get("oid")));
                }
            } else if (t.has("done")) {
                executed.insert(0, assetTask(s, t));
            } else {
                (t.has("progress") ? suspended : toExecute).add(assetTask(s, t));
            }
        }
        for (ObjectNode type : s.all("taskTypes")) {
            if (!forAssetType(type, asset.get("assetTypeOId")) || !offered(type))
                continue;
            if (beginEnd(type) && !running.contains(num(type.get("oid")))) {
                ObjectNode p = copy(object(), type, "title=description", "description").put("serverOId", 0).put("checkListServerOId", 0);
                p.put("assetServerOId", num(asset.get("oid"))).put("taskPlanServerOId", num(type.get("taskPlanOId")));
                toWork.add(p.put("taskTypeServerOId", num(type.get("oid"))));
            } else if (!beginEnd(type)) {
                notScheduled.add(formTaskType(type));
            }
        }
    }

    /** formTask with who ran the task, when, and when it was suspended. */
    static ObjectNode assetTask(Store s, ObjectNode t) {
        ObjectNode n;
        try {
            n = formTask(s, t);
        } catch (ApiError e) {
            throw new IllegalStateException(e.getMessage());
        }
        JsonNode run = t.has("done") ? t.get("done") : t.path("progress");
        JsonNode first = list(t.get("activities")).path(0);
        n.set("startExecutionDate", orNull(run.has("startTime") ? run.get("startTime") : first.get("startDate")));
        n.set("endExecutionDate", orNull(t.path("done").get("endTime")));
        JsonNode progress = t.path("progress");
        n.set("suspensionTimestamp", orNull(progress.hasNonNull("endTime") ? progress.get("endTime") : progress.get("startTime")));
        ObjectNode op = s.find("operators", num(run.has("operatorOId") ? run.get("operatorOId") : first.get("operatorOId")));
        ObjectNode contractor = op == null ? null : s.find("contractors", num(op.get("contractorOId")));
        n.set("operatorName", op == null ? null : op.get("description"));
        n.set("contractor", contractor == null ? null : contractor.get("description"));
        return n;
    }

    /** formsObjects.checklists.PredefinedValue of each OId. */
    private static ArrayNode predefinedValues(Store s, JsonNode oids) {
        ArrayNode a = array();
        for (JsonNode oid : list(oids)) {
            ObjectNode v = s.find("predefinedValues", num(oid));
            if (v != null)
                copy(a.addObject(), v, "serverOId=oid", "value").put("valuesObjectType", "1");
        }
        return a;
    }

    /** formsObjects.checklists.DynamicPropertyTemplate; "value" is its default value. */
    static ObjectNode formTemplate(Store s, ObjectNode t) {
        ObjectNode n = copy(object(), t, "serverOId=oid", "caption", "required", "order", "value=defaultValue", "objectTypeValueOId");
        n.put("type", text(t.get("type"))).put("valuesObjectType", String.valueOf(valuesObjectType(t)));
        n.set("multipleValues", t.has("predefinedValueOIds") ? predefinedValues(s, t.get("predefinedValueOIds")) : null);
        return n;
    }

    /**
     * formsObjects.checklists.DynamicPropertyInstance: a value kept (its choices as predefined
     * values; a bill-of-materials swap as the parent, old and new asset), or a new one as the app
     * makes it (Checklist.populateChecklistTemplate: OId -1, the default value, the template's
     * choices, none for a multiple choice).
     */
    static ObjectNode formInstance(Store s, ObjectNode template, JsonNode value) {
        long type = num(template.get("type"));
        ObjectNode n = copy(object(), template, "caption", "templateServerOId=oid", "objectTypeValueOId");
        n.put("serverOId", value == null ? -1 : num(value.get("oid")));
        n.put("type", String.valueOf(type)).put("valuesObjectType", String.valueOf(valuesObjectType(template)));
        if (value == null) {
            n.set("value", orNull(template.get("defaultValue")));
            n.set("multipleValues", type == 7 ? array() : template.has("predefinedValueOIds") ? predefinedValues(s, template.get("predefinedValueOIds")) : null);
        } else if (type == 9) {
            n.set("value", orNull(value.get("value")));
            ArrayNode swap = n.putArray("multipleValues");
            String[] roles = {"PARENT_ASSET", "OLD_ASSET", "NEW_ASSET"};
            for (int i = 0; i < list(value.get("multi")).size() && i < roles.length; i++)
                swap.addObject().put("serverOId", num(value.get("multi").get(i))).put("value", roles[i]);
        } else {
            n.set("value", orNull(value.get("value")));
            n.set("multipleValues", predefinedValues(s, value.get("multi")));
        }
        return n;
    }

    /**
     * formsObjects.checklists.Checklist of a task type, for a task (null: the template). An open
     * task's checklist has a value for each template, the kept ones or new ones; a done one only
     * those that were filled in.
     */
    static ObjectNode formChecklist(Store s, long oid, ObjectNode type, ObjectNode task) {
        boolean executed = task != null && task.has("done");
        JsonNode run = task == null ? object() : executed ? task.get("done") : task.path("progress");
        ObjectNode n = object().put("serverOId", oid).put("tagConfirmation", type.path("checklist").path("tagConfirmation").asBoolean());
        ArrayNode templates = n.putArray("templates");
        ObjectNode values = n.putObject("values");
        for (JsonNode templateOId : list(type.path("checklist").get("templateOIds"))) {
            ObjectNode template = s.find("propertyTemplates", num(templateOId));
            if (template == null)
                continue;
            templates.add(formTemplate(s, template));
            JsonNode value = null;
            for (JsonNode v : run.path("values"))
                if (num(v.get("templateOId")) == num(templateOId))
                    value = v;
            if (!executed || (value != null && (value.hasNonNull("value") || list(value.get("multi")).size() > 0)))
                values.set(templateOId.asText(), formInstance(s, template, value));
        }
        n.set("startTime", orNull(run.get("startTime")));
        n.set("endTime", orNull(run.get("endTime")));
        n.set("activities", task == null ? array() : activities(s, task));
        ArrayNode parts = n.putArray("sparePartReferences");
        for (JsonNode p : run.path("spareParts")) {
            ObjectNode part = s.find("spareParts", num(p.get("oid")));
            if (part != null)
                parts.add(SparePartApi.formSparePart(part).put("quantity", num(p.get("quantity"))));
        }
        return n;
    }

    /** formsObjects.checklists.OperatorActivity of each operator who worked on the task. */
    private static ArrayNode activities(Store s, ObjectNode task) {
        ArrayNode a = array();
        for (JsonNode act : list(task.get("activities"))) {
            ObjectNode op = s.find("operators", num(act.get("operatorOId")));
            ObjectNode n = a.addObject().put("operatorOId", num(act.get("operatorOId")));
            n.set("operatorIdentifier", op == null ? null : op.get("description"));
            copy(n, act, "startDate", "endDate");
        }
        return a;
    }

    /** The operator's activity on the task not ended yet, or null. */
    private static ObjectNode openActivity(ObjectNode task, ObjectNode op) {
        for (JsonNode act : list(task.get("activities")))
            if (num(act.get("operatorOId")) == num(op.get("oid")) && !act.hasNonNull("endDate"))
                return (ObjectNode) act;
        return null;
    }

    /** A tag read at the asset must be its own or that of an asset it is part of. */
    private static void checkTag(Store s, ObjectNode asset, String uid) throws ApiError {
        if (uid == null)
            return;
        for (ObjectNode a = asset; a != null; a = s.find("assets", num(a.get("parentOId"))))
            if (uid.equalsIgnoreCase(text(a.get("tagUUID"))))
                return;
        throw ApiError.error(ApiError.WRONG_PARAMETER, "The tag " + uid + " is not the one of " + text(asset.get("code")));
    }

    static ObjectNode checklistByTask(Call c) throws ApiError {
        c.device();
        ObjectNode task = c.store.get("tasks", c.queryLong("taskOId"));
        ObjectNode type = c.store.get("taskTypes", num(task.get("taskTypeOId")));
        return c.instance(formChecklist(c.store, num(task.get("checklistOId")), type, task));
    }

    static ObjectNode checklistTemplateByTaskType(Call c) throws ApiError {
        c.device();
        ObjectNode type = c.store.get("taskTypes", c.queryLong("taskTypeOId"));
        if (!type.has("checklist"))
            throw ApiError.error(ApiError.SEARCH_RETURNED_NO_RESULTS, text(type.get("description")) + " has no checklist");
        return c.instance(formChecklist(c.store, num(type.path("checklist").get("oid")), type, null));
    }

    /**
     * TaskOperatorActionRequest: the operator (or the one whose tag was read, tagOperator) starts
     * working on the task; taskOId 0 starts a begin/end task of the type on the asset. Answers who
     * works on it.
     */
    static ObjectNode startOperator(Call c) throws ApiError {
        ObjectNode device = c.device();
        JsonNode b = c.body;
        ObjectNode op = c.operator(device, num(b.get("operatorOId")));
        ObjectNode task = num(b.get("taskOId")) > 0 ? c.store.get("tasks", num(b.get("taskOId"))) : null;
        ObjectNode asset = c.store.get("assets", task != null ? num(task.get("assetOId")) : num(b.get("assetOId")));
        ObjectNode type = c.store.get("taskTypes", task != null ? num(task.get("taskTypeOId")) : num(b.get("taskTypeOId")));
        if (task != null && task.has("done"))
            throw ApiError.error(ApiError.WRONG_PARAMETER, text(task.get("title")) + " is already done");
        checkTag(c.store, asset, text(b.get("readUid")));
        String tagOperator = text(b.get("tagOperator"));
        if (tagOperator != null) {
            op = c.store.find("operators", "tagUid", tagOperator);
            if (op == null || num(op.get("contractorOId")) != num(device.get("contractorOId")))
                throw ApiError.error(ApiError.NOT_EXISTING_OPERATOR, "No operator of this contractor has the tag " + tagOperator);
        }
        if (task == null)
            task = newTask(c.store, b.get("taskPlanOId"), type, asset);
        if (openActivity(task, op) == null) {
            task.withArray("activities").addObject().put("operatorOId", num(op.get("oid"))).put("startDate", Store.now())
                    .put("tagUUID", text(b.get("readUid")));
            c.store.touch(task);
        }
        List<JsonNode> working = new ArrayList<>();
        activities(c.store, task).forEach(working::add);
        return c.list(working);
    }

    /** The operator stops working on the task; stopping a begin/end task that nobody else works on makes it done. */
    static ObjectNode stopOperator(Call c) throws ApiError {
        ObjectNode op = c.operator(c.device(), num(c.body.get("operatorOId")));
        ObjectNode task = c.store.get("tasks", num(c.body.get("taskOId")));
        ObjectNode activity = openActivity(task, op);
        if (activity == null)
            throw ApiError.error(ApiError.WRONG_PARAMETER, text(op.get("description")) + " has not started " + text(task.get("title")));
        checkTag(c.store, c.store.get("assets", num(task.get("assetOId"))), text(c.body.get("readUid")));
        activity.put("endDate", Store.now());
        boolean others = false;
        for (JsonNode act : list(task.get("activities")))
            others |= !act.hasNonNull("endDate");
        if (beginEnd(c.store.find("taskTypes", num(task.get("taskTypeOId")))) && !others) {
            ObjectNode done = object().put("operatorOId", num(op.get("oid")));
            copy(done, list(task.get("activities")).get(0), "startTime=startDate");
            done.put("endTime", Store.now()).put("tagUUID", text(c.body.get("readUid")));
            record(c.store, task, done, true);
        }
        c.store.touch(task);
        return c.instance(BooleanNode.TRUE);
    }

    /** ChecklistUndoOperatorRequest: the operator's start on the task is taken back. */
    static ObjectNode checklistUndo(Call c) throws ApiError {
        ObjectNode op = c.operator(c.device(), num(c.body.get("operatorOId")));
        ObjectNode task = c.store.get("tasks", num(c.body.get("taskOId")));
        ObjectNode activity = openActivity(task, op);
        if (activity == null)
            throw ApiError.error(ApiError.WRONG_PARAMETER, text(op.get("description")) + " has not started " + text(task.get("title")));
        ArrayNode acts = (ArrayNode) task.get("activities");
        for (int i = 0; i < acts.size(); i++)
            if (acts.get(i) == activity)
                acts.remove(i);
        c.store.touch(task);
        return c.instance(BooleanNode.TRUE);
    }

    /**
     * SaveChecklistRequest / SaveChecklistAndCreateTaskRequest, completed or suspended: the tag
     * read must be the asset's; the photos of an earlier suspension are kept; whoever worked on the
     * task stops; a completed checklist swaps the components its bill-of-materials values name (a
     * value still at its template's default becomes the swap's text). Answers the asset with its
     * tasks. A ticket's closing checklist comes completed with its task type's OId as the task's
     * (ChecklistActivity, FillMode.TICKET_CLOSING): kept with that task type, no asset answered.
     */
    static ObjectNode save(Call c, boolean completed, boolean createTask) throws ApiError {
        c.operator(c.device(), num(c.body.get("operatorServerOId")));
        Store s = c.store;
        long taskOId = num(c.body.get("taskServerOId"));
        ObjectNode closing = completed && !createTask && s.find("tasks", taskOId) == null ? s.find("taskTypes", taskOId) : null;
        if (closing != null && closing.path("ticket").asBoolean() && num(closing.get("fillingOn")) == 1) {
            closing.withArray("closingChecklists").add(execution(s, c.body.path("data"), num(c.body.get("operatorServerOId")),
                    text(c.body.get("readTagUUID")), c.body.get("gpsLocation"), true));
            return c.instance(null);
        }
        ObjectNode[] saved = new ObjectNode[1];
        s.atomically(() -> {
            ObjectNode task = createTask ? null : s.get("tasks", num(c.body.get("taskServerOId")));
            if (task != null && task.has("done"))
                throw ApiError.error(ApiError.WRONG_PARAMETER, text(task.get("title")) + " is already done");
            ObjectNode asset = s.get("assets", task != null ? num(task.get("assetOId")) : num(c.body.get("assetServerOId")));
            checkTag(s, asset, text(c.body.get("readTagUUID")));
            JsonNode earlier = task == null ? array() : list(task.path("progress").get("attachments")).deepCopy();
            task = createTask ? saveChecklistAndCreateTask(s, c.body, completed) : saveChecklist(s, c.body, completed);
            ObjectNode run = (ObjectNode) task.get(completed ? "done" : "progress");
            ArrayNode attachments = run.withArray("attachments");
            for (int i = 0; i < earlier.size(); i++)
                attachments.insert(i, earlier.get(i));
            for (JsonNode act : list(task.get("activities")))
                if (!act.hasNonNull("endDate"))
                    ((ObjectNode) act).put("endDate", Store.now());
            for (JsonNode v : run.withArray("values")) {
                ObjectNode template = s.find("propertyTemplates", num(v.get("templateOId")));
                ArrayNode swap = list(v.get("multi"));
                if (completed && template != null && num(template.get("type")) == 9 && swap.size() == 3) {
                    String done = BomApi.swap(s, num(swap.get(0)), num(swap.get(1)), num(swap.get(2)));
                    if (!v.hasNonNull("value") || text(v.get("value")).equals(text(template.get("defaultValue"))))
                        ((ObjectNode) v).put("value", done);
                }
            }
            saved[0] = asset;
        });
        return c.instance(AssetApi.asset(s, saved[0], true));
    }
}
