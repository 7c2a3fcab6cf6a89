package com.samsung.android.camera.core2.local.vendorkey;

import android.hardware.camera2.CaptureRequest;

/**
 * Stands in for Samsung's camera vendor request keys. A plain device has none, so set leaves the
 * request as it is.
 */
public class SemCaptureRequest {
    public static final CaptureRequest.Key<Integer> CONFIG_TOF_FILTER = new CaptureRequest.Key<>("CONFIG_TOF_FILTER", Integer.class);

    public static <T> void set(CaptureRequest.Builder builder, CaptureRequest.Key<T> key, T value) {
    }
}
