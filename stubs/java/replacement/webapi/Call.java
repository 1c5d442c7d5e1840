package replacement.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HexFormat;
import java.util.Map;

/**
 * One request to the replacement web API server, as a route sees it: the JSON body (a request
 * object with "authInfo", or the bare AuthInfo of the routes whose parameters travel in the query),
 * the query parameters, the raw body (multipart uploads) and the data. Also builds the answers.
 */
final class Call {

    /** The salt the app signs with before its device is activated (webapi.AuthInfo). */
    static final String ACTIVATION_SALT = "YOUR_DEVICE_ACTIVATION_SECURITY_SALT";

    final String route;
    final Store store;
    final JsonNode body;
    final Map<String, String> query;
    final byte[] raw;
    final String contentType;

    Call(String route, Store store, JsonNode body, Map<String, String> query, byte[] raw, String contentType) {
        this.route = route;
        this.store = store;
        this.body = body;
        this.query = query;
        this.raw = raw;
        this.contentType = contentType;
    }

    JsonNode auth() {
        return body.has("authInfo") ? body.path("authInfo") : body;
    }

    /**
     * The activated device that sent the request, its signature checked: every route but
     * Device/DeviceLogin needs it.
     */
    ObjectNode device() throws ApiError {
        String deviceId = Store.text(auth().get("deviceId"));
        ObjectNode device = deviceId == null ? null : store.find("devices", "deviceId", deviceId);
        if (device == null)
            throw ApiError.error(ApiError.DEVICE_NOT_ACTIVE, "The device is not activated");
        checkSignature(Store.text(device.get("securitySalt")));
        if (Store.num(auth().get("organizationOId")) != Store.num(store.org().get("oid")))
            throw ApiError.error(ApiError.REQUEST_UNAUTHENTICATED, "The request is not for this organization");
        return device;
    }

    /** authInfo.hashSha256 must be the SHA-256 the app computes (webapi.AuthInfo.computeHash) with this salt. */
    void checkSignature(String salt) throws ApiError {
        JsonNode a = auth();
        StringBuilder in = new StringBuilder(part(a, "deviceId"));
        if (Store.text(a.get("deviceId")) != null)
            in.append(part(a, "organizationOId")).append(part(a, "organizationCode"));
        for (String f : new String[]{"deviceClientId", "deviceModel", "deviceOS", "deviceLatitude", "deviceLongitude",
                "devicePosAccurancy", "devicePosTimeUTC", "applicationName", "applicationVersion"})
            in.append(part(a, f));
        in.append(salt);
        if (!sha256(in.toString()).equals(Store.text(a.get("hashSha256"))))
            throw ApiError.error(ApiError.REQUEST_UNAUTHENTICATED, "The request signature is not valid");
    }

    private static String part(JsonNode a, String field) {
        String t = Store.text(a.get(field));
        return t == null ? "" : t;
    }

    private static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The operator of the device's contractor named by the request. */
    ObjectNode operator(ObjectNode device, long operatorOId) throws ApiError {
        ObjectNode op = store.find("operators", operatorOId);
        if (op == null || Store.num(op.get("contractorOId")) != Store.num(device.get("contractorOId")))
            throw ApiError.error(ApiError.NOT_EXISTING_OPERATOR, "Operator " + operatorOId + " is not known on this device");
        return op;
    }

    String query(String name) {
        return query.get(name);
    }

    long queryLong(String name) throws ApiError {
        try {
            return Long.parseLong(query.get(name));
        } catch (NumberFormatException e) {
            throw ApiError.error(ApiError.WRONG_PARAMETER, "Parameter " + name + " is missing or not a number");
        }
    }

    // ----- answers

    /** A successful answer; the route adds its fields. */
    ObjectNode ok() {
        ObjectNode n = Store.object();
        n.put("outcome", 0);
        n.put("exitCode", 0);
        return n;
    }

    /** SearchResponseList: all the results. */
    ObjectNode list(Collection<? extends JsonNode> results) {
        ObjectNode n = ok();
        ArrayNode a = n.putArray("results");
        results.forEach(a::add);
        n.put("resultCount", results.size());
        n.put("resultCountExceeded", false);
        return n;
    }

    /** SearchResponseInstance. */
    ObjectNode instance(JsonNode result) {
        ObjectNode n = ok();
        n.set("result", result);
        return n;
    }

    /** A plain (non-JSON) answer: file downloads, upload references. */
    record Raw(String contentType, byte[] bytes) {
    }
}
