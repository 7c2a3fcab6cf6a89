package com.samsung.android.scan3d.shadows;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.net.URLConnection;

/**
 * Stands in for the phone's media scanner, which under Robolectric never calls back: each scanned
 * picture or video on the external storage goes into the media store (Robolectric's media provider)
 * with its MIME type (given, or from its extension) and picture size, and the callback gets its
 * content uri (null for any other file).
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner extends ShadowMediaScannerConnection {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, null);
        String root = Environment.getExternalStorageDirectory().getPath() + "/";
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i]);
            Uri uri = null;
            String mime = mimeTypes != null && mimeTypes[i] != null ? mimeTypes[i]
                    : URLConnection.guessContentTypeFromName(file.getName());
            if (paths[i].startsWith(root) && file.isFile() && mime != null
                    && (mime.startsWith("image") || mime.startsWith("video"))) {
                BitmapFactory.Options size = new BitmapFactory.Options();
                size.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(paths[i], size);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, file.getParent().substring(root.length()) + "/");
                values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                values.put(MediaStore.MediaColumns.WIDTH, size.outWidth);
                values.put(MediaStore.MediaColumns.HEIGHT, size.outHeight);
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
                uri = context.getContentResolver().insert(mime.startsWith("video")
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // The provider names a new entry itself; the entry is then pointed at the file.
                values.clear();
                values.put(MediaStore.MediaColumns.DATA, paths[i]);
                context.getContentResolver().update(uri, values, null, null);
            }
            // The callback runs on the caller's thread before scanFile returns, while the
            // platform's scanner calls back later from another thread.
            if (callback != null) {
                callback.onScanCompleted(paths[i], uri);
            }
        }
    }
}
