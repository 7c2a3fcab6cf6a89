/*
 * Reads values from the application's manifest meta-data. Each public method fetches the meta-data
 * Bundle through PackageManager with GET_META_DATA and looks up one or more keys. Each method lets
 * NameNotFoundException reach the caller.
 */
package com.samsung.android.scan3d.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class MetaDataUtil {


    /*
        Read "application" metadata
     */
    private static Bundle readMetaDataBundle(@NonNull final Context context)throws PackageManager.NameNotFoundException{
        // GET_META_DATA is needed for ApplicationInfo.metaData to be filled in; without any
        // meta-data entries the field is null.
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);

        return info.metaData;
    }

    /**
     * A call with one key string resolves to this overload rather than the varargs one, because
     * Java prefers the fixed-arity method.
     */
    public static String readString(@NonNull final Context context, @NonNull String key)throws PackageManager.NameNotFoundException{
        Bundle bundle = readMetaDataBundle(context.getApplicationContext());
        return bundle.getString(key);
    }

    public static List<String> readString(@NonNull final Context context, @NonNull String ... keys)throws PackageManager.NameNotFoundException{
        Bundle bundle = readMetaDataBundle(context.getApplicationContext());
        // Results come back in the same order as the keys; a missing key adds null at its
        // position.
        List<String> result = new ArrayList<>(keys.length);
        for(String key:keys){
            result.add(bundle.getString(key));
        }
        return result;
    }

    public static int readInt(@NonNull final Context context, @NonNull String key)throws PackageManager.NameNotFoundException{
        Bundle bundle = readMetaDataBundle(context.getApplicationContext());
        // Bundle.getInt returns 0 when the key is missing or holds a different type.
        return bundle.getInt(key);
    }

    public static float readFloat(@NonNull final Context context, @NonNull String key)throws PackageManager.NameNotFoundException{
        Bundle bundle = readMetaDataBundle(context.getApplicationContext());
        // Likewise returns 0.0f for a missing key or a value of a different type.
        return bundle.getFloat(key);
    }
}
