// Stand-in for the recording library's obfuscated media manager (a.b.a.a.a.MediaManager): its
// muxer writes a placeholder MP4 (an ftyp box) at the given path and keeps the recorded time.
package a.b.a.a.a;

import android.util.Log;

import com.arcsoft.libarcrecording.encoder.api.RecordingListener;
import com.arcsoft.libarcrecording.encoder.codec.gl.GLRender;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaManager {
    public Muxer mMuxer;
    public final int mWidth;
    public final int mHeight;
    public final int mRenderWidth;
    public final int mRenderHeight;
    public final int mSkipFrames;
    public final Object mEncoderListener = null;
    public final RecordingListener mRecordingListener;
    public int mMaxEncoderCount;
    public int mInitedEncoderCount;
    public boolean mIsPrepared;
    public boolean mUseSharedContext;
    public VideoEncoder mVideoEncoder;
    public AudioEncoder mAudioEncoder;
    public GLRender mGLRender;
    public RenderPool mRenderPool;

    public MediaManager(String filePath, int width, int height, int flags, boolean mirror, int orientation,
                        RecordingListener listener, int skipFrames) {
        mWidth = width;
        mHeight = height;
        mRenderWidth = width;
        mRenderHeight = height;
        mRecordingListener = listener;
        mSkipFrames = skipFrames;
        try {
            mMuxer = new Muxer(new File(filePath));
        } catch (IOException e) {
            Log.e("MediaManager", "cannot open " + filePath, e);
        }
    }

    public void checkEncoderReady() {
        mIsPrepared = mInitedEncoderCount >= mMaxEncoderCount;
    }

    public void encodeTexture(int textureId) {
        mMuxer.endTime = Muxer.now();
    }

    public void resume() {
        // The paused span is left out of the recorded time.
        mMuxer.startTime += Muxer.now() - mMuxer.endTime;
    }

    public void release() {
        if (mRenderPool != null) {
            mRenderPool.clear();
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.getInputSurface().release();
        }
    }

    public static class Muxer {
        public long startTime = now();
        public long endTime = startTime;
        private final File mFile;

        Muxer(File file) throws IOException {
            mFile = file;
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
                out.writeInt(24);
                out.writeBytes("ftypisom");
                out.writeInt(0x200);
                out.writeBytes("isommp41");
            }
        }

        static long now() {
            return System.nanoTime() / 1000;
        }

        public void setMaxEncoderCount(int count) {
        }

        public long getRecordedSize() {
            return mFile.length();
        }
    }
}
