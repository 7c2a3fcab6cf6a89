/*
 * Reads the real display size, density and rotation, sorts the aspect ratio into a ratio code, and
 * answers layout questions such as where buttons go and how tall the system bars are.
 * getDisplayMetric fills one shared static displayMetric on every call, and getDeviceOrientation,
 * getDeviceSize and getButtonPosition each call it again to read a single field. The bar-height
 * helpers read framework dimension resources and global settings and return 0 when a resource is
 * not found.
 */
package com.samsung.android.scan3d.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.samsung.android.scan3d.main.Scan3DGlobalPreference;

public class DisplayInfo {
    private static final String TAG = "DisplayInfo";
    /**
     * Shared result object: each getDisplayMetric call overwrites its fields and returns this same
     * instance, so callers holding an earlier result see the new values.
     */
    private static displayMetric mDisp = new displayMetric();

    public static class displayMetric {
        public boolean getInfo;
        public boolean isWideScreen;
        public int rawWidth;
        public int rawHeight;
        public int rotation;
        public float rawDpi;
        public float density;
        public float xdpi;
        public float ydpi;
        public double dspinches;
        public float x_inch;
        public float y_inch;
        public int screenRatio;
    }

    public static displayMetric getDisplayMetric(Context context) {
        if (context == null) {
            Log.e(TAG, "Context null");
            return null;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics cover the whole display, including areas behind system bars.
        display.getRealMetrics(displayMetrics);

        // Both values are used only in the log line at the end.
        boolean isHiddenCutoutEnabled = Scan3DGlobalPreference.getHiddenCutout(context);
        int naviBarHeight = Scan3DUtil.getNavigationBarHeight(context);

        // Density rounded to one decimal, e.g. 2.625 becomes 26.25, rounds to 26 and gives 2.6.
        mDisp.rawDpi = Math.round(displayMetrics.density * 10f) / 10f;
        mDisp.rawWidth = displayMetrics.widthPixels;
        mDisp.rawHeight = displayMetrics.heightPixels;

        mDisp.density = displayMetrics.density;
        mDisp.xdpi = displayMetrics.xdpi;
        mDisp.ydpi = displayMetrics.ydpi;

        // Physical size comes from pixels over dots per inch on each axis, then the diagonal by
        // Pythagoras, rounded to three decimals (e.g. 6.3456 becomes 6.346).
        mDisp.x_inch = mDisp.rawWidth / mDisp.xdpi;
        mDisp.y_inch = mDisp.rawHeight / mDisp.ydpi;
        mDisp.dspinches = Math.sqrt(mDisp.x_inch * mDisp.x_inch + mDisp.y_inch * mDisp.y_inch);
        mDisp.dspinches = Math.round(mDisp.dspinches * 1000f) / 1000f;

        mDisp.rotation = display.getRotation();

        mDisp.getInfo = true;

        mDisp.screenRatio = 4;

        // With the hidden cutout enabled, 50 dp is added to the long side before the aspect ratio
        // is taken.
        int doubleCheckHeight = displayMetrics.heightPixels;
        int doubleCheckWidth = mDisp.rawWidth;
        if (isHiddenCutoutEnabled) {
            if (mDisp.rotation % 2 == 0) {
                doubleCheckHeight += convertDIPtoPX(context, 50f);
            } else {
                doubleCheckWidth += convertDIPtoPX(context, 50f);
            }
        }
        double fold = 0;
        // Even rotation compares height to width and odd rotation width to height; e.g. 1080 by
        // 2220 in rotation 0 gives 2.056 (code 4), but with the hidden cutout at density 2.625 the
        // height becomes 2351 and the ratio 2.177 (code 6).
        if (mDisp.rotation % 2 == 0) {
            fold = (float) doubleCheckHeight / mDisp.rawWidth;
        } else {
            fold = (float) doubleCheckWidth / doubleCheckHeight;
        }
        // Thresholds are checked from widest down and the first match wins; codes are not in ratio
        // order: 16:9 is 0, 4:3 is 1, 4.2:3 is 2, 16:10 is 3, and 18.5:9 to 21:9 are 4 to 7.
        if (fold > 2.30) {
            Log.d(TAG, "Screen ratio : 21:9");
            mDisp.screenRatio = 7;
        } else if (fold > 2.15) {
            Log.d(TAG, "Screen ratio : 19.5:9");
            mDisp.screenRatio = 6;
        } else if (fold > 2.10) {
            Log.d(TAG, "Screen ratio : 19:9");
            mDisp.screenRatio = 5;
        } else if (fold > 2.0) {
            Log.d(TAG, "Screen ratio : 18.5:9");
            mDisp.screenRatio = 4;
        } else if (fold > 1.7) {
            Log.d(TAG, "Screen ratio : 16:9");
            mDisp.screenRatio = 0;
        } else if (fold > 1.5999) {
            Log.d(TAG, "Screen ratio : 16:10");
            mDisp.screenRatio = 3;
        } else if (fold > 1.35) {
            Log.d(TAG, "Screen ratio : 4.2:3");
            mDisp.screenRatio = 2;
        } else {
            Log.d(TAG, "else Screen ratio : 4:3");
            mDisp.screenRatio = 1;
        }

        // Only the 4.2:3 and 4:3 ratios are flagged as wide screen
        if (mDisp.screenRatio == 2 ||
                mDisp.screenRatio == 1) {
            mDisp.isWideScreen = true;
        } else {
            mDisp.isWideScreen = false;
        }

        Log.d(TAG,
                String.format(
                        "Screen %dx%d | DP %f | rotation %d | wide(%b) | hidden(%b) | navibar(%d)",
                        mDisp.rawWidth, mDisp.rawHeight, mDisp.rawDpi, mDisp.rotation, mDisp.isWideScreen,
                        isHiddenCutoutEnabled, naviBarHeight));

        return mDisp;
    }

    /**
     * Divides by densityDpi over 160 and truncates, e.g. 100 px at 420 dpi is 100 / 2.625 = 38.1,
     * returned as 38; a null context gives 0.
     */
    public static int convertPXtoDIP(Context context, int px) {
        if (context == null) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        int dp = (int) (px / scale);
        return dp;
    }

    /**
     * Scales dp by the display density and truncates, e.g. 50 dp at density 2.625 is 131.25,
     * returned as 131; a null context gives 0.
     */
    public static int convertDIPtoPX(Context context, float dp) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return pixel;
    }

    /**
     * Refreshes the whole shared metric to read only the rotation.
     */
    public static int getDeviceOrientation(final Context context) {
        displayMetric m = getDisplayMetric(context);
        return m.rotation;
    }

    public static Size getDeviceSize(final Context context) {
        displayMetric m = getDisplayMetric(context);
        return new Size(m.rawWidth, m.rawHeight);
    }

    /**
     * Button sides, each holding a raw string that isSame compares case-sensitively.
     */
    public static enum ButtonPosition {
        RIGHT("Right"),
        LEFT("Left"),
        BOTTOM("Bottom"),;

        private final String rawString;

        public boolean isSame(final String other) {
            return this.rawString.equals(other);
        }

        ButtonPosition(final String rawString) {
            this.rawString = rawString;
        }
    }

    /**
     * Rotation is matched against the DeviceOrientation codes.
     */
    public static ButtonPosition getButtonPosition(final Context context) {
        int rotation = getDeviceOrientation(context);
        // With isUnfoldedFoldable and isTablet both returning false as shown, the phone branch
        // decides: landscape rotations give RIGHT and every other rotation gives BOTTOM.
        if (isUnfoldedFoldable(context) || isTablet()) {
            switch (rotation) {
            case DeviceOrientation.Landscape:
            case DeviceOrientation.Portrait:
                return ButtonPosition.RIGHT;
            case DeviceOrientation.Reverse_Landscape:
                return ButtonPosition.LEFT;
            case DeviceOrientation.Reverse_Portrait:
            default:
                return ButtonPosition.BOTTOM;
            }
        } else { // phone
            switch (rotation) {
            case DeviceOrientation.Landscape:
            case DeviceOrientation.Reverse_Landscape:
                return ButtonPosition.RIGHT;
            case DeviceOrientation.Portrait:
            case DeviceOrientation.Reverse_Portrait:
            default:
                return ButtonPosition.BOTTOM;
            }
        }
    }
    public static boolean isFoldedFoldable(Context context) {
        return false;
    }

    public static boolean isUnfoldedFoldable(Context context) {
        return false;
    }

    public static boolean isTablet() {
        return false;
    }

    /**
     * getIdentifier returns 0 when the framework dimension is absent, which leaves the height at
     * 0.
     */
    public static int getStatusBarHeightPrimitive(@NonNull Context context) {
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Nonzero only with a software navigation bar: in button mode it uses navigation_bar_height,
     * in gesture mode it uses the gesture-hint height only when the hint is shown, and otherwise
     * it stays 0.
     */
    public static int getNavigationBarHeight(Context context) {
        int naviBarHeight = 0;
        if (context == null) {
            Log.e(TAG, "Application context is null. Navigation bar height will be 0");
            return 0;
        }

        if (isSoftwareNavigationBar()) {
            ContentResolver contentResolver = context.getContentResolver();
            if (isGestureMode(contentResolver)) {
                if (isGestureHintMode(contentResolver)) {
                    int resId = context.getResources().getIdentifier("navigation_bar_height_for_gesture_hint", "dimen",
                            "android");
                    if (resId > 0) {
                        naviBarHeight = context.getResources().getDimensionPixelSize(resId);
                    }
                }
            } else {
                int resId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resId > 0) {
                    naviBarHeight = context.getResources().getDimensionPixelSize(resId);
                }
            }
        }

        Log.d(TAG, "navigationBarHeight = " + naviBarHeight);
        return naviBarHeight;
    }

    /**
     * Reads the framework's config_showNavigationBar flag from system resources.
     */
    public static boolean isSoftwareNavigationBar() {
        int id = Resources.getSystem().getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = Resources.getSystem().getBoolean(id);
        return hasNavigationBar;
    }

    /**
     * An absent setting reads as 0, so the device counts as being in button mode.
     */
    public static boolean isGestureMode(ContentResolver contentResolver) {
        return Settings.Global.getInt(contentResolver, "navigation_bar_gesture_while_hidden", 0) == 1;
    }

    /**
     * An absent setting reads as 1, so the hint counts as shown.
     */
    public static boolean isGestureHintMode(ContentResolver contentResolver) {
        return Settings.Global.getInt(contentResolver, "navigation_bar_gesture_hint", 1) == 1;
    }
}
