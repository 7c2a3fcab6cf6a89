/*
 * Callbacks from the mode selector: start and finish, a mode change, a scale ratio for the
 * selected item, and a click on the selected mode.
 */
package com.samsung.android.scan3d.main.arscan.scanmodeselector.util;

import com.samsung.android.scan3d.main.arscan.scaninterface.ScanUICallback;

public interface ScanModeChangeListener {
    void onStart();
    void onFinish(ScanUICallback.SceneType type);
    void onChange(ScanUICallback.SceneType type);
    void updateSelectedScale(float ratio);
    void onClick();
}
