package replacement.webapi;

import com.fasterxml.jackson.databind.node.ObjectNode;

import static replacement.webapi.Store.copy;
import static replacement.webapi.Store.num;
import static replacement.webapi.Store.object;

/**
 * Assets and asset types of the replacement web API server: their sync form and the tag changes
 * that Sync/UploadDeviceData applies.
 */
final class AssetApi {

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
}
