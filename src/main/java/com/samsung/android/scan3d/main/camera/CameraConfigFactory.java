/*
 * Chooses camera output sizes. The public getters read the camera2 StreamConfigurationMap for JPEG
 * (picture) or YUV_420_888 (preview) output. They then pick the supported size whose width/height
 * ratio is closest to the requested one. Preview selection first drops sizes wider than 1.2 times
 * the requested width. The narrowest supported size serves as a fallback, and null comes back when
 * the camera characteristics cannot be read. The class also holds fixed dimension and orientation
 * constants and a screen-ratio helper that logs the display metrics.
 */
package com.samsung.android.scan3d.main.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;

public class CameraConfigFactory {
    private static final String TAG = CameraConfigFactory.class.getSimpleName();

    private static final int LEFT = 0;
    private static final int TOP = 0;
    private static final int RIGHT = 1080;
    private static final int BOTTOM = 1920;

    public static final int IMAGE_WIDTH = 640;
    public static final int IMAGE_HEIGHT = 480;

    private static final int REAR_CAMERA_PREVIEW_WIDTH = 1920;
    private static final int REAR_CAMERA_PREVIEW_HEIGHT = 1080;
    private static final int REAR_CAMERA_PICTURE_WIDTH = 2560;
    private static final int REAR_CAMERA_PICTURE_HEIGHT = 1440;

    private static final int FRONT_CAMERA_PREVIEW_WIDTH = 1920;
    private static final int FRONT_CAMERA_PREVIEW_HEIGHT = 1080;
    private static final int FRONT_CAMERA_PICTURE_WIDTH = 2560;
    private static final int FRONT_CAMERA_PICTURE_HEIGHT = 1440;


    /**
     * Orientation values are in degrees, with portrait at 90 and landscape at 0.
     */
    public static final int SBV_ORIENTATION_PORTRAIT = 90;
    public static final int SBV_ORIENTATION_REVERSE_PORTRAIT = 270;
    public static final int SBV_ORIENTATION_LANDSCAPE = 0;
    public static final int SBV_ORIENTATION_REVERSE_LANDSCAPE = 180;

    /**
     * getSupportedSize treats ARCore like Rear, so both query camera "0".
     */
    public enum Type {
        Rear,
        Front,
        ARCore,
    }

    /**
     * Uses JPEG output sizes; the result is null when the camera characteristics cannot be read.
     */
    public static Size getOptimalPictureSize(Context context, Type type, int width, int height) {
        List<Size> size = getSupportedSize(context,type, ImageFormat.JPEG);
        Size res = getOptimalPictureSize(size, width, height);
        Log.d(TAG, "getOptimalPictureSize [" + type + "] " + width + "X" + height + " -> " + res);
        return res;
    }

    public static Size getOptimalPreviewSize(Context context, Type type, int width, int height) {
        List<Size> size = getSupportedSize(context, type, ImageFormat.YUV_420_888);
        Size res = getOptimalPreviewSize(size, width, height);
        Log.d(TAG, "getOptimalPreviewSize [" + type + "] " + width + "X" + height + " -> " + res);
        return res;
    }

    /**
     * For a 1920x1080 request the target is 1.778. Among 4032x3024 (1.333), 3840x2160 (1.778) and
     * 2560x1440 (1.778), the first 1.778 size in list order wins, because later ties fail the
     * strict > test.
     */
    private static Size getOptimalPictureSize(List<Size> sizes, int w, int h) {
        double targetRatio = (double) w / h;
        double minRatio = 100000.0;
        // Width 1 marks "nothing chosen". Since minRatio starts at 100000, the first size always
        // replaces it, so the fallback is reached only for an empty list, which returns the
        // 100000x100000 starting value.
        Size optimalSize = new Size(1, 1);
        if (sizes == null) {
            return null;
        }

        // Tracks the supported size with the smallest width, which is returned when no size is
        // chosen.
        Size smallSize = new Size(100000,100000);
        for (Size size : sizes) {
            if( smallSize.getWidth() > size.getWidth() )
                smallSize = size;

            double ratio = (double) size.getWidth() / size.getHeight();
            double diffRatio = (ratio - targetRatio);
            if (minRatio > Math.abs(diffRatio)) {
                minRatio = Math.abs(diffRatio);
                Log.i(TAG, "set PictureSize " + size.toString() + " ratio target["+targetRatio+"] candi["+ratio+"]" );
                optimalSize = size;
            }
        }

        // No size matched: fall back to the narrowest one
        if( optimalSize.getWidth() == 1 ) {
            return smallSize;
        }

        return optimalSize;
    }

    private static Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
        double targetRatio = (double) w / h;

        double minRatio = 100000.0;
        double setTearing = 1.2;
        Size optimalSize = new Size(1, 1);
        if (sizes == null) {
            return null;
        }

        Size smallSize = new Size(100000,100000);
        for (Size size : sizes) {
            if( smallSize.getWidth() > size.getWidth() )
                smallSize = size;

            // Skip sizes wider than 1.2 times the requested width
            if( w * setTearing < size.getWidth() )
                continue;

            double ratio = (double) size.getWidth() / size.getHeight();
            double diffRatio = (ratio - targetRatio);
            if (minRatio > Math.abs(diffRatio)) {
                minRatio = Math.abs(diffRatio);
                Log.i(TAG, "set PreviewSize " + size.toString() + " ratio target["+targetRatio+"] candi["+ratio+"]" );
                optimalSize = size;
            }
        }

        if( optimalSize.getWidth() == 1 ) {
            return smallSize;
        }

        return optimalSize;
    }

    private static List<Size> getSupportedSize(Context context, Type type, final int imageForamt) {

        CameraManager manager;
        manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        int cameraID;
        // Camera IDs are fixed: "1" for Front, and "0" for Rear and ARCore; no lens-facing lookup
        // is done.
        if (type == Type.Front)
            cameraID = 1;
        else
            cameraID = 0;

        StreamConfigurationMap map = null;
        try {
            map = manager.getCameraCharacteristics(String.valueOf(cameraID)).get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        } catch (NullPointerException | CameraAccessException e) {
            e.printStackTrace();
        }

        if (map == null) {
            return null;
        }
        return Arrays.asList(map.getOutputSizes(imageForamt));
    }

    private static float getDeviceScreenRatio(Context context) {
        WindowManager precessManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = precessManager.getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        // Density rounded to one decimal, so 2.625 becomes 2.6; it is used only in the log line.
        float dp = Math.round(displayMetrics.density * 10) / 10.0f;
        // Height over width of the full display, so 1080 wide by 2400 high gives 2.22.
        float ratio = (float)displayMetrics.heightPixels / (float)displayMetrics.widthPixels;
        String message = String.format("Screen %d x %d | DP %f | rotation %d | ratio %f",
                displayMetrics.widthPixels, displayMetrics.heightPixels, dp, display.getRotation(), ratio);
        Log.d(TAG, message);
        return ratio;
    }

    private static int getFrontCamerID( Context context ) {
        // 21:9 is about 2.333 and its inverse about 0.429; the checks below test whether the
        // screen ratio lies within 0.016 of either one.
        final float Ratio_Wide = 21.0f / 9.0f;
        final float Ratio_WideInverse = 9.0f / 21.0f;
        final float ErrorRatio = 0.016f;

        float currentRatio = getDeviceScreenRatio(context);

        float diffWideRatio = Math.abs(Ratio_Wide - currentRatio );
        if( diffWideRatio >= ErrorRatio ) {
            float diffWideInverseRatio = Math.abs(Ratio_WideInverse - currentRatio );
            if( diffWideInverseRatio > ErrorRatio ) {

            }
        }



        return 1;
    }

}
