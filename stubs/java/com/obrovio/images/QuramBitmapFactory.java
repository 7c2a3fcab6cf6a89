package com.obrovio.images;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stands in for the Quram codec's decoding factory: decodes through QrBitmapFactory (android.graphics.BitmapFactory); null when it cannot. */
public class QuramBitmapFactory {
    public static Bitmap decodeFile(String pathName, QrBitmapFactory.Options opts) {
        try (InputStream is = new FileInputStream(pathName)) {
            return QrBitmapFactory.decodeStream(is, null, opts);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, QrBitmapFactory.Options opts) {
        return QrBitmapFactory.decodeStream(new FileInputStream(fd), outPadding, opts);
    }

    public static Bitmap decodeStream(InputStream is, int unused1, int unused2, QrBitmapFactory.Options opts) {
        return QrBitmapFactory.decodeStream(is, null, opts);
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, QrBitmapFactory.Options opts) {
        return QrBitmapFactory.decodeStream(new ByteArrayInputStream(data, offset, length), null, opts);
    }
}
