/*
 * Holds static checks that decide whether the camera may run. Battery level comes from the sticky
 * battery broadcast, an ongoing video call from telephony or the audio mode, and device policy
 * from a content-provider query. isCameraDisabled combines the battery check at a 5 percent
 * threshold with both call checks.
 */
package com.samsung.android.scan3d.main.camera;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.samsung.android.compat.SemMembers;

public class CameraUtil {
    private static final String TAG = "CameraUtil";

    /**
     * Thresholds are battery percentages. isLowBattery treats a level at or below the threshold as
     * low.
     */
    public final static int LOW_BATTERY_THRESHOLD_VALUE_FLASH = 15;
    private final static int LOW_BATTERY_THRESHOLD_VALUE_CAMERA = 5;

    public static boolean isCameraDisabled(Context context) {
        boolean bLowBattery = isLowBattery(context, LOW_BATTERY_THRESHOLD_VALUE_CAMERA);
        // Either source is enough: a telephony-reported video call, or an audio mode set for
        // in-communication use such as app-based calls.
        boolean bvtCallOngoing = isVTCallOngoing(context) || isOtherVTCallOngoing(context);
        boolean bisCameraDisabled;

        Log.d(TAG, "isLowBattery : " + bLowBattery);
        Log.d(TAG, "isVTCallOngoing : " + bvtCallOngoing);

        if (bLowBattery || bvtCallOngoing) {
            bisCameraDisabled = true;
        } else {
            bisCameraDisabled = false;
        }
        Log.d(TAG, "isCameraDisabled : " + bisCameraDisabled);
        return bisCameraDisabled;
    }

    public static boolean isOtherVTCallOngoing(Context context) {
        boolean isOtherVTCall = false;

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getMode();
        if (mode == AudioManager.MODE_IN_COMMUNICATION) {
            isOtherVTCall = true;
            Log.v(TAG, "isOtherVTCallOngoing  = " + mode);
        }

        return isOtherVTCall;
    }

    public static boolean isVTCallOngoing(Context context) {
        boolean isVTCall = false;

        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Falls back to false when the platform method cannot be called.
            isVTCall = SemMembers.call(tm, "semIsVideoCall", false);
            Log.v(TAG, "isVTCallOngoing = " + isVTCall);
        }

        return isVTCall;
    }

    public static boolean isLowBattery(Context context, int batteryThreshold){
        boolean bLowPowerStatus = false;
        String ACTION_BATTERY_CHANGED = "android.intent.action.BATTERY_CHANGED";
        IntentFilter BatteryIntentFilter = new IntentFilter(ACTION_BATTERY_CHANGED);
        // Registering a null receiver does not subscribe to anything; it only returns the last
        // sticky battery intent, or null if there is none.
        Intent BatteryIntent = context.getApplicationContext().registerReceiver(null, BatteryIntentFilter);
        int batteryPercentagelevel = -1, scale = -1;
        if (BatteryIntent != null) {
            batteryPercentagelevel = BatteryIntent.getIntExtra("level", -1);
            scale = BatteryIntent.getIntExtra("scale", -1);
            // A missing level or scale keeps the -1 defaults, and the result is not low. scale > 0
            // also guards the division. Example: level 40, scale 200 gives 20 percent, which is
            // not low for the 15 or 5 thresholds.
            if (batteryPercentagelevel >= 0 && scale > 0) {
                batteryPercentagelevel = (batteryPercentagelevel * 100) / scale;
                Log.d(TAG, "batterylevel : " + batteryPercentagelevel);
                if (batteryPercentagelevel <= batteryThreshold) {
                    bLowPowerStatus = true;
                }
            }
        }
        return bLowPowerStatus;
    }

    public static boolean isCameraRestricted(Context context){
        return isRestrictedByPolicy(context, "content://com.sec.knox.provider/RestrictionPolicy1", "isCameraEnabled");
    }

    /**
     * Queries the provider with the selection name and the argument "true". It reports restricted
     * only when the returned column text equals "false". A null context or null cursor yields
     * false.
     */
    private static boolean isRestrictedByPolicy(Context context, String uriString, String selection) {
        boolean isDisabled = false;
        Uri uri = Uri.parse(uriString);

        if (context != null) {
            String[] parameters = new String[]{"true"};
            Cursor cursor = context.getContentResolver().query(uri, null, selection, parameters, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(selection);
                    isDisabled = cursor.getString(columnIndex).equals("false");
                } finally {
                    cursor.close();
                }

                if (isDisabled) {
                    return true;
                }
            }
        }

        return false;
    }

}
