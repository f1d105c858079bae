// Stand-in for Apptentive 5.x's Apptentive (in-app feedback service). apptentive-android 5.7.1 is
// served and its resources compile, but it does not run here: under Robolectric its register fails
// ("Android ID is null or empty"), and given an Android ID it keeps POSTing to its service on the
// Internet, which is not reachable from here. This one lets the app's calls run: it keeps the
// registration, person data and engaged events in memory, and the message center, which needs the
// service, is never available (canShowMessageCenter answers false on the main looper).
package com.apptentive.android.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.HashMap;
import java.util.Map;

public class Apptentive {
    private static final String TAG = "Apptentive";
    private static ApptentiveConfiguration configuration;
    private static final Map<String, String> personData = new HashMap<>();

    public interface BooleanCallback {
        void onFinish(boolean result);
    }

    public static synchronized void register(Application application, ApptentiveConfiguration config) {
        if (configuration != null) return;
        configuration = config;
        Log.i(TAG, "registered (stand-in: no Apptentive service here)");
    }

    public static synchronized void engage(Context context, String event) {
        Log.d(TAG, "engage " + event + (configuration == null ? " (not registered)" : ""));
    }

    public static void canShowMessageCenter(final BooleanCallback callback) {
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onFinish(false));
    }

    public static void showMessageCenter(Context context) {
        Log.d(TAG, "message center not available");
    }

    public static synchronized void addCustomPersonData(String name, String value) {
        personData.put(name, value);
    }
}
