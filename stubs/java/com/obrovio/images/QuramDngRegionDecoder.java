package com.obrovio.images;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.IOException;

/** Stands in for the Quram DNG (raw photo) region decoder: there is no DNG codec here, so opening fails. */
public class QuramDngRegionDecoder {
    public static QuramDngRegionDecoder newInstance(String pathName, boolean shareable) throws IOException {
        throw new IOException("no DNG decoder: " + pathName);
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public Bitmap decodeRegion(Rect rect, QrBitmapFactory.Options options) {
        return null;
    }

    public void recycle() {
    }

    public void cancelDecoding() {
    }
}
