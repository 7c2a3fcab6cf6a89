/*
 * Finds the newest JPEG or MP4 file whose path contains mediaSavePath through MediaStore, and
 * turns it into a circular thumbnail or opens it in a viewer. The query in
 * findLastModifiedMediaInfo packs id, content uri, path, size and mime type into an immutable
 * Info, which the thumbnail and launch paths read; the Uri-based getThumbnail builds its Info
 * directly instead. From Android Q on, thumbnails come from ContentResolver.loadThumbnail plus a
 * centre square crop; below Q they come from the legacy MediaStore micro thumbnails. launchGallery
 * tries an explicit gallery activity first, then any ACTION_VIEW handler.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.samsung.android.scan3d.R;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class QuickViewUtil {
    private static final String TAG = "QuickViewUtil";

    private static final String GALLERY_PACKAGE_NAME = "com.sec.android.gallery3d";
    private static final String GALLERY_ACTIVITY_NAME = GALLERY_PACKAGE_NAME + ".app.GalleryActivity";

    /**
     * Used inside a SQL LIKE '%...%' pattern on the DATA column, so any stored path containing
     * this folder string matches, including files in its subfolders.
     */
    public static final String mediaSavePath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath() + "/3D Scanner/";

    public static final String mediaSavePathOld = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath() + "/3DSCAN/";

    public static final String MIMETYPE_IMAGE_JPEG = "image/jpeg";
    public static final String MIMETYPE_IMAGE_JPG = "image/jpg";
    public static final String MIMETYPE_VIDEO_MP4 = "video/mp4";

    private QuickViewUtil() {
    }

    @Nullable
    public static RoundedBitmapDrawable getThumbnail(@NonNull Context context, @DimenRes int dimenResId) {
        Log.d(TAG, "getThumbnail");

        final Info info = findLastModifiedMediaInfo(context, null, null);
        // A null uri means the query failed or found no row, because Info.create leaves uri null
        // while id is still -1.
        if (info.uri == null) {
            Log.e(TAG, "uri==null");
            return null;
        }

        return makeThumbnailFromContentInfo(context, info, dimenResId);
    }

    @Nullable
    public static RoundedBitmapDrawable getThumbnail(@NonNull Context context, @NonNull Uri uri, int width, int height, @DimenRes int dimenResId) {
        Log.d(TAG, "getThumbnail: " + uri.toString());

        // The last segment must be the numeric MediaStore id, e.g. .../media/42 gives id 42; a
        // non-numeric segment makes Long.parseLong throw out of this method.
        String lastPathSegment = uri.getLastPathSegment();
        if (TextUtils.isEmpty(lastPathSegment)) {
            Log.e(TAG, "invalidUri");
            return null;
        }

        // The mime type is guessed from the uri path segments
        final Info info = Info.create(Long.parseLong(lastPathSegment), uri, "", width, height);
        return makeThumbnailFromContentInfo(context, info, dimenResId);
    }

    private static RoundedBitmapDrawable makeThumbnailFromContentInfo(@NonNull Context context, Info info, @DimenRes int dimenResId) {
        // Side length in pixels of the square thumbnail; the crop below never exceeds it.
        final int requiredThumbnailSize = context.getResources().getDimensionPixelSize(dimenResId);
        Log.d(TAG, "makeThumbnailFromContentInfo: required " + requiredThumbnailSize + " x " + requiredThumbnailSize);

        Bitmap thumbnail = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int thumbnailWidth = info.width;
            int thumbnailHeight = info.height;

            // MediaStore rows can carry zero dimensions, which would otherwise divide by zero in
            // the aspect ratio below.
            if (thumbnailWidth <= 0 || thumbnailHeight <= 0) {
                // Fall back to a default size when MediaStore has no dimensions
                Log.e(TAG, "makeThumbnailFromContentInfo: change " + thumbnailWidth + " x " + thumbnailHeight + " -> 96 x 96");
                thumbnailWidth = 96;
                thumbnailHeight = 96;
            }
            Bitmap originalThumbnail;

            // Load a thumbnail whose shorter side matches the required size while keeping the aspect ratio,
            // then crop a square from its centre (or just rescale it when it is already square).
            final int tempWidth;
            final int tempHeight;
            final int cropX;
            final int cropY;
            // Example: a 4000 x 3000 landscape with a required size of 120 gives tempWidth
            // (int)(120 * 1.3333) = 160, tempHeight 120, cropX 80 - 60 = 20; a 3000 x 4000
            // portrait gives tempHeight 160 and cropY 20 instead.
            if (thumbnailWidth == thumbnailHeight) {
                tempWidth = requiredThumbnailSize;
                tempHeight = requiredThumbnailSize;
                cropX = 0;
                cropY = 0;
            } else if (thumbnailWidth > thumbnailHeight) {
                tempWidth = (int) (requiredThumbnailSize * (((float) thumbnailWidth) / thumbnailHeight));
                tempHeight = requiredThumbnailSize;
                cropX = tempWidth / 2 - tempHeight / 2;
                cropY = 0;
            } else {
                tempWidth = requiredThumbnailSize;
                tempHeight = (int) (requiredThumbnailSize * (((float) thumbnailHeight) / thumbnailWidth));
                cropX = 0;
                cropY = tempHeight / 2 - tempWidth / 2;
            }

            try {
                Log.d(TAG, "makeThumbnailFromContentInfo: request to DB " + tempWidth + " x " + tempHeight);
                originalThumbnail = context.getContentResolver().loadThumbnail(info.uri, new Size(tempWidth, tempHeight), null);
                // Forcing the exact requested size keeps cropX/cropY plus the crop side inside the
                // bitmap, so createBitmap below does not throw.
                if (originalThumbnail.getWidth() != tempWidth || originalThumbnail.getHeight() != tempHeight) {
                        // loadThumbnail() may return a size other than the requested one
                        Log.d(TAG, "makeThumbnailFromContentInfo: resize due to not matched size " + originalThumbnail.getWidth() + " x " + originalThumbnail.getHeight());
                        originalThumbnail = Bitmap.createScaledBitmap(originalThumbnail, tempWidth, tempHeight, false);
                }
                // True only in the square branch, where the bitmap is just brought to the required
                // size with filtering.
                if (tempWidth == requiredThumbnailSize && tempHeight == requiredThumbnailSize) {
                    // no crop required
                    thumbnail = Bitmap.createScaledBitmap(originalThumbnail, requiredThumbnailSize, requiredThumbnailSize, true /* needs filter */);
                } else if (tempWidth > tempHeight) {
                    // tempHeight equals requiredThumbnailSize here, so the crop is a required-size
                    // square starting cropX pixels in; 160 x 120 becomes a 120 x 120 crop from x =
                    // 20.
                    thumbnail = Bitmap.createBitmap(originalThumbnail, cropX, cropY, Math.min(tempHeight, requiredThumbnailSize), Math.min(tempHeight, requiredThumbnailSize), null, false);
                } else {
                    thumbnail = Bitmap.createBitmap(originalThumbnail, cropX, cropY, Math.min(tempWidth, requiredThumbnailSize), Math.min(tempWidth, requiredThumbnailSize), null, false);
                }
            } catch (Exception e) {
                // Any failure leaves thumbnail null, so the method ends up returning null.
                Log.e(TAG, "Error: Failed to load Thumbnail or creating resized Bitmap", e);
            }
        } else {
            // Only MP4 and JPEG/JPG rows get a legacy thumbnail; any other mime type leaves
            // thumbnail null.
            if (info.mimeType.equals(MIMETYPE_VIDEO_MP4)) {
                thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
                        context.getContentResolver(), info.id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
            } else if (info.mimeType.equals(MIMETYPE_IMAGE_JPEG) || info.mimeType.equals(MIMETYPE_IMAGE_JPG)) {
                thumbnail = MediaStore.Images.Thumbnails.getThumbnail(
                        context.getContentResolver(),
                        info.id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            }
            if (thumbnail != null && !thumbnail.isRecycled()) {
                // The micro thumbnail is scaled straight to the required square, without the
                // aspect-preserving crop used on Q and later.
                thumbnail = Bitmap.createScaledBitmap(
                        thumbnail, requiredThumbnailSize, requiredThumbnailSize, true);
            } else {
                thumbnail = null;
            }
        }

        if (thumbnail == null || thumbnail.isRecycled()) {
            return null;
        }

        // Wraps the square bitmap so it is drawn clipped to a circle with smoothed edges.
        final RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), thumbnail);
        roundDrawable.setCircular(true); // show the thumbnail in a circular icon
        roundDrawable.setAntiAlias(true);
        return roundDrawable;
    }

    /**
     * Returns true once either intent starts an activity; returns false after showing a toast when
     * no media was found, or when neither intent resolves.
     */
    public static boolean launchGallery(@NonNull Activity activity, View cameraButton, String sharedNameForCameraButton) {
        Log.d(TAG, "launchGallery");

        final Info info = findLastModifiedMediaInfo(activity, cameraButton, sharedNameForCameraButton);
        // uri is null in the no-row and failed-query cases; filepath and mimeType start as empty
        // strings and are null only if the cursor returned null for those columns.
        if (info.uri == null || info.filepath == null || info.mimeType == null) {
            Log.e(TAG, "Error: invalid info, " + info.toString());
            Toast.makeText(activity, R.string.camera_no_images_in_gallery, Toast.LENGTH_LONG).show();
            return false;
        }

        try {
            // Targets the gallery component explicitly and passes the file path in the
            // "AbsolutePath" extra; if that activity is absent, the catch falls through to the
            // generic intent below.
            final Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setClassName(GALLERY_PACKAGE_NAME, GALLERY_ACTIVITY_NAME)
                    .setDataAndType(info.uri, info.mimeType)
                    .putExtra("AbsolutePath", info.filepath);
            Bundle optsBundle = ActivityOptions.makeCustomAnimation(activity, R.anim.fadein_500_anim, R.anim.fadeout_500_anim).toBundle();
            activity.startActivity(intent, optsBundle);
            return true;
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "ERROR: Failed to find Gallery", ex);
        }

        try {
            // The fallback carries only the uri, without a mime type, and lets the system pick any
            // viewer.
            final Intent intent = new Intent(Intent.ACTION_VIEW, info.uri);
            Bundle optsBundle = ActivityOptions.makeCustomAnimation(activity, R.anim.fadein_500_anim, R.anim.fadeout_500_anim).toBundle();
            activity.startActivity(intent, optsBundle);
            return true;
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "ERROR: Failed to find any proper Activity", ex);
        }
        return false;
    }

    /**
     * Queries the external Files collection for JPEG/JPG/MP4 rows under mediaSavePath, newest
     * DATE_MODIFIED first with ties broken by the higher _ID, and LIMIT 1 appended to the sort
     * order, so at most one row is read. It returns an Info in every case; with a null cursor or
     * no row, id stays -1 so uri is null. If an exception is thrown, values already read before it
     * are kept.
     */
    @NotNull
    private static Info findLastModifiedMediaInfo(@NonNull Context context, View button, String tag) {
        Log.d(TAG, "findLastModifiedMediaInfo");

        Cursor cursor = null;
        long id = -1L;
        String filePath = "";
        String mimeType = "";
        int height = 0;
        int width = 0;

        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                            MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATE_MODIFIED,
                            MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                    },
                    "(" + MediaStore.Files.FileColumns.MIME_TYPE + "='" + MIMETYPE_IMAGE_JPEG + "' OR "
                            + MediaStore.Files.FileColumns.MIME_TYPE + "='" + MIMETYPE_IMAGE_JPG + "' OR "
                            + MediaStore.Files.FileColumns.MIME_TYPE + "='" + MIMETYPE_VIDEO_MP4 + "') AND "
                            + "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%" + mediaSavePath + "%')",
                    null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC, "
                            + MediaStore.Files.FileColumns._ID + " DESC LIMIT 1");
            if (cursor == null) {
                Log.e(TAG, "cursor==null");
                return Info.create(id, filePath, width, height, mimeType);
            }
            if (!cursor.moveToFirst()) {
                Log.e(TAG, "cursor==empty");
                cursor.close();
                return Info.create(id, filePath, width, height, mimeType);
            }

            // The id is read with getInt, so it passes through an int before it is stored in the
            // long.
            id = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
            filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
            mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
            // Width and height feed the Q-and-later crop math; values of zero or below there fall
            // back to 96 x 96.
            width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
            height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));

            cursor.close();
        } catch (Exception ex) {
            Log.e(TAG, "CheckPermissionAgain");
            ex.printStackTrace();
        }

        return Info.create(id, filePath, width, height, mimeType);
    }

    /**
     * Immutable record of one media row, shared by the thumbnail and launch paths.
     */
    private static class Info {
        final long id;
        final Uri uri;
        final String filepath;
        final String mimeType;
        final int width;
        final int height;

        Info(long id, Uri uri, String filepath, int width, int height, String mimeType) {
            this.id = id;
            this.uri = uri;
            this.filepath = filepath;
            this.width = width;
            this.height = height;
            this.mimeType = mimeType;
        }

        // uri stays null if id == -1
        static Info create(long id, String filepath, int width, int height, String mimeType) {
            Uri uri = null;
            if (id != -1) {
                // MP4 rows get a Video content uri; every other mime type, JPG included, gets an
                // Images uri.
                uri = ContentUris.withAppendedId(mimeType.equals(MIMETYPE_VIDEO_MP4)
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                ;
            }
            return new Info(id, uri, filepath, width, height, mimeType);
        }

        static Info create(long id, Uri uri, String filepath, int width, int height) {
            String mimeType;
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.contains("image")) {
                mimeType = MIMETYPE_IMAGE_JPEG;
            } else if (pathSegments.contains("video")) {
                mimeType = MIMETYPE_VIDEO_MP4;
            } else {
                // default to an image
                mimeType = MIMETYPE_IMAGE_JPEG;
            }
            return new Info(id, uri, filepath, width, height, mimeType);
        }

        @NonNull
        @Override public String toString() {
            // Used in the launchGallery error log to show which fields were missing.
            return "[Info] uri: " + Objects.toString(uri) + ", filepath: " + filepath + ", dimension: " + width + " x " + height + ", " + mimeType;
        }
    }
}
