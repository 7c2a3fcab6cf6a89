package com.samsung.android.scan3d;

import android.app.Application;

import com.samsung.android.scan3d.main.bixby.BixbyActionHandler;
import com.samsung.android.scan3d.main.logging.SALogUtil;
import com.samsung.android.sdk.bixby2.Sbixby;

/**
 * The start-up that nothing else does: analytics must be configured before any screen logs, and
 * the assistant needs the action handler.
 */
public class Scan3DApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs once per process, before any activity or service starts, so
        // both hooks are ready before the first screen.
        SALogUtil.init(this);
        Sbixby.setActionHandler(new BixbyActionHandler());
    }
}
