/*
 * Commands that control a scan and its scene type.
 */
package com.samsung.android.scan3d.main.arscan.scaninterface;

public interface ScanUICallback {
    /**
     * PreferenceHelper stores these ordinals.
     */
    public enum SceneType {
        PORTRAIT,
        OBJECT,
    }

    void startScan();

    void stopScan(boolean force);

    void reset();

    void cancelModelGenerate();

    void changeSceneType(SceneType dst);

}
