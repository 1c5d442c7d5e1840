package replacement.webapi;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import static replacement.webapi.Store.num;
import static replacement.webapi.Store.orNull;
import static replacement.webapi.Store.text;

/**
 * Operator login routes of the replacement web API server: by the UID of the operator's NFC tag or
 * by "ORGCODE\\user" and password, each followed by the operator's PIN when the operator has one.
 */
final class AuthApi {

    static void register(Map<String, WebApiServer.Route> routes) {
        routes.put("Auth/OperatorLoginByTag", AuthApi::loginByTag);
        routes.put("Auth/OperatorLoginByCredentials", AuthApi::loginByCredentials);
    }

    static ObjectNode loginByTag(Call c) throws ApiError {
        ObjectNode device = c.device();
        String uid = text(c.body.get("authUid"));
        ObjectNode op = uid == null ? null : c.store.find("operators", "tagUid", uid);
        if (op == null)
            throw ApiError.error(ApiError.NOT_EXISTING_OPERATOR, "No operator has the tag " + uid);
        return login(c, device, op, text(c.body.get("authPin")));
    }

    static ObjectNode loginByCredentials(Call c) throws ApiError {
        ObjectNode device = c.device();
        String username = text(c.body.get("username"));
        String password = text(c.body.get("password"));
        String[] orgAndUser = username == null ? new String[0] : username.split("\\\\", 2);
        ObjectNode op = orgAndUser.length == 2 && orgAndUser[0].equalsIgnoreCase(text(c.store.org().get("code")))
                ? c.store.find("operators", "username", orgAndUser[1]) : null;
        if (op == null || !text(op.get("password")).equals(password))
            throw ApiError.error(ApiError.INVALID_CREDENTIALS, "Wrong username or password");
        return login(c, device, op, text(c.body.get("authPin")));
    }

    private static ObjectNode login(Call c, ObjectNode device, ObjectNode op, String pin) throws ApiError {
        if (num(op.get("contractorOId")) != num(device.get("contractorOId")))
            throw ApiError.error(ApiError.LOGIN_NOT_ENABLED_FOR_THE_DEVICE_CONTRACTOR, op.get("description").asText() + " does not work for this device's contractor");
        String opPin = text(op.get("pin"));
        if (opPin != null && (pin == null || pin.isEmpty()))
            throw ApiError.actionRequired(ApiError.LOGIN_PIN_REQUIRED, "PIN required");
        if (opPin != null && !opPin.equals(pin))
            throw ApiError.error(ApiError.WRONG_PIN, "Wrong PIN");
        ObjectNode r = c.ok();
        r.set("operatorServerOId", op.get("oid"));
        r.set("operatorDescription", op.get("description"));
        r.set("appMode", op.get("appMode"));
        r.set("contractsOids", Store.list(op.get("contractOIds")));
        r.set("permissions", Store.list(op.get("permissions")));
        r.set("topicToRegister", Store.list(op.get("topics")));
        r.set("ticketWorkflowPermissions", orNull(op.get("ticketWorkflowPermissions")));
        r.set("profileImage", orNull(op.get("profileImage")));
        for (String f : new String[]{"searchProperty1", "searchProperty2", "searchProperty3"})
            r.set(f, orNull(op.get(f)));
        r.set("iPSApiKey", orNull(c.store.org().get("ipsApiKey")));
        return r;
    }
}
