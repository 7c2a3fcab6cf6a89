package com.samsung.android.camera.core2.local.vendorkey;

import android.hardware.camera2.CaptureRequest;

/** Stands in for the platform's vendor capture request keys: the depth camera's ToF filter type. */
public class SemCaptureRequest {
    public static final CaptureRequest.Key<Integer> CONFIG_TOF_FILTER =
            new CaptureRequest.Key<>("samsung.android.depth.tofFilter", Integer.class);

    public static <T> void set(CaptureRequest.Builder builder, CaptureRequest.Key<T> key, T value) {
        builder.set(key, value);
    }
}
