package com.obrovio.images;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/** Stands in for the Quram region decoder: decodes through android.graphics.BitmapRegionDecoder; newInstance gives null when it cannot open the image. */
public class QuramBitmapRegionDecoder {
    private final BitmapRegionDecoder decoder;

    private interface Opener {
        BitmapRegionDecoder open() throws IOException;
    }

    private QuramBitmapRegionDecoder(BitmapRegionDecoder decoder) {
        this.decoder = decoder;
    }

    private static QuramBitmapRegionDecoder open(Opener opener) {
        try {
            return new QuramBitmapRegionDecoder(opener.open());
        } catch (IOException e) {
            return null;
        }
    }

    public static QuramBitmapRegionDecoder newInstance(String pathName, boolean shareable, QrBitmapFactory.Options options) {
        return newInstance(pathName, shareable);
    }

    public static QuramBitmapRegionDecoder newInstance(String pathName, boolean shareable) {
        return open(() -> BitmapRegionDecoder.newInstance(pathName, shareable));
    }

    public static QuramBitmapRegionDecoder newInstance(FileDescriptor fd, boolean shareable) {
        return open(() -> BitmapRegionDecoder.newInstance(fd, shareable));
    }

    public static QuramBitmapRegionDecoder newInstance(InputStream is, boolean shareable) {
        return open(() -> BitmapRegionDecoder.newInstance(is, shareable));
    }

    public static QuramBitmapRegionDecoder newInstance(byte[] data, int offset, int length, boolean shareable, QrBitmapFactory.Options options) {
        return open(() -> BitmapRegionDecoder.newInstance(data, offset, length, shareable));
    }

    public int getWidth() {
        return decoder.getWidth();
    }

    public int getHeight() {
        return decoder.getHeight();
    }

    public Bitmap decodeRegion(Rect rect, QrBitmapFactory.Options options) {
        return decoder.decodeRegion(rect, QrBitmapFactory.toAndroid(options));
    }

    public Bitmap decodeRegionEx(Rect rect, QrBitmapFactory.Options options) {
        return decodeRegion(rect, options);
    }

    public void recycle() {
        decoder.recycle();
    }

    public boolean isRecycled() {
        return decoder.isRecycled();
    }

    public void cancelDecoding() {
    }
}
