package com.samsung.android.util;

import android.util.Log;

/** Stands in for the platform's secure log: forwards to android.util.Log. */
public class SemLog {
    public static int secV(String tag, String msg) {
        return Log.v(tag, msg);
    }

    public static int secI(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int secE(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int secE(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }
}
