package com.samsung.android.scan3d.main.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.Image;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Log;
import android.util.Size;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;

/**
 * Image conversion and sizing helpers.
 */
public class ImageUtils {

    /**
     * Log tag shared by every message in this class.
     */
    private static final String TAG = "ImageUtils";
    private static final int BYTES_PER_RGB_PIX = 3;

    /**
     * Both JPEG and DEPTH_POINT_CLOUD map to this one value, so the reverse mapping needs an extra
     * flag to tell them apart.
     */
    private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;
    // Worst-case bits per pixel, indexed by JPEG quality bucket.
    private static final float WORSTCASE_JPEG_BPP[] =
            {6.26f, 6.49f, 6.75f, 7.04f, 7.37f, 7.73f, 8.23f, 8.84f, 9.77f, 11.3f, 12.0f};

    /**
     * Listed as a case in toHalPixelFormat and toImageFormatString, so a raw Y16 value passes
     * through both unchanged.
     */
    private static final int HAL_PIXEL_FORMAT_Y16 = 0x20363159;//540422489

    /*
     * Compute the sample size as a function of minSideLength
     * and maxNumOfPixels.
     * minSideLength is used to specify that minimal width or height of a
     * bitmap.
     * maxNumOfPixels is used to specify the maximal size in pixels that is
     * tolerable in terms of memory usage.
     *
     * The function returns a sample size based on the constraints.
     * Both size and minSideLength can be passed in as a negative value,
     * which indicates no care of the corresponding constraint.
     * The functions prefers returning a sample size that
     * generates a smaller bitmap, unless minSideLength is negative.
     *
     * Also, the function rounds up the sample size to a power of 2 or multiple
     * of 8 because BitmapFactory only honors sample size this way.
     * For example, BitmapFactory downsamples an image by 2 even though the
     * request is 3. So we round up the sample size to avoid OOM.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // For example, options describing a 4000x3000 image with minSideLength 500 and
        // maxNumOfPixels 1000000 give an initial size of 6, which is then rounded to 8.
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        // Up to 8, round up to the next power of two: 3 becomes 4 and 5 becomes 8.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Above 8, round up to a multiple of 8: 9 becomes 16 and 17 becomes 24.
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }


    /**
     * Convert a three-plane YUV format image into RGB888 byte buffer
     *
     * @param img image with Y, U and V planes
     * @return NIO direct byte buffer containing RGB888 data
     */
    public static ByteBuffer convertToRGB(Image img) {

        // A null image gives a null buffer rather than an exception.
        if (img == null) {
            return null;
        }

        final int width = img.getWidth();
        final int height = img.getHeight();

        // Holds three bytes per pixel, with rows packed and no padding; 640x480 needs 921600
        // bytes.
        final ByteBuffer out = ByteBuffer.allocateDirect(width * height * BYTES_PER_RGB_PIX);

        // Plane order is assumed to be Y, U, V; fewer than three planes throws.
        final Image.Plane Y = img.getPlanes()[0];
        final Image.Plane U = img.getPlanes()[1];
        final Image.Plane V = img.getPlanes()[2];

        final ByteBuffer Ybb = Y.getBuffer();
        final ByteBuffer Ubb = U.getBuffer();
        final ByteBuffer Vbb = V.getBuffer();

        // Positions are reset because each plane buffer may have been read before.
        Ybb.rewind();
        Ubb.rewind();
        Vbb.rewind();

        final int Ystride = Y.getRowStride();
        final int Ustride = U.getRowStride();
        final int Vstride = V.getRowStride();

        final int Ypixstride = Y.getPixelStride();
        final int Upixstride = U.getPixelStride();
        final int Vpixstride = V.getPixelStride();

        // Internal buffer used to potentially reduce number of JNI calls
        final byte yuv[] = new byte[3];
        // Row buffers hold just the bytes spanned by one row of samples
        final byte Yrow[] = new byte[(width - 1) * Ypixstride + 1];
        // Chroma is read at half resolution in both directions, so one U and V sample covers a 2x2
        // block of luma. With width 640 this is 319, and the chroma row buffers end at the last
        // sample used. Sizing them to a full row stride could read past the end of the plane's
        // last row.
        final int lastHalfW = width / 2 - 1;
        final byte Urow[] = new byte[lastHalfW * Upixstride + 1];
        final byte Vrow[] = new byte[lastHalfW * Vpixstride + 1];

        final byte[] outBuf = new byte[BYTES_PER_RGB_PIX * width];

        // Now convert
        for (int i = 0; i < height; ++i) {

            // Two consecutive luma rows share one chroma row.
            final int halfH = i / 2;
            // Row starts come from the row stride, which can be larger than width times pixel
            // stride because of padding.
            Ybb.position(Ystride * i);
            Ybb.get(Yrow);

            Ubb.position(Ustride * halfH);
            Ubb.get(Urow);

            Vbb.position(Vstride * halfH);
            Vbb.get(Vrow);

            for (int j = 0; j < width; ++j) {

                final int halfW = j / 2;

                // Pixel stride is applied here, so interleaved chroma with a pixel stride of 2 is
                // read correctly.
                yuv[0] = Yrow[j * Ypixstride];
                yuv[1] = Urow[halfW * Upixstride];
                yuv[2] = Vrow[halfW * Vpixstride];

                yuvToRgb(yuv, j * BYTES_PER_RGB_PIX, outBuf);
            }

            // Each put moves the output position forward by one packed row of width * 3 bytes.
            out.put(outBuf);
        }

        // Plane buffers are left at position zero for whoever reads them next.
        Ybb.rewind();
        Ubb.rewind();
        Vbb.rewind();
        // The result is returned rewound, so callers read it from the first byte.
        out.rewind();

        return out;
    }

    /**
     * convert YUV to RGB; the given RenderScript context is destroyed afterwards
     *
     * @param job    RenderScript context
     * @param data   YUV image data
     * @param width  image width
     * @param height image height
     * @return RGB bitmap
     */
    public static Bitmap convertYuvToRGB(RenderScript job, byte[] data, int width, int height) {
        // Bitmap containing RGB image
        final Bitmap out_rgb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Script to convert YUV to RGB
        final ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(job, Element.RGBA_8888(job));

        // The input is a flat 1-D allocation of the raw bytes. The intrinsic takes the image size
        // from the output allocation, not from this one.
        Type.Builder yuvType = new Type.Builder(job, Element.U8(job)).setX(data.length);
        final Type.Builder rgbType = new Type.Builder(job, Element.RGBA_8888(job)).setX(width).setY(height);
        final Type inType = yuvType.create();
        final Type outType = rgbType.create();

        // Create the input allocation
        final Allocation aIn = Allocation.createTyped(job, inType, Allocation.USAGE_SCRIPT);

        // Create the output allocation
        final Allocation aOut = Allocation.createTyped(job, outType, Allocation.USAGE_SCRIPT);

        // Convert to RGB
        aIn.copyFrom(data);
        // The YUV layout the intrinsic expects is not checked here; data must already be in that
        // layout.
        yuvToRgbIntrinsic.setInput(aIn);
        yuvToRgbIntrinsic.forEach(aOut);

        // Copy to bitmap and return
        aOut.copyTo(out_rgb);

        // The context passed in is destroyed, so the caller must not use it again after this call.
        job.destroy();
        inType.destroy();
        outType.destroy();
        yuvToRgbIntrinsic.destroy();
        aIn.destroy();
        aOut.destroy();

        return out_rgb;
    }

    /**
     * Computes an upper bound on the byte size of a JPEG image.
     *
     * @return An upper bound on JPEG byte size
     */
    public static int estimateJpegBufferSize(Size size, int jpegQuality) {
        // A null size gives 0, not an exception.
        if (size == null) {
            return 0;
        }
        int width = size.getWidth();
        int height = size.getHeight();
        // Quality maps to a table index. Anything up to 50, including negative values, uses index
        // 0. Qualities 51 to 55 use 1, 96 to 99 use 10, and 100 or more also use 10.
        int index = 0;
        if (jpegQuality >= 100) {
            index = 10;
        } else if (jpegQuality > 50) {
            index = (jpegQuality - 46) / 5;
        }
        // Example: 1920x1080 at quality 95 uses index 9, so 11.3 bpp. That is 2073600 * 11.3 / 8 =
        // 2928960 bytes, already a multiple of 16.
        float bitsPerPixel = WORSTCASE_JPEG_BPP[index];

        // Estimated byte size of this JPEG image, rounded up to a multiple of 16.
        return ((int) (width * height * bitsPerPixel / 8.0f) + 15) & (~15);
    }

    /**
     * Extract a JPEG compressed thumbnail from a JPEG formatted image
     * {@link java.nio.ByteBuffer}.
     *
     * @param img This JPEG image must contain a thumbnail
     * @return a new ByteBuffer with <tt>data = "JPEG Thumbnail Data"</tt>.
     * If no thumbnails are present or EXIF data is
     * missing/corrupted, <tt>null</tt> will be returned.
     */
    public static ByteBuffer extractThumbnailFromJpeg(final ByteBuffer img) {
        if (img == null) {
            return null;
        }

        ByteArrayInputStream mExifStream;
        // An array-backed buffer is read from arrayOffset to the end of the backing array,
        // whatever its position and limit are.
        if (img.hasArray()) {
            mExifStream = new ByteArrayInputStream(img.array(), img.arrayOffset(), img.array().length - img.arrayOffset());
        } else {
            // Other buffers are copied over their whole capacity. This moves the caller's buffer
            // position to the end, and it is not restored.
            final byte[] mArray = new byte[img.capacity()];
            img.rewind();
            img.get(mArray);
            mExifStream = new ByteArrayInputStream(mArray);
        }

        ExifInterface exif = null;
        try {
            // An ExifInterface parse failure returns null; a missing thumbnail is only logged and
            // also gives null.
            exif = new ExifInterface(mExifStream);
        } catch (IOException ioe) {
            Log.e(TAG, "Could not read exif tags from : " + ioe);
            return null;
        }
        final byte[] thumbnail = exif.getThumbnail();
        if (thumbnail != null) {
            // The thumbnail is copied into a new direct buffer and rewound, ready to read from
            // position zero.
            ByteBuffer thumb_bb = ByteBuffer.allocateDirect(thumbnail.length);
            thumb_bb.put(thumbnail);
            thumb_bb.rewind();
            return thumb_bb;
        } else {
            Log.e(TAG, "there is no JPEG compressed thumbnail");
        }
        return null;
    }

    /**
     * Extract a JPEG compressed thumbnail from a JPEG formatted image
     *
     * @param jpegData This JPEG image must contain a thumbnail
     * @return a new ByteBuffer with <tt>data = "JPEG Thumbnail Data"</tt>.
     * If no thumbnails are present or EXIF data is
     * missing/corrupted, <tt>null</tt> will be returned.
     */
    public static ByteBuffer extractThumbnailFromJpeg(final byte[] jpegData) {
        if (jpegData == null) {
            return null;
        }

        // Same flow as the ByteBuffer overload, without the copy step.
        final ByteArrayInputStream mExifStream = new ByteArrayInputStream(jpegData);

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(mExifStream);
        } catch (final IOException ioe) {
            Log.e(TAG, "Could not read exif tags from : " + ioe);
            return null;
        }
        ByteBuffer thumbData = null;
        final byte[] thumbnail = exif.getThumbnail();
        if (thumbnail != null) {
            thumbData = ByteBuffer.allocateDirect(thumbnail.length);
            thumbData.put(thumbnail);
            thumbData.rewind();
        } else {
            Log.e(TAG, "there is no JPEG compressed thumbnail");
        }
        return thumbData;
    }

    /**
     * Extract a JPEG compressed thumbnail from a JPEG formatted image
     *
     * @param jpegPath This JPEG image must contain a thumbnail
     * @return a new ByteBuffer with <tt>data = "JPEG Thumbnail Data"</tt>.
     * If no thumbnails are present or EXIF data is
     * missing/corrupted, <tt>null</tt> will be returned.
     */
    public static ByteBuffer extractThumbnailFromJpeg(final String jpegPath) {
        if (jpegPath == null) {
            return null;
        }

        ExifInterface exif = null;
        try {
            // Reads from a file path; an unreadable file surfaces as an IOException and null.
            exif = new ExifInterface(jpegPath);
        } catch (final IOException ioe) {
            Log.e(TAG, "Could not read exif tags from : " + ioe);
            return null;
        }
        ByteBuffer thumbData = null;
        final byte[] thumbnail = exif.getThumbnail();
        if (thumbnail != null) {
            thumbData = ByteBuffer.allocateDirect(thumbnail.length);
            thumbData.put(thumbnail);
            thumbData.rewind();
        } else {
            Log.e(TAG, "there is no JPEG compressed thumbnail");
        }
        return thumbData;
    }

    /**
     * Maps an image format to its HAL pixel format.
     */
    public static int toHalPixelFormat(int dataSpace) {
        // Formats with no special mapping pass through as their own value.
        int halFormat = 0;
        switch (dataSpace) {
            case ImageFormat.JPEG:
            case ImageFormat.DEPTH_POINT_CLOUD: {
                halFormat = HAL_PIXEL_FORMAT_BLOB;
                break;
            }
            case HAL_PIXEL_FORMAT_Y16:
            case ImageFormat.DEPTH16: {
                halFormat = HAL_PIXEL_FORMAT_Y16;
                break;
            }
            default:
                halFormat = dataSpace;
        }
        return halFormat;
    }

    /**
     * isDepth is needed because BLOB and Y16 each stand for both a depth format and a non-depth
     * format. Other values pass through unchanged.
     */
    public static int toImageFormat(int halPixelFormat, boolean isDepth) {
        int format = 0;
        switch (halPixelFormat) {
            case HAL_PIXEL_FORMAT_BLOB: {
                format = isDepth ? ImageFormat.DEPTH_POINT_CLOUD : ImageFormat.JPEG;
                break;
            }
            case HAL_PIXEL_FORMAT_Y16: {
                format = isDepth ? ImageFormat.DEPTH16 : HAL_PIXEL_FORMAT_Y16;
                break;
            }
            default: {
                format = halPixelFormat;
            }
        }
        return format;
    }

    /**
     * Only for readable logs; any value not listed gives "UNKNOWN".
     */
    public static String toImageFormatString(int format) {
        String formatString = "UNKNOWN";
        switch (format) {
            case ImageFormat.NV16:
                formatString = "NV16";
                break;
            case ImageFormat.RGB_565:
                formatString = "RGB_565";
                break;
            case ImageFormat.NV21:
                formatString = "NV21";
                break;
            case ImageFormat.YUY2:
                formatString = "YUY2";
                break;
            case ImageFormat.JPEG:
                formatString = "JPEG";
                break;
            case ImageFormat.YUV_420_888:
                formatString = "YUV_420_888";
                break;
            case ImageFormat.YV12:
                formatString = "YV12";
                break;
            case ImageFormat.Y8:
                formatString = "Y8";
                break;
            case HAL_PIXEL_FORMAT_Y16:
                formatString = "Y16";
                break;
            case ImageFormat.RAW_SENSOR:
                formatString = "RAW_SENSOR";
                break;
            case ImageFormat.RAW10:
                formatString = "RAW10";
                break;
            case ImageFormat.RAW12:
                formatString = "RAW12";
                break;
            case ImageFormat.DEPTH16:
                formatString = "DEPTH16";
                break;
            case ImageFormat.DEPTH_POINT_CLOUD:
                formatString = "DEPTH_POINT_CLOUD";
                break;
            case ImageFormat.YUV_422_888:
                formatString = "YUV_422_888";
                break;
            case ImageFormat.YUV_444_888:
                formatString = "YUV_444_888";
                break;
            case ImageFormat.FLEX_RGB_888:
                formatString = "FLEX_RGB_888";
                break;
            case ImageFormat.FLEX_RGBA_8888:
                formatString = "FLEX_RGBA_8888";
                break;
            case ImageFormat.PRIVATE:
                formatString = "PRIVATE";
                break;
            case ImageFormat.RAW_PRIVATE:
                formatString = "RAW_PRIVATE";
                break;

            default:
                formatString = "UNKNOWN";
        }
        return formatString;
    }

    /**
     * @param size                to be matched
     * @param candidateCollection candidate sizes
     * @return maximum Size in ratio, null if no Size matched ratio
     */
    @Nullable
    public static Size getMaximumSizeInRatio(Size size, Collection<Size> candidateCollection) {
        float sizeRatio;
        float candidateRatio;
        // Ratios within 0.02 count as the same aspect, so 1920x1080 (1.778) matches 1280x720 and
        // also a 1.77 candidate. 4:3 (1.333) never matches 16:9.
        float epsilon = 0.02f;
        Size maximumSize = null;

        if (size == null || candidateCollection == null) {
            return null;
        }

        sizeRatio = ImageUtils.getRatio(size);

        // Null candidates are skipped. Among equal-area matches, the first one seen is kept
        // because the comparison is strict.
        for (Size candidate : candidateCollection) {
            if (candidate == null) {
                continue;
            }

            candidateRatio = ImageUtils.getRatio(candidate);
            if (Math.abs(sizeRatio - candidateRatio) < epsilon) {
                if (maximumSize == null
                        || candidate.getWidth() * candidate.getHeight()
                        > maximumSize.getWidth() * maximumSize.getHeight()) {
                    maximumSize = candidate;
                }
            }
        }

        return maximumSize;

    }

    /**
     * Mirror of getMaximumSizeInRatio: returns the smallest-area candidate whose ratio is within
     * epsilon, or null if none match.
     */
    @Nullable
    public static Size getMinimumSizeInRatio(Size size, Collection<Size> candidateCollection) {
        float sizeRatio;
        float candidateRatio;
        float epsilon = 0.02f;
        Size minimumSize = null;

        if (size == null || candidateCollection == null) {
            return null;
        }

        sizeRatio = ImageUtils.getRatio(size);

        for (Size candidate : candidateCollection) {
            if (candidate == null) {
                continue;
            }

            candidateRatio = ImageUtils.getRatio(candidate);
            if (Math.abs(sizeRatio - candidateRatio) < epsilon) {
                if (minimumSize == null
                        || candidate.getWidth() * candidate.getHeight()
                        < minimumSize.getWidth() * minimumSize.getHeight()) {
                    minimumSize = candidate;
                }
            }
        }

        return minimumSize;

    }

    /**
     * A null size gives 0.
     */
    public static int getNV21BufferSize(Size size) {
        if (size == null) {
            return 0;
        }

        //noinspection SuspiciousNameCombination
        return getNV21BufferSize(size.getWidth(), size.getHeight());
    }

    /**
     * NV21 is a full-resolution Y plane plus interleaved VU at a quarter of the size. For example,
     * 640x480 needs 460800 bytes.
     */
    public static int getNV21BufferSize(int width, int height) {
        return width * height * 3 / 2;
    }

    /**
     * @param size                to be matched
     * @param candidateCollection candidate sizes
     * @return the Size in ratio whose area is closest to size, null if no Size matched ratio
     */
    @Nullable
    public static Size getNearestSizeInRatio(Size size, Collection<Size> candidateCollection) {
        float sizeRatio;
        float candidateRatio;
        float epsilon = 0.02f;
        Size nearestSize = null;

        if (size == null || candidateCollection == null) {
            return null;
        }

        sizeRatio = ImageUtils.getRatio(size);

        for (Size candidate : candidateCollection) {
            if (candidate == null) {
                continue;
            }

            candidateRatio = ImageUtils.getRatio(candidate);
            // The candidate must first match the aspect ratio. Only then is it judged by area
            // distance, so a closer area with a wrong ratio never wins.
            if (Math.abs(sizeRatio - candidateRatio) < epsilon) {
                if (nearestSize == null
                        || Math.abs(size.getWidth() * size.getHeight() - candidate.getWidth() * candidate.getHeight()) <
                        Math.abs(size.getWidth() * size.getHeight() - nearestSize.getWidth() * nearestSize.getHeight())) {
                    nearestSize = candidate;
                }
            }
        }

        return nearestSize;
    }

    /**
     * A null size, zero height or NaN gives ratio 0. Such sizes can then only match other
     * degenerate sizes.
     */
    public static float getRatio(Size size) {
        float ratio;
        if (size == null) {
            ratio = 0f;
        } else {
            ratio = Math.abs((float) size.getWidth() / size.getHeight());
            if (Float.isInfinite(ratio) || Float.isNaN(ratio)) {
                ratio = 0f;
            }
        }

        return ratio;
    }


    /**
     * Determines an appropriate sample size for process based on the target
     * dimension.
     */
    public static int getSampleSize(final int width, final int height, final int targetWidth, final int targetHeight) {

        // Each ratio is rounded, not floored. For example, 4000 to 1920 gives 2.08, which rounds
        // to 2. The larger of the two ratios is returned, so neither side drops below its target
        // by more than rounding.
        final int heightRatio = Math.round(height / (float) targetHeight);
        final int widthRatio = Math.round(width / (float) targetWidth);

        return heightRatio > widthRatio ? heightRatio : widthRatio;
    }

    /**
     * Load bitmap from file at the desired dimension
     *
     * @param pathname path of the image file
     * @param width    desired width
     * @param height   desired height
     * @param degree   rotation in degrees
     * @return final decoded bitmap
     */
    public static Bitmap loadBitmapToDesiredDimension(String pathname, int width, int height, int degree) {
        if (pathname == null) {
            return null;
        }

        final BitmapFactory.Options dimensionOptions = new BitmapFactory.Options();
        dimensionOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathname, dimensionOptions);

        // Dimensions scaled by the density ratio
        final boolean densityDiffers = dimensionOptions.inTargetDensity != dimensionOptions.inDensity;
        // These stay 0 unless both densities are non-zero and differ.
        int tmpWidth = 0, tmpHeight = 0;
        if (densityDiffers && dimensionOptions.inTargetDensity != 0 && dimensionOptions.inDensity != 0) {
            float ratio = (float) dimensionOptions.inTargetDensity / dimensionOptions.inDensity;
            tmpWidth = (int) (dimensionOptions.outWidth * ratio);
            tmpHeight = (int) (dimensionOptions.outHeight * ratio);
        }

        final boolean sameDensity = dimensionOptions.inDensity == dimensionOptions.inTargetDensity;
        final boolean upscaling = dimensionOptions.inDensity > dimensionOptions.inTargetDensity;
        final boolean downscaling = dimensionOptions.inDensity < dimensionOptions.inTargetDensity;
        final boolean bigInput = dimensionOptions.outWidth > width || dimensionOptions.outHeight > height;
        final boolean upscaledBigInput = tmpWidth > width || tmpHeight > height;

        if (upscaling && upscaledBigInput) {
            // Sample down from the density-scaled size
            dimensionOptions.inSampleSize = getSampleSize(tmpWidth, tmpHeight, width, height);
        } else if (downscaling && bigInput) {
            // Do not scale the decoded bitmap
            dimensionOptions.inScaled = false;

            // Cancel scaling and get native bitmap
            dimensionOptions.inSampleSize = getSampleSize(dimensionOptions.outWidth, dimensionOptions.outHeight, width, height);
        } else if (downscaling && upscaledBigInput) {
            // Do not scale the decoded bitmap
            dimensionOptions.inScaled = false;
        } else if (sameDensity && bigInput) {
            // Get sample size and let decoder handle the downscaling
            dimensionOptions.inSampleSize = getSampleSize(dimensionOptions.outWidth, dimensionOptions.outHeight, width, height);
        }

        dimensionOptions.inDither = true;
        dimensionOptions.inJustDecodeBounds = false;
        dimensionOptions.inPreferQualityOverSpeed = true;
        dimensionOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Create final bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(pathname, dimensionOptions);
        // Rotation happens before the final scaling, so width and height are compared against the
        // rotated image.
        bitmap = rotateBitmap(bitmap, width, height, degree);
        // Both branches stretch to exactly width x height, so the aspect ratio can change.
        if (bitmap != null && (bitmap.getWidth() < width || bitmap.getHeight() < height)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        } else if (bitmap != null && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        if (bitmap != null) {
            // The result carries the target density so that later drawing does not scale it again.
            bitmap.setDensity(dimensionOptions.inTargetDensity);
        } else {
            Log.d(TAG, "loadBitmapToDesiredDimension() failed to decode image stream");
        }

        return bitmap;
    }

    /**
     * Load bitmap from raw data at the desired dimension
     *
     * @param rawdata raw data produced by camera
     * @param width   desired width
     * @param height  desired height
     * @param degree  rotation in degrees
     * @return final decoded bitmap
     */
    public static Bitmap loadBitmapToDesiredDimension(byte[] rawdata, int width, int height, int degree) {
        if (rawdata == null) {
            return null;
        }

        final BitmapFactory.Options dimensionOptions = new BitmapFactory.Options();
        dimensionOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(rawdata, 0, rawdata.length, dimensionOptions);

        // Dimensions scaled by the density ratio
        final boolean densityDiffers = dimensionOptions.inTargetDensity != dimensionOptions.inDensity;
        int tmpWidth = 0, tmpHeight = 0;
        if (densityDiffers && dimensionOptions.inTargetDensity != 0 && dimensionOptions.inDensity != 0) {
            float ratio = (float) dimensionOptions.inTargetDensity / dimensionOptions.inDensity;
            tmpWidth = (int) (dimensionOptions.outWidth * ratio);
            tmpHeight = (int) (dimensionOptions.outHeight * ratio);
        }

        final boolean sameDensity = dimensionOptions.inDensity == dimensionOptions.inTargetDensity;
        final boolean upscaling = dimensionOptions.inDensity > dimensionOptions.inTargetDensity;
        final boolean downscaling = dimensionOptions.inDensity < dimensionOptions.inTargetDensity;
        final boolean bigInput = dimensionOptions.outWidth > width || dimensionOptions.outHeight > height;
        final boolean upscaledBigInput = tmpWidth > width || tmpHeight > height;

        if (upscaling && upscaledBigInput) {
            // Sample down from the density-scaled size
            dimensionOptions.inSampleSize = getSampleSize(tmpWidth, tmpHeight, width, height);
        } else if (downscaling && bigInput) {
            // Do not scale the decoded bitmap
            dimensionOptions.inScaled = false;

            // Cancel scaling and get native bitmap
            dimensionOptions.inSampleSize = getSampleSize(dimensionOptions.outWidth, dimensionOptions.outHeight, width, height);
        } else if (downscaling && upscaledBigInput) {
            // Do not scale the decoded bitmap
            dimensionOptions.inScaled = false;
        } else if (sameDensity && bigInput) {
            // Get sample size and let decoder handle the downscaling
            dimensionOptions.inSampleSize = getSampleSize(dimensionOptions.outWidth, dimensionOptions.outHeight, width, height);
        }

        dimensionOptions.inDither = true;
        dimensionOptions.inJustDecodeBounds = false;
        dimensionOptions.inPreferQualityOverSpeed = true;
        dimensionOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Create final bitmap
        Bitmap bitmap = BitmapFactory.decodeByteArray(rawdata, 0, rawdata.length, dimensionOptions);
        // Same sequence as the path-based overload: rotate, stretch to the exact size, then set
        // the density.
        bitmap = rotateBitmap(bitmap, width, height, degree);
        if (bitmap != null && (bitmap.getWidth() < width || bitmap.getHeight() < height)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        } else if (bitmap != null && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        if (bitmap != null) {
            bitmap.setDensity(dimensionOptions.inTargetDensity);
        } else {
            Log.d(TAG, "loadBitmapToDesiredDimension() failed to decode image stream");
        }

        return bitmap;
    }

    /*
     * Decodes JPEG data into an ARGB_8888 bitmap, or returns null if it
     * cannot be decoded or memory runs out.
     */
    public static Bitmap makeBitmap(byte[] jpegData) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
            // The bounds pass reports -1 for width or height when the data cannot be decoded.
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            // The second pass decodes at full resolution; only an OutOfMemoryError is caught.
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        } catch (OutOfMemoryError ex) {
            Log.e(TAG, "Got oom exception ", ex);
            return null;
        }
    }

    //Rotate the bitmap, then center-crop any side more than twice the desired size
    public static Bitmap rotateBitmap(Bitmap bitmap, int width, int height, int degree) {
        // A zero degree or a null bitmap returns the input untouched; the crop only happens after
        // a rotation.
        if (degree != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Log.d(TAG, "rotateBitmap-->degree= " + degree + ",bitmap.getWidth()= " + bitmap.getWidth() + ",bitmap.getHeight()= " + bitmap.getHeight());
            Log.d(TAG, "rotateBitmap-->desiredHeight= " + height + ",(bitmap.getHeight() - desiredHeight) / 2= " + (bitmap.getHeight() - height) / 2);
            // A side is center-cropped only when it is more than twice the target. For example,
            // with width 100 a 250-pixel-wide bitmap is cropped from x = 75 to 100 pixels, while
            // 200 is left as is.
            if (bitmap.getWidth() > width*2) {
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, 0, width, bitmap.getHeight());
            }
            if (bitmap.getHeight() > height*2) {
                bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - height) / 2, bitmap.getWidth(), height);
            }
        }
        return bitmap;
    }

    /**
     * Converts one YUV pixel to RGB888 and writes it into out_rgb.
     *
     * @param yuv     Y, U and V samples
     * @param offset  index in out_rgb of the first written byte
     * @param out_rgb destination array
     */
    public static void yuvToRgb(byte[] yuv, int offset, byte[] out_rgb) {

        // Null arrays are ignored silently; offset + 2 must be inside out_rgb.
        if ((yuv == null) || (out_rgb == null)) {
            return;
        }

        // The & 0xff reads the Java signed bytes as 0..255. U and V are then centred on 128.
        float A = 1.0f * (yuv[0] & 0xff);
        float B = 1.0f * (yuv[1] & 0xff);
        float C = 1.0f * (yuv[2] & 0xff);
        B = B - 128;
        C = C - 128;

        // RGB888 format
        out_rgb[offset] = (byte) Math.max(0, Math.min(255, A + 1.40200f * C));
        out_rgb[offset + 1] = (byte) Math.max(0, Math.min(255, A - 0.34414f * B - 0.71414f * C));
        out_rgb[offset + 2] = (byte) Math.max(0, Math.min(255, A + 1.77200f * B));
    }

    /**
     * lowerBound is the smallest sample size that keeps w*h / s^2 within maxNumOfPixels.
     * upperBound is the largest size that keeps both sides at or above minSideLength. A negative
     * value disables a bound; a zero value divides by zero.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int w = options.outWidth;
        int h = options.outHeight;
        int lowerBound = (maxNumOfPixels < 0) ? 1 : (int) Math.ceil(Math.sqrt((double) w * h / maxNumOfPixels));
        int upperBound = (minSideLength < 0) ? 128 : (int) Math.min(Math.floor((double) w / minSideLength),
                Math.floor((double) h / minSideLength));

        // When the two bounds conflict, the memory limit wins.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels < 0) && (minSideLength < 0)) {
            return 1;
        } else if (minSideLength < 0) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

}
