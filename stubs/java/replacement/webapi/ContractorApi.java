package replacement.webapi;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static replacement.webapi.Store.num;

/**
 * Contractor routes of the replacement web API server: the counts on the app's main screen. Also
 * says which contracts and task plans a contractor works on.
 */
final class ContractorApi {

    static void register(Map<String, WebApiServer.Route> routes) {
        routes.put("Contractor/GetSummaryInformations", ContractorApi::summaryInformations);
    }

    /** Open tasks scheduled today, and tickets by status, of the contractor's contracts. */
    static ObjectNode summaryInformations(Call c) throws ApiError {
        c.device();
        long contractorOId = num(c.body.get("contractorOId"));
        if (c.store.find("contractors", contractorOId) == null)
            throw ApiError.error(ApiError.CONTRACTOR_NOT_FOUND, "No contractor " + contractorOId);
        Set<Long> contracts = contracts(c.store, contractorOId);
        Set<Long> plans = taskPlans(c.store, contractorOId);
        Date today = new Date();
        long todayTasks = c.store.all("tasks").stream().filter(t -> plans.contains(num(t.get("taskPlanOId"))) && !t.has("done")
                && Store.sameDay(Store.date(t.get("start")), today)).count();
        long[] byStatus = new long[11];
        c.store.all("tickets").stream().filter(t -> contracts.contains(num(t.get("contractOId"))))
                .forEach(t -> byStatus[(int) num(t.get("status"))]++);
        ObjectNode r = c.ok();
        r.put("todayTasksCount", todayTasks);
        r.put("executingTicketsCount", byStatus[5]);
        r.put("takingInChargeTicketsCount", byStatus[4]);
        r.put("suspendedTicketsCount", byStatus[6]);
        return r;
    }

    /** The contractor's active contracts. */
    static Set<Long> contracts(Store s, long contractorOId) {
        Set<Long> oids = new HashSet<>();
        for (ObjectNode c : s.all("contracts"))
            if (num(c.get("contractorOId")) == contractorOId && c.path("active").asBoolean())
                oids.add(num(c.get("oid")));
        return oids;
    }

    /** The task plans of the contractor's active contracts. */
    static Set<Long> taskPlans(Store s, long contractorOId) {
        Set<Long> contracts = contracts(s, contractorOId);
        Set<Long> oids = new HashSet<>();
        for (ObjectNode p : s.all("taskPlans"))
            if (contracts.contains(num(p.get("contractOId"))))
                oids.add(num(p.get("oid")));
        return oids;
    }
}
