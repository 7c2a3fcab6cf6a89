/*
 * Callbacks are keyed by package name, which registerCallback returns as the registration code
 * that unregisterCallback and requestAccessToken look up; registering the same package again
 * replaces its callback, and an unknown code makes requestAccessToken return false.
 */
package com.msc.sa.service;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.msc.sa.aidl.ISACallback;
import com.msc.sa.aidl.ISAService;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the account app (package com.osp.app.signin) with a signed-in account: its request
 * service answers a token request, after the call returns, with the account's country code "cc"
 * (the phone's country). install() makes a bind to its intent connect, as on a phone with that app.
 */
public class RequestService extends Service {
    private final Map<String, ISACallback> callbacks = new HashMap<>();

    public static String countryCode() {
        return Locale.getDefault().getCountry();
    }

    public static void install(Application app) {
        Intent intent = new Intent("com.msc.action.samsungaccount.REQUEST_SERVICE")
                .setClassName("com.osp.app.signin", RequestService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.setupService(RequestService.class).onBind(intent));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ISAService.Stub() {
            @Override
            public String registerCallback(String clientId, String clientSecret, String packageName, ISACallback callback) {
                callbacks.put(packageName, callback);
                return packageName;
            }

            @Override
            public boolean unregisterCallback(String registrationCode) {
                return callbacks.remove(registrationCode) != null;
            }

            @Override
            public boolean requestAccessToken(int requestId, String registrationCode, Bundle data) {
                ISACallback callback = callbacks.get(registrationCode);
                if (callback == null) return false;
                Bundle reply = new Bundle();
                reply.putString("cc", countryCode());
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        callback.onReceiveAccessToken(requestId, true, reply);
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                });
                return true;
            }
        };
    }
}
