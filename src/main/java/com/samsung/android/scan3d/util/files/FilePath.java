/*
 * Builds the folder paths and file names the app saves into, with folder paths ending in a slash.
 * Each public path getter builds a path under app-internal files, app-specific external files or
 * shared external storage, then passes it to fileManager.createFolder before returning it. The
 * private getSavePathInternal only builds the string. Day folders use getToday's yyyyMMdd stamp
 * and GIF names a yyyyMMdd-HHmmss stamp, both read from the device clock.
 */
package com.samsung.android.scan3d.util.files;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.samsung.android.scan3d.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FilePath {
    private static final String TAG = FilePath.class.getSimpleName();

    public static final String ZIP_EXTENSION = ".zip";
    public static final String FILENAME_PREFIX = "3DScanner";
    public static final String FILENAME_SPLIT_REGEX = "_";
    public static final String ZIP_MIMETYPE = "application/zip";
    private static final String AppFolderName = "Scan3D";

    public static String getSavePathExternal(Context context){
        String savePathExternal = context.getExternalFilesDir(null)+"/"+AppFolderName+"/" + getToday() + "/";
        Log.d(TAG, "savePathExternal: " + savePathExternal);

        fileManager.createFolder(savePathExternal);
        return savePathExternal;
    }

    public static String getSaveGIFPathInternalWithToday(Context context){
        // This is the shared DCIM/GIF folder outside app-specific storage, and no day folder is
        // appended.
        String path = Environment.getExternalStorageDirectory() + "/DCIM/GIF/";
        Log.d(TAG, "getSaveGIFPathInternalWithToday: " + path);
        fileManager.createFolder(path);
        return path;
    }

    public static String getSaveCompressFile(Context context){
        // The folder sits at the root of shared external storage and is named by the app_name
        // string resource.
        String filepath =  Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name) + "/";

        Log.d(TAG, "getSaveCompressFile: " + filepath);

        fileManager.createFolder(filepath);

        return filepath;
    }

    public static String getSavePathInternalDefault(Context context){
        String savePathInternal = context.getFilesDir().getAbsolutePath()+"/"+AppFolderName+"/";
        Log.d(TAG, "getSavePathInternalDefault: " + savePathInternal);

        fileManager.createFolder(savePathInternal);
        return savePathInternal;
    }

    public static String getSavePathInternalWithToday(Context context){
        String savePathInternal = context.getFilesDir().getAbsolutePath()+"/"+AppFolderName+"/" + getToday() + "/";
        Log.d(TAG, "getSavePathInternalWithToday: " + savePathInternal);

        fileManager.createFolder(savePathInternal);
        return savePathInternal;
    }

    public static String getSavePathExternalWithToday(Context context){
        // getSavePathExternal already ends in the day folder, so the stamp appears twice, giving
        // .../Scan3D/yyyyMMdd/yyyyMMdd/.
        String savePathExternal = getSavePathExternal(context)+ getToday() + "/";

        fileManager.createFolder(savePathExternal);
        return savePathExternal;
    }

    public static String getImageCachePath(Context context){
        // The cache lives under the ARruler folder, not Scan3D. getSavePathInternal does not hand
        // its folder to createFolder; only the full image-cache path is passed here.
        String imageCachePath = getSavePathInternal(context)+"image-cache/";
        fileManager.createFolder(imageCachePath);
        return imageCachePath;
    }

    private static String getSavePathInternal(Context context){
        String savePathInternal = context.getFilesDir().getAbsolutePath()+"/ARruler/";
        Log.d(TAG, "savePathInternal: " + savePathInternal);

        return savePathInternal;
    }

    public static String getToday() {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        // With no locale or zone given, SimpleDateFormat uses the device defaults. A new instance
        // each call means none is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String today = sdf.format(date);
        Log.d(TAG, "Today: " + today);
        return today;
    }

    public static String getSaveFileNameWithTime(Context context){

        long now = System.currentTimeMillis();
        // Returns epoch milliseconds as a decimal string, so two calls in the same millisecond
        // return the same name.
        return String.valueOf(now);
    }

    public static String getSaveGIFFileNameWithTime(Context context){
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        // HH is the 24-hour field, so names sort by time within a day; for example, one second
        // before midnight ends in -235959.
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd-HHmmss");

        String strDate = sdfNow.format(date);

        return strDate;
    }
}
