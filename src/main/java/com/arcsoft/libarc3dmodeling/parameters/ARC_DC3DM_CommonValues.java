/*
 * Integer constants used by the modeling code: sensor type codes, a failure return code, platform
 * and scene types, export refusal reasons, preview and scan status codes, and work-mode values
 * with export failure stages.
 */
package com.arcsoft.libarc3dmodeling.parameters;

public class ARC_DC3DM_CommonValues {
    /**
     * Sensor type codes run consecutively from 0x1000 to 0x1005, one per sensor kind.
     */
    public final static int ARC_DC3DM_SENSOR_GYROSCOPE = 0x00001000;
    public final static int ARC_DC3DM_SENSOR_GRAVITY = 0x00001001;
    public final static int ARC_DC3DM_SENSOR_LINEARACCELERATION = 0x00001002;
    public final static int ARC_DC3DM_SENSOR_ROTATION_VECTOR = 0x00001003;
    public final static int ARC_DC3DM_SENSOR_ACCELEROMETER_UNCALIBRATED = 0x00001004;
    public final static int ARC_DC3DM_SENSOR_GYROSCOPE_UNCALIBRATED = 0x00001005;

    /**
     * It is negative, so it cannot collide with any of the non-negative status or mode values in
     * this class.
     */
    public final static int ARC_DC3DM_ERR_FAILED = -110;

    /**
     * Platform types are numbered 0 to 2.
     */
    public final static int ARC_DC3DM_PLATFORM_TYPE_COMMON = 0;
    public final static int ARC_DC3DM_PLATFORM_TYPE_NOTE10_LSI = 1;
    public final static int ARC_DC3DM_PLATFORM_TYPE_S20_LSI = 2;

    /**
     * Scene types also use 0 to 2, the same numbers as the platform types, so a raw value only has
     * meaning in the field that carries it.
     */
    public final static int DC3DM_SCENE_TYPE_HUMAN = 0;
    public final static int DC3DM_SCENE_TYPE_OBJECT = 1;
    public final static int DC3DM_SCENE_TYPE_BODY = 2;

    /**
     * No DC3DM_WORKMODE value uses 9 or 10, so these reasons do not clash with the work-mode
     * numbers.
     */
    public final static int DC3DM_EXPORT_NG_INSUFFICIENT_SCAN = 9;
    public final static int DC3DM_EXPORT_NG_TILTED_FACE = 10;

    // Used for preview
    public final static int ARC_DC3DM_CODE_PREVIEW_TOO_CLOSE = 0x1010;
    /**
     * Preview codes use 0x1010, 0x1011 and 0x1014 to 0x1017; this class defines nothing for 0x1012
     * or 0x1013.
     */
    public final static int ARC_DC3DM_CODE_PREVIEW_TOO_FAR = 0x1011;
    public final static int ARC_DC3DM_CODE_PREVIEW_NOT_SUITABLE = 0x1014;
    public final static int ARC_DC3DM_CODE_PREVIEW_TOO_SMALL = 0x1015;
    public final static int ARC_DC3DM_CODE_PREVIEW_NO_PLANE = 0x1016;
    public final static int ARC_DC3DM_CODE_PREVIEW_FACE_WITH_GLASS = 0x1017;

    /**
     * Values 0x1003 to 0x1005 here are the same numbers as three sensor type codes above, so these
     * must not be mixed with sensor types.
     */
    public final static int ARC_DC3DM_CODE_DIS_TOO_NEAR = 0x1003;
    public final static int ARC_DC3DM_CODE_DIS_TOO_FAR = 0x1004;
    public final static int ARC_DC3DM_CODE_SCAN_TOO_SLOW = 0x1005;
    public final static int ARC_DC3DM_CODE_SCAN_TOO_QUICK = 0x1006;
    public final static int ARC_DC3DM_CODE_TRACKING_NG = 0x1007;
    public final static int ARC_DC3DM_CODE_TRACKING_180 = 0x1008;
    public final static int ARC_DC3DM_CODE_TRACKING_360 = 0x1009;
    /**
     * Detailed tracking failures start at 0x1020, separate from the general TRACKING_NG value
     * 0x1007 and from the preview range.
     */
    public final static int ARC_DC3DM_CODE_TRACKING_NG_INVALID_DEPTH_MAP = 0x1020;
    public final static int ARC_DC3DM_CODE_TRACKING_NG_TARGET_INVISIBLE = 0x1021;
    public final static int ARC_DC3DM_CODE_TRACKING_NG_TOO_CLOSE = 0x1022;
    public final static int ARC_DC3DM_CODE_TRACKING_NG_TOO_FAR = 0x1023;
    public final static int ARC_DC3DM_CODE_TRACKING_NG_TOO_FAST = 0x1024;

    /**
     * Work modes 0 to 8 are consecutive, 11 and 17 stand apart, and 12 to 16 are export failure
     * values declared further down.
     */
    public final static int DC3DM_WORKMODE_PLACE_BBOX = 0;
    public final static int DC3DM_WORKMODE_SCANNING = 1;
    public final static int DC3DM_WORKMODE_PAUSING = 2;
    public final static int DC3DM_WORKMODE_MARCHING_CUBES = 3;
    public final static int DC3DM_WORKMODE_OPTIMIZE_GEOMETRY = 4;
    public final static int DC3DM_WORKMODE_OPTIMIZE_TEXTURE = 5;
    public final static int DC3DM_WORKMODE_DONE_EXPORT = 6;
    public final static int DC3DM_WORKMODE_EXPORT_CANCELED = 7;
    public final static int DC3DM_WORKMODE_EXPORT_FAILED = 8;
    public final static int DC3DM_WORKMODE_DRAW_REQUEST = 11;
    public final static int DC3DM_WORKMODE_REQUEST_RENDER = 17;

    // Export failure stages
    public final static int DC3DM_WORKMODE_EXPORT_FAILED_FACE_DATECTION = 13;
    public final static int DC3DM_WORKMODE_EXPORT_FAILED_GENERATE_MESH = 14;
    public final static int DC3DM_WORKMODE_EXPORT_FAILED_TEXTURE_MAPPING = 15;
    public final static int DC3DM_WORKMODE_EXPORT_FAILED_UNEXPECTED = 16;

    // Export failed when scan frames insufficient
    public final static int DC3DM_WORKMODE_EXPORT_FAILED_INSUFFICIENT_FRAMES = 12;
}
