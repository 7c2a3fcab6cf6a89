/*
 * Runs as a short-lived started service that binds to an external account service by explicit
 * action and component, registers a callback and requests an access token under a fixed request
 * id. The reply arrives through SACallback. It stores either the returned "cc" string or "FAIL",
 * plus a timestamp, through PreferenceHelper, then unregisters the callback and stops this
 * service. Stopping leads to onDestroy, which unbinds while the service interface is still held.
 * The connection and the callback share the interface, callback and registration code through
 * fields.
 */
package com.samsung.android.scan3d.main.Service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.msc.sa.aidl.ISACallback;
import com.msc.sa.aidl.ISAService;
import com.samsung.android.scan3d.main.Scan3DConstant;
import com.samsung.android.scan3d.main.arscan.scaninterface.PreferenceHelper;

public class SAConnectionService extends Service {

    private static final String TAG = SAConnectionService.class.getSimpleName();
    /**
     * Set when the connection comes up and cleared on disconnect or destroy; whether it is null
     * decides if onDestroy unbinds.
     */
    ISAService mISaService;
    ISACallback mSACallback;
    /**
     * Returned by registerCallback; both the token request and the later unregisterCallback need
     * it, so it must be kept until the reply arrives.
     */
    String mRegistrationCode;

    /**
     * Returning null means clients cannot bind; the service only works as a started service that
     * stops itself after the token reply.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");

        // The bind is asynchronous, so no request is sent until onServiceConnected fires on the
        // main thread.
        startSAService();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Unbinding happens only while the interface is held; onServiceDisconnected nulls it, so
        // after a disconnect no unbind is done here.
        if(mISaService != null) {
            unbindService(saServiceConnection);
            mISaService = null;
        }
        super.onDestroy();
    }

    private void startSAService() {
        Intent saIntent = new Intent("com.msc.action.samsungaccount.REQUEST_SERVICE");
        // The explicit package and class restrict the bind to one component rather than any
        // handler of the action.
        saIntent.setClassName("com.osp.app.signin", "com.msc.sa.service.RequestService");
        bindService(saIntent, saServiceConnection, BIND_AUTO_CREATE);
    }

    ServiceConnection saServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");

            // The raw binder becomes the remote interface; the calls below cross processes and any
            // exception they throw is only printed by the catch.
            mISaService = ISAService.Stub.asInterface(service);
            try {
                Bundle mExtraPackage = new Bundle();
                String[] additional = new String[1];
                additional[0] = "cc";
                // The extra bundle asks for one additional field, "cc", which the callback later
                // reads back from the reply bundle under the same key.
                mExtraPackage.putStringArray("additional", additional);

                mSACallback = new SACallback();
                mRegistrationCode = mISaService.registerCallback("YOUR_SA_CLIENT_ID", null, getPackageName(), mSACallback);
                // The request id must match the id checked in onReceiveAccessToken.
                mISaService.requestAccessToken(Scan3DConstant.CC_REQUEST_ID, mRegistrationCode, mExtraPackage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            // Only the reference is dropped; the ServiceConnection itself stays registered with
            // the system.
            mISaService = null;
        }
    };

    /**
     * Receives replies from the remote service; only onReceiveAccessToken acts, and every other
     * callback has an empty body.
     */
    private class SACallback extends ISACallback.Stub {

        @Override
        public void onReceiveAccessToken(int requestId, boolean result, Bundle bundle) throws RemoteException {
            Log.i(TAG, "onReceiveAccessToken");

            // A successful reply with a different request id saves no value here, but still falls
            // through to the timestamp, unregister and stop steps below.
            if(result){

                if (requestId == Scan3DConstant.CC_REQUEST_ID) {
                    String cc = bundle.getString("cc");
                    Log.d(TAG, "onActivityResult success-cc: " + cc);
                    PreferenceHelper.saveSACc(getApplicationContext(), cc);
                }
            } else {
                // On failure the stored value is overwritten with the literal FAIL, so readers of
                // that preference must treat it as an error marker rather than a token.
                String errorCode = bundle.getString("error_code");
                String errorMessage = bundle.getString("error_message");
                Log.e(TAG, "onActivityResult error_code: " + errorCode);
                Log.e(TAG, "onActivityResult error_message: " + errorMessage);

                PreferenceHelper.saveSACc(getApplicationContext(), "FAIL");
            }

            // The timestamp is written on success and on failure alike, recording when the last
            // attempt finished.
            PreferenceHelper.saveSACcTime(getApplicationContext(), System.currentTimeMillis());

            // Unregistering comes before stopService, which in turn reaches onDestroy and its
            // unbind.
            mISaService.unregisterCallback(mRegistrationCode);
            stopService(new Intent(getApplicationContext(), SAConnectionService.class));
        }

        @Override
        public void onReceiveAuthCode(int requestId, boolean result, Bundle bundle) throws RemoteException {
        }

        @Override
        public void onReceiveDisclaimerAgreement(int requestId, boolean result, Bundle bundle) throws RemoteException {}
        @Override
        public void onReceivePasswordConfirmation(int requestId, boolean result, Bundle bundle) throws RemoteException {}
        @Override
        public void onReceiveSCloudAccessToken(int requestId, boolean result, Bundle bundle) throws RemoteException {}
        @Override
        public void onReceiveRLControlFMM(int requestID, boolean success, Bundle bundle) throws RemoteException {}
        @Override
        public void onReceiveChecklistValidation(int requestID, boolean success, Bundle bundle) throws RemoteException {}
        @Override
        public void onReceiveRubinRequest(int requestID, boolean success, Bundle bundle) throws RemoteException {}
    }

}
