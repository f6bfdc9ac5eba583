/*
 * Starts MainActivity as the system does and calls plugins directly through the activity's
 * PluginManager, as a JavaScript cordova.exec call would. Callback stores every PluginResult in a
 * queue. Plugin answers and SDK callbacks are posted to the main thread and run only when
 * Robolectric's main looper is idled, so next and isEmpty idle it before reading the queue.
 */
package com.welnonia.ioochat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;

/**
 * Starts the app as Android does and calls its plugins as cordova.exec does.
 */
public class CordovaHarness {

    public static MainActivity start() {
        // setup() takes the activity through create, start and resume, so onCreate builds the web
        // view and its plugins before anything is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static CordovaWebView appView(CordovaActivity activity) throws Exception {
        // appView is not public in CordovaActivity, so reflection reads it, and renaming that
        // field breaks every caller.
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    public static CordovaPlugin plugin(CordovaActivity activity, String feature) throws Exception {
        return appView(activity).getPluginManager().getPlugin(feature);
    }

    /** Runs the action and waits for its first answer. */
    public static PluginResult exec(CordovaPlugin plugin, String action, Object... args) throws Exception {
        Callback callback = new Callback();
        // With no args, Arrays.asList gives an empty list and so an empty JSONArray.
        plugin.execute(action, new JSONArray(Arrays.asList(args)), callback);
        return callback.next();
    }

    /** A CallbackContext that keeps what it is sent. */
    public static class Callback extends CallbackContext {
        private final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();

        public Callback() {
            // The null web view is never used, because sendPluginResult is overridden and never
            // calls the parent.
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            // A LinkedBlockingQueue is thread safe, so results added from a background thread are
            // kept.
            results.add(result);
        }

        /** The next answer, running the main looper while a background thread works. */
        public PluginResult next() throws InterruptedException {
            // 500 rounds of a 10 ms poll wait at most about 5 seconds, plus the time spent idling,
            // before failing. Each round idles the looper first so posted answers can run.
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                PluginResult result = results.poll(10, TimeUnit.MILLISECONDS);
                if (result != null) {
                    return result;
                }
            }
            throw new AssertionError("no answer");
        }

        public boolean isEmpty() {
            // Idling first lets any answer already posted reach the queue, so an empty result is
            // not a false pass.
            shadowOf(Looper.getMainLooper()).idle();
            return results.isEmpty();
        }
    }
}
