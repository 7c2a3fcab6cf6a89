/*
 * Decodes a rectangular region of an image through native code and returns it as an Android
 * Bitmap. Each public decode method takes a nonzero native handle, a region in full-size pixels
 * and a shared options object. It scales the region down by inSampleSize, capped at 8. It then
 * either gets a finished bitmap from native code or allocates one for native code to fill, and
 * scales it down further when the caller asked for a sample size above 8. The options object is
 * changed in place: inSampleSize is clamped while decoding, and an unrecognised inPreferredConfig
 * is rewritten to 7.
 */
package com.obrovio.images;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

public class QuramBitmapRegionDecoderNative {
    private static final String TAG = "QuramBitmapRegionDecoderNative";
    
    static {
    	// Picks the library name by platform level: 28 and above load one name, older levels load
    	// the other. A failed load is only logged, so any later call to a native method here
    	// throws UnsatisfiedLinkError.
    	try {
    		if (android.os.Build.VERSION.SDK_INT > 27) {
    			System.loadLibrary("imagecodec.quram");
    		} else {
    			System.loadLibrary("quram");
    		}
    	} catch (Exception | UnsatisfiedLinkError e) {
    		Log.e(TAG, "Library load fail : " + e.toString());
    	}
    }

    public static Bitmap nativeDecodeRegion(long nativeHandle, int x, int y, int w, int h, QrBitmapFactory.Options options) {
        // Saved before the clamp below changes the field, so the requested sample size can be
        // compared and restored later; the null test is needed because options is only checked on
        // the next line.
        int iniSampleSize = options != null ? options.inSampleSize : 0;
        
        if (nativeHandle == 0 || options == null || options.inSampleSize <= 0)
            return null;

        // Native decoding never samples by more than 8; any larger factor is applied afterwards by
        // Java scaling.
        if(options.inSampleSize > 8)
            options.inSampleSize = 8;

        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;

        int tmp_w, tmp_h;

        tmp_w = w;
        tmp_h = h;

        // Crops the region to the image bounds from the options, using the already clamped x. For
        // example, x=900, w=200 and outWidth=1000 give tmp_w=100.
        if ((x + w) > options.outWidth)
            tmp_w = options.outWidth - x;
        if ((y + h) > options.outHeight)
            tmp_h = options.outHeight - y;

        int i_x, i_y, i_w, i_h;

        // Converts the region to sampled coordinates with integer division. For example, x=100 and
        // tmp_w=102 with inSampleSize 4 give i_x=25 and i_w=25.
        i_x = x / options.inSampleSize;
        i_y = y / options.inSampleSize;
        i_w = tmp_w / options.inSampleSize;
        i_h = tmp_h / options.inSampleSize;

        // A region smaller than one sample step, or one lying wholly outside the image, ends up
        // with zero or negative size and gives null.
        if (i_w <= 0 || i_h <= 0)
            return null;

        // From level 28 native code returns the bitmap itself, always with config 0, so
        // inPreferredConfig is not read on this path.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            Bitmap tempBitmap = nativeDoDecodeRegion2(nativeHandle, i_x, i_y, i_w, i_h,  0, options.inSampleSize);
            Bitmap resultBitmap;

            // True only when the request was clamped. For example, inSampleSize 16 with an
            // 800-pixel-wide region decodes 800/8=100 pixels, then scales to 8*100/16=50. On the
            // null returns below, the options keep the clamped value 8.
            if (options.inSampleSize < iniSampleSize) {
                if(options.inSampleSize * i_w / iniSampleSize <= 0)
                    return null;

                if(options.inSampleSize * i_h / iniSampleSize <= 0)
                    return null;

                resultBitmap = Bitmap.createScaledBitmap(tempBitmap, options.inSampleSize * i_w / iniSampleSize, options.inSampleSize * i_h / iniSampleSize, false);
                // Only the scaled copy is returned, so the intermediate bitmap is released here.
                tempBitmap.recycle();
                // Puts back the caller's requested sample size so the options object looks
                // unchanged after a successful scaled decode.
                options.inSampleSize = iniSampleSize;
            } else {
                resultBitmap = tempBitmap;
            }

            return resultBitmap;
        } else {
            // inPreferredConfig 7 is ARGB_8888, 0 is RGB_565; native decode config 0 is ARGB_8888, 1 is RGB_565
            int doDecodeConfig;
            Bitmap tempBitmap;
            if(options.inPreferredConfig == 7) {
                doDecodeConfig = 0;
                tempBitmap = Bitmap.createBitmap(i_w, i_h, Bitmap.Config.ARGB_8888);
            } else if(options.inPreferredConfig == 0) {
                doDecodeConfig = 1;
                tempBitmap = Bitmap.createBitmap(i_w, i_h, Bitmap.Config.RGB_565);
            } else {
                doDecodeConfig = 0;
                // Writes the fallback back into the options so the caller can see that an
                // ARGB_8888 bitmap was produced.
                options.inPreferredConfig = 7;
                tempBitmap = Bitmap.createBitmap(i_w, i_h, Bitmap.Config.ARGB_8888);
            }

            // Native code fills the bitmap allocated above, using the sampled region and the
            // decode config that matches that bitmap's format.
            nativeDoDecodeRegion(tempBitmap, nativeHandle, i_x, i_y, i_w, i_h, doDecodeConfig, options.inSampleSize);

            Bitmap retBitmap;

            if (options.inSampleSize < iniSampleSize) {
                if(options.inSampleSize * i_w / iniSampleSize <= 0)
                    return null;

                if(options.inSampleSize * i_h / iniSampleSize <= 0)
                    return null;

                retBitmap = Bitmap.createScaledBitmap(tempBitmap, options.inSampleSize * i_w / iniSampleSize, options.inSampleSize * i_h / iniSampleSize, false);
                tempBitmap.recycle();
                options.inSampleSize = iniSampleSize;
            } else {
                retBitmap = tempBitmap;
            }

            return retBitmap;
        }
    }

    public static Bitmap nativeDecodeRegionPNG(long nativeHandle, int x, int y, int w, int h, QrBitmapFactory.Options options) {
        int iniSampleSize = options != null ? options.inSampleSize : 0;
        // Starts at 0 (ARGB_8888) and is overwritten in every branch below.
        int doDecodeConfig = 0;

        if (nativeHandle == 0 || options == null || options.inSampleSize <= 0)
            return null;

        if(options.inSampleSize > 8)
            options.inSampleSize = 8;

        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;

        int tmp_w, tmp_h;

        tmp_w = w;
        tmp_h = h;

        if ((x + w) > options.outWidth)
            tmp_w = options.outWidth - x;
        if ((y + h) > options.outHeight)
            tmp_h = options.outHeight - y;

        int i_x, i_y, i_w, i_h;

        i_x = x / options.inSampleSize;
        i_y = y / options.inSampleSize;
        i_w = tmp_w / options.inSampleSize;
        i_h = tmp_h / options.inSampleSize;

        if (i_w <= 0 || i_h <= 0)
            return null;

        Bitmap tempBitmap = null;

        if(android.os.Build.VERSION.SDK_INT >= 28)
        {
            // image type 1 is PNG; native bitmap config 5 is ARGB_8888, 3 is RGB_565
            if(options.inPreferredConfig == 7)
            {
                doDecodeConfig = 0;
                // On level 28 and above the target bitmap comes from native code instead of
                // Bitmap.createBitmap, still sized to the sampled width and height.
                tempBitmap = nativeCreateBitmap(nativeHandle, 1, i_w, i_h, 5);
            }
            else if(options.inPreferredConfig == 0)
            {
                doDecodeConfig = 1;
                tempBitmap = nativeCreateBitmap(nativeHandle, 1, i_w, i_h, 3);
            }
            else {
                options.inPreferredConfig = 7;
                doDecodeConfig = 0;
                tempBitmap = nativeCreateBitmap(nativeHandle, 1, i_w, i_h, 5);
            }
        }
        else {
            if(options.inPreferredConfig == 7)
            {
                doDecodeConfig = 0;
                tempBitmap = Bitmap.createBitmap(i_w, i_h, Bitmap.Config.ARGB_8888);
            }
            else if(options.inPreferredConfig == 0)
            {
                doDecodeConfig = 1;
                tempBitmap = Bitmap.createBitmap(i_w, i_h, Bitmap.Config.RGB_565);
            }
            else {
                options.inPreferredConfig = 7;
                doDecodeConfig = 0;
                tempBitmap = Bitmap.createBitmap(i_w, i_h, Bitmap.Config.ARGB_8888);
            }
        }

        // Unlike the JPEG path, this call passes the clamped full-size origin and the cropped
        // unsampled size, while the bitmap it fills has the sampled size.
        nativeDoDecodeRegionPNG(tempBitmap, nativeHandle, x, y, tmp_w, tmp_h, doDecodeConfig, options.inSampleSize);
        Bitmap retBitmap;

        if (options.inSampleSize < iniSampleSize) {
            if(options.inSampleSize * i_w / iniSampleSize <= 0)
                return null;

            if(options.inSampleSize * i_h / iniSampleSize <= 0)
                return null;

            // The same follow-up scaling as in nativeDecodeRegion, and it runs only when the
            // requested sample size was above 8.
            retBitmap = Bitmap.createScaledBitmap(tempBitmap, options.inSampleSize * i_w / iniSampleSize, options.inSampleSize * i_h / iniSampleSize, false);
            tempBitmap.recycle();
            options.inSampleSize = iniSampleSize;
        } else {
            retBitmap = tempBitmap;
        }

        return retBitmap;
    }

    public static Bitmap nativeDecodeRegionEx(long nativeHandle, int x, int y, int w, int h, QrBitmapFactory.Options options) {
        int iniSampleSize = options != null ? options.inSampleSize : 0;

        if (nativeHandle == 0 || options == null || options.inSampleSize <= 0)
            return null;

        if(options.inSampleSize > 8)
            options.inSampleSize = 8;

        // Unlike the methods above, this one neither clamps negative x or y nor crops the region
        // to outWidth or outHeight; w and h are used as given.
        int i_x, i_y, i_w, i_h;

        i_x = x / options.inSampleSize;
        i_y = y / options.inSampleSize;

        i_w = w / options.inSampleSize;
        i_h = h / options.inSampleSize;

        if (i_w <= 0 || i_h <= 0)
            return null;

        // From level 28 native code returns the finished bitmap with config 0, and the result goes
        // through the same scaling step as in nativeDecodeRegion.
        if (Build.VERSION.SDK_INT >= 28) {
            Bitmap tempBitmap = nativeDoDecodeRegionEx2(nativeHandle, i_x, i_y, i_w, i_h,  0, options.inSampleSize);
            Bitmap resultBitmap;

            if (options.inSampleSize < iniSampleSize) {
                if(options.inSampleSize * i_w / iniSampleSize <= 0)
                    return null;

                if(options.inSampleSize * i_h / iniSampleSize <= 0)
                    return null;

                resultBitmap = Bitmap.createScaledBitmap(tempBitmap, options.inSampleSize * i_w / iniSampleSize, options.inSampleSize * i_h / iniSampleSize, false);
                tempBitmap.recycle();
                options.inSampleSize = iniSampleSize;
            } else {
                resultBitmap = tempBitmap;
            }

            return resultBitmap;
        }

        // Below level 28 the bitmap is allocated here in the format chosen by inPreferredConfig,
        // and native code fills it.
        int doDecodeConfig;
        Bitmap tempBitmap;
        if(options.inPreferredConfig == 7)
        {
            doDecodeConfig = 0;
            tempBitmap = Bitmap.createBitmap(i_w, i_h, Bitmap.Config.ARGB_8888);
        }
        else if(options.inPreferredConfig == 0)
        {
            doDecodeConfig = 1;
            tempBitmap = Bitmap.createBitmap(i_w, i_h, Bitmap.Config.RGB_565);
        }
        else
        {
            doDecodeConfig = 0;
            options.inPreferredConfig = 7;
            tempBitmap = Bitmap.createBitmap(i_w, i_h, Bitmap.Config.ARGB_8888);
        }

        // Gets the sampled coordinates, as in nativeDecodeRegion.
        nativeDoDecodeRegionEx(tempBitmap, nativeHandle, i_x, i_y, i_w, i_h, doDecodeConfig, options.inSampleSize);

        Bitmap retBitmap;

        if (options.inSampleSize < iniSampleSize) {
            if(options.inSampleSize * i_w / iniSampleSize <= 0)
                return null;

            if(options.inSampleSize * i_h / iniSampleSize <= 0)
                return null;

            retBitmap = Bitmap.createScaledBitmap(tempBitmap, options.inSampleSize * i_w / iniSampleSize, options.inSampleSize * i_h / iniSampleSize, false);
            tempBitmap.recycle();
            options.inSampleSize = iniSampleSize;
        } else {
            retBitmap = tempBitmap;
        }

        return retBitmap;
    }

    public static Bitmap nativeDecodeRegionPNGEx(long nativeHandle, int x, int y, int w, int h, QrBitmapFactory.Options options) {
        int iniSampleSize = options != null ? options.inSampleSize : 0;

        if (nativeHandle == 0 || options == null || options.inSampleSize <= 0)
            return null;

        if(options.inSampleSize > 8)
            options.inSampleSize = 8;

        int i_x, i_y, i_w, i_h;

        // The region is not clamped or cropped here either, so only the sampled size is checked
        // before decoding.
        i_x = x / options.inSampleSize;
        i_y = y / options.inSampleSize;

        i_w = w / options.inSampleSize;
        i_h = h / options.inSampleSize;

        if (i_w <= 0 || i_h <= 0)
            return null;

        Bitmap tempBitmap;
        int doDecodeConfig;

        // The target bitmap comes from nativeCreateBitmap at level 28 and above, and from
        // Bitmap.createBitmap on older levels. In both cases it has the sampled size.
        if (Build.VERSION.SDK_INT >= 28) {
            if (options.inPreferredConfig == 7) {
                doDecodeConfig = 0;
                tempBitmap = nativeCreateBitmap(nativeHandle, 1, i_w, i_h, 5);
            } else if (options.inPreferredConfig == 0) {
                doDecodeConfig = 1;
                tempBitmap = nativeCreateBitmap(nativeHandle, 1, i_w, i_h, 3);
            } else {
                options.inPreferredConfig = 7;
                doDecodeConfig = 0;
                tempBitmap = nativeCreateBitmap(nativeHandle, 1, i_w, i_h, 5);
            }
        } else {
            if(options.inPreferredConfig == 7)
            {
                doDecodeConfig = 0;
                tempBitmap = Bitmap.createBitmap(i_w, i_h, Bitmap.Config.ARGB_8888);
            }
            else if(options.inPreferredConfig == 0)
            {
                doDecodeConfig = 1;
                tempBitmap = Bitmap.createBitmap(i_w, i_h, Bitmap.Config.RGB_565);
            }
            else
            {
                options.inPreferredConfig = 7;
                doDecodeConfig = 0;
                tempBitmap = Bitmap.createBitmap(i_w, i_h, Bitmap.Config.ARGB_8888);
            }
        }

        // Gets the raw full-size x, y, w and h, with none of the clamping or cropping done in
        // nativeDecodeRegionPNG.
        nativeDoDecodeRegionPNGEx(tempBitmap, nativeHandle, x, y, w, h, doDecodeConfig, options.inSampleSize);

        Bitmap retBitmap;
        if (options.inSampleSize < iniSampleSize) {
            if(options.inSampleSize * i_w / iniSampleSize <= 0)
                return null;

            if(options.inSampleSize * i_h / iniSampleSize <= 0)
                return null;

            // Scales only when the sample size was clamped from above 8, then restores the
            // requested value in the options.
            retBitmap = Bitmap.createScaledBitmap(tempBitmap, options.inSampleSize * i_w / iniSampleSize, options.inSampleSize * i_h / iniSampleSize, false);
            tempBitmap.recycle();
            options.inSampleSize = iniSampleSize;
        } else {
            retBitmap = tempBitmap;
        }

        return retBitmap;

    }

    /**
     * Used by the PNG methods on level 28 and above. Image type and config use native numbering: 1
     * is PNG, and 5 and 3 are the two formats noted in nativeDecodeRegionPNG.
     */
    public static native Bitmap nativeCreateBitmap(long handle, int imageType, int width, int height, int configType);
    public static native void nativeClean(long nativeHandle);
    public static native void nativePNGClean(long nativeHandle);
    public static native int nativeGetWidth(long nativeHandle);
    public static native int nativeGetHeight(long nativeHandle);
    public static native int nativeGetPNGWidth(long nativeHandle);
    public static native int nativeGetPNGHeight(long nativeHandle);
	/**
	 * Returns a new bitmap rather than filling one, and is used by nativeDecodeRegion only on
	 * level 28 and above.
	 */
	public static native Bitmap nativeDoDecodeRegion2(long nativeHandle, int x, int y, int width, int height, int configType, int downsampling);
    /**
     * Fills the given bitmap, and is used by nativeDecodeRegion below level 28 with sampled
     * coordinates.
     */
    public static native int nativeDoDecodeRegion(Bitmap bmpImg, long nativeHandle, int x, int y, int width, int height, int configType, int downsampling);

	/**
	 * Called by nativeDecodeRegionPNG on every platform level, with full-size origin and cropped
	 * size.
	 */
	public static native int nativeDoDecodeRegionPNG(Bitmap bmpImg, long nativeHandle, int x, int y, int width, int height, int configType, int downsampling);
    /**
     * The factory natives return a QuramBitmapRegionDecoderInternal instead of a handle; the
     * decode wrappers above treat a handle of zero as invalid and return null.
     */
    public static native QuramBitmapRegionDecoderInternal nativeNewInstance(String pathName, boolean is_fixed_memory, QrBitmapFactory.Options options);
    public static native QuramBitmapRegionDecoderInternal nativeNewInstanceBuffer(byte[] buffer, int offset, int length, boolean is_fixed_memory, QrBitmapFactory.Options options);
    public static native QuramBitmapRegionDecoderInternal nativeNewInstanceWithDec(String pathName, Bitmap dib_bmp, int dib_cnt, boolean is_fixed_memory, QrBitmapFactory.Options options);
    public static native QuramBitmapRegionDecoderInternal nativeNewInstanceWithOpt(QrBitmapFactory.Options options, long nativeHandle);

	/**
	 * The counterpart of nativeDoDecodeRegion2 that nativeDecodeRegionEx uses on level 28 and
	 * above.
	 */
	public static native Bitmap nativeDoDecodeRegionEx2(long nativeHandle, int x, int y, int width, int height, int configType, int downsampling);
	/**
	 * Used by nativeDecodeRegionEx below level 28 to fill a bitmap it has allocated.
	 */
	public static native int nativeDoDecodeRegionEx(Bitmap bmpImg, long nativeHandle, int x, int y, int width, int height, int configType, int downsampling);
	/**
	 * Used by nativeDecodeRegionPNGEx on all levels, and gets unsampled region values.
	 */
	public static native int nativeDoDecodeRegionPNGEx(Bitmap bmpImg, long nativeHandle, int x, int y, int width, int height, int configType, int downsampling);

}
