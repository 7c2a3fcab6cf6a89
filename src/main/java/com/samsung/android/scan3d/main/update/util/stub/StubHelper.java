package com.samsung.android.scan3d.main.update.util.stub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.scan3d.main.arscan.scaninterface.PreferenceHelper;
import com.samsung.android.scan3d.main.update.data.LatestAppVersion;

import java.io.File;
import java.io.InterruptedIOException;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Class for providing public interface for stub client called by the application.
 */

public class StubHelper {
    private static final String TAG = "StubHelper";
    private static final String GALAXY_APPS_PACKAGE_NAME = "com.sec.android.app.samsungapps";
    private static final String QA_FILE_NAME = "forever_3dscanner.qastore";
    private static final String API_URL_UPDATE_CHECK = "https://vas.samsungapps.com/stub/stubUpdateCheck.as";

    // Returns raw data for stub
    public static StubData getStubData(Context context, String appId, int versionCode) throws UnknownHostException, InterruptedIOException {
        Uri.Builder builder;
        // The base URL can be replaced through the scan3d.updateCheckUrl system property; without
        // it API_URL_UPDATE_CHECK is used.
        builder = Uri.parse(System.getProperty("scan3d.updateCheckUrl", API_URL_UPDATE_CHECK)).buildUpon();
        String systemId = getSystemId();
        Log.v(TAG, "systemId=" + systemId);
        // Every value is computed here on the calling thread. For a China MCC on API 29 or later,
        // extuk binds the OAID service, so this call can block for up to 20 seconds.
        builder.appendQueryParameter("appId", appId)
                .appendQueryParameter("callerId", context.getPackageName())
                .appendQueryParameter("versionCode", String.valueOf(versionCode))
                .appendQueryParameter("deviceId", getDeviceId())
                .appendQueryParameter("mcc", getMcc(context))
                .appendQueryParameter("mnc", getMnc(context))
                .appendQueryParameter("cc", getCc(context))
                .appendQueryParameter("csc", getCsc(context))
                .appendQueryParameter("sdkVer", getSdkVer())
                .appendQueryParameter("systemId", systemId).appendQueryParameter("abiType", getAbiType())
                .appendQueryParameter("extuk", getSecondaryUniqueId(context))
                .appendQueryParameter("pd", getPd());
        // isChina reads the SIM MCC again for the query call instead of reusing a value from
        // above.
        return StubQuery.getStubData(context, builder.toString(), isChina(context));
    }

    //Opens Galaxy Apps by deeplink
    //nextAppList : ArrayList<String> specifying the list of apps
    //nextApp is specified in the format : "productName;packageName;productId;versionCode;versionName;contentSize"
    public static void openGalaxyAppsDeepLink(Context context, ArrayList<String> nextAppList) {
        Intent i = new Intent();
        Uri.Builder uri = Uri.parse("samsungapps://MultiProductDetail/").buildUpon().appendPath(getPackageName(context));
        i.setData(uri.appendQueryParameter("source", getEnglishAppName(context)).build());
        // Each entry must be in the six-field
        // "productName;packageName;productId;versionCode;versionName;contentSize" form.
        i.putStringArrayListExtra("appList", nextAppList);
        // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity; without it
        // startActivity throws.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.startActivity(i);
    }

    /**
     * Single-product variant: it opens the ProductDetail page for this app only and adds no
     * appList extra.
     */
    public static void openGalaxyAppsDeepLink(Context context) {
        Intent i = new Intent();
        Uri.Builder uri = Uri.parse("samsungapps://ProductDetail/").buildUpon().appendPath(getPackageName(context));
        i.setData(uri.appendQueryParameter("source", getEnglishAppName(context)).build());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.startActivity(i);
    }

    public static ArrayList<String> getAppStringForGalaxyAppsDeepLink(List<LatestAppVersion> appList) {
        // Keeps the input order; an empty list gives an empty ArrayList.
        return appList.stream().map(StubHelper::getAppStringForGalaxyAppsDeepLink).collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
    }

    /**
     * Example: "Scanner", "a.b", "000", 12, "1.2", 3400 become "Scanner;a.b;000;12;1.2;3400".
     */
    public static String getAppStringForGalaxyAppsDeepLink(LatestAppVersion appInfo) {
        return appInfo.getProductName() + ";" + appInfo.getPackageName()
                + ";" + appInfo.getProductId() + ";" + appInfo.getVersionCode() + ";"
                + appInfo.getVersionName() + ";" + appInfo.getContentSize();
    }

    /**
     * True only when the store package is installed and its enabled flag is set; a missing package
     * is logged and gives false.
     */
    public static boolean isGalaxyAppsEnabled(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(GALAXY_APPS_PACKAGE_NAME, 0);
            Log.v(TAG, "Galaxy apps enabled=" + appInfo.enabled);
            return appInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Galaxy apps does not exist", e);
            return false;
        }
    }

    public static String getCc(Context context) {
        // The country code comes from a stored preference, not from the SIM or the device locale.
        return PreferenceHelper.loadSACc(context);
    }


    public static void openGalaxyAppsSettingPage(Context context) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", GALAXY_APPS_PACKAGE_NAME, null));
        context.startActivity(intent);
    }

    private static String getPackageName(Context context) {
        // A package name equal to the literal text "null" maps to null; any other name passes
        // through unchanged.
        return "null".equals(context.getPackageName()) ? null : context.getPackageName();
    }

    private static String getDeviceId() {
        // Removes only the first occurrence of the literal prefix; models without it pass through
        // unchanged.
        return Build.MODEL.replaceFirst("SAMSUNG-", "");
    }

    private static String getMcc(Context context) {
        // The SIM operator string is the MCC followed by the MNC, so "46001" gives MCC "460". A
        // null string, or one of three characters or fewer, gives "". requireNonNull throws when
        // no telephony service exists.
        String networkOperator = ((TelephonyManager) Objects.requireNonNull(context.getSystemService(Context.TELEPHONY_SERVICE))).getSimOperator();
        if (networkOperator != null && networkOperator.length() > 3) {
            return networkOperator.substring(0, 3);
        }
        return "";
    }

    private static String getMnc(Context context) {
        // Uses the same split as getMcc but keeps everything after the first three characters, so
        // "46001" gives "01".
        String networkOperator = ((TelephonyManager) Objects.requireNonNull(context.getSystemService(Context.TELEPHONY_SERVICE))).getSimOperator();
        if (networkOperator != null && networkOperator.length() > 3) {
            return networkOperator.substring(3);
        }
        return "";
    }

    @SuppressLint("PrivateApi")
    private static String getCsc(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
            //Parameters Types
            Class[] paramTypes = {String.class};
            Method get = SystemProperties.getMethod("get", paramTypes);
            //Parameters
            String[] params = {"ro.csc.sales_code"};
            String csc = (String) get.invoke(SystemProperties, params);
            return (csc == null || csc.isEmpty()) ? "NONE" : csc;
        } catch (Exception ignored) {
        }
        return "FAIL";
    }

    private static String getSdkVer() {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    private static String getSystemId() {
        // Wall-clock time minus time since boot is the boot moment in epoch milliseconds, e.g.
        // 1,700,000,000,000 − 3,600,000 = 1,699,996,400,000. It stays about the same between calls
        // until a reboot or a clock change.
        return String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }

    public static String getAbiType() {
        // The ABI lists below exist only from API 21, so older devices report "no".
        if (Build.VERSION.SDK_INT < 21) {
            return "no";
        }

        // A device with any 64-bit ABI reports "64" even if it also supports 32-bit ABIs.
        if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {//supports64BitCPU
            return "64";
        }

        if (Build.SUPPORTED_32_BIT_ABIS.length > 0) {//supports32BitCPU
            return "32";
        }

        return "ex";
    }

    /* Secondary unique id. */
    private static String getSecondaryUniqueId(Context context) {
        // Only for a China MCC on API 29 and later is the OAID tried first. A null or empty OAID,
        // or an InterruptedException (the 20-second timeout included), falls through to
        // ANDROID_ID.
        if (isChina(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                String secondaryUniqueIdForChina = DeviceIdServiceHelper.getOAID(context);
                if (secondaryUniqueIdForChina != null && secondaryUniqueIdForChina.length() > 0) {
                    return secondaryUniqueIdForChina;
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "Failed to get OAID", e);
            }
        }
        return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    private static String getPd() {
        Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath());
        Uri qaFile = uri.buildUpon().appendPath(QA_FILE_NAME).build();
        // Gives "1" when the marker file exists at the root of external storage and "0" otherwise.
        return (new File(qaFile.toString())).exists() ? "1" : "0";
    }

    private static boolean isChina(Context context) {
        String mcc = getMcc(context);
        // 460 and 461 are the MCCs treated as China; without a SIM the MCC is "", so this returns
        // false.
        return "460".equals(mcc) || "461".equals(mcc);
    }

    private static String getEnglishAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        int titleId = info.labelRes;
        // A labelRes of zero means the label is a plain string held in nonLocalizedLabel.
        // Otherwise the label resource is resolved under Locale.US, so the source parameter is
        // English whatever the device language.
        return titleId == 0 ? info.nonLocalizedLabel.toString() : getLocalizedContext(context, Locale.US).getString(titleId);
    }

    private static Context getLocalizedContext(Context context, Locale locale) {
        // The configuration is copied, so the app's own resources keep their locale; only lookups
        // made through the returned context use the new locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
