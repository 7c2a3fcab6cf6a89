package com.samsung.android.scan3d.main.arcamera.ModeSelector.util;

/**
 * One item of the mode selector: the name shown and the mode it stands for.
 */
public class SnapItemInfo {
    private final String mName;
    private final int mMode;

    /**
     * Name and mode are kept as given; neither null nor any range of mode is checked.
     */
    public SnapItemInfo(String name, int mode) {
        mName = name;
        mMode = mode;
    }

    public String getName() {
        return mName;
    }

    public int getMode() {
        return mMode;
    }
}
