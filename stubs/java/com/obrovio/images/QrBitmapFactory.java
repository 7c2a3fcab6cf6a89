package com.obrovio.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stands in for the Quram image codec's factory: decodes through android.graphics.BitmapFactory, writes JPEG through Bitmap.compress. */
public class QrBitmapFactory {
    public static class Options {
        public int inSampleSize = 1;
        public boolean inJustDecodeBounds;
        /** 7 is ARGB_8888, 0 is RGB_565. */
        public int inPreferredConfig = 7;
        public int outWidth;
        public int outHeight;
    }

    public static Bitmap decodeStream(InputStream is, Rect outPadding, Options opts) {
        BitmapFactory.Options o = toAndroid(opts);
        Bitmap bitmap = BitmapFactory.decodeStream(is, outPadding, o);
        if (opts != null) {
            opts.outWidth = o.outWidth;
            opts.outHeight = o.outHeight;
        }
        return bitmap;
    }

    static BitmapFactory.Options toAndroid(Options opts) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        if (opts != null) {
            o.inSampleSize = opts.inSampleSize;
            o.inJustDecodeBounds = opts.inJustDecodeBounds;
            o.inPreferredConfig = opts.inPreferredConfig == 0 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        }
        return o;
    }

    /** Only the JPEG format the app asks for ("Quram_JPEG"); throws when the file cannot be written. */
    public static void compressToFile(Bitmap bitmap, String format, String path, int quality, Options opts) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) throw new IOException("compress failed: " + path);
        }
    }
}
