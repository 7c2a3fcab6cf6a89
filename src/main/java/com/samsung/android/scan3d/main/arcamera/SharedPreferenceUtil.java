/*
 * Keeps in private app preferences whether the help screen still needs to be shown, defaulting to
 * true until it is marked done. Both methods are synchronized on the class, which also guards the
 * in-memory counter that delays marking it done.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.content.Context;

import androidx.annotation.NonNull;

public class SharedPreferenceUtil {

    /**
     * Static, so it counts calls for the life of the process and starts again at zero in a new
     * process.
     */
    private static int count = 0;

    private static final String KEY_NEED_TO_SHOW_HELP_SCREEN = "need_to_show_help_screen";

    private static final String PREF_NAME = "Scan3DCameraPreference";

    synchronized static boolean needToShowHelpScreen(@NonNull Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_NEED_TO_SHOW_HELP_SCREEN, true);
    }

    // The help screen is only marked as done from the third call on
    synchronized static void setHelpScreenDone(@NonNull Context context) {
        // Trace: the first call moves count from 0 to 1 and the second from 1 to 2; the third sees
        // 2 > 1 and writes false without further incrementing.
        if (count > 1) {
            context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(KEY_NEED_TO_SHOW_HELP_SCREEN, false).apply();
        } else {
            count++;
        }
    }
}
