/*
 * Declares the callback through which camera code reports an error code.
 */
package com.samsung.android.scan3d.main.camera;

public interface CapturePictureCallback {
    void thisIsCameraError(int errorCode);
}
