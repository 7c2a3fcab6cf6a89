/*
 * Wraps one of two region decoders behind a single API: each factory first probes the source with
 * inJustDecodeBounds and reads outWidth and outHeight, and only when both are positive does it
 * create a QuramBitmapRegionDecoder. The two file-path factories fall back to a
 * QuramDngRegionDecoder when that decoder is absent. The descriptor, stream and byte-array
 * factories return null instead. Every instance method checks mRd first and then mDngRd, so
 * whichever decoder was created serves size queries, region decodes, recycling and cancellation.
 */
package com.obrovio.images;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class QrBitmapRegionDecoder {
    private static final String TAG = "QrBitmapRegionDecoder";
    
    /**
     * The factories set at most one of these two fields; if both were set, mRd would win in every
     * delegating method.
     */
    public QuramBitmapRegionDecoder mRd = null;
    public QuramDngRegionDecoder mDngRd = null;

    /**
     * Besides building the decoder, this reports the DNG image size back through the caller's
     * options, which the other path factory does not do.
     */
    public static QrBitmapRegionDecoder newInstance(String info, boolean shareable, QrBitmapFactory.Options options) {
        QrBitmapRegionDecoder qd = new QrBitmapRegionDecoder();
		QrBitmapFactory.Options optionstmp = new QrBitmapFactory.Options();
		optionstmp.inJustDecodeBounds = true;
        QuramBitmapFactory.decodeFile(info, optionstmp);
    	if(optionstmp.outWidth > 0 && optionstmp.outHeight > 0)
        	qd.mRd = QuramBitmapRegionDecoder.newInstance(info, shareable, options);
    	// Reached either when the probe reported a width or height of 0 or less, or when creating
    	// the region decoder produced null.
    	if(qd.mRd == null) {
    		try {
				qd.mDngRd = QuramDngRegionDecoder.newInstance(info, shareable);
			} catch (IOException e) {
				e.printStackTrace();
				// An IOException from the DNG decoder ends with null, not a wrapper with neither
				// field set.
				return null;
			}
    		// For example, if the probe yields 0 by 0 and the DNG decoder opens a 4000 by 3000
    		// image, options ends up with outWidth 4000 and outHeight 3000.
    		options.outWidth = qd.mDngRd.getWidth();
    		options.outHeight = qd.mDngRd.getHeight();
    	}

        return qd;
    }

    public static QrBitmapRegionDecoder newInstance(String info, boolean shareable) {
        QrBitmapRegionDecoder qd = new QrBitmapRegionDecoder();
		QrBitmapFactory.Options optionstmp = new QrBitmapFactory.Options();
		optionstmp.inJustDecodeBounds = true;
        QuramBitmapFactory.decodeFile(info, optionstmp);
    	if(optionstmp.outWidth > 0 && optionstmp.outHeight > 0)
        	qd.mRd = QuramBitmapRegionDecoder.newInstance(info, shareable);
        if(qd.mRd == null) {
    		try {
				qd.mDngRd = QuramDngRegionDecoder.newInstance(info, shareable);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
    	}

        return qd;
    }

    /**
     * Descriptor sources have no DNG fallback, so a failed probe or a null region decoder gives
     * null.
     */
    public static QrBitmapRegionDecoder newInstance(FileDescriptor fd, boolean shareable) {
        QrBitmapRegionDecoder qd = new QrBitmapRegionDecoder();
		QrBitmapFactory.Options optionstmp = new QrBitmapFactory.Options();
		optionstmp.inJustDecodeBounds = true;
        QuramBitmapFactory.decodeFileDescriptor(fd, null, optionstmp);
    	if(optionstmp.outWidth > 0 && optionstmp.outHeight > 0)
        qd.mRd = QuramBitmapRegionDecoder.newInstance(fd, shareable);
    	if(qd.mRd == null) return null;

        return qd;
    }

    public static QrBitmapRegionDecoder newInstance(InputStream is, boolean shareable) {
        QrBitmapRegionDecoder qd = new QrBitmapRegionDecoder();
		QrBitmapFactory.Options optionstmp = new QrBitmapFactory.Options();
		optionstmp.inJustDecodeBounds = true;
        // The probe reads from the stream before the region decoder gets the same stream, so the
        // stream is marked before the probe and reset after it.
        if(!is.markSupported()) is = new BufferedInputStream(is);
        is.mark(Integer.MAX_VALUE);
        QuramBitmapFactory.decodeStream(is, 0, 0, optionstmp);
        try {
            is.reset();
        } catch (IOException e) {
            e.printStackTrace();
            // Returning null here avoids handing the decoder a stream whose position is past the
            // bytes the probe consumed.
            return null;
        }
    	if(optionstmp.outWidth > 0 && optionstmp.outHeight > 0)
        	qd.mRd = QuramBitmapRegionDecoder.newInstance(is, shareable);
    	if(qd.mRd == null) return null;

        return qd;
    }

    /**
     * The caller's options go only to the region decoder; the probe uses its own throwaway
     * options.
     */
    public static QrBitmapRegionDecoder newInstance(byte[] data, int offset, int length, boolean shareable , QrBitmapFactory.Options options) {
        QrBitmapRegionDecoder qd = new QrBitmapRegionDecoder();
		QrBitmapFactory.Options optionstmp = new QrBitmapFactory.Options();
		optionstmp.inJustDecodeBounds = true;
        QuramBitmapFactory.decodeByteArray(data, offset, length, optionstmp);
    	if(optionstmp.outWidth > 0 && optionstmp.outHeight > 0)
        	qd.mRd = QuramBitmapRegionDecoder.newInstance(data, offset, length, shareable, options);
    	if(qd.mRd == null) return null;

        return qd;
    }

    /**
     * 0 means neither decoder is held; getHeight follows the same order.
     */
    public int getWidth() {
    	if(mRd != null)
    		return mRd.getWidth();
    	else if(mDngRd != null)
    		return mDngRd.getWidth();
    	else
    		return 0;
    }

    public int getHeight() {
    	if(mRd != null)
    		return mRd.getHeight();
    	else if(mDngRd != null)
    		return mDngRd.getHeight();
    	else
    		return 0;
    }

    public Bitmap decodeRegion(Rect rect, QrBitmapFactory.Options options) {
    	if(mRd != null)
    		return mRd.decodeRegion(rect, options);
    	else if(mDngRd != null)
    		return mDngRd.decodeRegion(rect, options);
    	else
    		return null;
    }
    
    /**
     * The DNG decoder is given plain decodeRegion, so the Ex variant only differs when mRd is set.
     */
    public Bitmap decodeRegionEx(Rect rect, QrBitmapFactory.Options options) {
    	if(mRd != null)
    		return mRd.decodeRegionEx(rect, options);
    	else if(mDngRd != null)
    		return mDngRd.decodeRegion(rect, options);
    	else
    		return null;
    }

    /**
     * Only the decoder that is actually held is released.
     */
    public void recycle() {
        Log.i("quram", "called recycle");
    	if(mRd != null)
    		mRd.recycle();
    	else if(mDngRd != null)
    		mDngRd.recycle();
    }

    /**
     * A DNG-backed wrapper always answers false here, even after recycle has been called.
     */
    public boolean isRecycled() {
    	if(mRd != null)
    		return mRd.isRecycled();
    	else if(mDngRd != null)
    		return false;
    	else return false;
    }

    /**
     * Asks whichever decoder is held to stop decoding; with neither set, it does nothing.
     */
    public void cancelDecoding() {
    	if(mRd != null)
    		mRd.cancelDecoding();
    	else if(mDngRd != null)
    		mDngRd.cancelDecoding();
    }
}
