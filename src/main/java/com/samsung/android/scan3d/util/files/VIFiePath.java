/*
 * Builds the folder paths and file names the app saves into, mostly in app-private storage or
 * external storage, often under a day folder named from the current date in yyyyMMdd form. Most
 * getters build the string, log it, pass it to fileManager.createFolder and return it with a
 * trailing slash, so callers can append a file name directly; getSavePathInternal only builds its
 * string. Each call that includes a day folder reads the clock again, so paths taken on either
 * side of midnight differ.
 */
package com.samsung.android.scan3d.util.files;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.samsung.android.scan3d.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VIFiePath {
    private static final String TAG = "VIFiePath";

    private static final String AppFolderName = "Scan3D";

    /**
     * Computed once when the class loads, from the external storage root, so it stays fixed for
     * the life of the process.
     */
    public static final String jpgsavePath = Environment.getExternalStorageDirectory() + "/DCIM/Quick Measure/";

    public static String getToday(){
        // SimpleDateFormat uses the device's default time zone, so the day folder follows local
        // time, not UTC.
        String timeFromMillis = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        Log.d(TAG, "Today: " + timeFromMillis);
        return timeFromMillis;
    }

    public static String getSavePathExternalWithToday(Context context){
        String savePathExternal = getSavePathExternal(context) + getToday() + "/";
        fileManager.createFolder(savePathExternal);
        return savePathExternal;
    }

    public static String getSavePathGallery(Context context){
        String path = jpgsavePath;
        fileManager.createFolder(path);
        return path;
    }

    public static String getSavePathExternal(Context context){
        // The Scan3D folder sits in app-specific external storage, with the day folder below it.
        String savePathExternal = context.getExternalFilesDir(null) + "/" + AppFolderName + "/" + getToday() + "/";
        Log.d(TAG, "savePathExternal: " + savePathExternal);
        fileManager.createFolder(savePathExternal);
        return savePathExternal;
    }

    public static String getSavePathInternalWithToday(Context context){
        String savePathInternal = context.getFilesDir().getAbsolutePath() + "/Scan3D" + "/" + getToday() + "/";
        Log.d(TAG, "getSavePathInternalWithToday: " + savePathInternal);
        fileManager.createFolder(savePathInternal);
        return savePathInternal;
    }

    public static String getSavePathInternalDefault(Context context){
        String savePathInternal = context.getFilesDir().getAbsolutePath() + "/"+AppFolderName + "/";
        Log.d(TAG, "getSavePathInternalDefault: " + savePathInternal);
        fileManager.createFolder(savePathInternal);
        return savePathInternal;
    }

    public static String getSaveCompressFile(Context context){
        String compressFile = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name)+"/";
        Log.d(TAG, "getSaveCompressFile: " + compressFile);
        fileManager.createFolder(compressFile);
        return compressFile;
    }

    public static String getSaveGIFPathInternalWithToday(Context context){
        String savePathInternal = "/sdcard/DCIM/GIF/";
        Log.d(TAG, "getSaveGIFPathInternalWithToday: " + savePathInternal);
        fileManager.createFolder(savePathInternal);
        return savePathInternal;
    }

    public static String getSaveFileNameWithTime(Context context) {
        // Millisecond timestamp as text; two calls in the same millisecond return the same name.
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getSaveGIFFileNameWithTime(Context context) {
        long nowtime = System.currentTimeMillis();
        // Resolution is one second, so GIFs named within the same second share a name.
        return new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(nowtime));
    }

    /* use for local */
    private static String getSavePathInternal(Context context){
        // Uses a different folder name from AppFolderName and makes no createFolder call;
        // getImageCachePath passes its own subfolder to createFolder.
        String savePathInternal = context.getFilesDir().getAbsolutePath() + "/ARruler/";
        Log.d(TAG, "savePathInternal: " + savePathInternal);
        return savePathInternal;
    }

    /* use for image cache */
    public static String getImageCachePath(Context context){
        String imageCachePath = getSavePathInternal(context) + "image-cache/";
        fileManager.createFolder(imageCachePath);
        return imageCachePath;
    }
}
