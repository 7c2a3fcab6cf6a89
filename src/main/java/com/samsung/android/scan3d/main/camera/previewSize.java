/*
 * Holds a preview size as a public, mutable width and height in two ints.
 */
package com.samsung.android.scan3d.main.camera;

public class previewSize {
    public int width;
    public int height;

    public previewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
