package replacement.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static replacement.webapi.Store.copy;
import static replacement.webapi.Store.date;
import static replacement.webapi.Store.list;
import static replacement.webapi.Store.num;
import static replacement.webapi.Store.object;
import static replacement.webapi.Store.text;

/**
 * Shift checks of the replacement web API server. A controller sees the shifts not yet ended of
 * the contracts he works on, and checks their operators by tag or by credentials. A shift's
 * operator records keep the status (1 to check, 2 checked, 3 checked but not on the shift) and a
 * note.
 */
final class ShiftApi {

    static void register(Map<String, WebApiServer.Route> routes) {
        routes.put("Shift/SearchShiftsToCheck", ShiftApi::shiftsToCheck);
        routes.put("Shift/CheckShiftOperator", ShiftApi::check);
        routes.put("Shift/SearchShiftOperator", ShiftApi::check);
        routes.put("Shift/SetNoteToShiftOperator", ShiftApi::setNote);
    }

    static ObjectNode shiftsToCheck(Call c) throws ApiError {
        ObjectNode controller = c.operator(c.device(), c.queryLong("operatorOId"));
        Set<Long> contracts = new HashSet<>();
        list(controller.get("contractOIds")).forEach(oid -> contracts.add(num(oid)));
        Date now = new Date();
        return c.list(c.store.all("shifts").stream()
                .filter(sh -> contracts.contains(num(sh.get("contractOId"))) && date(sh.get("end")).after(now))
                .sorted(Comparator.comparing(sh -> date(sh.get("start"))))
                .map(sh -> shift(c.store, sh)).collect(Collectors.toList()));
    }

    /**
     * CheckShiftOperatorRequest: the operator whose tag was read (checkByTag) or who gave
     * "ORGCODE\\user" and password is checked on the shift. With a target operator (the row
     * tapped) it must be that one. An operator not on the shift joins it as checked but not in
     * the shift. Answers the shift.
     */
    static ObjectNode check(Call c) throws ApiError {
        JsonNode b = c.body;
        c.operator(c.device(), num(b.get("checkOperatorOId")));
        ObjectNode shift = c.store.get("shifts", num(b.get("shiftOId")));
        ObjectNode op;
        if (b.path("checkByTag").asBoolean()) {
            String uid = text(b.get("tagCodeOperator"));
            op = uid == null ? null : c.store.find("operators", "tagUid", uid);
            if (op == null)
                throw ApiError.error(ApiError.NOT_EXISTING_OPERATOR, "No operator has the tag " + uid);
        } else {
            String[] orgAndUser = String.valueOf(text(b.get("usernameOperator"))).split("\\\\", 2);
            op = orgAndUser.length == 2 && orgAndUser[0].equalsIgnoreCase(text(c.store.org().get("code")))
                    ? c.store.find("operators", "username", orgAndUser[1]) : null;
            if (op == null || !text(op.get("password")).equals(text(b.get("paswordOperator"))))
                throw ApiError.error(ApiError.INVALID_CREDENTIALS, "Wrong username or password");
        }
        long target = num(b.get("targetOperatorOId"));
        if (target != 0 && target != num(op.get("oid")))
            throw ApiError.error(ApiError.WRONG_PARAMETER, text(op.get("description")) + " is not the operator to check");
        ObjectNode record = null;
        for (JsonNode r : shift.withArray("operators"))
            if (num(r.get("operatorOId")) == num(op.get("oid")))
                record = (ObjectNode) r;
        if (record == null)
            shift.withArray("operators").addObject().put("oid", c.store.newOid()).put("operatorOId", num(op.get("oid"))).put("status", 3);
        else if (num(record.get("status")) == 1)
            record.put("status", 2);
        c.store.touch(shift);
        return c.instance(shift(c.store, shift));
    }

    /** The note (none when the query has none) of a shift's operator record; answers the record. */
    static ObjectNode setNote(Call c) throws ApiError {
        c.device();
        long oid = c.queryLong("shiftOperatorOId");
        for (ObjectNode shift : c.store.all("shifts"))
            for (JsonNode r : shift.withArray("operators"))
                if (num(r.get("oid")) == oid) {
                    ((ObjectNode) r).put("note", c.query("note"));
                    c.store.touch(shift);
                    return c.instance(operator(c.store, (ObjectNode) r));
                }
        throw ApiError.error(ApiError.NOT_EXISTING_RECORD, "No shift operator " + oid);
    }

    /** formsObjects.shift.Shift. */
    static ObjectNode shift(Store s, ObjectNode sh) {
        ObjectNode n = copy(object(), sh, "serverOId=oid", "description", "workLocation", "start", "end");
        n.set("contract", s.find("contracts", num(sh.get("contractOId"))).get("description"));
        ArrayNode operators = n.putArray("shiftOperators");
        sh.withArray("operators").forEach(r -> operators.add(operator(s, (ObjectNode) r)));
        return n;
    }

    /** formsObjects.shift.ShiftOperator: an operator's record on a shift. */
    static ObjectNode operator(Store s, ObjectNode r) {
        ObjectNode n = copy(object(), r, "serverOId=oid", "operatorServerOId=operatorOId", "note");
        n.put("status", text(r.get("status")));
        n.set("name", s.find("operators", num(r.get("operatorOId"))).get("description"));
        return n;
    }
}
