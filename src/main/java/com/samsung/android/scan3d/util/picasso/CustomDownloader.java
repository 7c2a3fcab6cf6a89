/*
 * Serves image requests from files in a cache folder and downloads a file over HTTP only when no
 * cached copy exists. load maps the Uri to a cache file through CacheHelper.getCachePath, calls
 * downloadTo on a miss, then streams the file and reports whether it came from the cache.
 * downloadTo writes into a temporary file beside the target and renames it into place.
 */
package com.samsung.android.scan3d.util.picasso;

import android.net.Uri;
import android.util.Log;

import com.squareup.picasso.Downloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomDownloader implements Downloader {
    private static final String TAG = "CustomDownloader";

    /**
     * Root folder passed to CacheHelper for every Uri; a Uri whose path escapes it is rejected
     * there.
     */
    private final String CacheRootPath;

    public CustomDownloader(String cacheRootPath){
        this.CacheRootPath = cacheRootPath;
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        String path = CacheHelper.getCachePath(this.CacheRootPath, uri);
        try{
            File loadedFile = new File(path);
            boolean isFromCache = true;
            // A missing file or a directory at the path counts as a miss; once a file exists,
            // every later load reuses it.
            if (!loadedFile.isFile()){
                downloadTo(uri, networkPolicy, loadedFile);
                isFromCache = false;
            }
            long size = loadedFile.length();
            FileInputStream localStream = new FileInputStream(loadedFile);
            return new Response(localStream, isFromCache, size);
        }catch (Exception e){
            String message = "Something went wrong while loading image " + uri.getLastPathSegment();
            Log.e(TAG, message, e);
            throw e;
        }
    }

    @Override
    public void shutdown() {

    }

    private void downloadTo(Uri uri, int networkPolicy, File outFile) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(15*1000);
        connection.setReadTimeout(20*1000);
        connection.setUseCaches(false);
        // Turns off HttpURLConnection's own caching and asks servers and proxies not to serve or
        // store cached copies.
        connection.addRequestProperty("Cache-Control", "no-cache,no-store");

        File tmpFile;

        File parent = outFile.getParentFile();
        if (parent == null)
            throw new IOException("Failed to get parent directory");
        if (!parent.exists() && !parent.mkdirs() && !parent.exists())
            throw new IOException("Failed to create parent directories");

        // The temporary file sits in the target's folder, so renameTo stays within one file
        // system.
        tmpFile = File.createTempFile(outFile.getName()+".", ".tmp", parent);
        try{
            Log.d(TAG, "Downloading image " + outFile.getName());
            int rc = connection.getResponseCode();
            // Any status of 300 or more fails with Picasso's ResponseException carrying the code.
            if (rc >= HttpURLConnection.HTTP_MULT_CHOICE){
                connection.disconnect();
                throw new ResponseException(rc + " " + connection.getResponseMessage(), networkPolicy, rc);
            }

            long fileSize = connection.getHeaderFieldInt("Content-Length", -1);

            Log.d(TAG, "Saving " + outFile.getName() + " in cache");
            try (InputStream in = new BufferedInputStream(connection.getInputStream());
                 FileOutputStream out = new FileOutputStream(tmpFile)) {

                long remaining = fileSize;
                if (remaining < 0){
                    remaining = Long.MAX_VALUE;
                }
                byte[] buffer = new byte[4096];
                int count;
                // Each read is capped at the bytes still expected: with a Content-Length of 10000,
                // the reads ask for 4096, 4096 and 1808, and a zero-length read then ends the
                // loop. Without the header, remaining is Long.MAX_VALUE and the loop runs to the
                // end of the stream.
                while ((count = in.read(buffer, 0, buffer.length < remaining ? buffer.length : (int) remaining)) > 0){
                    out.write(buffer, 0, count);
                    remaining -= count;
                }

                out.flush();

                // A body shorter than declared, say 9000 of 10000 bytes, leaves 1000 remaining and
                // fails.
                if (fileSize >= 0 && remaining != 0){
                    throw new IOException("Remaining must be 0 but " + remaining);
                }
            }

            // A failed rename still counts as success when the target already exists.
            if (!tmpFile.renameTo(outFile) && !outFile.exists()){
                throw new IOException("Failed to rename tmp image cache file to " + outFile.getName());
            }

            Log.d(TAG, "Saved " + outFile.getName() + " in cache");
            connection.disconnect();
        }catch (Exception e){
            String errMsg = "An exception occurred while downloading image to cache";
            Log.e(TAG, errMsg, e);
            // On any failure, both the target and the temporary file are removed before the
            // exception is rethrown, so the next load tries the download again.
            if (outFile.exists()){
                if (outFile.delete()){
                    Log.d(TAG, "Corrupted image cache is now deleted");
                }else{
                    Log.e(TAG, "Couldn't delete corrupted image cache");
                }
            }
            if (tmpFile.exists()){
                if (tmpFile.delete()){
                    Log.v(TAG, "Temporary image cache file is now deleted");
                }else{
                    Log.e(TAG, "Couldn't delete temporary image cache");
                }
            }
            throw e;
        }finally {
            if (tmpFile.exists()){
                Log.e(TAG, "Temporary image cache file must not exist in this step");
            }
        }
    }
}
