/*
 * Lazily created singleton that stores one boolean per key in the private SharedPreferences file
 * "SmartTipsPref". createInstance builds it once from the first context it receives and ignores
 * later contexts. The static settings field is set only when that first context is non-null, so
 * the get and set methods depend on it. Their own context arguments are only null-checked.
 */
package com.samsung.android.scan3d.util.smarttips;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SmartTipsPreference {
    private final static String TAG = "SmartTipsPreference";
    private static SmartTipsPreference mInstance;
    private static SharedPreferences settings;

    private SmartTipsPreference(Context context) {
        if(context == null) {
            Log.d(TAG, "SmartTipsPreference context is null");
            return;
        }
        settings = context.getSharedPreferences("SmartTipsPref", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized SmartTipsPreference createInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SmartTipsPreference(context);
        }
        return mInstance;
    }

    public boolean getIsVisit(Context context, String activityName) {
        if (context == null) {
            Log.e(TAG, "getIsVisit: Context is null");
            return false;
        }
        Log.d(TAG, "getIsVisit: " + activityName);
        // An unset key reads as false, so a screen counts as not visited until setIsVisit stores
        // true.
        return settings.getBoolean(activityName, false);
    }

    public void setIsVisit(Context context, String activityName, boolean Visitcheck) {
        if (context == null) {
            Log.e(TAG, "setIsVisit: Context is null");
            return;
        }
        Log.d(TAG, "setIsVisit: " + activityName + ", VisitCheck : " + Visitcheck);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(activityName, Visitcheck);
        // apply writes to disk asynchronously, but getIsVisit sees the new value in memory right
        // away.
        edit.apply();
    }
}
