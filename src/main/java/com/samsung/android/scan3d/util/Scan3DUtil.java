/*
 * Static helpers for the scanner app's activities: window and system-bar setup, keyguard and
 * keyboard-cover checks, device lookups (navigation bar, app version, network country, launcher
 * home mode, accessibility and night-mode settings), auto-brightness limits, CPU and GPU frequency
 * boosts, and sharing a file as a zip through a chooser. The class keeps no mutable state, and
 * every method works only on its arguments and on system services. The GPU helpers pass one
 * SemDvfsManager between them: createGpuMinFreqManager builds and configures it, doBoostGPU
 * acquires it and releaseBoostGPU releases it, so the caller holds that manager across the calls.
 * setMaxBrightness and setAutoBrightness pair up the same way, first setting an auto-brightness
 * limit and then replacing it.
 */
package com.samsung.android.scan3d.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.samsung.android.compat.SemMembers;
import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.os.SemDvfsManager;
import com.samsung.android.scan3d.R;
import com.samsung.android.util.SemLog;

import java.io.File;
import java.util.Locale;

public class Scan3DUtil {
    /**
     * Request code passed to startActivityForResult in shareViaFile, so the caller can recognise
     * the result that comes back from the share chooser.
     */
    private static final int REQUEST_CODE_SHARE_INTENT = 100;
    /**
     * Default auto-brightness limit used by setMaxBrightness when the CSC feature named below
     * gives no value.
     */
    private static final int PREVIEW_BRIGHTNESS = 120;
    private static final String TAG = "Scan3DUtil";
    public static final String TAG_CSCFEATURE_CAMERA_CONFIGPLATFORMBRIGHTNESS = "CscFeature_Camera_ConfigPlatformBrightness";
    /**
     * Codes returned by getNetworkCountry; NETWORK_ETC covers a null context and any country other
     * than the four listed.
     */
    public static final int NETWORK_ETC = -1;
    public static final int NETWORK_KR = 1;
    public static final int NETWORK_CN = 2;
    public static final int NETWORK_INDIA = 3;
    public static final int NETWORK_JP = 4;
    /**
     * Codes returned by getHomeMode; HOMEMODE_UNKNOWN covers a failed provider call, a null
     * bundle, a missing value or an unrecognised string.
     */
    public static final int HOMEMODE_UNKNOWN = -1;
    public static final int HOMEMODE_EASYMODE = 1;
    public static final int HOMEMODE_HOMEONLYMODE = 2;
    public static final int HOMEMODE_HOMEANDAPPSMODE = 3;
    /**
     * Values for WindowManager.LayoutParams.layoutInDisplayCutoutMode, matching the platform
     * constants noted beside them.
     */
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT = 0;
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES = 1; // WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER = 2; // WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER


    /**
     * Adds FLAG_DISMISS_KEYGUARD to the activity window only when the keyguard is both locked and
     * secure. An unlocked or insecure keyguard leaves the window flags unchanged, and a missing
     * KeyguardManager makes the call do nothing.
     */
    public static void checkKeyGuardLock(Activity activity) {
        KeyguardManager kgm = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (kgm != null) {
            if (kgm.isKeyguardLocked() && kgm.isKeyguardSecure()) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                Log.d(TAG, "kgm.isKeyguardLocked() : " + kgm.isKeyguardLocked());
                Log.d(TAG, "kgm.isKeyguardSecure() : " + kgm.isKeyguardSecure());
            }
        }
    }

    /**
     * The attributes are read, edited and written back with setAttributes, because changing the
     * returned params alone does not apply them. After this, rotating the activity uses a
     * cross-fade animation.
     */
    public static void setWindowAttributesCrossFade(Activity activity) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE;
        activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * Lets the window lay out beyond the screen limits so content can draw under the system bars.
     * It then calls semSetNavigationBarIconColor through SemMembers with the app's default white
     * color.
     */
    public static void setNavigationbarTransParent(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        SemMembers.with(activity.getWindow().getAttributes(), "semSetNavigationBarIconColor", activity.getColor(R.color.common_default_white_color));
    }

    public static void checkCoveredKeyboard(Activity activity) {

        Configuration config = activity.getResources().getConfiguration();

        if (config != null) {
            // If the configuration field semMobileKeyboardCovered, read through SemMembers, equals
            // 1, this shows a long toast and finishes the activity, so callers must expect the
            // activity to close here.
            if (SemMembers.field(config, "semMobileKeyboardCovered") == 1) {
                Log.d(TAG, "Set keyBoard Cover");
                // The message's %s is replaced literally with the app name by String.replace, not
                // by format arguments.
                Toast.makeText(activity, activity.getString(R.string.keyborad_cover_popup).replace("%s", activity.getString(R.string.app_name)), Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }
    }

    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // Looks up the framework boolean by name. getIdentifier returns 0 when the resource does
        // not exist, and in that case the result stays false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean ret = false;
        if (id > 0) {
            ret = resources.getBoolean(id);
        }
        Log.d(TAG, "HasNavigationBar: " + ret);
        return ret;
    }

    /**
     * Returns 0 when hasNavigationBar is false or when the framework navigation_bar_height
     * dimension cannot be found. Otherwise it returns that dimension converted to pixels for this
     * context.
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationHeight = 0;
        boolean ret = hasNavigationBar(context);
        if (ret) {
            Resources resources = context.getResources();
            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                navigationHeight = resources.getDimensionPixelSize(id);
            } else {
                Log.e(TAG, "Cannot get the navigation bar height: " + id);
            }
        }
        return navigationHeight;
    }

    /**
     * Returns the package's versionName, or the initial empty string if the app's own package
     * cannot be found.
     */
    public static String getAppVersion(Context context) {

        String version = "";

        try {
            PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Log.d(TAG, "3D Scanner Version : " + i.versionName);
            version = i.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    public static boolean isRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Compares the ISO country code of the registered network case-insensitively against four
     * codes. For example, "JP" gives NETWORK_JP (4) and "us" gives NETWORK_ETC (-1).
     */
    public static Integer getNetworkCountry(Context context) {
        Integer networkCountry = NETWORK_ETC;

        if (context == null) {
            Log.e(TAG, "getNetworkCountry::context is null");
            return networkCountry;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = telephonyManager.getNetworkCountryIso();
        String operator = telephonyManager.getNetworkOperator();
        String name = telephonyManager.getNetworkOperatorName();
        Log.i(TAG, "getNetworkCountry::" + code + ", " + operator + ", " + name);

        if (code.equalsIgnoreCase("kr")) {
            networkCountry = NETWORK_KR;
        } else if (code.equalsIgnoreCase("cn")) {
            networkCountry = NETWORK_CN;
        } else if (code.equalsIgnoreCase("in")) {
            networkCountry = NETWORK_INDIA;
        } else if (code.equalsIgnoreCase("jp")) {
            networkCountry = NETWORK_JP;
        }

        return networkCountry;
    }

    /**
     * Calls the launcher settings content provider with the method get_home_mode and reads the
     * "home_mode" string from the Bundle it returns.
     */
    public static int getHomeMode(Context context) {
        Bundle bundle = null;
        try {
            Uri uri = Uri.parse("content://com.sec.android.app.launcher.settings");
            bundle = context.getContentResolver().call(uri, "get_home_mode", "home_mode",
                    null);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.toString());
            return HOMEMODE_UNKNOWN;
        }

        if (bundle == null) {
            Log.e(TAG, "bundle is null");
            return HOMEMODE_UNKNOWN;
        }

        int homeMode = HOMEMODE_UNKNOWN;
        String homeModeOfBundle = bundle.getString("home_mode");
        Log.i(TAG, "getHomeMode:: " + homeModeOfBundle);
        if (homeModeOfBundle != null) {
            // The value is lowercased before matching, so "EASY_MODE" gives HOMEMODE_EASYMODE (1).
            // Any other string falls through the empty default and stays HOMEMODE_UNKNOWN.
            switch (homeModeOfBundle.toLowerCase()) {
                case "easy_mode":
                    homeMode = HOMEMODE_EASYMODE;
                    break;
                case "home_only_mode":
                    homeMode = HOMEMODE_HOMEONLYMODE;
                    break;
                case "home_apps_mode":
                    homeMode = HOMEMODE_HOMEANDAPPSMODE;
                    break;
                default:
            }
        }
        return homeMode;
    }


    public static boolean checkShowButtonBackground(Context context) {
        // A missing show_button_background setting reads as 0, so the method then returns false;
        // any positive value returns true.
        int accessibilty = Settings.System.getInt(context.getContentResolver(), "show_button_background", 0);
        if (accessibilty > 0) {
            return true;
        }
        return false;
    }

    /**
     * Acts only when the screen brightness mode is automatic. If the mode setting cannot be read,
     * the automatic value it started with is kept, so the limit is still applied.
     */
    public static void setMaxBrightness(Context context) {
        Log.i(TAG, "setMaxBrightness");
        int brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        try {
            brightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            SemLog.secE(TAG, "to get SCREEN_BRIGHTNESS_MODE failed", e);
        }
        Log.i(TAG, "BrightnessMode" + brightnessMode + ", isAutomatic" + (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC));
        if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            // The limit comes from the CSC feature CscFeature_Camera_ConfigPlatformBrightness,
            // defaulting to PREVIEW_BRIGHTNESS (120). It is passed through SemMembers to
            // semSetAutoBrightnessLimit, with -1 as the second argument.
            int previewBrightness = SemCscFeature.getInstance().getInt(TAG_CSCFEATURE_CAMERA_CONFIGPLATFORMBRIGHTNESS, PREVIEW_BRIGHTNESS);
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            SemMembers.with(pm, "semSetAutoBrightnessLimit", previewBrightness, -1);
        }
    }

    /**
     * Uses the same automatic-mode check as setMaxBrightness, but passes -1 for both arguments of
     * semSetAutoBrightnessLimit in place of the configured limit.
     */
    public static void setAutoBrightness(Context context) {
        SemLog.secI(TAG, "setAutoBrightness");
        int brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        try {
            brightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            SemLog.secE(TAG, "to get SCREEN_BRIGHTNESS_MODE failed", e);
        }
        Log.i(TAG, "BrightnessMode" + brightnessMode + ", isAutomatic" + (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC));
        if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            SemMembers.with(pm, "semSetAutoBrightnessLimit", -1, -1);
        }
    }

    // Boost CPU up by applying qos, TEMP_CPU_FREQ_MIN, TEMP_CORE_NUM_MIN, CSTATE_DISABLE
    public static void doBoostCPU(Context context, int duration) {
        // Three managers are created and configured first and are acquired only at the end, each
        // with the same duration. If a table comes back null, that manager's value is left unset,
        // but the manager is still acquired.
        SemDvfsManager mDvfsFreqManagerForMax = SemDvfsManager.createInstance(context, "TEMP_CPU_FREQ_MIN", 12);
        int[] supportedCPUFreqTable = mDvfsFreqManagerForMax.getSupportedFrequencyForSsrm();
        if (supportedCPUFreqTable != null) {
            // The first entry of the table returned by getSupportedFrequencyForSsrm becomes the
            // frequency manager's value.
            mDvfsFreqManagerForMax.setDvfsValue(supportedCPUFreqTable[0]);
            SemLog.secV(TAG, "supportedCPUFreqTable is : " + supportedCPUFreqTable[0]);
        } else {
            SemLog.secE(TAG, "supportedCPUFreqTable is null");
        }

        SemDvfsManager mDvfsCoreManager = SemDvfsManager.createInstance(context, "TEMP_CORE_NUM_MIN", 14);
        int[] supportedCPUCoreTable = mDvfsCoreManager.getSupportedFrequency();
        if (supportedCPUCoreTable != null) {
            mDvfsCoreManager.setDvfsValue(supportedCPUCoreTable[0]);
            SemLog.secV(TAG, "supportedCPUCoreTable is : " + supportedCPUCoreTable[0]);
        } else {
            SemLog.secE(TAG, "supportedCPUCoreTable is null");
        }

        // This third manager gets no explicit value and is only acquired below.
        SemDvfsManager mCstateDisableManager = SemDvfsManager.createInstance(context, "com.sec.android.app.camera", 23);

        mDvfsFreqManagerForMax.acquire(duration);
        SemLog.secV(TAG, "mDvfsFreqManagerForMax.acquire : " + duration);
        mDvfsCoreManager.acquire(duration);
        SemLog.secV(TAG, "mDvfsCoreManager.acquire : " + duration);
        mCstateDisableManager.acquire(duration);
        SemLog.secV(TAG, "mCstateDisableManager.acquire : " + duration);
    }

    /**
     * Follows the same sequence as doBoostCPU, except that the frequency manager gets the fixed
     * value 1401600 instead of a table entry. The table is fetched here only to check that it is
     * not null.
     */
    public static void doMiddleBoostCPU(Context context, int duration) {
        SemDvfsManager mDvfsFreqManagerForMax = SemDvfsManager.createInstance(context, "TEMP_CPU_FREQ_MIN", 12);
        int[] supportedCPUFreqTable = mDvfsFreqManagerForMax.getSupportedFrequencyForSsrm();
        if (supportedCPUFreqTable != null) {
            mDvfsFreqManagerForMax.setDvfsValue(1401600);
            SemLog.secV(TAG, "setDvfsValue is : 1401600");
        } else {
            SemLog.secE(TAG, "cannot setDvfsValue: support cpu freq table==null");
        }

        SemDvfsManager mDvfsCoreManager = SemDvfsManager.createInstance(context, "TEMP_CORE_NUM_MIN", 14);
        int[] supportedCPUCoreTable = mDvfsCoreManager.getSupportedFrequency();
        if (supportedCPUCoreTable != null) {
            mDvfsCoreManager.setDvfsValue(supportedCPUCoreTable[0]);
            SemLog.secV(TAG, "supportedCPUCoreTable is : " + supportedCPUCoreTable[0]);
        } else {
            SemLog.secE(TAG, "supportedCPUCoreTable is null");
        }

        SemDvfsManager mCstateDisableManager = SemDvfsManager.createInstance(context, "com.sec.android.app.camera", 23);

        mDvfsFreqManagerForMax.acquire(duration);
        SemLog.secV(TAG, "mDvfsFreqManagerForMax.acquire : " + duration);
        mDvfsCoreManager.acquire(duration);
        SemLog.secV(TAG, "mDvfsCoreManager.acquire : " + duration);
        mCstateDisableManager.acquire(duration);
        SemLog.secV(TAG, "mCstateDisableManager.acquire : " + duration);
    }

    /**
     * Sets the manager's value to whatever getApproximateFrequency returns for newFreq, but does
     * not acquire it; the boost starts only when doBoostGPU is called. Returns null if creation
     * fails, and returns a manager with no value set if the supported table is null.
     */
    public static SemDvfsManager createGpuMinFreqManager(Context context, int newFreq) {
        SemDvfsManager mDvfsGpuMinFreqManager = SemDvfsManager.createInstance(context, "SCAN3D_GPU_FREQ_MIN", 16);
        if (mDvfsGpuMinFreqManager == null) {
            Log.e(TAG, "failed to create SemDvfsManager == null");
            return mDvfsGpuMinFreqManager;
        }

        int[] supportedGpuFreqTable = mDvfsGpuMinFreqManager.getSupportedFrequency();
        if (supportedGpuFreqTable != null) {
            int freq = mDvfsGpuMinFreqManager.getApproximateFrequency(newFreq);
            mDvfsGpuMinFreqManager.setDvfsValue(freq);
            Log.d(TAG, "Set approximate Gpu minimum frequency : " + freq);
        } else {
            Log.w(TAG, "supportedGpuFreqTable is null");
        }

        return mDvfsGpuMinFreqManager;
    }

    /**
     * Accepts the null that createGpuMinFreqManager can return and only logs an error in that
     * case.
     */
    public static void doBoostGPU(SemDvfsManager dvfsManager) {
        if (dvfsManager != null) {
            // release any previous boosting before acquiring again
            dvfsManager.release();
            Log.d(TAG, "doBoostGPU");
            dvfsManager.acquire();
        } else {
            Log.e(TAG, "doBoostGPU: null");
        }
    }

    /**
     * Accepts null like doBoostGPU does. The manager is kept afterwards, so doBoostGPU can acquire
     * the same instance again later.
     */
    public static void releaseBoostGPU(SemDvfsManager dvfsManager) {
        if (dvfsManager != null) {
            Log.d(TAG, "releaseBoostGPU");
            dvfsManager.release();
        } else {
            Log.e(TAG, "releaseBoostGPU: null");
        }
    }

    /**
     * A build counts as an engineering build when the os.version system property ends with "eng".
     * A null property counts as a user build.
     */
    public static boolean isEngBin() {
        String os_version = System.getProperty("os.version");
        boolean ret = false;

        if (os_version != null && os_version.endsWith("eng")) {
            ret = true;
        }

        if (ret) {
            Log.d(TAG, "ENG binary");
        } else {
            Log.d(TAG, "USER binary");
        }

        return ret;
    }

    /**
     * Sets the cutout mode to short edges on every call, with no device check, and returns the
     * mode it applied (1).
     */
    public static int setDisplayCutoutModeIfNeeded(Window window) {
        Log.d(TAG, "setDisplayCutoutModeIfNeeded");
        int layoutRestrictionMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        WindowManager.LayoutParams layout = window.getAttributes();
        layout.layoutInDisplayCutoutMode = layoutRestrictionMode;
        window.setAttributes(layout);

        return layoutRestrictionMode;
    }

    /**
     * @param lightMode to set the system ui to light mode or not
     */
    public static void setSystemUi(Context context, View rootview, boolean lightMode) {
        // Sets the light status bar and light navigation bar flags only when lightMode is true and
        // night mode is not MODE_NIGHT_YES; otherwise it clears both flags. A null context or a
        // missing UiModeManager counts as not night.
        final int visibility = rootview.getSystemUiVisibility();
        int newVisibility;

        boolean isNightMode = false;
        if (context != null) {
            UiModeManager uiManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            if (uiManager != null) {
                int mode = uiManager.getNightMode();
                if (mode == UiModeManager.MODE_NIGHT_YES) {
                    isNightMode = true;
                }
            }
        }

        if (lightMode && !isNightMode) {
            newVisibility = visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            newVisibility = visibility & ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) & ~(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        // setSystemUiVisibility is called only when the flags actually change.
        if (visibility != newVisibility) {
            rootview.setSystemUiVisibility(newVisibility);
        }
    }

    /**
     * Returns true only when UiModeManager reports MODE_NIGHT_YES. Any other mode, a null context
     * or a missing service returns false.
     */
    public static boolean isNightMode(Context context) {
        boolean isNightMode = false;

        if (context != null) {
            UiModeManager uiManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            if (uiManager != null) {
                int mode = uiManager.getNightMode();
                if (mode == UiModeManager.MODE_NIGHT_YES) {
                    isNightMode = true;
                }
            }
        }
        return isNightMode;
    }

    public static void shareViaFile(Activity activity, File file) {

        // getUriForFile builds a content URI through the FileProvider with the authority shown. It
        // throws IllegalArgumentException if the file lies outside the paths configured for that
        // provider.
        Uri fileUri = FileProvider.getUriForFile(
                activity, "com.samsung.android.scan3d.util.Scan3DFileProvider", file);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.setType("application/zip");
        // The file is sent as application/zip through a chooser titled with the share string, and
        // the result comes back under REQUEST_CODE_SHARE_INTENT.
        activity.startActivityForResult(Intent.createChooser(shareIntent, activity.getText(R.string.actionbar_share)), REQUEST_CODE_SHARE_INTENT);
    }

    public static boolean isPinnedActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isPinning = false;
        // Any lock-task state other than NONE counts as pinned, so both screen pinning and a
        // locked task set by a device owner return true.
        if (am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE) {
            isPinning = true;
        }
        return isPinning;
    }
}
