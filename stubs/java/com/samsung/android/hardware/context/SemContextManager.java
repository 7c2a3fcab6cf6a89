package com.samsung.android.hardware.context;

/** Stands in for the platform's sensor hub context service: a device without a sensor hub offers no service. */
public class SemContextManager {
    public boolean isAvailableService(int type) {
        return false;
    }

    public boolean registerListener(SemContextListener listener, int type) {
        return false;
    }

    public void unregisterListener(SemContextListener listener, int type) {
    }
}
