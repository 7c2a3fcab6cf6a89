/*
 * Keeps the camera facing choice in a static field behind a lazily created singleton and maps a
 * preview-ratio index to a fixed preview resolution. getOptimalPreviewSize takes that target and
 * asks CameraConfigFactory for a size the chosen camera supports. The static helpers read Camera2
 * characteristics for flash support and output sizes and do not use the stored mode. getCameraId
 * does read the stored mode, so it follows whatever setCameraMode or changeCameraMode last wrote.
 */
package com.samsung.android.scan3d.main.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Log;
import android.util.Size;

import com.samsung.android.scan3d.util.DisplayInfo;

import java.util.ArrayList;
import java.util.List;

public class CameraSetting {
    private static final String TAG = "CameraSetting";
    public static final int CAMERA_MODE_REAR = 0;
    public static final int CAMERA_MODE_FRONT = 1;

    public static final int PREVIEW_WIDTH_16_9 = 1920;
    public static final int PREVIEW_HEIGHT_16_9 = 1080;
    public static final int PREVIEW_MID_WIDTH_16_9 = 1280;
    public static final int PREVIEW_MID_HEIGHT_16_9 = 720;

    public static final int PREVIEW_WIDTH_4_3 = 1440;
    public static final int PREVIEW_HEIGHT_4_3 = 1080;
    public static final int PREVIEW_WIDTH_42_3 = 2152;
    public static final int PREVIEW_HEIGHT_42_3 = 1536;
    public static final int PREVIEW_WIDTH_16_10 = 1728;
    public static final int PREVIEW_HEIGHT_16_10 = 1080;
    public static final int PREVIEW_WIDTH_185_9 = 2224;
    public static final int PREVIEW_HEIGHT_185_9 = 1080;
    public static final int PREVIEW_MID_WIDTH_185_9 = 1488;
    public static final int PREVIEW_MID_HEIGHT_185_9 = 720;
    public static final int PREVIEW_WIDTH_19_9 = 2288;
    public static final int PREVIEW_HEIGHT_19_9 = 1080;
    public static final int PREVIEW_WIDTH_21_9 = 1680;
    public static final int PREVIEW_HEIGHT_21_9 = 720;
    public static final int PREVIEW_WIDTH_195_9 = 2340;
    public static final int PREVIEW_HEIGHT_195_9 = 1080;

    /**
     * Created on the first createInstance call and returned by every later call.
     */
    private static CameraSetting mInstance = null;
    /**
     * Static, so the mode is shared across the process. Rear is the default until setCameraMode or
     * changeCameraMode is called. Only createInstance is synchronized; reads and writes of this
     * field are not.
     */
    private static int cameraMode = CAMERA_MODE_REAR;

    private CameraSetting() {

    }
    /**
     * Synchronized so that two threads making the first call at the same time still get one shared
     * instance.
     */
    public synchronized static CameraSetting createInstance() {
        if (mInstance == null) {
            mInstance = new CameraSetting();
        }
        return mInstance;
    }

    public boolean isCameraModeFront() {
        return cameraMode == CAMERA_MODE_FRONT;
    }

    /**
     * The flag is inverted compared with isCameraModeFront: true selects rear and false selects
     * front.
     */
    public void setCameraMode(boolean isRearCamera) {
        if (isRearCamera) {
            cameraMode = CAMERA_MODE_REAR;
        } else {
            cameraMode = CAMERA_MODE_FRONT;
        }
    }

    public int getCameraMode() {
        return cameraMode;
    }

    /**
     * Flips between the two modes. Any value other than front counts as rear, so the result is
     * front.
     */
    public void changeCameraMode() {
        if (isCameraModeFront()) {
            cameraMode = CAMERA_MODE_REAR;
        } else {
            cameraMode = CAMERA_MODE_FRONT;
        }
    }

    /**
     * Returns null only when display metrics are unavailable. Indexes 1 to 7 map straight to fixed
     * sizes. Index 0 alone depends on the display. Example: a 1600x720 raw display gives a shorter
     * side of 720, which is not above 800, so index 0 yields 1280x720.
     */
    public previewSize getPreviewSize(int preview_ratio, Context context) {
        DisplayInfo.displayMetric displayMetric = DisplayInfo.getDisplayMetric(context);
        if (displayMetric == null) return null;

        // Taking the shorter raw side makes the check the same in portrait and landscape.
        int width = Math.min(displayMetric.rawWidth, displayMetric.rawHeight);

        if (preview_ratio == 1) {
            return new previewSize(PREVIEW_WIDTH_4_3, PREVIEW_HEIGHT_4_3);
        } else if (preview_ratio == 2) {
            return new previewSize(PREVIEW_WIDTH_42_3, PREVIEW_HEIGHT_42_3);
        } else if (preview_ratio == 0) {
            if (width > 800) {
                return new previewSize(PREVIEW_WIDTH_16_9, PREVIEW_HEIGHT_16_9);
            } else {
                return new previewSize(PREVIEW_MID_WIDTH_16_9, PREVIEW_MID_HEIGHT_16_9);
            }
        } else if (preview_ratio == 3) {
            return new previewSize(PREVIEW_WIDTH_16_10, PREVIEW_HEIGHT_16_10);
        } else if (preview_ratio == 4) {
            return new previewSize(PREVIEW_WIDTH_185_9, PREVIEW_HEIGHT_185_9);
        } else if (preview_ratio == 5) {
            return new previewSize(PREVIEW_WIDTH_19_9, PREVIEW_HEIGHT_19_9);
        } else if (preview_ratio == 6) {
            return new previewSize(PREVIEW_WIDTH_195_9, PREVIEW_HEIGHT_195_9);
        } else if (preview_ratio == 7) {
            return new previewSize(PREVIEW_WIDTH_21_9, PREVIEW_HEIGHT_21_9);
        } else {
            return new previewSize(PREVIEW_WIDTH_16_9, PREVIEW_HEIGHT_16_9);
        }
    }

    /**
     * cameraModeBackup picks the front config only when it equals CAMERA_MODE_FRONT; every other
     * value uses rear. The ratio target is only a request. The size returned is whatever
     * CameraConfigFactory selects for that camera, as the log line shows.
     */
    public previewSize getOptimalPreviewSize(int preview_ratio, Context context, int cameraModeBackup) {
        previewSize optimalSize = getPreviewSize(preview_ratio, context);
        CameraConfigFactory.Type type = CameraConfigFactory.Type.Rear;
        if(cameraModeBackup == CameraSetting.CAMERA_MODE_FRONT){
            type = CameraConfigFactory.Type.Front;
        }
        android.util.Size previewSize = CameraConfigFactory.getOptimalPreviewSize(context, type, optimalSize.width, optimalSize.height);
        Log.d(TAG, "optimalSize : " + optimalSize.width + " x " + optimalSize.height + " --> " + previewSize.getWidth() + " x " + previewSize.getHeight());
        // The target is replaced by the factory's size, so callers never receive the unadjusted
        // ratio size from this method.
        optimalSize = new previewSize(previewSize.getWidth(), previewSize.getHeight());
        return optimalSize;
    }

    /**
     * The camera ID is fixed to "1" for front and "0" otherwise rather than being looked up by
     * lens facing. The result defaults to true when no CameraManager is available or the lookup
     * throws. It is false only when the characteristic is absent or reports no flash.
     */
    public static boolean getSupportFlash(Context mContext, int cameraModeFront){
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        boolean flashAvailable = true;
        if (manager == null){
            Log.e(TAG, "failed to get camera manager!");
        } else {
            String cameraId = (cameraModeFront == CAMERA_MODE_FRONT) ? "1" : "0";
            try {
                Boolean available = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                flashAvailable = (available == null) ? false : available;
                Log.i(TAG, "getSupportFlash << " + cameraId + " >> :" + flashAvailable);
            } catch (NullPointerException | CameraAccessException e) {
                e.printStackTrace();
            }
        }
        return flashAvailable;
    }

    /**
     * lensFacing is compared with the Camera2 LENS_FACING constants. Every matching camera
     * overwrites the result, so the sizes returned come from the last match in ID-list order.
     * Returns null when nothing matches, when no manager is available or when access fails.
     */
    public static Size[] getSupportPreviewSizes(Context mContext, int lensFacing){
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        Size[] previewSizes = null;
        if (manager == null){
            Log.e(TAG, "failed to get camera manager!");
        } else {
            try {
                for (String cameraId : manager.getCameraIdList()) {
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);

                    // Cameras that report no facing are skipped before the comparison below, which
                    // unboxes the Integer and would throw on null.
                    if (characteristics.get(CameraCharacteristics.LENS_FACING) == null) continue;
                    if (lensFacing != characteristics.get(CameraCharacteristics.LENS_FACING)) continue;

                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    previewSizes = map.getOutputSizes(SurfaceTexture.class);

                    Log.i(TAG, "getSupportPreviewSizes << " + cameraId + " >> :" + previewSizes.length);
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        return previewSizes;
    }

    /**
     * Returns the first camera ID whose lens facing matches the stored cameraMode. It returns null
     * at once if reading any camera's characteristics fails, even when a later camera would have
     * matched.
     */
    private String getCameraId(CameraManager cameraManager){
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = null;
                try {
                    characteristics = cameraManager.getCameraCharacteristics(cameraId);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    return null;
                }
                int facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (cameraMode == CAMERA_MODE_FRONT) {
                    if (facing == CameraMetadata.LENS_FACING_FRONT) {
                        return cameraId;
                    }
                } else {
                    if (facing == CameraMetadata.LENS_FACING_BACK) {
                        return cameraId;
                    }
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a flat array in groups of four: format, width, height and an input flag. A positive
     * flag means an input stream. Example: {format, 640, 480, 1} gives one 640x480 input
     * configuration. A null array yields an empty list.
     */
    private static List<StreamConfiguration> unMarshalStreamConfigurations(int[] configurations, boolean isInput) {
        List<StreamConfiguration> streamConfigurations = new ArrayList<StreamConfiguration>();

        if (configurations == null) {
            return streamConfigurations;
        }

        for (int i = 0; i < configurations.length; i+=4) {
            int format = configurations[i];
            int width = configurations[i + 1];
            int height = configurations[i + 2];
            int input = configurations[i + 3];
            StreamConfiguration sc = new StreamConfiguration(ImageUtils.toImageFormat(format, isInput),
                    new Size(width, height), input > 0);
            streamConfigurations.add(sc);
        }
        return streamConfigurations;
    }

    /**
     * Returns the display's screenRatio value unchanged as the preview index.
     */
    public int getPreviewSizeIndex(Context context){
        DisplayInfo.displayMetric displayMetric = DisplayInfo.getDisplayMetric(context);
        return displayMetric.screenRatio;
    }

}
