/*
 * Reports whether the secure setting display_cutout_hide_notch is non-zero; getInt without a
 * default throws when the setting is absent, which is caught and treated as false.
 */
package com.samsung.android.scan3d.main;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class Scan3DGlobalPreference {
    private static final String TAG = "Scan3DGlobalPreference";

    public static boolean getHiddenCutout(Context context) {
        boolean hiddenCutout = false;
        try {
            if (Settings.Secure.getInt(context.getContentResolver(), "display_cutout_hide_notch") != 0) {
                hiddenCutout = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            Log.d(TAG, "Settings.SettingNotFoundException e");
        }
        Log.d(TAG, "hidden camera : " + hiddenCutout);
        return hiddenCutout;
    }
}
