/*
 * Stores in private SharedPreferences whether the viewer help screen still needs showing; it reads
 * as true until setHelpScreenDone writes false. Both methods synchronize on the class, so the
 * counter and the preference are changed by one caller at a time.
 */
package com.samsung.android.scan3d.viewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

public class ViewerPreference {
    private static final String PREF_NAME = "ViewerPreference";
    private static final String KEY_NEED_TO_SHOW_HELP_SCREEN = "viewer_need_to_show_help_screen";
    /**
     * Lives only in memory, so a new process starts counting from 0 again.
     */
    private static int count = 0;

    static synchronized boolean needToShowHelpScreen(@NonNull Context context) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Log.d("Viewer", "needToShowHelpScreen " + pref.getBoolean(KEY_NEED_TO_SHOW_HELP_SCREEN, true));
        return pref.getBoolean(KEY_NEED_TO_SHOW_HELP_SCREEN, true);
    }

    static synchronized void setHelpScreenDone(@NonNull Context context) {
        Log.d("Viewer", "setHelpScreenDone: " + count);
        // The help screen is only marked done after it has been dismissed more than twice
        if (count > 1) {
            // Trace: the first call raises count from 0 to 1, the second from 1 to 2, and the
            // third sees 2 > 1 and writes false; apply saves asynchronously.
            context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(KEY_NEED_TO_SHOW_HELP_SCREEN, false)
                    .apply();
        } else {
            count++;
        }
    }

}
