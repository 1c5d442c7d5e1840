package replacement.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static replacement.webapi.Store.list;
import static replacement.webapi.Store.num;
import static replacement.webapi.Store.text;

/**
 * Synchronisation routes of the replacement web API server. The global tables (locations,
 * navigation tags, assets) go whole each time: the app links parents, floors and types only
 * within one answer. Operator data goes as changed since the device's last synchronisation, and
 * self-contained: every checklist, template and value it refers to is in the same answer. A task
 * type goes only when it changed: the device stores one with related assets as a new row each time,
 * and finds the type of a task by type and plan among those it holds.
 */
final class SyncApi {

    static void register(Map<String, WebApiServer.Route> routes) {
        routes.put("Sync/SyncLocationAndDefinitions", SyncApi::locationsAndDefinitions);
        routes.put("Sync/SynchNavigationTag", SyncApi::navigationTags);
        routes.put("Sync/SynchAssetsAndTags", SyncApi::assetsAndTags);
        routes.put("Sync/SyncOperatorData", SyncApi::operatorData);
        routes.put("Sync/UploadDeviceData", SyncApi::uploadDeviceData);
    }

    static ObjectNode locationsAndDefinitions(Call c) throws ApiError {
        c.device();
        ObjectNode r = c.ok();
        ArrayNode definitions = r.putArray("definitions");
        c.store.all("locationDefinitions").forEach(d -> definitions.add(LocationApi.jsDefinition(d)));
        ArrayNode locations = r.putArray("locations");
        c.store.all("locations").forEach(l -> locations.add(LocationApi.jsLocation(l)));
        return r;
    }

    static ObjectNode navigationTags(Call c) throws ApiError {
        c.device();
        return c.list(c.store.all("navigationTags").stream().map(LocationApi::jsNavigationTag).collect(Collectors.toList()));
    }

    static ObjectNode assetsAndTags(Call c) throws ApiError {
        c.device();
        ObjectNode r = c.ok();
        ArrayNode assets = r.putArray("assets");
        c.store.all("assets").forEach(a -> assets.add(AssetApi.jsAsset(a)));
        ArrayNode types = r.putArray("assetTypes");
        c.store.all("assetTypes").forEach(t -> types.add(AssetApi.jsAssetType(t)));
        r.putArray("taskTypes");
        return r;
    }

    /**
     * The open tasks of the task plans of the device's contractor, the task types of those plans
     * and the ticket task types, with their checklists, templates and values.
     */
    static ObjectNode operatorData(Call c) throws ApiError {
        ObjectNode device = c.device();
        c.operator(device, num(c.body.get("operatorOId")));
        Date since = Store.date(c.body.get("lastSynchronization"));
        Set<Long> plans = ContractorApi.taskPlans(c.store, num(device.get("contractorOId")));

        List<ObjectNode> tasks = new ArrayList<>();
        for (ObjectNode t : c.store.all("tasks"))
            if (plans.contains(num(t.get("taskPlanOId"))) && !t.has("done") && Store.modifiedAfter(t, since))
                tasks.add(t);

        ObjectNode r = c.ok();
        ArrayNode taskTypes = r.putArray("taskTypes");
        ArrayNode checklists = r.putArray("checklists");
        Map<Long, ObjectNode> templates = new LinkedHashMap<>();
        for (ObjectNode type : c.store.all("taskTypes")) {
            long oid = num(type.get("oid"));
            long plan = num(type.get("taskPlanOId"));
            if ((plans.contains(plan) || plan == 0) && Store.modifiedAfter(type, since)) {
                taskTypes.add(TaskApi.jsTaskType(c.store, type));
                if (type.has("checklist")) {
                    checklists.add(TaskApi.jsChecklist(num(type.path("checklist").get("oid")), oid, type));
                    addTemplates(c.store, templates, type);
                }
            }
        }
        ArrayNode tasksOut = r.putArray("tasks");
        ArrayNode instances = r.putArray("dynamicPropIstances");
        for (ObjectNode t : tasks) {
            ObjectNode type = c.store.get("taskTypes", num(t.get("taskTypeOId")));
            tasksOut.add(TaskApi.jsTask(t));
            checklists.add(TaskApi.jsChecklist(num(t.get("checklistOId")), 0, type));
            addTemplates(c.store, templates, type);
            for (JsonNode v : t.path("progress").path("values"))
                instances.add(TaskApi.jsInstance(v, c.store.get("propertyTemplates", num(v.get("templateOId")))));
        }
        ArrayNode templatesOut = r.putArray("dynamicPropTemplates");
        Map<Long, ObjectNode> values = new LinkedHashMap<>();
        for (ObjectNode template : templates.values()) {
            templatesOut.add(TaskApi.jsTemplate(template));
            for (JsonNode v : list(template.get("predefinedValueOIds")))
                values.put(num(v), TaskApi.jsPredefinedValue(c.store.get("predefinedValues", num(v))));
        }
        r.putArray("predefinedValues").addAll(values.values());
        return r;
    }

    private static void addTemplates(Store s, Map<Long, ObjectNode> templates, ObjectNode type) throws ApiError {
        for (JsonNode oid : list(type.path("checklist").get("templateOIds")))
            templates.put(num(oid), s.get("propertyTemplates", num(oid)));
    }

    /** Applies the operations the device queued offline, all or none. */
    static ObjectNode uploadDeviceData(Call c) throws ApiError {
        ObjectNode device = c.device();
        c.operator(device, num(c.body.get("operatorOId")));
        JsonNode b = c.body;
        Store s = c.store;
        s.atomically(() -> {
            for (JsonNode r : list(b.get("checklistsRequests")))
                TaskApi.saveChecklist(s, r, true);
            for (JsonNode r : list(b.get("checklistToCreateTaskRequests")))
                TaskApi.saveChecklistAndCreateTask(s, r, true);
            for (JsonNode r : list(b.get("tasksSS")))
                TaskApi.startStop(s, r);
            for (JsonNode r : list(b.get("checklistForTicketRequests")))
                TicketApi.openWithChecklist(s, r);
            for (JsonNode r : list(b.get("ticketsToCreateRequests")))
                TicketApi.create(s, r);
            // untag before tag: each pair carries the asset's tag at upload time, so an asset
            // unlinked and linked again offline ends with its new tag
            for (JsonNode r : list(b.get("assetToUntag")))
                AssetApi.unlinkTag(s, num(r));
            for (JsonNode r : list(b.get("assetToTag")))
                AssetApi.linkTag(s, num(r.get("x")), text(r.get("y")));
            for (JsonNode r : list(b.get("locationToAssets")))
                LocationApi.assignToAsset(s, r);
            for (JsonNode r : list(b.get("locationToTags")))
                LocationApi.assignToTag(s, r);
        });
        return c.instance(BooleanNode.TRUE);
    }
}
