/*
 * Checked exception carrying an integer error code, one of the CAMERA_EXCEPTION_* constants, which
 * the catching code reads back through getError.
 */
package com.samsung.android.scan3d.main.arscan.util;

public class ScanCameraException extends Exception {
    /**
     * Starts at -1, equal to CAMERA_EXCEPTION_UNKNOWN, but the only constructor overwrites it.
     */
    private int mError = -1;

    public static final int CAMERA_EXCEPTION_CAPTURESESSION = 0;
    public static final int CAMERA_EXCEPTION_OPEN = 1;
    public static final int CAMERA_EXCEPTION_REQUEST = 2;
    public static final int CAMERA_EXCEPTION_ACCESS = 3;
    public static final int CAMERA_EXCEPTION_CLOSE = 4;
    public static final int CAMERA_EXCEPTION_CALIBRATION = 5;
    public static final int CAMERA_EXCEPTION_UNKNOWN = -1;

    public ScanCameraException(int error) {
        mError = error;
    }

    public int getError() {
        return mError;
    }
}
