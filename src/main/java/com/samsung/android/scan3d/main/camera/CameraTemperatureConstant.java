/*
 * Groups string constants for camera temperature-level handling: one broadcast action name and
 * four intent extra keys.
 */
package com.samsung.android.scan3d.main.camera;

public class CameraTemperatureConstant {
    public static final String ACTION_NAME = "com.samsung.intent.action.SIOP_LEVEL_CHANGED";
    public static final String INTENT_KEY_AR_DISABLE = "camera_ar_disable";
    public static final String INTENT_KEY_CAMERA_FINISH = "camera_start_disable";
    public static final String INTENT_KEY_AR_LITE = "camera_ar_lite";
    public static final String INTENT_KEY_AR_WARNING = "camera_ar_warning";
}
