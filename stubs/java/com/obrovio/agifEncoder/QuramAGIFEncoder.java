package com.obrovio.agifEncoder;

import android.graphics.Bitmap;

import com.squareup.gifencoder.DisposalMethod;
import com.squareup.gifencoder.FloydSteinbergDitherer;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.NearestColorDitherer;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Quram animated GIF encoder: hands the frames on to com.squareup:gifencoder
 * (median-cut palette, NETSCAPE loop block). start(path) opens the file once; later calls with the
 * same path go on with it. Delays are in milliseconds; repeat 0 loops forever.
 */
public class QuramAGIFEncoder {
    private OutputStream mOut;
    private GifEncoder mEncoder;
    private String mPath;
    private int mRepeat;
    private int mWidth;
    private int mHeight;
    private int mLeft;
    private int mTop;
    private int mDelay;
    private int mDispose;
    private boolean mDither;

    public void setMaxTaskTP(int count) {
    }

    public void setRepeat(int repeat) {
        mRepeat = repeat;
    }

    public void setGlobalSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setSize(int width, int height) {
    }

    public void setTransparent(int color) {
    }

    public void setDither(int dither) {
        mDither = dither != 0;
    }

    public void setDelay(int delay) {
        mDelay = delay;
    }

    public void setDispose(int dispose) {
        mDispose = dispose;
    }

    public void setPosition(int left, int top) {
        mLeft = left;
        mTop = top;
    }

    public boolean start(String path) {
        if (mEncoder != null) {
            return path.equals(mPath);
        }
        try {
            mOut = new BufferedOutputStream(new FileOutputStream(path));
            mEncoder = new GifEncoder(mOut, mWidth, mHeight, mRepeat);
            mPath = path;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean addFrameTP(Bitmap bitmap) {
        if (mEncoder == null || bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        ImageOptions options = new ImageOptions().setLeft(mLeft).setTop(mTop)
                .setDelay(mDelay, TimeUnit.MILLISECONDS)
                .setDitherer(mDither ? FloydSteinbergDitherer.INSTANCE : NearestColorDitherer.INSTANCE)
                .setDisposalMethod(mDispose >= 0 && mDispose < 4 ? DisposalMethod.values()[mDispose] : DisposalMethod.UNSPECIFIED);
        try {
            mEncoder.addImage(argb, width, options);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (mEncoder == null) {
            return false;
        }
        try {
            mEncoder.finishEncoding();
            mOut.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            mEncoder = null;
        }
    }
}
