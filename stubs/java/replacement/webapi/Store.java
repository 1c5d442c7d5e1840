package replacement.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.StdDateFormat;

import java.io.IOException;
import java.nio.file.Path;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory data of the replacement web API server: the seed file (stubs/data/webapi-seed.json) as
 * a Jackson tree. Each top-level array is a table of records keyed by "oid"; "organization" is the
 * one organisation. Requests run one at a time (see WebApiServer), so no locking is needed here.
 * Also holds the small JSON helpers the route classes share.
 */
final class Store {

    static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern RELATIVE_DATE = Pattern.compile("today([+-]\\d+) (\\d\\d):(\\d\\d)");

    final ObjectNode root;
    private long nextOid;

    Store(Path seed) throws IOException {
        root = (ObjectNode) JSON.readTree(seed.toFile());
        root.remove("_about");
        resolveDates(root, LocalDate.now());
        long maxOid = 0;
        long now = System.currentTimeMillis();
        for (JsonNode table : root) {
            if (!table.isArray()) continue;
            for (JsonNode rec : table) {
                maxOid = Math.max(maxOid, rec.path("oid").asLong());
                ((ObjectNode) rec).put("_modified", now);
            }
        }
        nextOid = Math.max(10000, maxOid + 1);
    }

    ObjectNode org() {
        return (ObjectNode) root.get("organization");
    }

    List<ObjectNode> all(String table) {
        List<ObjectNode> list = new ArrayList<>();
        root.withArray(table).forEach(n -> list.add((ObjectNode) n));
        return list;
    }

    /** The record of the table whose field equals the value (texts ignore case), or null. */
    ObjectNode find(String table, String field, Object value) {
        for (ObjectNode rec : all(table)) {
            JsonNode v = rec.get(field);
            if (v == null || v.isNull()) continue;
            if (value instanceof String ? v.asText().equalsIgnoreCase((String) value) : v.asLong() == ((Number) value).longValue())
                return rec;
        }
        return null;
    }

    ObjectNode find(String table, long oid) {
        return find(table, "oid", oid);
    }

    /** The active contracts among those the operator works on. */
    List<ObjectNode> activeContracts(ObjectNode operator) {
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode oid : list(operator.get("contractOIds"))) {
            ObjectNode contract = find("contracts", oid.asLong());
            if (contract != null && contract.path("active").asBoolean())
                found.add(contract);
        }
        return found;
    }

    /** As find, but a missing record is the caller's error (NotExistingRecord). */
    ObjectNode get(String table, long oid) throws ApiError {
        ObjectNode rec = find(table, oid);
        if (rec == null)
            throw ApiError.error(ApiError.NOT_EXISTING_RECORD, "No record " + oid + " in " + table);
        return rec;
    }

    long newOid() {
        return nextOid++;
    }

    ObjectNode insert(String table, ObjectNode rec) {
        rec.put("oid", newOid());
        touch(rec);
        root.withArray(table).add(rec);
        return rec;
    }

    void touch(ObjectNode rec) {
        rec.put("_modified", System.currentTimeMillis());
    }

    static boolean modifiedAfter(JsonNode rec, Date since) {
        return since == null || rec.path("_modified").asLong() > since.getTime();
    }

    interface Work {
        void run() throws ApiError;
    }

    /** Runs the work all or nothing: on an ApiError the data is put back as it was. */
    void atomically(Work work) throws ApiError {
        ObjectNode before = root.deepCopy();
        long oidBefore = nextOid;
        try {
            work.run();
        } catch (ApiError | RuntimeException e) {
            root.removeAll();
            root.setAll(before);
            nextOid = oidBefore;
            throw e;
        }
    }

    // ----- JSON helpers

    static ObjectNode object() {
        return JSON.createObjectNode();
    }

    static ArrayNode array() {
        return JSON.createArrayNode();
    }

    /** A text, or null when missing or JSON null. */
    static String text(JsonNode n) {
        return n == null || n.isNull() ? null : n.asText();
    }

    /** A number sent as number or as text (the app writes its enums as "3"); 0 when missing. */
    static long num(JsonNode n) {
        return n == null || n.isNull() ? 0 : n.isNumber() ? n.asLong() : Long.parseLong(n.asText().trim());
    }

    /** The node, or JSON null when missing: for fields that must travel even when empty. */
    static JsonNode orNull(JsonNode n) {
        return n == null ? JSON.nullNode() : n;
    }

    /**
     * Copies fields into an answer: "name" keeps the name, "answerName=seedName" renames; a missing
     * field travels as null.
     */
    static ObjectNode copy(ObjectNode to, JsonNode from, String... fields) {
        for (String f : fields) {
            int eq = f.indexOf('=');
            to.set(eq < 0 ? f : f.substring(0, eq), orNull(from.get(eq < 0 ? f : f.substring(eq + 1))));
        }
        return to;
    }

    /** The array, or an empty one when missing. */
    static ArrayNode list(JsonNode n) {
        return n != null && n.isArray() ? (ArrayNode) n : array();
    }

    static Date date(JsonNode n) {
        if (n == null || n.isNull()) return null;
        if (n.isNumber()) return new Date(n.asLong());
        try {
            return new StdDateFormat().parse(n.asText());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + n.asText());
        }
    }

    /** ISO-8601, the form the app's Jackson reads and writes. */
    static String iso(Date d) {
        return d == null ? null : new StdDateFormat().format(d);
    }

    static String now() {
        return iso(new Date());
    }

    static boolean sameDay(Date a, Date b) {
        ZoneId zone = ZoneId.systemDefault();
        return a != null && b != null && a.toInstant().atZone(zone).toLocalDate().equals(b.toInstant().atZone(zone).toLocalDate());
    }

    /** Seed dates written "today+N HH:mm" become ISO dates N days from the given day. */
    private static void resolveDates(JsonNode node, LocalDate today) {
        if (node.isArray()) {
            node.forEach(n -> resolveDates(n, today));
        } else if (node.isObject()) {
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                Matcher m = RELATIVE_DATE.matcher(field.getValue().asText());
                if (field.getValue().isTextual() && m.matches()) {
                    LocalTime time = LocalTime.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
                    Date d = Date.from(today.plusDays(Long.parseLong(m.group(1))).atTime(time).atZone(ZoneId.systemDefault()).toInstant());
                    field.setValue(JSON.getNodeFactory().textNode(iso(d)));
                } else {
                    resolveDates(field.getValue(), today);
                }
            }
        }
    }
}
