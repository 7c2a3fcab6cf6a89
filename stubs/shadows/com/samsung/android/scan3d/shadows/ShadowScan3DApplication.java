package com.samsung.android.scan3d.shadows;

import android.Manifest;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.msc.sa.service.RequestService;
import com.samsung.android.scan3d.Scan3DApplication;
import com.samsung.android.scan3d.main.update.repository.AppVersionRepositoryImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Map;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stands in for the phone around the app, in every run: the account app is installed (its request
 * service answers a bind) and the install-time permissions are granted before the app's own
 * start-up runs, the external storage is the root of the public folders (one storage, as on a
 * phone), and, as in a new process, the update check's repository singleton and the file
 * provider's cached roots from an earlier run are gone.
 */
@Implements(Scan3DApplication.class)
public class ShadowScan3DApplication extends ShadowApplication {
    @RealObject
    private Scan3DApplication app;

    @Implementation
    protected void onCreate() {
        RequestService.install(app);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);
        ReflectionHelpers.setStaticField(AppVersionRepositoryImpl.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        reflector(Scan3DApplicationReflector.class, app).onCreate();
    }

    @ForType(Scan3DApplication.class)
    interface Scan3DApplicationReflector {
        @Direct
        void onCreate();
    }
}
