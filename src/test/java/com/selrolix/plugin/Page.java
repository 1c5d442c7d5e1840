package com.selrolix.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selrolix.itouchbase.AppRun;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The indoor map page (assets/www/index.html) as the tests play it: Robolectric's WebView runs no
 * JavaScript, so the test makes the page's calls (cordovaNative.exec, on a bridge thread as a
 * WebView does) and reads what the app runs in the page ({@link Shadow} keeps every URL loaded).
 */
public final class Page {

    /** The WebView of the tests (named in their @Config): every URL the app loads, in order. */
    @Implements(WebView.class)
    public static class Shadow extends ShadowWebView {
        static final List<String> LOADED = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            LOADED.add(url);
            super.loadUrl(url);
        }
    }

    private static final AtomicInteger CALLS = new AtomicInteger();

    private Page() {
    }

    public static WebView view(Activity map) {
        return (WebView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** What the app has run in the page so far. */
    public static List<String> loaded() {
        return Shadow.LOADED;
    }

    /**
     * The page's cordova.exec(service "PointSelectionPlugin", action, args): the plug-in's answer
     * (the callbackFromNative the app runs for this call) once it came, as "ok message" or "error".
     */
    public static String exec(AppRun run, Activity map, String action, String args) throws Exception {
        Object bridge = shadowOf(view(map)).getJavascriptInterface("cordovaNative");
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        String id = "PointSelectionPlugin" + CALLS.getAndIncrement();
        Thread thread = new Thread(() -> {
            try {
                exec.invoke(bridge, "PointSelectionPlugin", action, id, args);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, "JavaBridge");
        thread.start();
        String prefix = "javascript:cordova.callbackFromNative('" + id + "',";
        String[] answer = new String[1];
        run.until(action + " answered", () -> {
            for (String url : loaded())
                if (url.startsWith(prefix))
                    answer[0] = url.substring(prefix.length());
            return answer[0] != null && !thread.isAlive();
        });
        // ok,message,keepCallback);
        String ok = answer[0].substring(0, answer[0].indexOf(','));
        String message = answer[0].substring(ok.length() + 1, answer[0].lastIndexOf(','));
        return "true".equals(ok) ? "ok " + message : "error";
    }

    /** The answer's message as JSON. */
    public static JSONObject json(String answer) throws Exception {
        return new JSONObject(answer.substring("ok ".length()));
    }
}
