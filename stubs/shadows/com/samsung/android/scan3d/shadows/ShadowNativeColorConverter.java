package com.samsung.android.scan3d.shadows;

import com.samsung.android.scan3d.util.NativeColorConverter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native colour converter. Pixels are bytes in R, G, B order, with A last in
 * the 32-bit form (the memory order of an ARGB_8888 bitmap); rows are packed.
 */
@Implements(NativeColorConverter.class)
public class ShadowNativeColorConverter {
    @Implementation
    protected static byte[] convArgb32ToRgb24(byte[] src, int width, int height) {
        byte[] out = new byte[width * height * 3];
        for (int i = 0, o = 0; o < out.length; i += 4, o += 3)
            System.arraycopy(src, i, out, o, 3);
        return out;
    }

    @Implementation
    protected static byte[] convRgb24ToArgb32(byte[] src, int width, int height, int alpha) {
        byte[] out = new byte[width * height * 4];
        for (int i = 0, o = 0; o < out.length; i += 3, o += 4) {
            System.arraycopy(src, i, out, o, 3);
            out[o + 3] = (byte) alpha;
        }
        return out;
    }
}
