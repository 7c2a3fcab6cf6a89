package com.samsung.android.scan3d.struct;

import android.content.Context;

/**
 * Per-process scan information; its callers only create and initialise it, and read nothing back.
 */
public class Scan3DInfo {
    private static Scan3DInfo sInstance;

    /**
     * Creates one shared instance on the first call. context is not used, and every later call
     * returns that same instance.
     */
    public static synchronized Scan3DInfo createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Scan3DInfo();
        }
        return sInstance;
    }

    public void Init() {
    }
}
