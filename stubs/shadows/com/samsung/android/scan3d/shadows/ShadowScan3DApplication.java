package com.samsung.android.scan3d.shadows;

import com.msc.sa.service.RequestService;
import com.samsung.android.scan3d.Scan3DApplication;
import com.samsung.android.scan3d.main.update.repository.AppVersionRepositoryImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stands in for the phone around the app, in every run: the account app is installed (its request
 * service answers a bind) before the app's own start-up runs, and, as in a new process, the update
 * check's repository singleton from an earlier run is gone.
 */
@Implements(Scan3DApplication.class)
public class ShadowScan3DApplication extends ShadowApplication {
    @RealObject
    private Scan3DApplication app;

    @Implementation
    protected void onCreate() {
        RequestService.install(app);
        ReflectionHelpers.setStaticField(AppVersionRepositoryImpl.class, "instance", null);
        reflector(Scan3DApplicationReflector.class, app).onCreate();
    }

    @ForType(Scan3DApplication.class)
    interface Scan3DApplicationReflector {
        @Direct
        void onCreate();
    }
}
