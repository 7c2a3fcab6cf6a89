/*
 * Static helper that sends screen-view and event logs through the analytics SDK and registers
 * preference keys for status reporting. init hands the SDK its configuration, and the other
 * methods reach it through getInstance. setSAScreenId records the current screen in the shared
 * static mScreenId, and every sendSAEventLog overload attaches that id to its event. Events sent
 * before any valid screen id has been set are dropped. The LOGGING_ENABLE flag gates only the
 * sendLog calls.
 */
package com.samsung.android.scan3d.main.logging;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.samsung.context.sdk.samsunganalytics.Configuration;
import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import java.util.HashMap;
import java.util.Map;

public class SALogUtil {
    private static final String TAG = "SALogUtil";
    /**
     * Last accepted screen id, shared by all overloads. It stays null until the first valid
     * setSAScreenId call, and events are dropped while it is null.
     */
    private static String mScreenId;
    private final static String LOGGING_UI_VERSION = "1.2";
    private final static String LOGGING_UI_VERSION_TEST = "TEST_VERSION";
    private static final String TRACKING_ID = "YOUR_TRACKING_ID";
    /**
     * Gates only the sendLog calls: mScreenId is still updated when this is false, and
     * registerStatusLogging does not check it.
     */
    private static boolean LOGGING_ENABLE = true;

    public static void init(Application application) {
        // Configuration carries the tracking id, the logging UI version "1.2" and automatic device
        // id generation.
        SamsungAnalytics.setConfiguration(application, new Configuration()
                .setTrackingId(TRACKING_ID)
                .setVersion(LOGGING_UI_VERSION)
                .enableAutoDeviceId());

        Log.d(TAG, "init: setSAConfiguration");
    }

    public static void setSAScreenId(String screenId) {
        // Forwards with isForce true, so repeating the current id still sends a fresh screen view.
        setSAScreenId(screenId, true);
    }

    public static void setSAScreenId(String screenId, boolean isForce) {
        if (screenId == null) {
            Log.d(TAG, "setSAScreenId : screenID is null ");
            return;
        }

        // Only ids of 1 to 3 characters are accepted. For example, "101" passes, while "1001" or
        // "" is rejected and mScreenId keeps its previous value.
        if (screenId.length() == 0 || screenId.length() > 3) {
            Log.d(TAG, "setSAScreenId : screenID is invalid (" + screenId + ")");
            return;
        }

        // With isForce false a repeated id is skipped: calling with "101" while mScreenId is "101"
        // returns without logging.
        if (!isForce && screenId.equals(mScreenId)) {
            return;
        }

        Log.d(TAG, "setSAScreenId screenID = " + screenId);
        // Stored before the enable check, so later events carry this id even when sending is
        // disabled.
        mScreenId = screenId;

        if (LOGGING_ENABLE) {
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.ScreenViewBuilder()
                    .setScreenView(mScreenId).build());
        }
    }

    public static void setSAScreenId(String screenId, String detail, boolean isForce) {
        // A null detail is rejected too, because it becomes the dimension value, although the log
        // text only mentions the screen id.
        if (screenId == null || detail == null) {
            Log.d(TAG, "setSAScreenId : screenID is null ");
            return;
        }

        if (screenId.length() == 0 || screenId.length() > 3) {
            Log.d(TAG, "setSAScreenId : screenID is invalid (" + screenId + ") => skip");
            return;
        }

        if (!isForce && screenId.equals(mScreenId)) {
            return;
        }

        Log.d(TAG, "setSAScreenId screenID = " + screenId);
        mScreenId = screenId;

        Map<String, String> dimension = new HashMap<>();
        // The detail travels as a dimension under the key "det" on the screen view.
        dimension.put("det", detail);

        if (LOGGING_ENABLE) {
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.ScreenViewBuilder()
                    .setScreenView(mScreenId).setDimension(dimension).build());
        }
    }

    public static void sendSAEventLog(String eventID) {
        // Logged before the null check, so rejected calls still leave a debug line.
        Log.d(TAG, "sendSAEventLog screenID = " + mScreenId + ", event =" + eventID);
        // An event needs a current screen, so calls made before any setSAScreenId are dropped.
        if (mScreenId == null || eventID == null) {
            Log.d(TAG, "sendSAEventLog: screenID or event id is null ");
            return;
        }

        if (LOGGING_ENABLE) {
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder()
                    .setScreenView(mScreenId).setEventName(eventID).build());
        }
    }

    public static void sendSAEventLog(String eventID, String detail) {
        Log.d(TAG, "sendSAEventLog screenID = " + mScreenId + ", event =" + eventID + ", detail =" + detail);
        if (mScreenId == null || eventID == null) {
            Log.d(TAG, "sendSAEventLog: screenID or event id is null ");
            return;
        }

        // Unlike the screen-view overload, detail is not null-checked here and is put into the map
        // as given.
        Map<String, String> dimension = new HashMap<>();
        dimension.put("det", detail);

        if (LOGGING_ENABLE) {
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder().setScreenView(mScreenId)
                    .setEventName(eventID).setDimension(dimension).build());
        }
    }

    public static void sendSAEventLog(String eventID, long data) {
        Log.d(TAG, "sendSAEventLog screenID = " + mScreenId + ", event =" + eventID + ", value =" + data);
        if (mScreenId == null || eventID == null) {
            Log.d(TAG, "sendSAEventLog: screenID or event id is null ");
            return;
        }

        // The value overload attaches data as the event value and adds no dimension.
        if (LOGGING_ENABLE) {
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder().setScreenView(mScreenId)
                    .setEventName(eventID).setEventValue(data).build());
        }
    }

    public static void sendSAEventLog(String eventID, String detail, long data) {
        Log.d(TAG, "sendSAEventLog screenID = " + mScreenId + ", event =" + eventID + ", detail =" + detail + ", value =" + data);
        if (mScreenId == null || eventID == null) {
            Log.d(TAG, "sendSAEventLog: screenID or event id is null ");
            return;
        }

        Map<String, String> dimension = new HashMap<>();
        dimension.put("det", detail);

        // Sends both the "det" dimension and the numeric value on one event.
        if (LOGGING_ENABLE) {
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder().setScreenView(mScreenId)
                    .setEventName(eventID).setDimension(dimension).setEventValue(data).build());
        }
    }

    public static void registerStatusLogging(Context context) {
        Log.d(TAG, "registerStatusLogging");

        // Builds the name of the app's default shared-preferences file, e.g. package "a.b" gives
        // "a.b_preferences", so the keys below are looked up in that file.
        String ns = context.getApplicationContext().getPackageName() + "_preferences";
        LogBuilders.SettingPrefBuilder settingPref = new LogBuilders.SettingPrefBuilder();

        // Five count keys are registered from that file.
        settingPref.addKey(ns, "key_rigged_object_count");
        settingPref.addKey(ns, "key_unrigged_object_count");
        settingPref.addKey(ns, "key_person_count");
        settingPref.addKey(ns, "key_object_count");
        settingPref.addKey(ns, "key_models_count");

        // Registration runs regardless of LOGGING_ENABLE.
        SamsungAnalytics.getInstance().registerSettingPref(settingPref.build());
    }
}
