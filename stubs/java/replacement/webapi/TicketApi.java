package replacement.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static replacement.webapi.Store.copy;
import static replacement.webapi.Store.date;
import static replacement.webapi.Store.list;
import static replacement.webapi.Store.num;
import static replacement.webapi.Store.object;
import static replacement.webapi.Store.orNull;
import static replacement.webapi.Store.text;

/**
 * Tickets of the replacement web API server: their search, opening (also as Sync/UploadDeviceData
 * applies it), and their work through the ticket workflows. A ticket keeps its status history
 * ("history"), the operators' activities on it ("activities": operator, start, end), its
 * attachments, the spare parts used ("spareParts") and the checklists filled on it.
 */
final class TicketApi {

    static void register(Map<String, WebApiServer.Route> routes) {
        routes.put("Ticket/SearchTickets", TicketApi::search);
        routes.put("Ticket/CreateTicket", TicketApi::createTicket);
        routes.put("Ticket/SaveTaskTypeChecklistAndOpenTicket", TicketApi::openFromChecklist);
        routes.put("Ticket/LoadTaskTypeTicketGeneric", TicketApi::genericTaskTypes);
        routes.put("Ticket/LoadActiveContracts", TicketApi::activeContracts);
        routes.put("Ticket/LoadFilteredActiveContracts", TicketApi::filteredContracts);
        routes.put("Ticket/LoadFailures", TicketApi::failures);
        routes.put("Ticket/ChangeTicketStatus", TicketApi::changeStatus);
        routes.put("Ticket/StartOperatorActivity", c -> operatorActivity(c, true));
        routes.put("Ticket/EndOperatorActivity", c -> operatorActivity(c, false));
        routes.put("Ticket/AddAttachmentToTicket", TicketApi::addAttachment);
        routes.put("Ticket/AddSparePartsToTicket", TicketApi::addSpareParts);
    }

    /** Enums.TicketStatus by number: the flags of SearchTicketRequest, in that order (1..10). */
    private static final String[] STATUS_FLAGS = {null, "ToBeAssigned", "Canceled", "Assigned", "TakingCharge", "ActivityStarted",
            "Suspended", "Closed", "AssignedExternal", "ActivityStartedExternal", "ToBeClosed"};

    /**
     * The moves each workflow offers (Enums.TicketWorkflowType 1 ActivityPlanning, 2 TroubleTicket),
     * from a status to the statuses after it, as ActivityPlanningWDH and TroubleTicketWDH show
     * them. A trouble ticket to be assigned waits for the office.
     */
    private static final Map<Long, Map<Long, Set<Long>>> MOVES = Map.of(
            1L, Map.of(1L, Set.of(3L, 2L), 3L, Set.of(4L, 2L), 4L, Set.of(5L, 2L, 3L), 5L, Set.of(2L, 6L, 7L),
                    6L, Set.of(5L, 3L, 2L, 7L), 7L, Set.of(6L)),
            2L, Map.of(3L, Set.of(3L, 8L, 2L, 5L), 8L, Set.of(9L, 6L), 5L, Set.of(6L, 7L), 9L, Set.of(6L, 10L),
                    10L, Set.of(7L, 3L, 8L), 6L, Set.of(3L, 8L, 2L, 7L), 7L, Set.of(3L, 8L)));

    /** Enums.TicketLogStatus of an operator's activity started or ended (history only). */
    private static final long JOINED = 55, LEFT = 56;

    /** CreateTicketRequest: a ticket reported by an operator, with its opening checklist if any. */
    static ObjectNode create(Store s, JsonNode req) throws ApiError {
        ObjectNode t = object().put("priority", num(req.get("priority")));
        Store.copy(t, req, "description", "message", "assetDescription");
        t.put("assetOId", num(req.get("assetServerOId")));
        t.put("locationOId", num(req.get("locationServerOId")));
        t.put("sequenceOId", num(req.get("sequenceServerOId")));
        t.put("closingTaskTypeOId", num(req.get("closingTaskTypeServerOId")));
        if (text(req.get("description")) == null || text(req.get("description")).trim().isEmpty()
                || (num(req.get("assetServerOId")) == 0 && (text(req.get("assetDescription")) == null || text(req.get("assetDescription")).trim().isEmpty())))
            throw ApiError.error(ApiError.WRONG_PARAMETER, "A ticket needs a description and its asset or the asset's description");
        if (s.org().path("taskTypeTicketForTicketGenericMandatory").asBoolean() && !req.hasNonNull("openingChecklist"))
            throw ApiError.error(ApiError.WRONG_PARAMETER, "The opening checklist must be filled");
        ticketType(s, num(req.get("openingTaskTypeServerOId")), 0);
        ticketType(s, num(req.get("closingTaskTypeServerOId")), 1);
        for (JsonNode a : list(req.get("attachments")))
            attach(s, t, text(a.get("attachmentReference")), text(a.get("description")), num(a.get("type")));
        if (num(req.get("openingTaskTypeServerOId")) > 0) {
            t.put("openingTaskTypeOId", num(req.get("openingTaskTypeServerOId")));
            t.set("openingChecklist", TaskApi.execution(s, req.path("openingChecklist"), num(req.get("operatorServerOId")), null, req.get("gpsLocation"), true));
        }
        return open(s, t, num(req.get("operatorServerOId")), req.get("gpsLocation"));
    }

    /**
     * SaveTaskTypeChecklistAndOpenTicketRequest: a checklist of a ticket task type filled on an
     * asset opens a ticket; the checklist is also kept as a done task of the ticket (ticketOId).
     */
    static ObjectNode openWithChecklist(Store s, JsonNode req) throws ApiError {
        ObjectNode type = s.get("taskTypes", num(req.get("taskTypeServerOId")));
        ObjectNode t = object().put("priority", 2);
        Store.copy(t, req, "message", "assetDescription");
        t.put("description", req.hasNonNull("description") ? text(req.get("description")) : text(type.get("description")));
        t.put("assetOId", num(req.get("assetServerOId")));
        t.put("locationOId", num(req.get("locationServerOId")));
        t.put("closingTaskTypeOId", num(req.get("closingTaskTypeServerOId")));
        t.put("openingTaskTypeOId", num(type.get("oid")));
        t.set("openingChecklist", TaskApi.execution(s, req.path("data"), num(req.get("operatorServerOId")), text(req.get("readUid")), req.get("gpsLocation"), true));
        open(s, t, num(req.get("operatorServerOId")), req.get("gpsLocation"));
        ObjectNode task = TaskApi.newTask(s, type.get("taskPlanOId"), type, s.get("assets", num(t.get("assetOId"))));
        task.put("ticketOId", num(t.get("oid"))).set("done", t.get("openingChecklist"));
        return t;
    }

    /**
     * Checks the ticket's references and opens it: to be assigned, under the reporting operator's
     * first contract, in the organisation's workflow; the location defaults to the asset's.
     */
    private static ObjectNode open(Store s, ObjectNode t, long operatorOId, JsonNode gps) throws ApiError {
        ObjectNode op = s.get("operators", operatorOId);
        if (num(t.get("assetOId")) > 0) {
            ObjectNode asset = s.get("assets", num(t.get("assetOId")));
            if (num(t.get("locationOId")) == 0)
                t.put("locationOId", num(asset.get("locationOId")));
            if (!t.hasNonNull("assetDescription"))
                t.set("assetDescription", asset.get("description"));
        }
        if (num(t.get("locationOId")) > 0)
            s.get("locations", num(t.get("locationOId")));
        if (num(t.get("closingTaskTypeOId")) > 0)
            s.get("taskTypes", num(t.get("closingTaskTypeOId")));
        if (num(t.get("openingTaskTypeOId")) > 0)
            s.get("taskTypes", num(t.get("openingTaskTypeOId")));
        if (num(t.get("sequenceOId")) > 0)
            SequenceApi.run(s, num(t.get("sequenceOId")));
        t.put("contractOId", num(list(op.get("contractOIds")).get(0)));
        t.put("status", 1);
        t.set("workflowType", s.org().get("ticketWorkflowType"));
        t.put("reportedByOId", operatorOId);
        t.put("alertDate", Store.now());
        t.set("gps", orNull(gps));
        ObjectNode opened = t.putArray("history").addObject().put("status", 1).put("date", Store.now()).put("operatorOId", operatorOId);
        opened.set("note", orNull(t.get("message")));
        return s.insert("tickets", t);
    }

    /** The task type (none: OId 0) must be a ticket's, filed on opening (0) or closing (1) it. */
    private static void ticketType(Store s, long oid, long filingOn) throws ApiError {
        ObjectNode type = oid == 0 ? null : s.get("taskTypes", oid);
        if (type != null && (!type.path("ticket").asBoolean() || num(type.get("fillingOn")) != filingOn))
            throw ApiError.error(ApiError.WRONG_PARAMETER, text(type.get("description")) + " is not filled on " + (filingOn == 0 ? "opening" : "closing") + " a ticket");
    }

    /** The uploaded file (reference) becomes an attachment of the ticket. */
    private static void attach(Store s, ObjectNode t, String reference, String description, long type) throws ApiError {
        ObjectNode file = AttachmentApi.file(s, reference);
        ObjectNode a = t.withArray("attachments").addObject().put("oid", s.newOid()).put("fileOId", num(file.get("oid"))).put("type", type);
        a.put("description", description);
        copy(a, file, "fileName", "extension");
    }

    /** The operator of the device's contractor with this right on tickets (Permission type 1). */
    private static ObjectNode operator(Call c, long operatorOId, String right) throws ApiError {
        ObjectNode op = c.operator(c.device(), operatorOId);
        for (JsonNode p : list(op.get("permissions")))
            if (num(p.get("type")) == 1 && p.path(right).asBoolean())
                return op;
        throw ApiError.error(AssetApi.USER_NOT_ALLOWED, text(op.get("description")) + " may not " + right + " tickets");
    }

    /** The operator of the device's contractor whose tag this is. */
    private static ObjectNode byTag(Call c, String uid) throws ApiError {
        ObjectNode op = c.store.find("operators", "tagUid", uid);
        if (op == null || num(op.get("contractorOId")) != num(c.device().get("contractorOId")))
            throw ApiError.error(ApiError.NOT_EXISTING_OPERATOR, "No operator of this contractor has the tag " + uid);
        return op;
    }

    /** A tag read at the ticket's asset must be its own or that of an asset it is part of. */
    private static void checkTag(Store s, ObjectNode t, String uid) throws ApiError {
        if (uid == null || uid.isEmpty())
            return;
        for (ObjectNode a = s.find("assets", num(t.get("assetOId"))); a != null; a = s.find("assets", num(a.get("parentOId"))))
            if (uid.equalsIgnoreCase(text(a.get("tagUUID"))))
                return;
        throw ApiError.error(ApiError.WRONG_PARAMETER, "The tag " + uid + " is not the one of the ticket's asset");
    }

    /** The ticket's history gets the move (or the operator's start or end), under its contract now. */
    private static void log(Store s, ObjectNode t, long status, ObjectNode op, String note) {
        ObjectNode h = t.withArray("history").addObject().put("status", status).put("date", Store.now()).put("operatorOId", num(op.get("oid")));
        h.put("note", note == null || note.isEmpty() ? null : note);
        h.put("contractOId", num(t.get("contractOId")));
        s.touch(t);
    }

    /** The operator's activity on the ticket not ended yet, or null. */
    private static ObjectNode running(ObjectNode t, ObjectNode op) {
        for (JsonNode a : list(t.get("activities")))
            if (num(a.get("operatorOId")) == num(op.get("oid")) && !a.hasNonNull("end"))
                return (ObjectNode) a;
        return null;
    }

    /** The ticket reaches the device's contractor: on one of its contracts, or opened or worked by one of its operators. */
    private static boolean visible(Store s, ObjectNode t, long contractorOId) {
        if (ContractorApi.contracts(s, contractorOId).contains(num(t.get("contractOId"))))
            return true;
        for (JsonNode h : list(t.get("history"))) {
            ObjectNode op = s.find("operators", num(h.get("operatorOId")));
            if (op != null && num(op.get("contractorOId")) == contractorOId)
                return true;
        }
        return false;
    }

    private static boolean contains(JsonNode value, String term) {
        return text(value) != null && text(value).toLowerCase().contains(term);
    }

    // ----- routes

    /**
     * SearchTicketRequest: the tickets of the device's contractor in the statuses ticked (none:
     * all), of the code (ticketOid), containing the free text in their description, message or
     * asset, opened on the day given; the newest first. summarySearch false answers them whole.
     */
    static ObjectNode search(Call c) throws ApiError {
        ObjectNode device = c.device();
        JsonNode b = c.body;
        if (num(b.get("operatorServerOId")) > 0)
            c.operator(device, num(b.get("operatorServerOId")));
        boolean anyStatus = false;
        for (int i = 1; i < STATUS_FLAGS.length; i++)
            anyStatus |= b.path("ticketStatuses" + STATUS_FLAGS[i]).asBoolean();
        String free = text(b.get("freeText")) == null ? "" : text(b.get("freeText")).trim().toLowerCase();
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode t : c.store.all("tickets")) {
            ObjectNode asset = c.store.find("assets", num(t.get("assetOId")));
            if (!visible(c.store, t, num(device.get("contractorOId")))
                    || (num(b.get("ticketOid")) > 0 && num(b.get("ticketOid")) != num(t.get("oid")))
                    || (anyStatus && !b.path("ticketStatuses" + STATUS_FLAGS[(int) num(t.get("status"))]).asBoolean())
                    || (b.hasNonNull("alertDate") && !Store.sameDay(date(b.get("alertDate")), date(t.get("alertDate")))))
                continue;
            if (free.isEmpty() || contains(t.get("description"), free) || contains(t.get("message"), free) || contains(t.get("assetDescription"), free)
                    || (asset != null && (contains(asset.get("code"), free) || contains(asset.get("description"), free))))
                found.add(t);
        }
        if (found.isEmpty())
            throw ApiError.error(ApiError.SEARCH_RETURNED_NO_RESULTS, "No ticket matches the search");
        found.sort(Comparator.comparing((ObjectNode t) -> date(t.get("alertDate"))).reversed());
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode t : found)
            rows.add(ticket(c.store, t, !b.path("summarySearch").asBoolean()));
        return c.list(rows);
    }

    /** CreateTicketRequest from the ticket form: the new ticket, whole. */
    static ObjectNode createTicket(Call c) throws ApiError {
        operator(c, num(c.body.get("operatorServerOId")), "create");
        ObjectNode[] t = new ObjectNode[1];
        c.store.atomically(() -> t[0] = create(c.store, c.body));
        return c.instance(ticket(c.store, t[0], true));
    }

    /**
     * SaveTaskTypeChecklistAndOpenTicketRequest: the checklist of a ticket task type of the asset's
     * type, filled on the asset (its tag read if asked), opens a ticket on it. Answers the asset.
     */
    static ObjectNode openFromChecklist(Call c) throws ApiError {
        operator(c, num(c.body.get("operatorServerOId")), "create");
        ObjectNode asset = c.store.get("assets", num(c.body.get("assetServerOId")));
        ObjectNode type = c.store.get("taskTypes", num(c.body.get("taskTypeServerOId")));
        if (!type.path("ticket").asBoolean() || !TaskApi.forAssetType(type, asset.get("assetTypeOId")))
            throw ApiError.error(ApiError.WRONG_PARAMETER, text(type.get("description")) + " opens no ticket on " + text(asset.get("code")));
        checkTag(c.store, object().put("assetOId", num(asset.get("oid"))), text(c.body.get("readUid")));
        c.store.atomically(() -> openWithChecklist(c.store, c.body));
        return c.instance(AssetApi.asset(c.store, asset, true));
    }

    /** The ticket task types usable on tickets of no asset type, opening and closing. */
    static ObjectNode genericTaskTypes(Call c) throws ApiError {
        c.device();
        List<ObjectNode> types = new ArrayList<>();
        for (ObjectNode t : c.store.all("taskTypes"))
            if (t.path("ticket").asBoolean() && t.path("useWithGenericTickets").asBoolean())
                types.add(taskTypeTicket(c.store, t));
        if (types.isEmpty())
            throw ApiError.error(ApiError.SEARCH_RETURNED_NO_RESULTS, "No task type for generic tickets");
        return c.list(types);
    }

    /** The operator's active contracts. */
    static ObjectNode activeContracts(Call c) throws ApiError {
        ObjectNode op = c.operator(c.device(), c.queryLong("operatorOId"));
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode contract : c.store.activeContracts(op))
            found.add(contract(contract));
        return c.list(found);
    }

    /** Enums.ContractGroup (by name or number): the active contracts of the operator's contractor, of the others, or all. */
    static ObjectNode filteredContracts(Call c) throws ApiError {
        ObjectNode op = c.operator(c.device(), c.queryLong("operatorOId"));
        String group = c.query("contractGroup");
        int g = List.of("SameContractor", "DifferentContractor", "AllContract").indexOf(group);
        if (g < 0 && group != null && group.matches("[0-2]"))
            g = Integer.parseInt(group);
        if (g < 0)
            throw ApiError.error(ApiError.WRONG_PARAMETER, "No contract group " + group);
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode contract : c.store.all("contracts")) {
            boolean same = num(contract.get("contractorOId")) == num(op.get("contractorOId"));
            if (contract.path("active").asBoolean() && (g == 2 || (g == 0) == same))
                found.add(contract(contract));
        }
        return c.list(found);
    }

    /** The failures of the ticket's asset type, and those of any asset. */
    static ObjectNode failures(Call c) throws ApiError {
        c.device();
        ObjectNode t = c.store.get("tickets", c.queryLong("ticketOId"));
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode f : failuresOf(c.store, t))
            found.add(copy(object(), f, "serverOId=oid", "description"));
        return c.list(found);
    }

    private static List<ObjectNode> failuresOf(Store s, ObjectNode t) {
        ObjectNode asset = s.find("assets", num(t.get("assetOId")));
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode f : s.all("failures")) {
            if (list(f.get("assetTypeOIds")).isEmpty() || asset != null && TaskApi.forAssetType(f, asset.get("assetTypeOId")))
                found.add(f);
        }
        return found;
    }

    /**
     * ChangeTicketStatusRequest: a move its workflow offers from the ticket's status and the
     * operator's ticket rights don't bar (ticketWorkflowPermissions). Assigning takes a contract
     * (additionalData): of the operator for an activity-planning ticket, of the operator's
     * contractor for a trouble ticket, of another contractor to assign it external; "leave" keeps
     * it. Other moves may name a failure of the ticket (additionalData). Suspending, closing or
     * canceling ends the activities running (once confirmed); closing a ticket with a closing task
     * type takes its checklist. A tag read must be the asset's.
     */
    static ObjectNode changeStatus(Call c) throws ApiError {
        JsonNode b = c.body;
        ObjectNode op = operator(c, num(b.get("operatorOId")), "write");
        Store s = c.store;
        ObjectNode t = s.get("tickets", num(b.get("ticketOId")));
        long workflow = num(t.get("workflowType")), from = num(t.get("status")), to = num(b.get("status"));
        if (!MOVES.get(workflow).getOrDefault(from, Set.of()).contains(to))
            throw ApiError.error(ApiError.WRONG_PARAMETER, "A ticket " + STATUS_FLAGS[(int) from] + " can't become " + (to > 0 && to < STATUS_FLAGS.length ? STATUS_FLAGS[(int) to] : to));
        for (JsonNode p : list(op.get("ticketWorkflowPermissions")))
            if (num(p.get("workflowType")) == workflow && num(p.get("workflowOriginState")) == from && num(p.get("workflowTargetState")) == to)
                throw ApiError.error(AssetApi.USER_NOT_ALLOWED, text(op.get("description")) + " may not make this move");
        checkTag(s, t, text(b.get("tagRead")));
        long data = num(b.get("additionalData"));
        boolean leave = workflow == 1 && from == 4 && to == 3;
        if ((to == 3 || to == 8) && !leave) {
            ObjectNode contract = data == 0 ? null : s.find("contracts", data);
            boolean same = contract != null && num(contract.get("contractorOId")) == num(op.get("contractorOId")), ours = workflow != 1 && same;
            for (JsonNode oid : list(op.get("contractOIds")))
                ours |= workflow == 1 && num(oid) == data;
            if (contract == null || !contract.path("active").asBoolean() || (to == 3 ? !ours : same))
                throw ApiError.error(ApiError.WRONG_PARAMETER, "A contract " + (to == 8 ? "of another contractor" : "of the operator") + " is required");
            t.put("contractOId", data);
        } else if (data > 0) {
            if (failuresOf(s, t).stream().noneMatch(f -> num(f.get("oid")) == data))
                throw ApiError.error(ApiError.WRONG_PARAMETER, "Failure " + data + " is not one of this ticket");
            t.put("failureOId", data);
        }
        boolean working = false;
        for (JsonNode a : list(t.get("activities")))
            working |= !a.hasNonNull("end");
        if ((to == 2 || to == 6 || to == 7) && working && !b.path("checkTaskNotStoppedConfirmed").asBoolean())
            throw ApiError.actionRequired(ApiError.WRONG_PARAMETER, "Operators are still working on the ticket");
        ObjectNode closingType = s.find("taskTypes", num(t.get("closingTaskTypeOId")));
        JsonNode checklist = b.get("closingChecklist");
        if (to == 7 && checklist != null && !checklist.isNull()) {
            ObjectNode filled = null;
            for (ObjectNode type : s.all("taskTypes"))
                if (num(type.path("checklist").get("oid")) == num(checklist.get("serverOId")) && type.path("ticket").asBoolean() && num(type.get("fillingOn")) == 1)
                    filled = type;
            if (filled == null || (closingType != null && filled != closingType))
                throw ApiError.error(ApiError.WRONG_PARAMETER, "The checklist is not the closing one of this ticket");
            t.put("closingTaskTypeOId", num(filled.get("oid")));
            t.set("closingChecklist", TaskApi.execution(s, checklist, num(op.get("oid")), text(b.get("tagRead")), null, true));
        } else if (to == 7 && closingType != null) {
            throw ApiError.error(ApiError.WRONG_PARAMETER, "The closing checklist " + text(closingType.get("description")) + " must be filled");
        }
        if (to == 2 || to == 6 || to == 7)
            for (JsonNode a : list(t.get("activities")))
                if (!a.hasNonNull("end"))
                    ((ObjectNode) a).put("end", Store.now());
        if (to == 3 || to == 8)
            t.putNull("assigneeOId");
        if (to == 4 || to == 9 || (to == 5 && !t.hasNonNull("assigneeOId")))
            t.put("assigneeOId", num(op.get("oid")));
        if (to == 5 && workflow == 1 && running(t, op) == null)
            t.withArray("activities").addObject().put("operatorOId", num(op.get("oid"))).put("start", Store.now());
        t.put("status", to);
        log(s, t, to, op, text(b.get("message")));
        return c.instance(ticket(s, t, true));
    }

    /**
     * ActivityTicketRequest: an operator (by the tag read, operatorTagRead, or else operatorOId)
     * starts or ends working on an activity-planning ticket whose activity is started. An end
     * confirmed by a tag (the asset's or the operator's) is verified.
     */
    static ObjectNode operatorActivity(Call c, boolean start) throws ApiError {
        JsonNode b = c.body;
        String tag = text(b.get("operatorTagRead"));
        ObjectNode op = tag != null && !tag.isEmpty() ? byTag(c, tag) : c.operator(c.device(), num(b.get("operatorOId")));
        ObjectNode t = c.store.get("tickets", num(b.get("ticketOId")));
        if (num(t.get("workflowType")) != 1 || num(t.get("status")) != 5)
            throw ApiError.error(ApiError.WRONG_PARAMETER, "Operators join or leave only a planned activity that is started");
        checkTag(c.store, t, text(b.get("assetTagRead")));
        ObjectNode activity = running(t, op);
        if (start == (activity != null))
            throw ApiError.error(ApiError.WRONG_PARAMETER, text(op.get("description")) + (start ? " already works" : " does not work") + " on the ticket");
        if (start) {
            t.withArray("activities").addObject().put("operatorOId", num(op.get("oid"))).put("start", Store.now());
        } else {
            String assetTag = text(b.get("assetTagRead"));
            activity.put("end", Store.now()).put("endVerified", (assetTag != null && !assetTag.isEmpty()) || (tag != null && !tag.isEmpty()));
        }
        log(c.store, t, start ? JOINED : LEFT, op, null);
        return c.instance(ticket(c.store, t, true));
    }

    /** The uploaded file (attachmentId) becomes a picture of the ticket. */
    static ObjectNode addAttachment(Call c) throws ApiError {
        c.device();
        ObjectNode t = c.store.get("tickets", c.queryLong("ticketOId"));
        attach(c.store, t, c.query("attachmentId"), c.query("attachmentDescription"), 1);
        c.store.touch(t);
        return c.instance(ticket(c.store, t, true));
    }

    /** AddSPTicketRequest: the spare parts used on the ticket become those sent (each known, in a positive quantity). */
    static ObjectNode addSpareParts(Call c) throws ApiError {
        c.device();
        ObjectNode t = c.store.get("tickets", num(c.body.get("ticketOId")));
        ArrayNode parts = Store.array();
        for (JsonNode p : list(c.body.get("sparePartReferences"))) {
            c.store.get("spareParts", num(p.get("serverOId")));
            if (num(p.get("quantity")) <= 0)
                throw ApiError.error(ApiError.WRONG_PARAMETER, "The quantity of " + text(p.get("code")) + " must be positive");
            parts.addObject().put("oid", num(p.get("serverOId"))).put("quantity", num(p.get("quantity")));
        }
        t.set("spareParts", parts);
        c.store.touch(t);
        return c.instance(ticket(c.store, t, true));
    }

    // ----- the ticket as the app reads it (formsObjects.tickets.Ticket)

    private static ObjectNode contract(ObjectNode contract) {
        return copy(object(), contract, "serverOId=oid", "description");
    }

    /** formsObjects.tasks.TaskTypeTicket. */
    static ObjectNode taskTypeTicket(Store s, ObjectNode type) {
        ObjectNode n = TaskApi.formTaskType(type).put("filingOn", num(type.get("fillingOn")));
        n.set("checkListOId", type.path("checklist").get("oid"));
        ArrayNode types = n.putArray("assetTypes");
        for (JsonNode oid : list(type.get("assetTypeOIds"))) {
            ObjectNode assetType = s.find("assetTypes", num(oid));
            if (assetType != null)
                types.add(AssetApi.jsAssetType(assetType));
        }
        return n;
    }

    /** formsObjects.checklists.Checklist of a ticket task type as filled on the ticket, or null. */
    private static ObjectNode filled(Store s, ObjectNode t, String type, String checklist) {
        ObjectNode taskType = s.find("taskTypes", num(t.get(type)));
        if (taskType == null || !t.hasNonNull(checklist))
            return null;
        return TaskApi.formChecklist(s, num(taskType.path("checklist").get("oid")), taskType, object().set("done", t.get(checklist)));
    }

    private static JsonNode description(Store s, String table, JsonNode oid) {
        ObjectNode rec = s.find(table, num(oid));
        return rec == null ? null : rec.get("description");
    }

    /** A row of the search results, or the whole ticket: its history, activities, attachments, spare parts and tasks. */
    static ObjectNode ticket(Store s, ObjectNode t, boolean full) {
        ObjectNode n = copy(object(), t, "serverOId=oid", "description", "priority", "status", "workflowType", "alertDate");
        ObjectNode asset = s.find("assets", num(t.get("assetOId")));
        n.set("asset", asset == null ? null : AssetApi.asset(s, asset, false));
        n.set("assetDescription", asset == null ? orNull(t.get("assetDescription")) : asset.get("description"));
        n.set("locationDescription", description(s, "locations", t.get("locationOId")));
        n.set("assignee", description(s, "operators", t.get("assigneeOId")));
        n.put("isSummaryRecord", !full);
        if (!full)
            return n;
        copy(n, t, "message");
        ObjectNode contract = s.find("contracts", num(t.get("contractOId")));
        n.set("contractServerOId", contract == null ? null : contract.get("oid"));
        n.set("contractDescription", contract == null ? null : contract.get("description"));
        n.set("contractor", contract == null ? null : description(s, "contractors", contract.get("contractorOId")));
        n.set("reportedBy", description(s, "operators", t.get("reportedByOId")));
        n.set("locationPoint", AssetApi.locationPoint(s, num(t.get("locationOId"))));
        JsonNode fix = list(t.get("positions")).size() > 0 ? t.get("positions").get(t.get("positions").size() - 1) : t.get("gps");
        n.set("spatialCoordinate", fix == null || fix.isNull() ? null : copy(object(), fix, "timestamp", "latitude", "longitude"));
        ObjectNode failure = s.find("failures", num(t.get("failureOId")));
        n.set("failure", failure == null ? null : copy(object(), failure, "serverOId=oid", "description"));
        ObjectNode closing = s.find("taskTypes", num(t.get("closingTaskTypeOId")));
        n.set("closingTicketTaskType", closing == null ? null : taskTypeTicket(s, closing));
        n.set("openingTicketCheckList", filled(s, t, "openingTaskTypeOId", "openingChecklist"));
        n.set("closingTicketCheckList", filled(s, t, "closingTaskTypeOId", "closingChecklist"));
        n.put("workflowHaveOperatorActivites", num(t.get("workflowType")) == 1);
        ArrayNode history = n.putArray("statusHistory");
        for (JsonNode h : list(t.get("history"))) {
            ObjectNode op = s.find("operators", num(h.get("operatorOId")));
            ObjectNode hc = s.find("contracts", num(h.get("contractOId")));
            ObjectNode row = history.addObject().put("status", num(h.get("status"))).put("operatorOId", num(h.get("operatorOId")));
            row.set("timeStamp", h.get("date"));
            row.set("operatorName", op == null ? null : op.get("description"));
            row.set("contractorName", op == null ? null : description(s, "contractors", op.get("contractorOId")));
            row.set("contractName", hc == null ? null : hc.get("description"));
            row.set("description", orNull(h.get("note")));
        }
        ArrayNode activities = n.putArray("operatorActivities");
        for (JsonNode a : list(t.get("activities"))) {
            ObjectNode row = activities.addObject().put("operatorOId", num(a.get("operatorOId")));
            row.set("operatorIdentifier", description(s, "operators", a.get("operatorOId")));
            row.set("startDate", a.get("start"));
            row.set("endDate", orNull(a.get("end")));
            row.put("status", a.hasNonNull("end") ? 1 : 2).put("endVerified", a.path("endVerified").asBoolean());
        }
        ArrayNode atts = n.putArray("attachments");
        for (JsonNode a : list(t.get("attachments")))
            copy(atts.addObject(), a, "serverOId=oid", "type", "description", "fileName", "extension").put("attachmentReference", text(a.get("fileOId")));
        ArrayNode parts = n.putArray("sparePartReferences");
        for (JsonNode p : list(t.get("spareParts"))) {
            ObjectNode part = s.find("spareParts", num(p.get("oid")));
            if (part != null)
                parts.add(SparePartApi.formSparePart(part).put("quantity", num(p.get("quantity"))));
        }
        ArrayNode tasks = n.putArray("ticketTasks");
        for (ObjectNode task : s.all("tasks"))
            if (num(task.get("ticketOId")) == num(t.get("oid")))
                tasks.add(TaskApi.assetTask(s, task));
        return n;
    }
}
