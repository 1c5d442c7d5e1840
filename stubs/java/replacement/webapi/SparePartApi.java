package replacement.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static replacement.webapi.Store.copy;
import static replacement.webapi.Store.list;
import static replacement.webapi.Store.num;
import static replacement.webapi.Store.object;
import static replacement.webapi.Store.text;

/**
 * Spare parts of the replacement web API server (SpareActivity's search). A spare part may be used
 * on the contracts it lists ("contractOIds").
 */
final class SparePartApi {

    static void register(Map<String, WebApiServer.Route> routes) {
        routes.put("SparePart/SearchSpareParts", c -> search(c, null));
        routes.put("SparePart/SearchSparePartsOfContract", c -> search(c, c.queryLong("contractId")));
    }

    /** formsObjects.spareparts.SparePart. */
    static ObjectNode formSparePart(ObjectNode p) {
        return copy(object(), p, "serverOId=oid", "code", "description", "brand", "type", "measureUnit");
    }

    /**
     * SearchSparePartRequest: the parts of the contractor's active contracts (or of one of them)
     * whose code, description and brand contain the terms given (case ignored). None found:
     * SearchReturnedNoResults.
     */
    static ObjectNode search(Call c, Long contractOId) throws ApiError {
        ObjectNode device = c.device();
        Set<Long> contracts = ContractorApi.contracts(c.store, num(device.get("contractorOId")));
        if (contractOId != null) {
            if (!contracts.contains(contractOId))
                throw ApiError.error(ApiError.WRONG_PARAMETER, "The contract " + contractOId + " is not one of this contractor");
            contracts = Set.of(contractOId);
        }
        JsonNode b = c.body;
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode p : c.store.all("spareParts")) {
            boolean usable = false;
            for (JsonNode oid : list(p.get("contractOIds")))
                usable |= contracts.contains(num(oid));
            if (usable && contains(p.get("code"), b.get("sparePartCode")) && contains(p.get("description"), b.get("sparePartDescription"))
                    && contains(p.get("brand"), b.get("sparePartBrandName")))
                found.add(formSparePart(p));
        }
        if (found.isEmpty())
            throw ApiError.error(ApiError.SEARCH_RETURNED_NO_RESULTS, "No spare part matches the search");
        return c.list(found);
    }

    private static boolean contains(JsonNode value, JsonNode term) {
        String t = text(term);
        return t == null || t.trim().isEmpty() || (text(value) != null && text(value).toLowerCase().contains(t.trim().toLowerCase()));
    }
}
