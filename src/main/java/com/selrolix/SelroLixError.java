package com.selrolix;

import java.util.Collection;

/**
 * An error delivered to listeners and callbacks. It holds a numeric code from the constants below
 * and a fixed English message chosen from that code.
 */
public class SelroLixError {

    /**
     * The specified floor is not available.
     */
    public static final int FLOOR_NOT_AVAILABLE = 1;

    /**
     * Operation denied.
     */
    public static final int DENIED = 2;

    /**
     * Location error.
     */
    public static final int LOCALIZATION_FAILURE = 3;

    /**
     * The Gips server is not reachable.
     */
    public static final int CONNECTION_ERROR = 4;

    /**
     * Invalid key or place Id.
     */
    public static final int INVALID_KEY = 5;

    /**
     * A failure occurred during a checking point in the calibration process.
     */
    public static final int CALIBRATION_CHECK_FAILURE = 6;

    /**
     * Device is not supported.
     */
    public static final int UNSUPPORTED_VERSION = 7;

    /**
     * Server denied map download.
     */
    public static final int MAP_LINES_DENIED = 8;

    /**
     * There's an internal problem with path calculation; wrong parameters values
     * set.
     */
    public static final int ROUTING_FAILURE = 9;

    /**
     * The location service is disabled; please enable it.
     */
    public static final int LOCATION_PROVIDER_DISABLED = 10;

    /**
     * A failure occurred in the calibration process.
     */
    public static final int CALIBRATION_FAILURE = 11;

    /**
     * Internal object type error.
     */
    public static final int OBJECT_TYPE_ERROR = 12;

    /**
     * Map lines were not found locally and it is not possible to download them
     * from the server.
     */
    public static final int MAP_LINES_NOT_FOUND = 13;

    /**
     * Some hardware sensors not working as expected.
     */
    public static final int SENSORS_HARDWARE_FAILURE = 14;

    /**
     * Code failed to access an internal storage: no access rights or not enough
     * space.
     */
    public static final int STORAGE_FAILURE = 15;

    /**
     * Project or user credentials are missing or wrong.
     */
    public static final int INVALID_CREDENTIAL = 16;

    /**
     * These services aren't yet available in this site.
     */
    public static final int NOT_READY = 17;

    /**
     * The device is not activated for this place id.
     */
    public static final int ACTIVATION_REQUIRED = 18;

    /**
     * Please activate the Bluetooth on your device.
     */
    public static final int BLUETOOTH_DISABLED = 19;

    /**
     * Please activate the Wi-Fi on your device.
     */
    public static final int WIFI_DISABLED = 20;

    /**
     * More than one possible results found ; please change the input parameters.
     */
    public static final int NOT_UNIQUE_FEATURE = 21;

    /**
     * Floor image corrupted.
     */
    public static final int FLOOR_IMAGE_CORRUPTED = 22;

    /**
     * You are not in the specified place.
     */
    public static final int MISSING_BEACONS = 23;

    /**
     * The calibration synchronization is failed.
     */
    public static final int CALIBRATION_SYNCHRO_FAILS = 32;

    /**
     * Static calibration is required
     */
    public static final int STATIC_CALIBRATION_REQUIRED = 31;

    /**
     * Full calibration is required
     */
    public static final int FULL_CALIBRATION_REQUIRED = 30;

    /**
     * Fast calibration is required
     */
    public static final int FAST_CALIBRATION_REQUIRED = 0;

    /**
     * The device is not support the Wifi Rtt
     */
    public static final int WIFIRTT_NOT_AVAILABLE = 33;

    /**
     * The device is not support the Google Arcore
     */
    public static final int ARCORE_NOT_AVAILABLE = 34;



    /**
     * Stored exactly as given. The constructor does not check it against the constants.
     */
    private int code;
    private String message;
    /**
     * The constructor always leaves this null. Code elsewhere in the package may attach a payload
     * afterwards.
     */
    Collection<String> payload;

    /**
     * Package-private, so only the SDK creates errors. A code with no matching case keeps the
     * empty message and does not throw.
     */
    SelroLixError(int code) {
        this.code = code;
        this.message = "";
        this.payload = null;
        // The case order does not matter, because each code maps to exactly one message. Some
        // message texts differ from the constant's doc wording, for example MISSING_BEACONS.
        switch (code) {
            case FLOOR_NOT_AVAILABLE:
                message = "The specified floor is not available";
                break;
            case MAP_LINES_DENIED:
                message = "Map lines denied";
                break;
            case MAP_LINES_NOT_FOUND:
                message = "Map lines cannot be found";
                break;
            case LOCATION_PROVIDER_DISABLED:
                message = "Location provider disabled";
                break;
            case DENIED:
                message = "Operation denied";
                break;
            case CONNECTION_ERROR:
                message = "The Selrolix server is not reachable";
                break;
            case INVALID_KEY:
                message = "Invalid key or id";
                break;
            case CALIBRATION_CHECK_FAILURE:
                message = "Calibration check failure";
                break;
            case UNSUPPORTED_VERSION:
                message = "Unsupported version";
                break;
            case LOCALIZATION_FAILURE:
                message = "Localization failure";
                break;
            case CALIBRATION_FAILURE:
                message = "Calibration failure";
                break;
            case OBJECT_TYPE_ERROR:
                message = "Object type error";
                break;
            case ROUTING_FAILURE:
                message = "Routing calculation failure, wrong parameters values";
                break;
            case SENSORS_HARDWARE_FAILURE:
                message = "Hardware sensors failure";
                break;
            case STORAGE_FAILURE:
                message = "Internal storage failure";
                break;
            case INVALID_CREDENTIAL:
                message = "Invalid credential";
                break;
            case NOT_READY:
                message = "Not ready";
                break;
            case ACTIVATION_REQUIRED:
                message = "Activation required";
                break;
            case BLUETOOTH_DISABLED:
                message = "Bluetooth disabled";
                break;
            case WIFI_DISABLED:
                message = "WiFi disabled";
                break;
            case NOT_UNIQUE_FEATURE:
                message = "Not unique feature";
                break;
            case FLOOR_IMAGE_CORRUPTED:
                message = "Floor image corrupted";
                break;
            case MISSING_BEACONS:
                message = "You are not in the specified place";
                break;
            case CALIBRATION_SYNCHRO_FAILS:
                message = "The synchronization of calibration files is failed";
                break;
            case FAST_CALIBRATION_REQUIRED:
                message = "Your device need a fast calibration";
                break;
            case FULL_CALIBRATION_REQUIRED:
                message = "Your device need a full calibration";
                break;
            case STATIC_CALIBRATION_REQUIRED:
                message = "Your device need a static calibration";
                break;
            case WIFIRTT_NOT_AVAILABLE:
                message = "Your device doesn't support the Wifi Rtt";
                break;
            case ARCORE_NOT_AVAILABLE:
                message = "Your device doesn't support the Google Arcore";
                break;
        }
    }

    /**
     * Gets error code.
     *
     * @return The error code, one of the constants defined in this class.
     */
    public int getCode() {
        return code;
    }

    /**
     * Gets error description.
     *
     * @return The error description.
     */
    public String getMessage() {
        // Never null. An unknown code gives the empty string.
        return message;
    }


    /**
     * Gets the payload attached to the error.
     *
     * @return The error payload, if any; null otherwise.
     */
    public Collection<String> getPayload() {
        // Callers must check for null before iterating.
        return payload;
    }

}
