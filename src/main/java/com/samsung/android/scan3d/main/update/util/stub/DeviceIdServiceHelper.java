/*
 * Reads an OAID advertising identifier from a separate system service by binding to it and
 * blocking the calling thread until the connection callback delivers a result or 20 seconds pass.
 * getOAID supplies a callback that calls the remote method, and bindAndRun handles binding,
 * waiting and unbinding. The result crosses from the callback thread to the waiting thread through
 * an atomic reference and a latch with a count of one.
 */
package com.samsung.android.scan3d.main.update.util.stub;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.samsung.android.deviceidservice.IDeviceIdService;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

public class DeviceIdServiceHelper {
    private static final String TAG = "DeviceIdServiceHelper";

    private DeviceIdServiceHelper() {}

    @Nullable
    @WorkerThread
    public static String getOAID(Context context) throws InterruptedException {
        Log.v(TAG, "getOAID");

        // The lambda runs on the thread that delivers the connection callback, not on the caller's
        // thread; a RemoteException becomes a null result rather than an exception.
        String oaid = bindAndRun(context, service -> {
            try {
                return service.getOAID();
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to get OAID", e);
                return null;
            }
        });
        Log.v(TAG, "getOAID: " + (Objects.nonNull(oaid) ? "non-null" : "null"));
        return oaid;
    }

    /**
     * Returns the invoker's result, or null when bindService refuses. It throws
     * InterruptedException both on a real interrupt and on the 20-second timeout. Connection
     * callbacks normally arrive on the main thread, so a caller blocking that thread leaves the
     * callback unable to run, and every call ends in the timeout.
     */
    private static <ResultType> ResultType bindAndRun(Context context, Function<IDeviceIdService, ResultType> invoker)
            throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<ResultType> result = new AtomicReference<>();

        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Log.v(TAG, "onServiceConnected");
                IDeviceIdService service = IDeviceIdService.Stub.asInterface(binder);
                // The result is set before countDown, so await returning true guarantees the
                // waiting thread sees it.
                result.set(invoker.apply(service));
                latch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.v(TAG, "onServiceDisconnected");
            }

            @Override
            public void onBindingDied(ComponentName name) {
                // Neither this callback nor onNullBinding counts the latch down, so these outcomes
                // leave the caller waiting for the full timeout.
                Log.v(TAG, "onBindingDied");
            }

            @Override
            public void onNullBinding(ComponentName name) {
                Log.v(TAG, "onNullBinding");
            }
        };
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService");
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                if (latch.await(20L, TimeUnit.SECONDS)) {
                    return result.get();
                } else {
                    throw new InterruptedException("timeout");
                }
            } finally {
                // Running in finally means the connection is released on the success path and on
                // the timeout path alike.
                context.unbindService(connection);
            }
        } else {
            Log.w(TAG, "Cannot bind DeviceIdService");
            return null;
        }
    }
}
