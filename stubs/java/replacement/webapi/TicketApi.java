package replacement.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import static replacement.webapi.Store.list;
import static replacement.webapi.Store.num;
import static replacement.webapi.Store.object;
import static replacement.webapi.Store.orNull;
import static replacement.webapi.Store.text;

/**
 * Tickets of the replacement web API server: the opening of tickets that Sync/UploadDeviceData
 * applies. A ticket keeps its status history ("history") and the checklists filled on it.
 */
final class TicketApi {

    /** CreateTicketRequest: a ticket reported by an operator, with its opening checklist if any. */
    static ObjectNode create(Store s, JsonNode req) throws ApiError {
        ObjectNode t = object().put("priority", num(req.get("priority")));
        Store.copy(t, req, "description", "message", "assetDescription");
        t.put("assetOId", num(req.get("assetServerOId")));
        t.put("locationOId", num(req.get("locationServerOId")));
        t.put("sequenceOId", num(req.get("sequenceServerOId")));
        t.put("closingTaskTypeOId", num(req.get("closingTaskTypeServerOId")));
        t.set("attachments", list(req.get("attachments")));
        if (num(req.get("openingTaskTypeServerOId")) > 0) {
            t.put("openingTaskTypeOId", num(req.get("openingTaskTypeServerOId")));
            t.set("openingChecklist", TaskApi.execution(s, req.path("openingChecklist"), num(req.get("operatorServerOId")), null, req.get("gpsLocation"), true));
        }
        return open(s, t, num(req.get("operatorServerOId")), req.get("gpsLocation"));
    }

    /** SaveTaskTypeChecklistAndOpenTicketRequest: a checklist of a ticket task type filled on an asset opens a ticket. */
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
        return open(s, t, num(req.get("operatorServerOId")), req.get("gpsLocation"));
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
            s.get("sequences", num(t.get("sequenceOId")));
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
}
