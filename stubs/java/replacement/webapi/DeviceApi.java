package replacement.webapi;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import static replacement.webapi.Store.num;
import static replacement.webapi.Store.text;

/**
 * Device routes of the replacement web API server: the activation of a device by its PIN.
 */
final class DeviceApi {

    static void register(Map<String, WebApiServer.Route> routes) {
        routes.put("Device/DeviceLogin", DeviceApi::deviceLogin);
    }

    /**
     * A known device (its server id sent, signed with its salt) is let in; a new one is activated
     * by the PIN of one of the devices: without a PIN it is asked for one, a wrong PIN is refused.
     */
    static ObjectNode deviceLogin(Call c) throws ApiError {
        String deviceId = text(c.body.get("deviceId"));
        String pin = text(c.body.get("devicePin"));
        ObjectNode device = deviceId == null ? null : c.store.find("devices", "deviceId", deviceId);
        if (device != null) {
            c.checkSignature(text(device.get("securitySalt")));
            if (pin != null && !pin.equals(text(device.get("pin"))))
                throw ApiError.error(ApiError.WRONG_PIN, "Wrong device PIN");
            return answer(c, device);
        }
        // An id the server does not know (or none) means a device still to be activated.
        if (text(c.auth().get("deviceId")) == null)
            c.checkSignature(Call.ACTIVATION_SALT);
        if (pin == null || pin.isEmpty())
            throw ApiError.actionRequired(ApiError.LOGIN_PIN_REQUIRED, "Device activation PIN required");
        device = c.store.find("devices", "pin", pin);
        if (device == null)
            throw ApiError.error(ApiError.WRONG_PIN, "Wrong device activation PIN");
        return answer(c, device);
    }

    private static ObjectNode answer(Call c, ObjectNode device) throws ApiError {
        ObjectNode org = c.store.org();
        ObjectNode contractor = c.store.get("contractors", num(device.get("contractorOId")));
        ObjectNode r = c.ok();
        r.put("organizationOId", num(org.get("oid")));
        r.set("organizationGuid", org.get("guid"));
        r.set("organizationCode", org.get("code"));
        r.set("organizationDescription", org.get("description"));
        r.set("securitySalt", device.get("securitySalt"));
        r.set("deviceId", device.get("deviceId"));
        for (String f : new String[]{"gcmSenderId", "mobileMapsEnabled", "tagLocalizationEnabled", "tagLockingMode"})
            r.set(f, org.get(f));
        r.set("contractorOId", contractor.get("oid"));
        r.set("contractorDescription", contractor.get("description"));
        for (String f : new String[]{"loginType", "changeLoginTypeEnabled", "taskTypeTicketForTicketGenericMandatory", "ticketWorkflowType"})
            r.set(f, org.get(f));
        return r;
    }
}
