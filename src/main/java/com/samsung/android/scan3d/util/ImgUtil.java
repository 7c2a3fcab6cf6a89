/*
 * Decodes image files into Bitmaps, writes Bitmaps to JPEG files and returns blurred copies of
 * Bitmaps, all through static methods with no shared state. Loading first reads only the image
 * bounds to pick a sample size that brings the longer side near a limit. It then decodes with
 * QrBitmapFactory and falls back to the platform BitmapFactory when that yields null or throws.
 * Storing works the same way: it tries QrBitmapFactory.compressToFile and falls back to
 * Bitmap.compress if that throws.
 */
package com.samsung.android.scan3d.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import androidx.annotation.Nullable;

import com.obrovio.images.QrBitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImgUtil {
    private static final String TAG = ImgUtil.class.getSimpleName();

    @Nullable
    public static Bitmap load(String filepath) {
        // The default caps the longer side of the decoded image at roughly 4096 pixels.
        return load(filepath, 4096);

    }

    @Nullable
    public static Bitmap load(String filepath, int limit) {
        Log.d(TAG, "load");
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixel memory, so
        // the sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);

        Log.d(TAG, "Image Size: " + options.outWidth + ", " + options.outHeight);
        int texSize = Math.max(options.outWidth, options.outHeight);
        int resize = 1;
        if (texSize > limit) {
            // Rounding up keeps the sampled size at or under the limit; for example, a 6000x4000
            // image with limit 4096 gives ceil(1.46) = 2, so about 3000x2000.
            resize = (int) Math.ceil(texSize / (float) limit);
            Log.d(TAG, String.format("Image Loading Resize: %d, %d, %d", resize, texSize, limit));
        }

        try (InputStream input = new FileInputStream(new File(filepath))) {
            QrBitmapFactory.Options options_qr = new QrBitmapFactory.Options();
            options_qr.inSampleSize = resize;
            bitmap = QrBitmapFactory.decodeStream(input, null, options_qr);
            Log.d(TAG, "Image Loading with Resize(Qr): " + resize);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
            bitmap = null;
        }

        // This is reached when the first decode returned null or threw; a fresh stream is opened
        // because the first one has been consumed or closed.
        if (bitmap == null) {
            try (InputStream input = new FileInputStream(new File(filepath))) {
                BitmapFactory.Options options_and = new BitmapFactory.Options();
                options_and.inSampleSize = resize;
                bitmap = BitmapFactory.decodeStream(input, null, options_and);
                Log.d(TAG, "Image Loading with Resize(And): " + resize);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
                bitmap = null;
            }
        }

        if (bitmap == null) {
            Log.e(TAG, "Failed to load bitmap");
        } else {
            Log.d(TAG, "bitmap width:" + bitmap.getWidth()
                    + ",height:" + bitmap.getHeight() + ",config:" + bitmap.getConfig());
        }
        return bitmap;
    }

    public static boolean storeImage(Bitmap bitmap, String dirPath, String fileName) {
        // 100 is the highest JPEG quality that Bitmap.compress accepts.
        final int JPEG_QUALITY_MAX = 100;

        return storeImage(bitmap, dirPath, fileName, JPEG_QUALITY_MAX);
    }

    public static boolean storeImage(Bitmap bitmap, String dirPath, String fileName, int quality) {
        return storeImage(bitmap, dirPath, fileName, quality, false);
    }

    public static boolean storeImage(Bitmap bitmap, String dirPath,
                                     String fileName, int quality, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            Log.e(TAG, "ERROR: Cannot use null or recycled Bitmap");
            return false;
        }

        boolean ret = false;
        File dirFile = new File(dirPath);
        // mkdirs is only attempted when the directory is missing; failure to create it ends the
        // call before any file is written.
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            Log.d(TAG, "make directory!!, fail");
            return false;
        }

        // The path is joined without a separator, so dirPath must end with one; "/a/b" plus
        // "c.jpg" becomes "/a/bc.jpg".
        String filePath = dirPath + fileName;
        try {
            // Any exception here, not only IOException, sends control to the platform JPEG encoder
            // writing to the same path.
            QrBitmapFactory.compressToFile(bitmap,
                    "Quram_JPEG", filePath, quality, null);
            ret = true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to store(Qr)", e);
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                ret = true;
            } catch (Exception e1) {
                Log.e(TAG, "Failed to store", e1);
            }
        }

        // Recycling happens whether or not storing succeeded, so a caller passing true must not
        // use the Bitmap afterwards.
        if (recycle) {
            bitmap.recycle();
        }

        return ret;
    }

    public static Bitmap blur(Context context, Bitmap image, int blur_size) {
        // The result is a mutable copy with the same config, so the input Bitmap is left unchanged
        // and receives no output.
        Bitmap resdImage = image.copy(image.getConfig(), true);
        RenderScript rs = RenderScript.create(context);
        Allocation overlayAlloc = Allocation.createFromBitmap(
                rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, overlayAlloc.getType());
        // The U8_4 element means four bytes per pixel, so the input is expected to be a 32-bit
        // format such as ARGB_8888.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // ScriptIntrinsicBlur accepts radii only in the range 0 < radius <= 25, so blur_size must
        // lie within it.
        theIntrinsic.setRadius(blur_size);
        theIntrinsic.setInput(overlayAlloc);
        theIntrinsic.forEach(output);
        output.copyTo(resdImage);

        // A RenderScript context and its allocations are created on every call, and each is
        // destroyed here to release its native resources.
        overlayAlloc.destroy();
        output.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return resdImage;
    }
}
