package com.samsung.android.scan3d.main.arcamera.ModeSelector.util;

/**
 * Scroll events of the snap list, reported in list positions.
 */
public interface SnapRecyclerViewListener {
    void onChange(); // callback that ready for change and before actual position complete
    void onFinish(int position); // callback that actual focus changed
}
