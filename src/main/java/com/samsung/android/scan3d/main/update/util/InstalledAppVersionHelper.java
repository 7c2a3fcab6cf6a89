/*
 * Reads the version code and version name of an installed package from PackageManager, querying it
 * again and logging both values on every call. The one-argument overloads fix the package to the
 * app's own package name and rethrow NameNotFoundException unchecked, because the running app's
 * own package is expected to be installed. The two-argument overloads leave a missing package for
 * the caller to handle.
 */
package com.samsung.android.scan3d.main.update.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Pair;

public class InstalledAppVersionHelper {
    private static final String TAG = "InstalledAppVersionHelper";

    /**
     * Pair.first is the integer version code and Pair.second the version name, both read from the
     * same PackageInfo, so they describe one installed build.
     */
    public static Pair<Integer, String> getVersionCodeAndName(Context context) {
        try {
            return getVersionCodeAndName(context, "com.samsung.android.scan3d");
        } catch (PackageManager.NameNotFoundException e) {
            // Never happens
            throw new RuntimeException(e);
        }
    }

    public static Pair<Integer, String> getVersionCodeAndName(Context context, String packageName) throws PackageManager.NameNotFoundException {

        // Flags 0 requests only the basic package info, which already carries versionCode and
        // versionName.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        Log.d(TAG, "The current installed app version of " + packageName + " is " + packageInfo.versionName + "(" + packageInfo.versionCode + ")");
        return new Pair<>(packageInfo.versionCode, packageInfo.versionName);
    }

    public static int getVersionCode(Context context) {
        try {
            return getVersionCode(context, "com.samsung.android.scan3d");
        } catch (PackageManager.NameNotFoundException e) {
            // Never happens
            throw new RuntimeException(e);
        }
    }

    /**
     * versionCode is the deprecated int field, so on platforms with a long version code only its
     * lower 32 bits are read here.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        Log.d(TAG, "The current installed app version of " + packageName + " is " + packageInfo.versionName + "(" + packageInfo.versionCode + ")");
        return packageInfo.versionCode;
    }

    public static String getVersionName(Context context) {
        try {
            return getVersionName(context, "com.samsung.android.scan3d");
        } catch (PackageManager.NameNotFoundException e) {
            // Never happens
            throw new RuntimeException(e);
        }
    }

    public static String getVersionName(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        Log.d(TAG, "The current installed app version of " + packageName + " is " + packageInfo.versionName + "(" + packageInfo.versionCode + ")");
        return packageInfo.versionName;
    }
}
