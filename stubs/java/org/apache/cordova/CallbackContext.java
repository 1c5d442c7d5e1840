package org.apache.cordova;

/**
 * Stand-in for Apache Cordova's CallbackContext (see CordovaActivity): hands a plug-in's results
 * to the page's cordova.callbackFromNative, under the id the page's cordova.exec gave the call.
 */
public class CallbackContext {

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    /**
     * A result without keepCallback closes the call: later results are dropped.
     */
    public void sendPluginResult(PluginResult pluginResult) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = !pluginResult.getKeepCallback();
        }
        webView.loadUrl("javascript:cordova.callbackFromNative('" + callbackId + "',"
                + (pluginResult.getStatus() == PluginResult.Status.OK) + ","
                + pluginResult.getMessage() + "," + pluginResult.getKeepCallback() + ");");
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }
}
