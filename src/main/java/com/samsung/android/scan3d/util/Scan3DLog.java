/*
 * Writes the installed version name and the cached latest-version record for a fixed package name
 * to the debug log. Any exception from the package lookup or the repository is caught and logged,
 * so the caller never sees it.
 */
package com.samsung.android.scan3d.util;

import android.content.Context;
import android.util.Log;

import com.samsung.android.scan3d.main.update.data.LatestAppVersion;
import com.samsung.android.scan3d.main.update.repository.AppVersionRepositoryImpl;

import java.time.Instant;
import java.time.ZoneId;

/**
 * Helper methods for Scan3D log printing
 */
public class Scan3DLog {
    public static void PrintVersion(String TAG, Context context){
        // Print version info
        try{
            // Flag 0 requests no extra package details; versionName is filled in regardless.
            Log.d(TAG,"Scan3DLog Version : "+context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName);

            printCachedLatestAppVersion(TAG, context, "com.samsung.android.scan3d");
        } catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "failed to print version", e);
        }
    }

    private static void printCachedLatestAppVersion(String TAG, Context context, String pakcageName) {
        LatestAppVersion latestAppVersion = AppVersionRepositoryImpl.getInstance(context).getCachedLatestAppVersion(pakcageName);
        if (latestAppVersion != null) {
            // The fetch time is stored as epoch milliseconds and is shown as a date in the
            // device's default time zone; a null record means nothing is cached.
            Log.d(TAG, "[Latest cache]" + "[" + Instant.ofEpochMilli(latestAppVersion.getFetchedTimestamp()).atZone(ZoneId.systemDefault()).toLocalDate() + "] "  + pakcageName + ":" + latestAppVersion);
        } else {
            Log.d(TAG, "[Latest cache] " + pakcageName + ": not cached");
        }
    }
}
