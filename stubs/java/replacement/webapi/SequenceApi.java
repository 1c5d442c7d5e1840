package replacement.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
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
 * Task sequences of the replacement web API server (SequenceActivity, DailySequencesActivity, an
 * asset's sequences page). A "sequences" record is a sequenced task plan (its plan: taskPlanOId)
 * with its ordered steps, each a task type to run on an asset; a step's oid is what the app holds
 * as the step's task plan. A run of a sequence is a "tasks" record with the sequence's oid
 * (sequenceOId): scheduled in the seed, or "unscheduled" when an operator opens the sequence off
 * the schedule. Each step done in a run is a "tasks" record too (runOId, stepOId), started,
 * filled and saved through the TaskType/... routes; a saved run is "done".
 */
final class SequenceApi {

    static void register(Map<String, WebApiServer.Route> routes) {
        routes.put("Sequence/SearchDailySequences", SequenceApi::daily);
        routes.put("Sequence/SearchTaskSequencedByOId", SequenceApi::byRun);
        routes.put("Sequence/SearchTaskPlanSequencedByOId", SequenceApi::byPlan);
        routes.put("Sequence/SearchTaskSequencedByAssetOId", SequenceApi::stepByAsset);
        routes.put("Sequence/SearchSequenceTicket", SequenceApi::tickets);
        routes.put("Sequence/SaveExecutedSequence", SequenceApi::save);
    }

    /** The runs of all sequences, by their start. */
    private static List<ObjectNode> runs(Store s) {
        List<ObjectNode> runs = new ArrayList<>();
        for (ObjectNode t : s.all("tasks"))
            if (t.has("sequenceOId") && !t.has("runOId"))
                runs.add(t);
        runs.sort(Comparator.comparing(t -> date(t.get("start"))));
        return runs;
    }

    static ObjectNode run(Store s, long oid) throws ApiError {
        ObjectNode run = s.get("tasks", oid);
        if (!run.has("sequenceOId") || run.has("runOId"))
            throw ApiError.error(ApiError.NOT_EXISTING_RECORD, "The task " + oid + " is not a run of a sequence");
        return run;
    }

    /** The step of this oid. */
    static JsonNode step(Store s, long oid) throws ApiError {
        for (ObjectNode q : s.all("sequences"))
            for (JsonNode step : list(q.get("steps")))
                if (num(step.get("oid")) == oid)
                    return step;
        throw ApiError.error(ApiError.NOT_EXISTING_RECORD, "No step " + oid + " in any sequence");
    }

    private static ObjectNode sequenceOf(Store s, JsonNode step) throws ApiError {
        for (ObjectNode q : s.all("sequences"))
            for (JsonNode st : list(q.get("steps")))
                if (st == step)
                    return q;
        throw ApiError.error(ApiError.NOT_EXISTING_RECORD, "No sequence has the step " + num(step.get("oid")));
    }

    private static List<JsonNode> steps(ObjectNode sequence) {
        List<JsonNode> steps = new ArrayList<>();
        list(sequence.get("steps")).forEach(steps::add);
        steps.sort(Comparator.comparingLong(st -> num(st.get("order"))));
        return steps;
    }

    /** The task of the step in the run, or null. */
    static ObjectNode stepTask(Store s, ObjectNode run, JsonNode step) {
        for (ObjectNode t : s.all("tasks"))
            if (run != null && num(t.get("runOId")) == num(run.get("oid")) && num(t.get("stepOId")) == num(step.get("oid")))
                return t;
        return null;
    }

    static boolean done(Store s, ObjectNode run, JsonNode step) {
        ObjectNode t = stepTask(s, run, step);
        return t != null && t.has("done");
    }

    /**
     * The step-order rule: a run may go as far as its first mandatory step that blocks
     * (mandatoryBehaviour 1, BlockIfMissingTasks) and is not done, or else to its last step.
     */
    static int reach(Store s, ObjectNode sequence, ObjectNode run) {
        int reach = 0;
        for (JsonNode step : steps(sequence)) {
            reach = (int) num(step.get("order"));
            if (step.path("mandatory").asBoolean() && num(step.get("mandatoryBehaviour")) == 1 && !done(s, run, step))
                break;
        }
        return reach;
    }

    /** The active contracts of the device's operator. */
    static Set<Long> contracts(Call c, long operatorOId) throws ApiError {
        Set<Long> contracts = new HashSet<>();
        for (ObjectNode contract : c.store.activeContracts(c.operator(c.device(), operatorOId)))
            contracts.add(num(contract.get("oid")));
        return contracts;
    }

    private static long contract(Store s, JsonNode planOId) throws ApiError {
        return num(s.get("taskPlans", num(planOId)).get("contractOId"));
    }

    private static void allowed(Call c, long operatorOId, ObjectNode sequence) throws ApiError {
        if (!contracts(c, operatorOId).contains(contract(c.store, sequence.get("taskPlanOId"))))
            throw ApiError.error(AssetApi.USER_NOT_ALLOWED, "The sequence " + text(sequence.get("description")) + " is not of the operator's contracts");
    }

    /**
     * formsObjects.sequences.TaskPlanSequenced: the steps, and the run with its current step: 0
     * until a step of the run is done, then how far the run may go.
     */
    private static ObjectNode plan(Store s, ObjectNode sequence, ObjectNode run) throws ApiError {
        ObjectNode n = copy(object(), sequence, "description", "gpsLogEnabled");
        ArrayNode steps = n.putArray("sequence");
        boolean started = false;
        for (JsonNode step : steps(sequence)) {
            ObjectNode type = s.get("taskTypes", num(step.get("taskTypeOId")));
            ObjectNode asset = s.get("assets", num(step.get("assetOId")));
            copy(steps.addObject(), step, "serverOId=oid", "taskPlanServerOId=oid", "order", "mandatory", "filterType", "mandatoryBehaviour")
                    .put("checkListServerOId", num(type.path("checklist").get("oid")))
                    .put("checklistTitle", text(type.get("description")) + " - " + text(asset.get("code")));
            started |= done(s, run, step);
        }
        n.put("currentTaskSequence", num(run.get("oid")));
        n.put("currentStep", started ? reach(s, sequence, run) : 0);
        return n;
    }

    /**
     * formsObjects.sequences.TaskSequence of a run. Its last execution is the latest saved run of
     * its sequence on its asset: in time (1) when saved by that run's end, else late (3).
     */
    static ObjectNode formRun(Store s, ObjectNode run) {
        ObjectNode n = copy(object(), run, "serverOId=oid", "title", "description", "executionRange=tolerance", "nextExecution=start",
                "taskPlanServerOId=taskPlanOId", "assetServerOId=assetOId");
        n.put("unitRange", text(run.get("toleranceUnit")));
        ObjectNode plan = s.find("taskPlans", num(run.get("taskPlanOId")));
        n.set("contractServerOId", plan == null ? null : plan.get("contractOId"));
        JsonNode done = run.path("done");
        n.set("startExecutionDate", orNull(done.get("startTime")));
        n.set("endExecutionDate", orNull(done.get("endTime")));
        ObjectNode op = s.find("operators", num(done.get("operatorOId")));
        ObjectNode contractor = op == null ? null : s.find("contractors", num(op.get("contractorOId")));
        n.set("operatorName", op == null ? null : op.get("description"));
        n.set("contractor", contractor == null ? null : contractor.get("description"));
        ObjectNode last = null;
        for (ObjectNode o : runs(s))
            if (o.has("done") && num(o.get("sequenceOId")) == num(run.get("sequenceOId")) && num(o.get("assetOId")) == num(run.get("assetOId"))
                    && (last == null || date(o.path("done").get("endTime")).after(date(last.path("done").get("endTime")))))
                last = o;
        n.set("lastExecution", last == null ? null : last.path("done").get("endTime"));
        n.put("lastScheduleStatus", last == null ? "4" : !last.has("end") || !date(last.path("done").get("endTime")).after(date(last.get("end"))) ? "1" : "3");
        return n;
    }

    /**
     * The sequences pages of an asset (formsObjects.assets.Asset): its scheduled runs to do, its
     * saved runs (the latest first), and the sequences with a step on it, to run off the schedule.
     */
    static void assetSequences(Store s, ObjectNode asset, ObjectNode n) {
        ArrayNode toExecute = n.putArray("taskSequencesToExecute"), executed = n.putArray("taskSequencesExecuted");
        ArrayNode notScheduled = n.putArray("notScheduledtasksSequences");
        for (ObjectNode run : runs(s))
            if (num(run.get("assetOId")) == num(asset.get("oid")) && (run.has("done") || !run.has("unscheduled")))
                if (run.has("done"))
                    executed.insert(0, formRun(s, run));
                else
                    toExecute.add(formRun(s, run));
        for (ObjectNode q : s.all("sequences"))
            for (JsonNode step : list(q.get("steps")))
                if (num(step.get("assetOId")) == num(asset.get("oid"))) {
                    copy(notScheduled.addObject(), q, "title=description", "taskPlanServerOId=taskPlanOId").put("serverOId", 0)
                            .put("description", list(q.get("steps")).size() + " steps");
                    break;
                }
    }

    // ----- routes

    /** The operator's scheduled runs of today not saved yet. */
    static ObjectNode daily(Call c) throws ApiError {
        Set<Long> contracts = contracts(c, c.queryLong("operatorOId"));
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode run : runs(c.store))
            if (!run.has("done") && !run.has("unscheduled") && Store.sameDay(date(run.get("start")), new Date())
                    && contracts.contains(contract(c.store, run.get("taskPlanOId"))))
                rows.add(formRun(c.store, run));
        return c.list(rows);
    }

    /** oid: a run. Its sequence with the run's current step. */
    static ObjectNode byRun(Call c) throws ApiError {
        ObjectNode run = run(c.store, c.queryLong("oid"));
        ObjectNode sequence = c.store.get("sequences", num(run.get("sequenceOId")));
        allowed(c, c.queryLong("operatorOId"), sequence);
        return c.instance(plan(c.store, sequence, run));
    }

    /**
     * oid: the task plan of a sequence. The sequence with the operator's run of it for today not
     * saved yet: the scheduled one (which the daily list shows) or one the operator opened off the
     * schedule; without one, a run is opened off the schedule (on its first step's task type and
     * asset), so the run has its OId from the start.
     */
    static ObjectNode byPlan(Call c) throws ApiError {
        ObjectNode sequence = c.store.find("sequences", "taskPlanOId", c.queryLong("oid"));
        if (sequence == null)
            throw ApiError.error(ApiError.NOT_EXISTING_RECORD, "The task plan " + c.queryLong("oid") + " has no sequence");
        long operatorOId = c.queryLong("operatorOId");
        allowed(c, operatorOId, sequence);
        ObjectNode open = null;
        for (ObjectNode run : runs(c.store))
            if (open == null && !run.has("done") && num(run.get("sequenceOId")) == num(sequence.get("oid")) && Store.sameDay(date(run.get("start")), new Date())
                    && (!run.has("unscheduled") || num(run.get("operatorOId")) == operatorOId))
                open = run;
        if (open == null) {
            JsonNode first = steps(sequence).get(0);
            open = object().put("taskPlanOId", num(sequence.get("taskPlanOId"))).put("taskTypeOId", num(first.get("taskTypeOId")))
                    .put("assetOId", num(first.get("assetOId"))).put("checklistOId", c.store.newOid()).put("sequenceOId", num(sequence.get("oid")))
                    .put("title", text(sequence.get("description"))).put("start", Store.now()).put("unscheduled", true).put("operatorOId", operatorOId);
            c.store.insert("tasks", open);
        }
        return c.instance(plan(c.store, sequence, open));
    }

    /**
     * SearchTaskSequencedRequest: the tag read (assetUUid) must be that of the step's asset
     * (taskPlanOid: the step) and the step within the reach of the open run (taskSequenceOid).
     * Answers the step's task (made at its first read), its checklist and asset.
     */
    static ObjectNode stepByAsset(Call c) throws ApiError {
        c.device();
        Store s = c.store;
        JsonNode b = c.body;
        JsonNode step = step(s, num(b.get("taskPlanOid")));
        ObjectNode sequence = sequenceOf(s, step);
        ObjectNode asset = s.get("assets", num(step.get("assetOId")));
        String uid = text(b.get("assetUUid"));
        if (uid == null || !uid.equalsIgnoreCase(text(asset.get("tagUUID"))))
            throw ApiError.error(ApiError.WRONG_PARAMETER, "The tag " + uid + " is not the one of " + text(asset.get("code")) + ", the asset of this step");
        ObjectNode run = run(s, num(b.get("taskSequenceOid")));
        if (num(run.get("sequenceOId")) != num(sequence.get("oid")) || run.has("done"))
            throw ApiError.error(ApiError.WRONG_PARAMETER, "The step is not of an open run of " + text(sequence.get("description")));
        int reach = reach(s, sequence, run);
        if (num(step.get("order")) > reach)
            throw ApiError.error(ApiError.WRONG_PARAMETER, "Step " + num(step.get("order")) + " comes after step " + reach + ", which must be done first");
        ObjectNode task = stepTask(s, run, step);
        if (task != null && task.has("done"))
            throw ApiError.error(ApiError.WRONG_PARAMETER, "Step " + num(step.get("order")) + " is already done");
        ObjectNode type = s.get("taskTypes", num(step.get("taskTypeOId")));
        if (task == null) {
            task = object().put("taskPlanOId", num(type.get("taskPlanOId"))).put("taskTypeOId", num(type.get("oid")))
                    .put("assetOId", num(asset.get("oid"))).put("checklistOId", s.newOid()).put("sequenceOId", num(sequence.get("oid")))
                    .put("runOId", num(run.get("oid"))).put("stepOId", num(step.get("oid")))
                    .put("title", text(type.get("description")) + " " + text(asset.get("code")));
            copy(task, run, "start", "end", "toleranceUnit", "tolerance");
            s.insert("tasks", task);
        }
        ObjectNode r = c.ok();
        r.set("task", TaskApi.formTask(s, task).put("taskSequenceServerOId", num(run.get("oid"))));
        r.set("checklist", TaskApi.formChecklist(s, num(task.get("checklistOId")), type, task));
        r.set("referredAsset", AssetApi.asset(s, asset, true));
        r.putNull("initialStepChecklistTask");
        r.putNull("finalStepChecklistTask");
        return r;
    }

    /** The tickets opened during the run (CreateTicketRequest.sequenceServerOId). */
    static ObjectNode tickets(Call c) throws ApiError {
        c.operator(c.device(), c.queryLong("operatorOId"));
        ObjectNode run = run(c.store, c.queryLong("sequenceServerOid"));
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode t : c.store.all("tickets"))
            if (num(t.get("sequenceOId")) == num(run.get("oid")))
                rows.add(TicketApi.ticket(c.store, t, false));
        if (rows.isEmpty())
            throw ApiError.error(ApiError.SEARCH_RETURNED_NO_RESULTS, "No ticket was opened during this sequence");
        return c.list(rows);
    }

    /**
     * Saves the run once every mandatory step is done, by the operator; a run made off the
     * schedule joins the asset it was opened from (assetServerId). Answers that asset.
     */
    static ObjectNode save(Call c) throws ApiError {
        ObjectNode op = c.operator(c.device(), c.queryLong("operatorOId"));
        Store s = c.store;
        ObjectNode run = run(s, c.queryLong("sequenceServerOid"));
        if (run.has("done"))
            throw ApiError.error(ApiError.WRONG_PARAMETER, text(run.get("title")) + " is already saved");
        long assetOId = c.queryLong("assetServerId");
        ObjectNode asset = assetOId > 0 ? s.get("assets", assetOId) : null;
        Date first = null;
        boolean any = false;
        for (JsonNode step : steps(s.get("sequences", num(run.get("sequenceOId"))))) {
            if (done(s, run, step)) {
                any = true;
                Date start = date(stepTask(s, run, step).path("done").get("startTime"));
                first = start != null && (first == null || start.before(first)) ? start : first;
            } else if (step.path("mandatory").asBoolean()) {
                throw ApiError.error(ApiError.WRONG_PARAMETER, "The mandatory step " + num(step.get("order")) + " is not done");
            }
        }
        if (!any)
            throw ApiError.error(ApiError.WRONG_PARAMETER, "No step of " + text(run.get("title")) + " is done");
        run.putObject("done").put("operatorOId", num(op.get("oid"))).put("startTime", Store.iso(first)).put("endTime", Store.now());
        if (asset != null && run.has("unscheduled"))
            run.put("assetOId", assetOId);
        s.touch(run);
        return c.instance(asset == null ? null : AssetApi.asset(s, asset, true));
    }
}
