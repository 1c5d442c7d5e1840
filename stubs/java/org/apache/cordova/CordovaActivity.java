package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Apache Cordova's CordovaActivity (cordova-android is built on AndroidX, which
 * can't link beside the support library). A plain framework Activity showing one CordovaWebView.
 * The plug-ins are those res/xml/config.xml names (feature name, param "android-package"); each
 * is made and initialized on the page's first call to it.
 */
public class CordovaActivity extends Activity {

    protected CordovaWebView appView;
    private final Map<String, String> pluginClasses = new HashMap<>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<>();
    private final CordovaInterface cordovaInterface = new CordovaInterface() {
        @Override
        public Activity getActivity() {
            return CordovaActivity.this;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConfig();
        appView = new CordovaWebView(this);
        setContentView(appView.getView());
    }

    public void loadUrl(String url) {
        appView.loadUrl(url);
    }

    synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null && pluginClasses.containsKey(service)) {
            try {
                plugin = (CordovaPlugin) Class.forName(pluginClasses.get(service)).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("config.xml names a plug-in that can't be made: " + service, e);
            }
            plugin.initialize(cordovaInterface, appView);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    private void loadConfig() {
        XmlResourceParser xml = getResources().getXml(getResources().getIdentifier("config", "xml", getPackageName()));
        String feature = null;
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("feature".equals(xml.getName())) {
                    feature = xml.getAttributeValue(null, "name");
                } else if ("param".equals(xml.getName()) && feature != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    pluginClasses.put(feature, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("res/xml/config.xml can't be read", e);
        } finally {
            xml.close();
        }
    }

    @Override
    protected void onDestroy() {
        synchronized (this) {
            for (CordovaPlugin plugin : plugins.values()) {
                plugin.onDestroy();
            }
        }
        appView.destroy();
        super.onDestroy();
    }
}
