package com.samsung.android.scan3d;

import android.app.Application;

import com.samsung.android.scan3d.main.logging.SALogUtil;

/**
 * The start-up that nothing else does: analytics must be configured before any screen logs.
 */
public class Scan3DApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SALogUtil.init(this);
    }
}
