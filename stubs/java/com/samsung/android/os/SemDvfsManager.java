package com.samsung.android.os;

import android.content.Context;

/** Stands in for the platform's CPU/GPU frequency boost manager: no boost, no frequency tables. */
public class SemDvfsManager {
    public static SemDvfsManager createInstance(Context context, String name, int type) {
        return new SemDvfsManager();
    }

    public int[] getSupportedFrequency() {
        return null;
    }

    public int[] getSupportedFrequencyForSsrm() {
        return null;
    }

    public int getApproximateFrequency(int freq) {
        return freq;
    }

    public void setDvfsValue(int value) {
    }

    public void acquire() {
    }

    public void acquire(int duration) {
    }

    public void release() {
    }
}
