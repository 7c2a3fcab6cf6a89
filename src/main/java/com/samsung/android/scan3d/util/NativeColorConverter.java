/*
 * Loads a native library when the class is first used and exposes conversions between ARGB32 and
 * RGB24 byte arrays.
 */
package com.samsung.android.scan3d.util;

public class NativeColorConverter {
    static {
        System.loadLibrary("NativeColorConverter");
    }

    public static native byte[] convArgb32ToRgb24(byte[] srcDat, int width, int height);

    public static native byte[] convRgb24ToArgb32(byte[] srcData, int width, int height, int alpha);
}
