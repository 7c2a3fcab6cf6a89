package com.arcsoft.libarc3dcommon.utils;

import android.util.Log;

/**
 * Stands in for the ArcSoft common library's logger; writes to the Android log.
 */
public class ArcLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
