/*
 * Touch handler controls: enabling input, marking loading done, building gesture detectors.
 */
package com.samsung.android.scan3d.ui.View;

public interface TouchViewInterface {
    void setTouchEnabled(boolean enable);
    void setLoadingCompleted(boolean loadingCompleted);
    void setupGestureDetector();
}
