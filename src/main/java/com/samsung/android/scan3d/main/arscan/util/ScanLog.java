/*
 * Wraps android.util.Log so that every tag gets the "[3DScanner]_" prefix. The public overloads
 * come in two kinds, plain and _Hidden. Both kinds pass through five private level methods that
 * take a secureDetails flag. When the flag is set and the build is a user binary, the private
 * method drops the message and returns 0. Otherwise it returns Log's own result unchanged. Plain
 * variants therefore always reach Log, while hidden ones only appear on "eng" and "userdebug"
 * builds.
 */
package com.samsung.android.scan3d.main.arscan.util;

import android.os.Build;
import android.util.Log;

public class ScanLog {

    private final static String mTagPrefix = "[3DScanner]_";
    /**
     * Computed once when the class loads; any build type other than "eng" or "userdebug", for
     * example "user", counts as a user binary.
     */
    private static final boolean isUserBinary = !Build.TYPE.equals("eng") && !Build.TYPE.equals("userdebug");

    // Redirect to Log
    public static int d(String tag, String msg) {
        // Every public overload delegates to a private four-argument method, passing null when no
        // exception is given.
        return d(tag, msg, null, false);
    }

    public static int v(String tag, String msg) {
        return v(tag, msg, null, false);
    }

    public static int i(String tag, String msg) {
        return i(tag, msg, null, false);
    }

    public static int w(String tag, String msg) {
        return w(tag, msg, null, false);
    }

    public static int e(String tag, String msg) {
        return e(tag, msg, null, false);
    }

    public static int d(String tag, String msg, Exception tr) {
        return d(tag, msg, tr, false);
    }

    public static int v(String tag, String msg, Exception tr) {
        return v(tag, msg, tr, false);
    }

    public static int i(String tag, String msg, Exception tr) {
        return i(tag, msg, tr, false);
    }

    public static int w(String tag, String msg, Exception tr) {

        return w(tag, msg, tr, false);
    }

    public static int e(String tag, String msg, Exception tr) {
        return e(tag, msg, tr, false);
    }



    // Hidden to user binary from secure - details error info
    public static int d_Hidden(String tag, String msg) {
        // The _Hidden variants pass true, so on user binaries they log nothing and return 0.
        return d(tag, msg, null, true);
    }

    public static int v_Hidden(String tag, String msg) {
        return v(tag, msg, null, true);
    }

    public static int i_Hidden(String tag, String msg) {
        return i(tag, msg, null, true);

    }

    public static int w_Hidden(String tag, String msg) {
        return w(tag, msg, null, true);
    }

    public static int e_Hidden(String tag, String msg) {
        return e(tag, msg, null, true);
    }

    public static int d_Hidden(String tag, String msg, Exception tr) {
        return d(tag, msg, tr, true);
    }


    public static int secuV(String tag, String msg, Exception tr) {
        // The prefix is added here and again by the private v, so tag "X" is logged as
        // "[3DScanner]_[3DScanner]_X".
        return v(mTagPrefix + tag, msg, tr, true);
    }

    /**
     * Logs at info level through the hidden path.
     */
    public static int l_Hidden(String tag, String msg, Exception tr) {
        return i(tag, msg, tr, true);
    }

    public static int w_Hidden(String tag, String msg, Exception tr) {
        return w(tag, msg, tr, true);
    }

    public static int e_Hidden(String tag, String msg, Exception tr) {
        return e(tag, msg, tr, true);
    }




    private static int d(String tag, String msg, Exception tr, boolean secureDetails) {

        // A message is dropped only when both conditions hold; the 0 returned takes the place of
        // the byte count Log would report.
        if (secureDetails && isUserBinary) {
            return 0;
        }
        // The prefix is applied here, so public callers pass bare tags; tr may be null, in which
        // case only the message is logged.
        return Log.d(mTagPrefix + tag, msg, tr);
    }

    private static int v(String tag, String msg, Exception tr, boolean secureDetails) {
        if (secureDetails && isUserBinary) {
            return 0;
        }
        return Log.v(mTagPrefix + tag, msg, tr);
    }

    private static int i(String tag, String msg, Exception tr, boolean secureDetails) {

        if (secureDetails && isUserBinary) {
            return 0;
        }
        return Log.i(mTagPrefix + tag, msg, tr);
    }

    private static int w(String tag, String msg, Exception tr, boolean secureDetails) {
        if (secureDetails && isUserBinary) {
            return 0;
        }
        return Log.w(mTagPrefix + tag, msg, tr);
    }

    private static int e(String tag, String msg, Exception tr, boolean secureDetails) {

        if (secureDetails && isUserBinary) {
            return 0;
        }
        return Log.e(mTagPrefix + tag, msg, tr);
    }
}
