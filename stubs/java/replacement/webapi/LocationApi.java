package replacement.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import static replacement.webapi.Store.copy;
import static replacement.webapi.Store.num;
import static replacement.webapi.Store.object;

/**
 * Locations, their definitions and navigation tags of the replacement web API server: their sync
 * form and the placing of assets and tags (SaveLocationRequest) that Sync/UploadDeviceData applies.
 */
final class LocationApi {

    /** webapi.pojo.JSDbLocationDefinition. */
    static ObjectNode jsDefinition(ObjectNode d) {
        return copy(object(), d, "serverOId=oid", "parentServerOId=parentOId", "description");
    }

    /** webapi.pojo.JSDbLocation. */
    static ObjectNode jsLocation(ObjectNode l) {
        return copy(object(), l, "serverOId=oid", "parentServerOId=parentOId", "locationDefinitionServerOId=definitionOId", "code",
                "description", "ipsMapVersion", "ipsPublicId", "ipsLocationType", "parentIPSFloorServerOId=ipsFloorOId",
                "tlLatitude", "tlLongitude", "blLatitude", "blLongitude", "brLatitude", "brLongitude", "ipsFloorHasMap");
    }

    /** webapi.pojo.JSDbNavigationTag. */
    static ObjectNode jsNavigationTag(ObjectNode t) {
        ObjectNode n = copy(object(), t, "serverOId=oid", "tagUUID", "latitude", "longitude", "orientation");
        n.put("locationServerOId", num(t.get("locationOId")));
        return n;
    }

    /** Puts the asset (serverOId) in the location, at the fix sent if any. */
    static ObjectNode assignToAsset(Store s, JsonNode req) throws ApiError {
        ObjectNode asset = s.get("assets", num(req.get("serverOId")));
        place(s, asset, req);
        return asset;
    }

    /** Puts the navigation tag (serverOId) in the location, with its orientation. */
    static ObjectNode assignToTag(Store s, JsonNode req) throws ApiError {
        ObjectNode tag = s.get("navigationTags", num(req.get("serverOId")));
        place(s, tag, req);
        if (req.hasNonNull("orientation"))
            tag.put("orientation", num(req.get("orientation")));
        return tag;
    }

    private static void place(Store s, ObjectNode rec, JsonNode req) throws ApiError {
        rec.put("locationOId", num(s.get("locations", num(req.get("locationOId"))).get("oid")));
        JsonNode gps = req.path("gpsLocation");
        if (gps.hasNonNull("latitude") && gps.hasNonNull("longitude")) {
            rec.set("latitude", gps.get("latitude"));
            rec.set("longitude", gps.get("longitude"));
            rec.put("latLonTimestamp", Store.iso(Store.date(gps.get("timestamp"))));
        }
        s.touch(rec);
    }
}
