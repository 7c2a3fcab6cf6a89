package com.samsung.android.scan3d.gallery;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Writes the model counts into the default preferences, under the keys that
 * SALogUtil.registerStatusLogging registers. Only objects can be rigged.
 */
public class GalleryPreferenceUtil {
    /**
     * human must not exceed total, and rigged must not exceed total minus human, or the derived
     * counts go negative. Example: 10, 3, 4 gives 6 objects and 3 unrigged.
     */
    public static void setStatusLoggingData(Context context, int total, int rigged, int human) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("key_models_count", total)
                .putInt("key_person_count", human)
                .putInt("key_object_count", total - human)
                .putInt("key_rigged_object_count", rigged)
                .putInt("key_unrigged_object_count", total - human - rigged)
                .apply();
    }
}
