package com.msc.sa.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stands in for the account service's AIDL interface (called members only; in-process binders). */
public interface ISAService extends IInterface {
    String registerCallback(String clientId, String clientSecret, String packageName, ISACallback callback) throws RemoteException;

    boolean unregisterCallback(String registrationCode) throws RemoteException;

    boolean requestAccessToken(int requestId, String registrationCode, Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements ISAService {
        private static final String DESCRIPTOR = "com.msc.sa.aidl.ISAService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here; the AIDL-generated asInterface wraps it
         * in a proxy instead.
         */
        public static ISAService asInterface(IBinder obj) {
            return obj == null ? null : (ISAService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
