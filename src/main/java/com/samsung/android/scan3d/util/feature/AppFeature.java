/*
 * Runs app-wide startup. It caches country values from telephony and system properties, then reads
 * device type, frame rates and processing unit from floating features, and logs two platform
 * version fields read through SemMembers.field.
 */
package com.samsung.android.scan3d.util.feature;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import com.samsung.android.compat.SemMembers;

public class AppFeature {
    private static final String TAG = "AppFeature";

    public static final boolean FEATURE_ALLOW_TO_CONNECT_TO_QA_SERVER_FOR_APP_UPDATE = true;
    public static final boolean FEATURE_LOAD_ACTIVITY_ENABLE = true;

    public static void init(Context context) {
        CountryUtil.init(context);
        FloatingFeature.initFuctions();
        FloatingFeature.init3DScanner();

        Log.d(TAG, "SEM version : " + SemMembers.field(Build.VERSION.class, "SEM_PLATFORM_INT"));
        Log.d(TAG, "SEM version code : " + SemMembers.field(Build.VERSION.class, "SEM_INT"));
    }
}
