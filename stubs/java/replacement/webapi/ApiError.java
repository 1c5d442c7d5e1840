package replacement.webapi;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * A refusal of the replacement web API server: answered with HTTP 200 and only the envelope
 * (outcome, exitCode, exitCodeMessage), as the app's BaseWebApiResponse reads it. The constants
 * are the numbers of the app's webapi.response.ExitCodes that the routes use.
 */
final class ApiError extends Exception {

    static final int ERROR = 1, ACTION_REQUIRED = 2;

    static final int CONTRACTOR_NOT_FOUND = 3, DEVICE_NOT_ACTIVE = 4, LOGIN_PIN_REQUIRED = 5, NOT_EXISTING_OPERATOR = 6,
            LOGIN_NOT_ENABLED_FOR_THE_DEVICE_CONTRACTOR = 9, WRONG_PIN = 10, REQUEST_UNAUTHENTICATED = 12,
            SEARCH_RETURNED_NO_RESULTS = 14, NOT_EXISTING_RECORD = 15, WRONG_PARAMETER = 16, INVALID_CREDENTIALS = 26;

    final int outcome;
    final int exitCode;

    private ApiError(int outcome, int exitCode, String message) {
        super(message);
        this.outcome = outcome;
        this.exitCode = exitCode;
    }

    static ApiError error(int exitCode, String message) {
        return new ApiError(ERROR, exitCode, message);
    }

    static ApiError actionRequired(int exitCode, String message) {
        return new ApiError(ACTION_REQUIRED, exitCode, message);
    }

    ObjectNode toJson() {
        ObjectNode n = Store.object();
        n.put("outcome", outcome);
        n.put("exitCode", exitCode);
        n.put("exitCodeMessage", getMessage());
        return n;
    }
}
