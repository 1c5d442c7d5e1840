package replacement.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static replacement.webapi.Store.copy;
import static replacement.webapi.Store.list;
import static replacement.webapi.Store.num;
import static replacement.webapi.Store.object;
import static replacement.webapi.Store.orNull;
import static replacement.webapi.Store.text;

/**
 * Assets and asset types of the replacement web API server: their sync form, the tag changes that
 * Sync/UploadDeviceData applies, and the Asset/... routes: search, the asset by id or by tag, its
 * status, its tag and its photos. An asset's "properties" are its property values (caption,
 * value), which the operator's search properties 1-3 name by caption; its "attachments" point at
 * stored files (AttachmentApi); "imageFileOId" is its photo.
 */
final class AssetApi {

    /** The most results a search returns; more are cut and flagged (SearchReturnedTooResults). */
    static final int MAX_RESULTS = 100;

    /** webapi.response.ExitCodes the routes answer with, besides those of ApiError. */
    static final int EXISTING_RECORD = 17, SEARCH_RETURNED_TOO_RESULTS = 21, USER_NOT_ALLOWED = 28;

    static void register(Map<String, WebApiServer.Route> routes) {
        routes.put("Asset/SearchAssets", AssetApi::search);
        routes.put("Asset/SearchAssetByServerOId", AssetApi::byServerOId);
        routes.put("Asset/SearchAssetByTagcode", AssetApi::byTagcode);
        routes.put("Asset/ChangeAssetStatus", AssetApi::changeStatus);
        routes.put("Asset/LinkAssetToTagcode", AssetApi::linkToTagcode);
        routes.put("Asset/UnlinkAssetToTagcode", AssetApi::unlinkTagcode);
        routes.put("Asset/LinkAssetToPhoto", AssetApi::linkToPhoto);
    }

    /** webapi.pojo.JSDbAsset: the three references are numbers, 0 for none. */
    static ObjectNode jsAsset(ObjectNode a) {
        ObjectNode n = copy(object(), a, "serverOId=oid", "code", "description", "latitude", "longitude", "latLonTimestamp",
                "serialNumber", "tagUUID", "status");
        n.put("assetTypeServerOId", num(a.get("assetTypeOId")));
        n.put("parentAssetServerOId", num(a.get("parentOId")));
        n.put("locationServerOId", num(a.get("locationOId")));
        n.put("lastSpatialCoordinateServerOId", 0);
        n.put("hasValidLatLon", a.hasNonNull("latitude") && a.hasNonNull("longitude"));
        return n;
    }

    /** webapi.pojo.JSDbAssetType. */
    static ObjectNode jsAssetType(ObjectNode t) {
        return copy(object(), t, "serverOId=oid", "description");
    }

    static void linkTag(Store s, long assetOId, String tagUUID) throws ApiError {
        ObjectNode asset = s.get("assets", assetOId);
        asset.put("tagUUID", tagUUID);
        s.touch(asset);
    }

    static void unlinkTag(Store s, long assetOId) throws ApiError {
        ObjectNode asset = s.get("assets", assetOId);
        asset.putNull("tagUUID");
        s.touch(asset);
    }

    // ----- routes

    /**
     * SearchAssetRequest: each field given narrows the search to the assets whose code,
     * description, serial number or named property value contains it (case ignored); none given
     * lists them all. No match is an error (SearchReturnedNoResults).
     */
    static ObjectNode search(Call c) throws ApiError {
        ObjectNode device = c.device();
        ObjectNode op = c.operator(device, num(c.body.get("operatorServerOId")));
        JsonNode b = c.body;
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode a : c.store.all("assets")) {
            if (contains(a.get("code"), b.get("assetCode")) && contains(a.get("description"), b.get("assetDescription"))
                    && contains(a.get("serialNumber"), b.get("assetSerialNo"))
                    && contains(property(a, op.get("searchProperty1")), b.get("searchProp1"))
                    && contains(property(a, op.get("searchProperty2")), b.get("searchProp2"))
                    && contains(property(a, op.get("searchProperty3")), b.get("searchProp3"))
                    && (!b.path("returnOnlyAssetWithTag").asBoolean() || a.hasNonNull("tagUUID")))
                found.add(a);
        }
        if (found.isEmpty())
            throw ApiError.error(ApiError.SEARCH_RETURNED_NO_RESULTS, "No asset matches the search");
        List<ObjectNode> results = new ArrayList<>();
        for (ObjectNode a : found.subList(0, Math.min(found.size(), MAX_RESULTS)))
            results.add(summary(c.store, a));
        ObjectNode r = c.list(results);
        if (found.size() > MAX_RESULTS) {
            r.put("outcome", 3).put("exitCode", SEARCH_RETURNED_TOO_RESULTS).put("resultCountExceeded", true);
            r.put("exitCodeMessage", "More than " + MAX_RESULTS + " assets match: only the first " + MAX_RESULTS + " are shown");
        }
        return r;
    }

    static ObjectNode byServerOId(Call c) throws ApiError {
        ObjectNode device = c.device();
        c.operator(device, c.queryLong("operatorServerOId"));
        return c.instance(asset(c.store, c.store.get("assets", c.queryLong("assetServerOId")), true));
    }

    /**
     * formsObjects.SearchableByTag: the asset the tag is linked to and the navigation tag of that
     * UID, either may be missing; a UID unknown as both answers SearchReturnedNoResults as a
     * success, which the app reads as an uninitialised tag.
     */
    static ObjectNode byTagcode(Call c) throws ApiError {
        ObjectNode device = c.device();
        c.operator(device, c.queryLong("operatorOId"));
        String uid = c.query("tagCode");
        ObjectNode asset = uid == null ? null : c.store.find("assets", "tagUUID", uid);
        ObjectNode tag = uid == null ? null : c.store.find("navigationTags", "tagUUID", uid);
        if (asset == null && tag == null) {
            ObjectNode r = c.instance(null);
            r.put("exitCode", ApiError.SEARCH_RETURNED_NO_RESULTS).put("exitCodeMessage", "The tag " + uid + " is not known");
            return r;
        }
        ObjectNode found = object();
        found.set("asset", asset == null ? null : asset(c.store, asset, true));
        found.set("tag", tag == null ? null : navigationTag(c.store, tag));
        return c.instance(found);
    }

    /**
     * The status moves the app offers: Active and OutOfService may be dismissed, out of order
     * (OutOfService) takes an Active or Dismissed asset, Active an OutOfService or Dismissed one.
     */
    static ObjectNode changeStatus(Call c) throws ApiError {
        ObjectNode op = writer(c, c.queryLong("operatorOId"));
        ObjectNode asset = c.store.get("assets", c.queryLong("assetOId"));
        String target = c.query("targetStatus");
        int to = target == null ? -1 : List.of("Uninitialized", "Active", "OutOfService", "Dismissed").indexOf(target);
        int from = (int) num(asset.get("status"));
        if (to < 1 || to == from || from == 0)
            throw ApiError.error(ApiError.WRONG_PARAMETER, "An asset in status " + from + " can't be set to " + target);
        asset.put("status", to);
        asset.put("statusFrom", Store.now());
        ObjectNode change = asset.withArray("statusHistory").addObject().put("status", to).put("date", Store.now());
        change.set("operatorOId", op.get("oid"));
        change.put("note", c.query("note"));
        c.store.touch(asset);
        return c.instance(asset(c.store, asset, true));
    }

    /** Links the UID to the asset; a UID already linked to another asset is refused. */
    static ObjectNode linkToTagcode(Call c) throws ApiError {
        writer(c, c.queryLong("operatorOId"));
        ObjectNode asset = c.store.get("assets", c.queryLong("assetOId"));
        String uid = c.query("tagCode");
        if (uid == null || uid.isEmpty())
            throw ApiError.error(ApiError.WRONG_PARAMETER, "No tag code");
        ObjectNode owner = c.store.find("assets", "tagUUID", uid);
        if (owner == asset) {
            ObjectNode r = c.instance(asset(c.store, asset, true));
            return r.put("outcome", 1).put("exitCode", EXISTING_RECORD).put("exitCodeMessage", "The tag is already linked to this asset");
        }
        if (owner != null)
            throw ApiError.error(EXISTING_RECORD, "The tag " + uid + " is linked to " + text(owner.get("code")));
        linkTag(c.store, num(asset.get("oid")), uid);
        return c.instance(asset(c.store, asset, true));
    }

    static ObjectNode unlinkTagcode(Call c) throws ApiError {
        writer(c, c.queryLong("operatorOId"));
        ObjectNode asset = c.store.get("assets", c.queryLong("assetOId"));
        if (!asset.hasNonNull("tagUUID"))
            throw ApiError.error(ApiError.NOT_EXISTING_RECORD, "The asset " + text(asset.get("code")) + " has no tag");
        unlinkTag(c.store, num(asset.get("oid")));
        return c.instance(asset(c.store, asset, true));
    }

    /** LinkAssetToPhotoRequest: the uploaded file (attachmentReference) becomes an attachment and the asset's photo. */
    static ObjectNode linkToPhoto(Call c) throws ApiError {
        writer(c, num(c.body.get("operatorServerOId")));
        ObjectNode asset = c.store.get("assets", num(c.body.get("assetServerOId")));
        JsonNode att = c.body.path("attachment");
        ObjectNode file = AttachmentApi.file(c.store, text(att.get("attachmentReference")));
        ObjectNode a = asset.withArray("attachments").addObject().put("oid", c.store.newOid()).put("fileOId", num(file.get("oid")));
        a.put("type", num(att.get("type")));
        copy(a, att, "description");
        copy(a, file, "fileName", "extension");
        asset.put("imageFileOId", num(file.get("oid")));
        c.store.touch(asset);
        return c.instance(asset(c.store, asset, true));
    }

    // ----- the asset as the app reads it (formsObjects.assets.Asset)

    /** The operator of the device's contractor, with the right to change assets. */
    private static ObjectNode writer(Call c, long operatorOId) throws ApiError {
        ObjectNode op = c.operator(c.device(), operatorOId);
        for (JsonNode p : list(op.get("permissions")))
            if (num(p.get("type")) == 0 && p.path("write").asBoolean())
                return op;
        throw ApiError.error(USER_NOT_ALLOWED, text(op.get("description")) + " may not change assets");
    }

    private static boolean contains(JsonNode value, JsonNode term) {
        String t = text(term);
        return t == null || t.isEmpty() || (text(value) != null && text(value).toLowerCase().contains(t.trim().toLowerCase()));
    }

    /** The asset's value of the property with this caption. */
    private static JsonNode property(ObjectNode a, JsonNode caption) {
        for (JsonNode p : list(a.get("properties")))
            if (text(caption) != null && text(caption).equalsIgnoreCase(text(p.get("caption"))))
                return p.get("value");
        return null;
    }

    /** A row of the search results. */
    private static ObjectNode summary(Store s, ObjectNode a) {
        ObjectNode n = copy(object(), a, "serverOId=oid", "code", "description", "serialNumber", "status", "statusFrom");
        n.set("assetType", type(s, a));
        n.put("tagged", a.hasNonNull("tagUUID"));
        n.put("isSummaryRecord", true);
        return n;
    }

    /** formsObjects.assets.AssetType: with the ticket task types of the asset type, filed on opening and on closing a ticket. */
    private static ObjectNode type(Store s, ObjectNode a) {
        ObjectNode t = s.find("assetTypes", num(a.get("assetTypeOId")));
        if (t == null)
            return null;
        ObjectNode n = jsAssetType(t);
        ArrayNode open = n.putArray("taskTypeOpenTickets"), close = n.putArray("taskTypeCloseTickets");
        for (ObjectNode type : s.all("taskTypes"))
            if (type.path("ticket").asBoolean() && TaskApi.forAssetType(type, t.get("oid")))
                (num(type.get("fillingOn")) == 1 ? close : open).add(TicketApi.taskTypeTicket(s, type));
        return n;
    }

    /** The whole asset; a full one also carries its parts (one level), tasks, sequences and tickets. */
    static ObjectNode asset(Store s, ObjectNode a, boolean full) {
        ObjectNode n = summary(s, a);
        n.put("isSummaryRecord", false);
        n.set("tagCode", orNull(a.get("tagUUID")));
        n.put("tagInteraction", a.path("tagInteraction").asBoolean());
        ObjectNode type = s.find("assetTypes", num(a.get("assetTypeOId")));
        n.putArray("assetTypeHierarchy").addObject().put("x", type == null ? "" : type.path("category").asText()).set("y", type == null ? null : type.get("description"));
        n.set("locationPoint", locationPoint(s, num(a.get("locationOId"))));
        ObjectNode tag = a.hasNonNull("tagUUID") ? s.find("navigationTags", "tagUUID", text(a.get("tagUUID"))) : null;
        n.set("navigationTag", tag == null ? null : navigationTag(s, tag));
        n.set("spatialCoordinate", a.hasNonNull("latitude") ? copy(object(), a, "timestamp=latLonTimestamp", "latitude", "longitude") : null);
        ArrayNode props = n.putArray("propertiesValues");
        for (JsonNode p : list(a.get("properties")))
            copy(props.addObject(), p, "caption", "value").put("type", 2).put("valuesObjectType", 0);
        ArrayNode atts = n.putArray("attachments");
        for (JsonNode at : list(a.get("attachments")))
            copy(atts.addObject(), at, "serverOId=oid", "type", "description", "fileName", "extension").put("attachmentReference", text(at.get("fileOId")));
        ObjectNode image = a.hasNonNull("imageFileOId") ? s.find("files", num(a.get("imageFileOId"))) : null;
        n.put("assetImage", image == null ? null : text(image.get("data")));
        if (!full)
            return n;
        ObjectNode parent = s.find("assets", num(a.get("parentOId")));
        n.set("BOMParent", parent == null ? null : asset(s, parent, false));
        ArrayNode parts = n.putArray("BOMChilds");
        for (ObjectNode child : s.all("assets"))
            if (num(child.get("parentOId")) == num(a.get("oid")))
                parts.add(asset(s, child, false));
        TaskApi.assetTasks(s, a, n);
        SequenceApi.assetSequences(s, a, n);
        ArrayNode tickets = n.putArray("tickets");
        for (ObjectNode t : s.all("tickets"))
            if (num(t.get("assetOId")) == num(a.get("oid")))
                tickets.add(TicketApi.ticket(s, t, false));
        return n;
    }

    /** formsObjects.LocationPoint: the location's path from the site down, level by level. */
    static ObjectNode locationPoint(Store s, long locationOId) {
        ObjectNode l = s.find("locations", locationOId);
        if (l == null)
            return null;
        ObjectNode n = object().put("locationServerOId", locationOId);
        ArrayNode levels = n.putArray("levelDescription"), hierarchy = n.putArray("locationHierarchy");
        List<ObjectNode> path = new ArrayList<>();
        for (; l != null; l = s.find("locations", num(l.get("parentOId"))))
            path.add(0, l);
        for (ObjectNode level : path) {
            ObjectNode def = s.find("locationDefinitions", num(level.get("definitionOId")));
            levels.add(level.get("description"));
            ObjectNode node = hierarchy.addObject();
            node.putObject("x").put("x", num(level.get("definitionOId"))).set("y", def == null ? null : def.get("description"));
            node.putObject("y").put("x", num(level.get("oid"))).set("y", level.get("description"));
        }
        return n;
    }

    /** formsObjects.NavigationTag. */
    static ObjectNode navigationTag(Store s, ObjectNode t) {
        ObjectNode n = copy(object(), t, "serverOId=oid", "tagUUID", "latitude", "longitude", "orientation");
        ObjectNode location = s.find("locations", num(t.get("locationOId")));
        n.set("parentIPSFloorOId", location == null ? null : orNull(location.get("ipsFloorOId")));
        n.set("location", locationPoint(s, num(t.get("locationOId"))));
        return n;
    }
}
