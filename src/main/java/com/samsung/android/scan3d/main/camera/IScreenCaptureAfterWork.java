/*
 * Declares a single no-argument callback, runAfterWork, that implementers supply as follow-up
 * work.
 */
package com.samsung.android.scan3d.main.camera;

public interface IScreenCaptureAfterWork {
    public void runAfterWork();
}
