package replacement.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static replacement.webapi.Store.copy;
import static replacement.webapi.Store.num;
import static replacement.webapi.Store.object;
import static replacement.webapi.Store.text;

/**
 * Locations, their definitions and navigation tags of the replacement web API server: their sync
 * form and the placing of assets and tags (SaveLocationRequest) that Sync/UploadDeviceData applies
 * and the Location/AssignLocationTo... routes; the floor maps; the positions sent by the app and the
 * map markers of a sequence's step. A floor with a map ("ipsFloorHasMap") names its image, a stored
 * file, in "floorMapFileOId".
 */
final class LocationApi {

    static void register(Map<String, WebApiServer.Route> routes) {
        routes.put("Location/SavePosition", LocationApi::savePosition);
        routes.put("Location/GetTaskPlanAssetMapLocation", LocationApi::taskPlanAssetMapLocation);
        routes.put("Location/AssignLocationToAsset", LocationApi::assignLocationToAsset);
        routes.put("Location/AssignLocationToTag", LocationApi::assignLocationToTag);
        routes.put("Location/DownloadLocationMap", LocationApi::downloadLocationMap);
    }

    /** SaveLocationRequest: the asset (serverOId) placed by an operator who may change assets. */
    static ObjectNode assignLocationToAsset(Call c) throws ApiError {
        assetWriter(c);
        return c.instance(AssetApi.asset(c.store, assignToAsset(c.store, c.body), true));
    }

    /**
     * SaveLocationRequest: the navigation tag (serverOId), or the tag of that UID (tagUUID), placed
     * with its orientation; a UID not known yet becomes a new navigation tag.
     */
    static ObjectNode assignLocationToTag(Call c) throws ApiError {
        assetWriter(c);
        if (!c.body.hasNonNull("orientation") || num(c.body.get("orientation")) < 0)
            throw ApiError.error(ApiError.WRONG_PARAMETER, "A tag is placed with its orientation");
        ObjectNode body = (ObjectNode) c.body, placed[] = new ObjectNode[1];
        String uid = text(body.get("tagUUID"));
        c.store.atomically(() -> {
            if (!body.hasNonNull("serverOId") && uid != null) {
                ObjectNode tag = c.store.find("navigationTags", "tagUUID", uid);
                body.put("serverOId", num((tag != null ? tag : c.store.insert("navigationTags", object().put("tagUUID", uid))).get("oid")));
            }
            placed[0] = assignToTag(c.store, body);
        });
        return c.instance(AssetApi.navigationTag(c.store, placed[0]));
    }

    /** The operator (operatorOId) of the device, with the right to change assets. */
    private static void assetWriter(Call c) throws ApiError {
        ObjectNode op = c.operator(c.device(), num(c.body.get("operatorOId")));
        for (JsonNode p : Store.list(op.get("permissions")))
            if (num(p.get("type")) == 0 && p.path("write").asBoolean())
                return;
        throw ApiError.error(AssetApi.USER_NOT_ALLOWED, text(op.get("description")) + " may not place assets");
    }

    /**
     * The floor map of the location (locationOId) as a zip: MapDescriptor.json (the floor's id,
     * description and map revision, and "image", the name of the floor image beside it) and the
     * image. A location without a map answers an empty body, which the app reads as no map.
     */
    static Call.Raw downloadLocationMap(Call c) throws ApiError {
        c.device();
        ObjectNode l = c.store.get("locations", c.queryLong("locationOId"));
        ObjectNode image = l.path("ipsFloorHasMap").asBoolean() ? c.store.find("files", num(l.get("floorMapFileOId"))) : null;
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        if (image != null) {
            String name = text(image.get("fileName")) + text(image.get("extension"));
            ObjectNode descriptor = copy(object(), l, "MapRevision=ipsMapVersion", "floor=ipsPublicId", "description").put("image", name);
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("MapDescriptor.json"));
                out.write(Store.JSON.writeValueAsBytes(descriptor));
                out.putNextEntry(new ZipEntry(name));
                out.write(Base64.getDecoder().decode(text(image.get("data"))));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new Call.Raw("application/zip", zip.toByteArray());
    }

    /** The tables of the objects a position may be sent for, by Enums.DataType. */
    private static final Map<Long, String> POSITIONED = Map.of(1L, "assets", 5L, "tickets", 6L, "tasks", 7L, "tasks");

    /** SavePositionRequest: the fix joins the trail ("positions") of the asset, ticket, task or sequence run. */
    static ObjectNode savePosition(Call c) throws ApiError {
        c.device();
        String table = POSITIONED.get(num(c.body.get("typeObj")));
        if (table == null)
            throw ApiError.error(ApiError.WRONG_PARAMETER, "No position is kept for objects of type " + text(c.body.get("typeObj")));
        ObjectNode rec = num(c.body.get("typeObj")) == 7 ? SequenceApi.run(c.store, num(c.body.get("serverOId"))) : c.store.get(table, num(c.body.get("serverOId")));
        JsonNode gps = c.body.path("gpsLocation");
        if (!gps.hasNonNull("latitude") || !gps.hasNonNull("longitude"))
            throw ApiError.error(ApiError.WRONG_PARAMETER, "The position has no latitude and longitude");
        ObjectNode p = rec.withArray("positions").addObject();
        p.set("latitude", gps.get("latitude"));
        p.set("longitude", gps.get("longitude"));
        p.put("timestamp", Store.iso(Store.date(gps.get("timestamp"))));
        c.store.touch(rec);
        return c.instance(BooleanNode.TRUE);
    }

    /**
     * TaskPlanAssetMapLocationRequest: the asset of a sequence's step (taskPlanOid) as a
     * formsObjects.MapMarker, at its own fix or else the middle of the nearest location above it
     * with corners; red (colour 0) while the step is to do in the run (taskSequenceOid), green (4)
     * once done. An asset with no place gives no marker.
     */
    static ObjectNode taskPlanAssetMapLocation(Call c) throws ApiError {
        c.device();
        JsonNode step = SequenceApi.step(c.store, num(c.body.get("taskPlanOid")));
        ObjectNode run = num(c.body.get("taskSequenceOid")) > 0 ? SequenceApi.run(c.store, num(c.body.get("taskSequenceOid"))) : null;
        ObjectNode asset = c.store.get("assets", num(step.get("assetOId")));
        ObjectNode at = asset.hasNonNull("latitude") && asset.hasNonNull("longitude") ? copy(object(), asset, "timestamp=latLonTimestamp", "latitude", "longitude") : null;
        for (ObjectNode l = c.store.find("locations", num(asset.get("locationOId"))); at == null && l != null; l = c.store.find("locations", num(l.get("parentOId"))))
            if (l.hasNonNull("tlLatitude") && l.hasNonNull("brLatitude"))
                at = object().putNull("timestamp").put("latitude", (l.get("tlLatitude").asDouble() + l.get("brLatitude").asDouble()) / 2)
                        .put("longitude", (l.get("tlLongitude").asDouble() + l.get("brLongitude").asDouble()) / 2);
        List<ObjectNode> markers = new ArrayList<>();
        if (at != null)
            markers.add(object().put("serverOId", num(asset.get("oid"))).put("description", text(asset.get("code")) + " " + text(asset.get("description")))
                    .<ObjectNode>set("coordinate", at).put("color", SequenceApi.done(c.store, run, step) ? 4 : 0));
        return c.list(markers);
    }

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
        // an orientation sent (not NotAvailable, -1) turns the asset's tag, as the app does offline
        ObjectNode tag = asset.hasNonNull("tagUUID") ? s.find("navigationTags", "tagUUID", text(asset.get("tagUUID"))) : null;
        if (tag != null && req.hasNonNull("orientation") && num(req.get("orientation")) >= 0) {
            tag.put("orientation", num(req.get("orientation")));
            s.touch(tag);
        }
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

    /** A request with only a fix keeps the record's location. */
    private static void place(Store s, ObjectNode rec, JsonNode req) throws ApiError {
        if (req.hasNonNull("locationOId"))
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
