package org.apache.cordova;

import org.json.JSONObject;

/**
 * Stand-in for Apache Cordova's PluginResult (see CordovaActivity): the status and the JSON
 * message a plug-in sends back to the page.
 */
public class PluginResult {

    public enum Status { OK, ERROR }

    private final Status status;
    private final String message;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this.status = status;
        this.message = null;
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * The message as JavaScript source: a JSON object, or null.
     */
    public String getMessage() {
        return message != null ? message : "null";
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }
}
