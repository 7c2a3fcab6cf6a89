/*
 * Records OpenGL frames into a video file and grabs single frames as RGBA pixels, driven from the
 * render thread. init and uninit bracket the session; startRecording builds a MediaManager with a
 * shared-context video encoder, an audio encoder, a muxer and a two-slot FBO pool, and
 * stopRecording tears it all down. Each renderOESToEncoder or renderTexToEncoder call refreshes
 * the current EGL state, hands the texture to the encoder (through an offscreen FBO for OES
 * textures), checks the duration and size limits, then serves any pending capture. Most request
 * flags are volatile so that calls from other threads are seen on the next render call.
 */
package com.arcsoft.libarcrecording.arcrecoder;

import a.a.a.a.MessageBuilder;
import a.b.a.a.a.AudioEncoder;
import a.b.a.a.a.Encoder;
import a.b.a.a.a.MediaManager;
import a.b.a.a.a.RenderPool;
import a.b.a.a.a.RenderSlot;
import a.b.a.a.a.VideoEncoder;
import a.b.a.a.b.a.FboUtil;

import android.media.MediaCodec;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

import androidx.annotation.NonNull;

import com.arcsoft.libarc3dcommon.utils.ArcLog;
import com.arcsoft.libarcrecording.encoder.api.CaptureCallback;
import com.arcsoft.libarcrecording.encoder.api.InfoListener;
import com.arcsoft.libarcrecording.encoder.api.RecordingListener;
import com.arcsoft.libarcrecording.encoder.codec.gl.GLRender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 录像功能接口类
 */
public class ArcRecording {

    public static final String TAG = "ArcRecording";
    public static final String RECORDING_VERSION = "Arcsoft_Recording_1.0.0.2";

    /**
     * Set by init and cleared by uninit; every public entry point except init checks it under
     * mLock before doing any work.
     */
    public volatile boolean mIsInitFinish = false;
    /**
     * Guards only the mIsInitFinish checks and the uninit reset; the recording work after each
     * check runs without holding it.
     */
    public Lock mLock = new ReentrantLock();

    /**
     * Refreshed from the calling thread by queryEGLInfo; startRecording passes the context to
     * VideoEncoder so the encoder can share this context's textures.
     */
    public EGLContext mCurrentContext;
    public EGLSurface mCurrentSurface;
    public EGLDisplay mCurrentDisplay;

    /**
     * Size of the current draw surface, read on each render call; the recording FBO is rebuilt
     * whenever it stops matching these values.
     */
    public int mSurfaceWidth;
    public int mSurfaceHeight;

    public boolean mIsMirror;
    public boolean mIsRequestRecording;
    /**
     * Checked at the start of each recording path, so a pause takes effect from the next frame
     * while the encoders are also paused directly.
     */
    public volatile boolean mIsRequestPauseRecording;
    /**
     * Set by capture and cleared by captureIfNeed once the pixels are read, so each request yields
     * one frame.
     */
    public volatile boolean mIsRequestCapture;
    public volatile boolean mIsRenderIn;

    /**
     * Offscreen target for OES recording: the external texture is drawn here and the resulting
     * plain texture is what gets encoded.
     */
    public FboUtil mFBOUtil ;

    public MediaManager mMediaManager;

    public GLOesRender mVideoRender;

    public CaptureCallback mCaptureCB = null;

    public InfoListener mInfoListener = null;

    /**
     * Used to turn elapsed muxer time into whole reporting intervals, e.g. 2,500,000 divided by
     * this value gives interval 2.
     */
    public final int RECORDING_CALLBACK_INTERVAL = 1000*1000; // unit us,one second

    /**
     * Compared with the muxer's end minus start time; 0 or less turns the duration limit off.
     * Reset to 0 by stopRecording.
     */
    public long mMaxRecordingDuration = 0;

    /**
     * Number of whole intervals already reported to mRecordingListener, so each interval triggers
     * one pair of callbacks.
     */
    public long mRecordTimeCallbackCount = 0;

    /**
     * Requested size cap compared against the muxer's recorded size after
     * adjustWritingFileSizeSinceCache trims it; 0 or less turns it off.
     */
    public long mMaxRecordingFileSize = 0;

    public RecordingListener mRecordingListener = null;

    public int mImageOrientation = 270;


    public ArcRecording() {
        Log.d(TAG, RECORDING_VERSION);
    }

    /**
     * Called to capture current frame.
     */
    private void captureIfNeed(final int textureId) {
        // Requires a pending request and a positive texture id; otherwise the call does nothing
        // and the request stays pending for a later frame.
        if (mIsRequestCapture && textureId > 0) {

            long getEglStartTime = System.currentTimeMillis();

            // The size is read from the current draw surface rather than the texture, so the
            // pixels cover the whole surface.
            EGLDisplay display = EGL14.eglGetCurrentDisplay();
            EGLSurface surface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            int[] widths = new int[1];
            int[] heights = new int[1];
            EGL14.eglQuerySurface(display, surface, EGL14.EGL_WIDTH, widths, 0);
            EGL14.eglQuerySurface(display, surface, EGL14.EGL_HEIGHT, heights, 0);
            final int width = widths[0];
            final int height = heights[0];

            long getEglEndTime = System.currentTimeMillis();
            ArcLog.d(TAG, MessageBuilder.begin("capture_getEGLState_time=").append(
                    getEglEndTime - getEglStartTime).toString());

            // Four bytes per RGBA pixel, e.g. a 1080 by 1920 surface needs 8,294,400 bytes; the
            // direct buffer is handed to the callback as is.
            final ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
            buffer.order(ByteOrder.nativeOrder());

            final long operationTime = System.currentTimeMillis();
            // 将当前 surface 的像素内容读取到buffer中
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            long time = System.currentTimeMillis() - operationTime;
            ArcLog.d(TAG, MessageBuilder.begin("capture_time=").append(time).toString());

            // Cleared before the worker starts so the next render call does not read the same
            // request again.
            mIsRequestCapture = false;
            // The callback runs on a new thread, so the render thread is not held up by whatever
            // the callback does with the pixels; mCaptureCB is read when that thread runs.
            new Thread("saveImageThread") {
                @Override
                public void run() {
                    super.run();
                    if (mCaptureCB != null){
                        mCaptureCB.GetCaptureResult(buffer);
                    }
                }
            }.start();

        }
    }

    private void controlRecordingProcess() {
        // With no muxer both values are 0, which keeps every limit check below false.
        long currentTime = mMediaManager.mMuxer == null?0: mMediaManager.mMuxer.endTime  - mMediaManager.mMuxer.startTime;
        long currentFileSize = mMediaManager.mMuxer == null?0:mMediaManager.mMuxer.getRecordedSize();
        ArcLog.d(TAG,"controlRecordingProcess getMuxerSizeRecorded = "+currentFileSize);

        // A cap of 0 stays 0, so the size check below is skipped when no cap is set.
        long adjuestedMaxSizle = adjustWritingFileSizeSinceCache(mMaxRecordingFileSize);
        ArcLog.d(TAG,"controlRecordingProcess adjuestedMaxSizle = "+adjuestedMaxSizle);

        // Reports once per whole interval: at 2,500,000 elapsed with count 1, integer division
        // gives 2, so both callbacks fire and count becomes 2; later frames in that interval give
        // 2 and stay silent.
        if (currentTime/RECORDING_CALLBACK_INTERVAL > mRecordTimeCallbackCount) {
            mRecordTimeCallbackCount = currentTime/RECORDING_CALLBACK_INTERVAL;
            if (mRecordingListener != null){
                ArcLog.d(TAG,"controlRecordingProcess every recording callback interval ");
                mRecordingListener.onRecordingListener(258,currentTime);
                mRecordingListener.onRecordingListener(260,currentFileSize);
            }
        }
        ArcLog.d(TAG,"controlRecordingProcess callback current time/filesize ok");

        /*
         * 检测录像时长和文件大小是否达到限制，到达后停止录像并通过 mRecordingListener 通知
         */
        if (mMaxRecordingDuration > 0 && currentTime > mMaxRecordingDuration) {
            ArcLog.d(TAG,"controlRecordingProcess reach max duration = "+currentTime);
            stopRecording();
            if (null != mRecordingListener) {
                // 录像到达最大录制时长
                mRecordingListener.onRecordingListener(257,currentTime);
            }
        }
        if ( adjuestedMaxSizle > 0 && currentFileSize > adjuestedMaxSizle) {
            ArcLog.d(TAG,"controlRecordingProcess reach max filesize = "+currentFileSize);
            stopRecording();
            if (null != mRecordingListener) {
                // 录像到达最大录制大小
                mRecordingListener.onRecordingListener(259, currentFileSize);
            }
        }
        ArcLog.d(TAG,"controlRecordingProcess out");
    }

    /**
     * 初始化录像视频资源
     */
    private void initVideoGLRecources(){
        // The FBO is created on first use and rebuilt whenever the surface size no longer matches,
        // so recording follows surface resizes.
        if (mFBOUtil == null || (mSurfaceWidth != mFBOUtil.width || mSurfaceHeight != mFBOUtil.height)) {
            // 当宽、高发生改变，要重新生成新的FBO
            if (mFBOUtil != null) {
                mFBOUtil.release();
                ArcLog.d(TAG, MessageBuilder.begin("initFramebuffer init FBO size change : from [ ").append(mFBOUtil.width).append(",").append(mFBOUtil.height).append("]").append(" to ").append("[").append(mSurfaceWidth).append(",").append(mSurfaceHeight).append("]").toString());
            } else {
                ArcLog.d(TAG, MessageBuilder.begin("initFramebuffer init FBO first time. size :[").append(mSurfaceWidth).append(",").append(mSurfaceHeight).append("]").toString());
            }
            mFBOUtil = new FboUtil();
            mFBOUtil.init(mSurfaceWidth, mSurfaceHeight, false);
        }

        // The OES renderer is created once and kept until uninitVideoGLResources.
        if (mVideoRender == null) {
            mVideoRender = new GLOesRender();
            mVideoRender.initRender(true,true);
        }
    }

    /**
     * 查询 EGL 信息
     */
    private void queryEGLInfo(){
        ArcLog.d(TAG,"queryEGLInfo in");
        // Must run on the render thread with a current context; all EGL handles and the surface
        // size are read from whatever is current there.
        mCurrentDisplay  = EGL14.eglGetCurrentDisplay();
        mCurrentSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        mCurrentContext = EGL14.eglGetCurrentContext();
        int[] widths = new int[1];
        int[] heights = new int[1];
        EGL14.eglQuerySurface(mCurrentDisplay, mCurrentSurface, EGL14.EGL_WIDTH, widths, 0);
        EGL14.eglQuerySurface(mCurrentDisplay, mCurrentSurface, EGL14.EGL_HEIGHT, heights, 0);
        mSurfaceWidth = widths[0];
        mSurfaceHeight = heights[0];

        ArcLog.d(TAG, MessageBuilder.begin("queryEGLInfo out ,surfaceW = ").append(mSurfaceWidth).append(" ,surfaceH = ").append(mSurfaceHeight).toString());
    }

    private void recordingOESIfNeed(final int textureId, @NonNull float[] mtx){
        long beginTime = System.currentTimeMillis();
        // A non-positive id is treated as no frame: it is logged and nothing is encoded.
        if (textureId <= 0) {
            ArcLog.e(TAG,"recordingTexIfNeed textureId = "+textureId);
            return;
        }
        // Paused or not started means the frame is dropped silently; mMediaManager is also null
        // after stopRecording.
        if (mIsRequestPauseRecording || mMediaManager == null) return;
        if (mIsRequestRecording) {
            initVideoGLRecources();
            // The OES texture cannot be passed to the encoder directly, so it is drawn with mtx
            // into the FBO and the FBO's own texture is encoded.
            mFBOUtil.bind(false, false);
            mVideoRender.renderWithTextureId(textureId, true, mtx);
            mFBOUtil.unbind(false, false);
            int fboTextureId = mFBOUtil.getTextureId();
            mMediaManager.encodeTexture(fboTextureId);
            ArcLog.d(TAG, "drawSurfaceWithTextureId ok.");
            ArcLog.d(TAG, "controlRecordingProcess ok.");
            // Limits are checked after each encoded frame, so a stop from here takes effect within
            // the current render call.
            controlRecordingProcess();
        }
        ////// test api record time
        long endTime = System.currentTimeMillis();
        ArcLog.d(TAG, MessageBuilder.begin("api_recording_time = ").append(endTime - beginTime).toString());
    }

    /**
     * Called to record current frame.
     */
    private void recordingTexIfNeed(final int textureId) {
        long beginTime = System.currentTimeMillis();
        if (textureId <= 0) {
            ArcLog.e(TAG,"recordingTexIfNeed textureId = "+textureId);
            return;
        }
        if (mIsRequestPauseRecording || mMediaManager == null) return;
        if (mIsRequestRecording) {
            // The texture goes to the encoder unchanged, with no FBO pass and no transform matrix.
            mMediaManager.encodeTexture(textureId);
            ArcLog.d(TAG, "drawSurfaceWithTextureId ok.");
            ArcLog.d(TAG, "controlRecordingProcess ok.");
            controlRecordingProcess();
        }
        ////// test api record time
        long endTime = System.currentTimeMillis();
        ArcLog.d(TAG, MessageBuilder.begin("api_recording_time = ").append(endTime - beginTime).toString());
    }

    /**
     * 释放反初始化视频资源
     */
    private void uninitVideoGLResources(){
        // Both fields are nulled so the next initVideoGLRecources call builds fresh objects.
        if (mFBOUtil != null) {
            mFBOUtil.release();
        }
        if (mVideoRender != null) {
            mVideoRender.unInitRender();
        }
        mFBOUtil = null;
        mVideoRender = null;
    }

    /**
     * Always returns 0; it resets the EGL handles and request flags but does not take mLock.
     */
    public int init(InfoListener listener){
        ArcLog.d(TAG,"init() in.");

        mInfoListener = listener;

        // 初始化值
        mCurrentContext = EGL14.EGL_NO_CONTEXT;
        mCurrentSurface = EGL14.EGL_NO_SURFACE;
        mCurrentDisplay = EGL14.EGL_NO_DISPLAY;
        mIsRenderIn = false;

        mIsInitFinish = true;
        mIsRequestRecording = false;
        mIsRequestPauseRecording = false;
        mIsRequestCapture = false;

        mFBOUtil = null;
        return 0;
    }

    /**
     * Called to capture current frame.
     * @param listener
     */
    public void capture(CaptureCallback listener) {
        ArcLog.d(TAG, "capture in,this=" + this + " , capture_threadId=" + Thread.currentThread().getId());
        try {
            mLock.lock();
            if(!mIsInitFinish) {
                ArcLog.e(TAG, "capture-> is not init.");
                return;
            }
        } finally {
            mLock.unlock();
        }
        // Only the most recent callback is kept; a second capture call before the next frame
        // replaces the first.
        mCaptureCB = listener;
        mIsRequestCapture = true;
        ArcLog.d(TAG, "capture out");
    }

    /**
     * pause recording.
     * @return 0--success ,else--failed.
     */
    public int pauseRecording() {
        ArcLog.d(TAG, "pauseRecording in ,this=" + this + " , pauseRecording_threadId=" + Thread.currentThread().getId());
        try {
            mLock.lock();
            // Returns 1 when not initialised and 5 when no recording is running.
            if (!mIsInitFinish){
                return 1;
            }
        } finally {
            mLock.unlock();
        }
        if (mMediaManager == null || !mIsRequestRecording) {
            return 5;
        }
        // Set before the encoders are paused, so render calls arriving meanwhile already skip
        // encoding.
        mIsRequestPauseRecording = true;

        ArcLog.d(TAG, "pauseRecording out");
        Encoder audioEncoder = mMediaManager.mAudioEncoder;
        if (audioEncoder != null) {
            audioEncoder.pause();
        }
        Encoder videoEncoder = mMediaManager.mVideoEncoder;
        if (videoEncoder != null) {
            videoEncoder.pause();
        }
        return 0;
    }

    /**
     * 录像内容按照 textureId 和 mtx 渲染到 encoder 的 surface，以便录制视频
     * @param textureId
     * @param mtx
     * @return
     */
    public int renderOESToEncoder(final int textureId,@NonNull float[] mtx) {
        ArcLog.d(TAG, MessageBuilder.begin("render in , glGetError=").append(GLES20.glGetError()).append(" ,this=").append(this).append(" ,render_threadId=").append(Thread.currentThread().getId()).toString());
        try {
            mLock.lock();
            // Returns 5 when not initialised; any exception below is logged and the method still
            // returns 0.
            if(!mIsInitFinish) {
                ArcLog.w(TAG, "render() failed, engine is not inited. ");
                return 5;
            }
        } finally {
            mLock.unlock();
        }
        try {
            // Raised for the span of the frame work and always lowered in finally, even on
            // failure.
            mIsRenderIn = true;
            // The EGL state is re-read on every frame so a changed surface size reaches the FBO in
            // the same call.
            queryEGLInfo();
            recordingOESIfNeed(textureId,mtx);
            // Capture runs after recording, so glReadPixels reads whatever framebuffer is bound
            // once the recording step is done.
            captureIfNeed(textureId);
        }catch (Exception e){
            ArcLog.e(TAG,"render meet error = "+e.getMessage());
        }finally {
            mIsRenderIn = false;
        }
        ArcLog.d(TAG, MessageBuilder.begin("render out , glGetError=").append(GLES20.glGetError()).toString());
        return 0;
    }

    /**
     * 录像内容按照 textureId 渲染到 encoder 的 surface，以便录制视频
     * @param textureId
     * @return
     */
    public int renderTexToEncoder(final int textureId) {
        ArcLog.d(TAG, MessageBuilder.begin("render in , glGetError=").append(GLES20.glGetError()).append(" ,this=").append(this).append(" ,render_threadId=").append(Thread.currentThread().getId()).toString());
        try {
            mLock.lock();
            // Same contract as renderOESToEncoder: 5 when not initialised, otherwise 0 even if the
            // frame work threw.
            if(!mIsInitFinish) {
                ArcLog.w(TAG, "render() failed, engine is not inited. ");
                return 5;
            }
        } finally {
            mLock.unlock();
        }
        try {
            mIsRenderIn = true;
            queryEGLInfo();
            recordingTexIfNeed(textureId);
            captureIfNeed(textureId);
        }catch (Exception e){
            ArcLog.e(TAG,"render meet error = "+e.getMessage());
        }finally {
            mIsRenderIn = false;
        }
        ArcLog.d(TAG, MessageBuilder.begin("render out , glGetError=").append(GLES20.glGetError()).toString());
        return 0;
    }

    /**
     * resume recording.
     * @return 0--success ,else--failed.
     */
    public int resumeRecording() {
        ArcLog.d(TAG, "resumeRecording in , this=" + this + " , resumeRecording_threadId=" + Thread.currentThread().getId());
        try {
            mLock.lock();
            if (!mIsInitFinish) {
                ArcLog.e(TAG, "resumeRecording->  is not init.");
                return 1;
            }
        } finally {
            mLock.unlock();
        }

        // Returns 5 unless a recording exists and is paused, so a resume without a pause changes
        // nothing.
        if (mMediaManager == null || !mIsRequestRecording || !mIsRequestPauseRecording) {
            return 5;
        }

        // Encoders are resumed through MediaManager first, and only then do render calls start
        // encoding again.
        mMediaManager.resume();

        mIsRequestPauseRecording = false;

        ArcLog.d(TAG, "resumeRecording out");

        return 0;
    }

    /**
     * 开始视频录制
     * @param filePath
     * @param mediaRecordingListener
     * @param screenOrientation
     * @param videoWidth
     * @param videoHeight
     * @param videoBitRate
     * @param frameRateDownSampleRATE
     */
    public int startRecording(@NonNull String filePath, RecordingListener mediaRecordingListener, int screenOrientation,
                              @NonNull int videoWidth, @NonNull int videoHeight, int videoBitRate,
                              int frameRateDownSampleRATE) {
        ArcLog.d(TAG, "startRecording in , this" + this + " , startRecording_threadId=" + Thread.currentThread().getId());
        try {
            mLock.lock();
            if (!mIsInitFinish) {
                ArcLog.e(TAG, "startRecording-> is not init.");
                return 1;
            }
        } finally {
            mLock.unlock();
        }

        // Checks run in order: negative frame skip throws, a zero size or empty path returns 2, an
        // existing session throws, and any orientation other than 0, 90, 180 or 270 throws.
        if(frameRateDownSampleRATE < 0){
            throw new RuntimeException("skipFrames must >= 0");
        }
        if (videoWidth == 0 || videoHeight == 0|| filePath.length()==0){
            return 2;
        }
        if (mMediaManager != null){
            throw new RuntimeException("Recording has been started already.");
        }

        if (screenOrientation != 0 && 90!= screenOrientation && 180 != screenOrientation && 270 != screenOrientation){
            throw new RuntimeException("startRecording(...) screenOrientation = " + screenOrientation + " is invalid");
        }

        // Uses the surface size stored by the last render call; recordingOESIfNeed rebuilds the
        // FBO if the size has changed by then.
        initVideoGLRecources();

        mRecordingListener = mediaRecordingListener;

        // Still EGL_NO_CONTEXT only if no render call has run since init, so the EGL state is read
        // here from the calling thread instead.
        if (EGL14.EGL_NO_CONTEXT == mCurrentContext) {
            queryEGLInfo();
        }
        ArcLog.d(TAG, MessageBuilder.begin("default : dispaly=").append(mCurrentDisplay).append(" , context=").append(mCurrentContext).append(" , surface=").append(mCurrentSurface).toString());

        mMediaManager = new MediaManager(filePath, videoWidth, videoHeight, 0, mIsMirror,screenOrientation,mediaRecordingListener,frameRateDownSampleRATE);

        // 视频 + 音频 两个编码器
        if (mMediaManager.mMuxer != null) {
            // The muxer is told to expect two encoders, video and audio, matching the two
            // mInitedEncoderCount increments below.
            mMediaManager.mMuxer.setMaxEncoderCount(2);
        }
        mMediaManager.mMaxEncoderCount = 2;

        // 使用当前 EGL 共享上下文初始化视频编码器
        mMediaManager.mVideoEncoder = new VideoEncoder(mMediaManager.mMuxer, mMediaManager.mWidth, mMediaManager.mHeight,
                mMediaManager.mEncoderListener, mMediaManager, mCurrentContext, videoBitRate, mMediaManager.mSkipFrames);
        MediaCodec videoCodec = mMediaManager.mVideoEncoder.mMediaCodec;
        // Codec names containing google are labelled as software encoders, all others as hardware.
        MessageBuilder.begin("MediaManager initVideoEncoderWithSharedContext encoder type = ").append(videoCodec != null
                ? videoCodec.getName().toLowerCase().contains("google") ? "Software Encoder" : "Hardware Encoder"
                : "No Encoder").toString();
        mMediaManager.mUseSharedContext = true;
        if (mMediaManager.mUseSharedContext) {
            // Without an encoder input surface no GLRender is built and code 562 goes to the
            // MediaManager's listener instead.
            if (mMediaManager.mVideoEncoder.getInputSurface() != null) {
                mMediaManager.mGLRender = new GLRender(mMediaManager.mWidth, mMediaManager.mHeight,
                        mMediaManager.mRenderWidth, mMediaManager.mRenderHeight);
                mMediaManager.mGLRender.initRender(false);
            } else {
                RecordingListener managerListener = mMediaManager.mRecordingListener;
                if (managerListener != null) {
                    managerListener.onRecordingListener(562, 0);
                }
            }
        }

        // 为视频编码器准备两个 FBO 渲染槽
        mMediaManager.mRenderPool = new RenderPool();
        RenderPool renderPool = mMediaManager.mRenderPool;
        int poolWidth = mMediaManager.mWidth;
        int poolHeight = mMediaManager.mHeight;
        renderPool.clear();
        // Two slots, indexes 0 and 1, each with an FBO at the encoder's size rather than the
        // surface size, all marked available.
        for (int index = 0; index < 2; index++) {
            RenderSlot slot = new RenderSlot();
            slot.mIsAvailable = true;
            slot.mIndex = index;
            slot.mFbo = new FboUtil();
            slot.mFbo.init(poolWidth, poolHeight, false);
            renderPool.mSlots.add(slot);
        }
        renderPool.mIsReady = true;
        mMediaManager.mVideoEncoder.mRenderPool = mMediaManager.mRenderPool;
        // Each encoder bumps the count and calls checkEncoderReady; mIsPrepared is read only after
        // both have done so.
        mMediaManager.mInitedEncoderCount++;
        mMediaManager.checkEncoderReady();
        String videoInitMessage = "MediaManager initVideoEncoderWithSharedContext out mInitedEncoderCount = " + mMediaManager.mInitedEncoderCount;

        // 初始化音频编码器
        mMediaManager.mAudioEncoder = new AudioEncoder(mMediaManager.mMuxer, mMediaManager.mEncoderListener, mMediaManager,
                mMediaManager.mSkipFrames);
        mMediaManager.mAudioEncoder.prepare(false);
        mMediaManager.mInitedEncoderCount++;
        mMediaManager.checkEncoderReady();

        // On failure the FBO, renderer and MediaManager are released and mMediaManager reset to
        // null, so a later startRecording is not rejected as already started.
        if (!mMediaManager.mIsPrepared || mMediaManager.mMuxer == null) {
            uninitVideoGLResources();
            mMediaManager.release();
            mMediaManager = null;
            throw new RuntimeException("Unit Encoder or Muxer is null.");
        }
        Encoder videoEncoder = mMediaManager.mVideoEncoder;
        if (videoEncoder != null) {
            videoEncoder.start();
        } else {
            MessageBuilder.begin("startRecording()-> VideoEncoder is null. maxEncoderCount=").append(mMediaManager.mMaxEncoderCount)
                    .toString();
        }
        Encoder audioEncoder = mMediaManager.mAudioEncoder;
        if (audioEncoder != null) {
            audioEncoder.start();
        } else {
            MessageBuilder.begin("startRecording()-> AudioEncoder is null. maxEncoderCount=").append(mMediaManager.mMaxEncoderCount)
                    .toString();
        }
        // Set only after both encoders have started, so render calls before this point encode
        // nothing.
        mIsRequestRecording = true;
        mIsRequestPauseRecording = false;
        ArcLog.d(TAG, "startRecording out");
        return 0;
    }

    /**
     * 停止视频录制
     * @return
     */
    public int stopRecording() {
        ArcLog.d(TAG, "stopRecording in ,this=" + this + " , stopRecording_threadId=" + Thread.currentThread().getId());
        try {
            mLock.lock();
            // Returns 1 when not initialised and 0 when no recording is running, which makes
            // repeated calls harmless.
            if (!mIsInitFinish) {
                return 1;
            }
        } catch (Exception e){
        } finally {
            mLock.unlock();
        }

        if (!mIsRequestRecording) {
            return 0;
        }

        uninitVideoGLResources();

        if (mMediaManager != null) {
            // Resumes a paused session before release; when not paused, resumeRecording returns 5
            // and changes nothing.
            resumeRecording();
            mMediaManager.release();
            mMediaManager = null;
        }
        mIsRequestRecording = false;
        mIsRequestPauseRecording = false;

        // Limits and the interval counter go back to 0, so the next recording starts with no
        // limits and reports from its first interval.
        mMaxRecordingDuration = 0;
        mRecordTimeCallbackCount = 0;
        mMaxRecordingFileSize = 0;

        ArcLog.d(TAG, "stopRecording out");

        return 0;
    }

    public int uninit(){
        ArcLog.d(TAG,MessageBuilder.begin("uninit in ,glGetError=").append(GLES20.glGetError()).append(" ,this=").append(this).append(" ,Api_uninit_threadId=").append(Thread.currentThread().getId()).toString());
        long beginTime = System.currentTimeMillis();
        // Stops any recording before the init flag is cleared, since stopRecording returns 1
        // without doing anything once it is cleared.
        stopRecording();
        try {
            mLock.lock();
            // Returns 5 if already uninitialised; otherwise it clears the flags, EGL handles and
            // surface size under the lock.
            if(!mIsInitFinish) {
                ArcLog.w(TAG, "uninit () failed, engine is not inited. ");
                return 5;
            }
            mIsInitFinish = false;
            mIsRequestCapture = false;

            mCurrentContext = EGL14.EGL_NO_CONTEXT;
            mCurrentSurface = EGL14.EGL_NO_SURFACE;
            mCurrentDisplay = EGL14.EGL_NO_DISPLAY;

            mSurfaceWidth = 0;
            mSurfaceHeight = 0;
            mIsRenderIn = false;

        } finally {
            mLock.unlock();
        }

        ArcLog.d(TAG,MessageBuilder.begin("uninit out , glGetError=").append(GLES20.glGetError()).toString());

        ArcLog.d(TAG,MessageBuilder.begin("setTemplate api_uninit_time = ").append(System.currentTimeMillis() - beginTime).toString());

        return 0;
    }

    /**
     * 修正一个值.
     * 为写入缓存预留余量，这里减掉500K
     * @param tmpValue  预期的值
     * @return 返回进行减缓存后修正的值.
     */
    private long adjustWritingFileSizeSinceCache(long tmpValue) {
        // A cap of 0 or less yields 0, which disables the size check.
        if(tmpValue<=0)   return 0;
        // Takes off 500 × 1024 = 512,000 bytes, e.g. a cap of 10,000,000 becomes 9,488,000.
        long result = tmpValue - 500*1024;
        // A cap at or below 512,000 becomes 1 instead of 0, so the limit stays active and fires at
        // the first recorded byte beyond it.
        return result>0?result:1;
    }
}
