package org.apache.cordova;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for Apache Cordova's CordovaWebView (see CordovaActivity): a WebView whose page
 * reaches the plug-ins through cordovaNative.exec(service, action, callbackId, argsJson).
 */
public class CordovaWebView {

    private final CordovaActivity activity;
    private final WebView view;

    CordovaWebView(CordovaActivity activity) {
        this.activity = activity;
        view = new WebView(activity);
        view.getSettings().setJavaScriptEnabled(true);
        // The page reads the floor map descriptor, a file:// path, with XMLHttpRequest.
        view.getSettings().setAllowFileAccessFromFileURLs(true);
        view.addJavascriptInterface(new Bridge(), "cordovaNative");
    }

    View getView() {
        return view;
    }

    /**
     * Plug-ins call this from any thread; the page is always driven on the UI thread.
     */
    public void loadUrl(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(url);
            }
        });
    }

    void destroy() {
        view.destroy();
    }

    private class Bridge {

        /**
         * Runs on the WebView's bridge thread, as Cordova's exec does. An unknown service or
         * action, or arguments that are not a JSON array, give the page an error result.
         */
        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String args) {
            CallbackContext callbackContext = new CallbackContext(callbackId, CordovaWebView.this);
            try {
                CordovaPlugin plugin = activity.getPlugin(service);
                if (plugin == null || !plugin.execute(action, new JSONArray(args), callbackContext)) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                }
            } catch (JSONException e) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
            }
        }
    }
}
