package replacement.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Date;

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
 * operator-sync form and the executions that Sync/UploadDeviceData applies. A task type's
 * "checklist" is its template; each task has its own checklist instance (checklistOId). What an
 * operator did is kept on the task as "done" (completed) or "progress" (suspended).
 */
final class TaskApi {

    /** webapi.pojo.JSDbTaskType. */
    static ObjectNode jsTaskType(ObjectNode t) {
        ObjectNode n = copy(object(), t, "serverOId=oid", "description");
        n.put("taskPlanServerOId", num(t.get("taskPlanOId")));
        n.put("isTaskTypeTicket", t.path("ticket").asBoolean());
        n.put("useWithGenericTickets", t.path("useWithGenericTickets").asBoolean());
        n.set("assetTypesServerOId", list(t.get("assetTypeOIds")));
        n.set("relatedAssetsServerOids", list(t.get("relatedAssetOIds")));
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

    private static ObjectNode newTask(Store s, JsonNode planOId, ObjectNode type, ObjectNode asset) {
        ObjectNode task = object().put("taskPlanOId", num(planOId)).put("taskTypeOId", num(type.get("oid")))
                .put("assetOId", num(asset.get("oid"))).put("checklistOId", s.newOid())
                .put("title", text(type.get("description")) + " " + text(asset.get("code"))).put("start", Store.now());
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
}
