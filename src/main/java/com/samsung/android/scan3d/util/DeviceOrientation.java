/*
 * Orientation codes 0 to 3 that DisplayInfo compares against the display rotation.
 */
package com.samsung.android.scan3d.util;

public class DeviceOrientation {
    public static final int Portrait = 0;
    public static final int Landscape = 1;
    public static final int Reverse_Portrait = 2;
    public static final int Reverse_Landscape = 3;
}
