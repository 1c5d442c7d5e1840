package replacement.webapi;

import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import static replacement.webapi.Store.num;
import static replacement.webapi.Store.text;

/**
 * Bills of materials of the replacement web API server: an asset is a part of the asset its
 * "parentOId" names. A checklist's bill-of-materials value (SwitchInBomActivity) replaces a part
 * with another asset.
 */
final class BomApi {

    static void register(Map<String, WebApiServer.Route> routes) {
        routes.put("Bom/CheckSwitchableAssets", BomApi::checkSwitchable);
    }

    static ObjectNode checkSwitchable(Call c) throws ApiError {
        c.device();
        check(c.store, c.queryLong("parentAssetServerOId"), c.queryLong("oldAssetServerOId"), c.queryLong("newAssetServerOId"));
        return c.instance(BooleanNode.TRUE);
    }

    /**
     * The old asset must be a part of the parent; the new one, another asset of the same type, in
     * service (status Active) and in no bill of materials: neither a part nor made of parts.
     */
    static void check(Store s, long parentOId, long oldOId, long newOId) throws ApiError {
        ObjectNode parent = s.get("assets", parentOId), old = s.get("assets", oldOId), replacement = s.get("assets", newOId);
        String refused = null;
        if (num(old.get("parentOId")) != parentOId)
            refused = text(old.get("code")) + " is not a part of " + text(parent.get("code"));
        else if (oldOId == newOId || num(replacement.get("assetTypeOId")) != num(old.get("assetTypeOId")))
            refused = text(replacement.get("code")) + " is not of the type of " + text(old.get("code"));
        else if (num(replacement.get("status")) != 1)
            refused = text(replacement.get("code")) + " is not in service";
        else if (num(replacement.get("parentOId")) != 0 || s.find("assets", "parentOId", newOId) != null)
            refused = text(replacement.get("code")) + " is already in a bill of materials";
        if (refused != null)
            throw ApiError.error(ApiError.WRONG_PARAMETER, refused);
    }

    /** Checks and makes the swap; answers it as "OLD -> NEW" (codes). */
    static String swap(Store s, long parentOId, long oldOId, long newOId) throws ApiError {
        check(s, parentOId, oldOId, newOId);
        ObjectNode old = s.get("assets", oldOId), replacement = s.get("assets", newOId);
        old.put("parentOId", 0);
        replacement.put("parentOId", parentOId);
        s.touch(old);
        s.touch(replacement);
        return text(old.get("code")) + " -> " + text(replacement.get("code"));
    }
}
