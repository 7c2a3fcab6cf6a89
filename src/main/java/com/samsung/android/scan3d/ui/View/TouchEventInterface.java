/*
 * Callbacks sent by a touch handler: start, update and end for rotate, move and pinch zoom, plus
 * changeEvent when a gesture changes mode.
 */
package com.samsung.android.scan3d.ui.View;

public interface TouchEventInterface {
    void onRotateStart();
    void onRotate(float x, float y);
    void onRotateEnd();


    void onMoveStart();
    void onMove(float focusX, float focusY);
    void onMoveEnd();

    void onPinchZoomStart();
    void onPinchZoom(float scaleFactor, float focusX, float focusY);
    void onPinchZoomEnd();

    void changeEvent();

}
