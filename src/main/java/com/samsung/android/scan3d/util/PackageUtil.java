/*
 * Queries PackageManager for another package's version name, version code or presence. The version
 * getters return null or 0 when the name is null or empty, or when the lookup throws.
 * isPackageInstalled reports false only when the package is not found.
 */
package com.samsung.android.scan3d.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PackageUtil {
    public static String getVersionName(Context context, String packageName) {
        String version = null;
        // A null or empty name skips the lookup entirely and returns null.
        if(packageName != null && !packageName.equals("")) {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = manager.getPackageInfo(packageName, 0);
                Log.d("PackageUtil", "versionName: " + packageInfo.versionName);
                version = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    public static int getVersionCode(Context context, String packageName) {
        // 0 is returned for a null or empty name and whenever the lookup fails.
        int version = 0;
        if(packageName != null && !packageName.equals("")) {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = manager.getPackageInfo(packageName, 0);
                Log.d("PackageUtil", "versionCode: " + packageInfo.versionCode);
                version = packageInfo.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            // The lookup result is discarded; only whether NameNotFoundException is thrown decides
            // the answer.
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
