package com.msc.sa.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stands in for the account service's callback AIDL interface (in-process binders). */
public interface ISACallback extends IInterface {
    void onReceiveAccessToken(int requestId, boolean result, Bundle bundle) throws RemoteException;

    void onReceiveAuthCode(int requestId, boolean result, Bundle bundle) throws RemoteException;

    void onReceiveDisclaimerAgreement(int requestId, boolean result, Bundle bundle) throws RemoteException;

    void onReceivePasswordConfirmation(int requestId, boolean result, Bundle bundle) throws RemoteException;

    void onReceiveSCloudAccessToken(int requestId, boolean result, Bundle bundle) throws RemoteException;

    void onReceiveRLControlFMM(int requestId, boolean result, Bundle bundle) throws RemoteException;

    void onReceiveChecklistValidation(int requestId, boolean result, Bundle bundle) throws RemoteException;

    void onReceiveRubinRequest(int requestId, boolean result, Bundle bundle) throws RemoteException;

    /**
     * No onTransact or asInterface here, unlike an AIDL-generated Stub, so calls sent through a
     * binder from another process are not dispatched.
     */
    abstract class Stub extends Binder implements ISACallback {
        private static final String DESCRIPTOR = "com.msc.sa.aidl.ISACallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
