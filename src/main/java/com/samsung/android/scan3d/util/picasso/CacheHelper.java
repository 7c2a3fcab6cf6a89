/*
 * Maps a host and an optional path onto a file location below the image cache root, and deletes
 * such files or folder trees. Every overload funnels into the three-argument String forms: the
 * Context overloads take the root from VIFiePath.getImageCachePath, and the Uri overloads split
 * the Uri into host and path. removeCache goes through getCachePath, so deletions pass the same
 * root check as lookups.
 */
package com.samsung.android.scan3d.util.picasso;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.scan3d.util.files.VIFiePath;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

public class CacheHelper {
    private static final String TAG = "CacheHelper";

    public static String getCacheRootPath(@NonNull Context context){
        return VIFiePath.getImageCachePath(context);
    }

    public static String getCachePath(@NonNull Context context, @NonNull Uri uri){
        return getCachePath(getCacheRootPath(context), uri.getHost(), uri.getPath());
    }

    public static String getCachePath(@NonNull Context context, @NonNull String host){
        return getCachePath(getCacheRootPath(context), host, null);
    }

    public static String getCachePath(@NonNull Context context, @NonNull String host, @NonNull String path){
        return getCachePath(getCacheRootPath(context), host, path);
    }

    public static String getCachePath(@NonNull String cachePath, @NonNull Uri uri){
        return getCachePath(cachePath, uri.getHost(), uri.getPath());
    }

    public static String getCachePath(@NonNull String cachePath, @NonNull String host){
        return getCachePath(cachePath, host, null);
    }

    public static String getCachePath(@NonNull String cachePath, @NonNull String host, @Nullable String path){
        // A null or empty path maps to the host's own folder; for root R, host h and path
        // /img/a.png the result is R/h/img/a.png. A null host, which Uri.getHost returns for a Uri
        // without one, makes Paths.get throw NullPointerException.
        Path resolved = (path != null && !path.isEmpty()) ?
                Paths.get(cachePath, host, path) : Paths.get(cachePath, host);
        Path base = Paths.get(cachePath).toAbsolutePath().normalize();
        // Compares normalized path elements, so host h with path ../../x resolves above R and is
        // rejected, and a sibling folder whose name merely begins with R's last name does not
        // count as inside.
        if (!resolved.toAbsolutePath().normalize().startsWith(base)) {
            throw new IllegalArgumentException("Cache path is outside of the cache root");
        }
        // Returns the path as joined, not its absolute normalized form.
        return resolved.toString();
    }

    public static void removeCache(@NonNull Context context, @NonNull Uri uri) throws IOException {
        removeCache(getCacheRootPath(context), uri);
    }

    public static void removeCache(@NonNull Context context, @NonNull String host) throws IOException {
        removeCache(getCacheRootPath(context), host);
    }

    public static void removeCache(@NonNull Context context, @NonNull String host, @Nullable String path) throws IOException {
        removeCache(getCacheRootPath(context), host, path);
    }

    public static void removeCache(@NonNull String cachePath, @NonNull Uri uri) throws IOException {
        removeCache(cachePath, uri.getHost(), uri.getPath());
    }

    public static void removeCache(@NonNull String cachePath, @NonNull String host) throws IOException {
        removeCache(cachePath, host, null);
    }

    public static void removeCache(@NonNull String cachePath, @NonNull String host, @Nullable String path) throws IOException {
        File tmpFile = new File(getCachePath(cachePath, host, path));
        if (tmpFile.exists()){
            // Deletion errors are logged and swallowed, so a partly removed tree can remain; a
            // path rejected by getCachePath still throws before this point.
            try{
                removeFileRecursive(tmpFile);
            }catch (Exception e){
                Log.e(TAG, "Failed to delete the cache");
            }
        }
    }

    private static void removeFileRecursive(@NotNull File tmpFile) throws IOException {
        if (tmpFile.exists()){
            // Children are deleted first because Files.delete fails on a non-empty directory; if
            // listFiles returns null, the directory's own delete then throws.
            if (tmpFile.isDirectory()){
                File[] tmpFiles = tmpFile.listFiles();
                if (null!=tmpFiles){
                    for (File f: tmpFiles){
                        removeFileRecursive(f);
                    }
                }
            }
            Files.delete(tmpFile.toPath());
        }
    }
}
