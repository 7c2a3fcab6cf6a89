/*
 * Listener contract through which the scanning layer reports sensor stability and numbered scan,
 * preview and model-building messages, along with the codes and distance limits those messages
 * use.
 */
package com.samsung.android.scan3d.main.arscan.scaninterface;

import com.samsung.android.scan3d.main.arscan.camera.ScanGLView;

public interface ScanCallback {

    public enum SensorState {
        NONE,
        STABLE,
        UNSTABLE
    }

    /**
     * Fields in an interface are implicitly static and final, so these serve as shared codes that
     * implementations of onScanMessage compare by value.
     */
    public int SCAN_MSG_OK = 0;
    public int SCAN_MSG_CHANGE_STATE = 1;
    public int SCAN_MSG_BAD_STATE = 5;
    public int SCAN_MSG_FAILED = -110;

    public int MAKE_MODEL_PROGRESS = 4;

    public int MAKE_MODEL_DONE = 6; // model generation completed.
    public int MAKE_MODEL_CANCELED = 7; // model generation canceled.
    public int MAKE_MODEL_EXPORT_FAILED = 8; // model generation failed on export.

    public int MAKE_MODEL_FAILED_INSUFFICIENT_FRAMES = 12;
    public int MAKE_MODEL_FAILED_FACE_DATECTION = 13;
    public int MAKE_MODEL_FAILED_GENERATE_MESH = 14;
    public int MAKE_MODEL_FAILED_TEXTURE_MAPPING = 15;
    public int MAKE_MODEL_FAILED_UNEXPECTED = 16;

    public int MAKE_MODEL_SAVE_START = 16;
    public int MAKE_MODEL_SAVE_FINISH = 17;
    public int MAKE_MODEL_SAVE_FAILED = 18; // model saving failed.

    /**
     * Preview codes sit at 4112 to 4118, and the sensor-error, none and scene-type-change codes
     * sit in the 99990s.
     */
    public int PREVIEW_MSG_TOO_CLOSE = 4112;
    public int PREVIEW_MSG_TOO_FAR = 4113;
    public int PREVIEW_MSG_NOT_SUITABLE = 4116;
    public int PREVIEW_MSG_TOO_SMALL = 4117;
    public int PREVIEW_MSG_NO_PLANE = 4118;
    public int PREVIEW_MSG_SENSOR_ERROR = 99992;
    public int PREVIEW_MSG_NONE = 99990;
    public int PREVIEW_MSG_SCENE_TYPE_CHANGED = 99993;
    public int PREVIEW_MSG_SCENE_TYPE_CHANGE_START = 99994;


    /**
     * Scan guidance codes are 4099 to 4102, and tracking errors are 4103 and 4128 to 4132.
     */
    public int SCAN_MSG_DIS_TOO_NEAR = 4099;
    public int SCAN_MSG_DIS_TOO_FAR = 4100;
    public int SCAN_MSG_SCAN_TOO_SLOW = 4101;
    public int SCAN_MSG_SCAN_TOO_QUICK = 4102;

    public int SCAN_ERROR_TRACKING_NG = 4103;
    public int SCAN_ERROR_TRACKING_NG_TARGET_INVISIBLE = 4129;
    public int SCAN_ERROR_TRACKING_NG_TOO_CLOSE = 4130;
    public int SCAN_ERROR_TRACKING_NG_TOO_FAR = 4131;
    public int SCAN_ERROR_TRACKING_NG_TOO_FAST = 4132;
    public int SCAN_ERROR_TRACKING_NG_INVALID_DEPTH_MAP = 4128;


    /**
     * The same distance limits are given in inches and in centimeters.
     */
    public int STAY_AWAY_DIST_FROM_INCH = 10; // inch
    public int STAY_AWAY_DIST_TO_INCH = 30; // inch

    public int STAY_AWAY_DIST_FROM_CM = 20; // cm
    public int STAY_AWAY_DIST_TO_CM = 80; // cm


    public abstract void onSensorStateChanged(SensorState state);
    /**
     * code is one of the constants above, and state is the ScanGLView state passed along with it.
     */
    public abstract void onScanMessage(ScanGLView.State state, int code, int extra);

}
