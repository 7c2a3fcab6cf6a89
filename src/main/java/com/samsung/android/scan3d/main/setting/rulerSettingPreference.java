/*
 * Stores one network-enabled flag in a private shared-preferences file. The getter returns the
 * caller's default until the setter has written a value.
 */
package com.samsung.android.scan3d.main.setting;

import android.content.Context;

public class rulerSettingPreference {
    private static final String PREF_NAME = "rulerSettingPreference";
    private static final String KEY_NETWORK_ENABLED = "network_enabled";

    public static boolean getNetworkEnabled(Context context, boolean defValue) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_NETWORK_ENABLED, defValue);
    }

    public static void setNetworkEnabled(Context context, boolean enabled) {
        // apply() writes to disk in the background, but reads later in this process see the new
        // value at once.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_NETWORK_ENABLED, enabled).apply();
    }
}
