/*
 * Wraps an OpenGL ES 3.0 offscreen framebuffer whose color attachment is an RGBA texture, with an
 * optional depth or depth-stencil renderbuffer. init creates the objects and then rebinds whatever
 * framebuffer was current before it ran. bind saves the current framebuffer and viewport and
 * redirects drawing into the texture; unBind puts both back; unInit deletes the objects. Other
 * code then samples the result through getTextureId. Every call needs a current GL context on the
 * calling thread.
 */
package com.arcsoft.libarc3dviewer.gl;

import android.opengl.GLES30;
import android.util.Log;

public class GLFramebuffer {
    private final static String TAG = "ArcSoft_" + GLFramebuffer.class.getSimpleName();

    /**
     * Holds the framebuffer bound before init or bind, so that init's end and unBind can return to
     * it.
     */
    int[] mOriginalFbo = new int[1];
    int[] mTargetFbo = new int[1];
    int[] mTexture2D = new int[1];
    int[] mDepthStencilBuffer = new int[1];
    boolean mIsNeedDepth;
    boolean mIsNeedStencil;
    private int mWidth;
    private int mHeight;

    public GLFramebuffer() {

    }


    /**
     * Depth-only variant: the stencil flag is forced false, so a depth request gets a
     * GL_DEPTH_COMPONENT24 renderbuffer.
     */
    public void init(int width, int height, boolean depth) {
        reset();
        mWidth = width;
        mHeight = height;
        mIsNeedDepth = depth;
        mIsNeedStencil = false;
        init();
    }

    public void init(int width, int height, boolean depth, boolean stencil) {
        reset();
        mWidth = width;
        mHeight = height;
        mIsNeedDepth = depth;
        mIsNeedStencil = stencil;
        init();
    }

    private void init() {

        mOriginalFbo[0] = 0;
        mTargetFbo[0] = 0;
        mTexture2D[0] = 0;
        // The current binding is read before the new framebuffer is bound, so it can be restored
        // at the end of init.
        GLES30.glGetIntegerv(GLES30.GL_FRAMEBUFFER_BINDING, mOriginalFbo, 0);

        GLES30.glGenFramebuffers(1, mTargetFbo, 0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mTargetFbo[0]);
        // 像素行数据按1字节对齐
        GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 1);
        GLES30.glGenTextures(1, mTexture2D, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mTexture2D[0]);

        // 缩小过滤
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST);
        // 放大过滤
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST);
        // 水平环绕
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        // 垂直环绕
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);

        // Null data allocates uninitialized texture storage sized to the framebuffer.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, mWidth, mHeight, 0, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, mTexture2D[0], 0);

        // With stencil, one packed depth24/stencil8 renderbuffer serves both roles; for example,
        // init(w, h, true, true) creates one renderbuffer and attaches it as depth and again as
        // stencil below.
        int stencilOrDepthType = mIsNeedStencil ? GLES30.GL_DEPTH24_STENCIL8 : GLES30.GL_DEPTH_COMPONENT24;

        if (mIsNeedDepth) {
            GLES30.glGenRenderbuffers(1, mDepthStencilBuffer, 0);
            GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, mDepthStencilBuffer[0]);
            GLES30.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, stencilOrDepthType, mWidth, mHeight);

            GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_ATTACHMENT, GLES30.GL_RENDERBUFFER, mDepthStencilBuffer[0]);
        }

        if (mIsNeedStencil) {
            // Reuses the renderbuffer id generated in the depth branch rather than creating a
            // second one.
            GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_STENCIL_ATTACHMENT, GLES30.GL_RENDERBUFFER, mDepthStencilBuffer[0]);
        }

        // The status is only logged; init returns nothing, so an incomplete framebuffer shows only
        // in the log.
        int frameStatus = GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER);

        Log.d(TAG, "init gl_frame_status = " + frameStatus);
        if (frameStatus == GLES30.GL_FRAMEBUFFER_COMPLETE) {
            Log.d(TAG, "init gl_frame_status is complete.");
        }

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mOriginalFbo[0]);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        Log.d(TAG, "init out, glGetError = " + GLES30.glGetError());
    }

    public void bind(boolean clear) {
        // The framebuffer and viewport are captured on every call, so when bind runs while another
        // framebuffer is active, unBind returns to that one.
        GLES30.glGetIntegerv(GLES30.GL_FRAMEBUFFER_BINDING, mOriginalFbo, 0);//FBO
        GLES30.glGetIntegerv(GLES30.GL_VIEWPORT, mOriginalViewports, 0);
        GLES30.glViewport(0, 0, mWidth, mHeight);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mTargetFbo[0]);

        if (clear) {
            // Color, depth and stencil are cleared together; GL ignores the bits for attachments
            // that do not exist.
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_STENCIL_BUFFER_BIT);
        }
        Log.d(TAG, "bind oriFbo = " + mOriginalFbo[0] + " , newFBO = " + mTargetFbo[0] + ", needClear = " + clear);
    }

    int[] mOriginalViewports = new int[4];

    public void unBind() {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mOriginalFbo[0]);
        // A saved viewport with zero width or height leaves the current viewport unchanged; this
        // is the case when bind has never been called.
        if (mOriginalViewports[2] != 0 && mOriginalViewports[3] != 0) {
            GLES30.glViewport(mOriginalViewports[0], mOriginalViewports[1], mOriginalViewports[2], mOriginalViewports[3]);
        }
    }

    /**
     * Deletes the GL objects and zeroes their ids and sizes; mOriginalFbo keeps its last value.
     */
    public void unInit() {
        GLES30.glDeleteTextures(1, mTexture2D, 0);
        mTexture2D[0] = 0;
        GLES30.glDeleteFramebuffers(1, mTargetFbo, 0);
        mTargetFbo[0] = 0;
        if (mIsNeedDepth) {
            GLES30.glDeleteRenderbuffers(1, mDepthStencilBuffer, 0);
            mDepthStencilBuffer[0] = 0;
        }
        mWidth = mHeight = 0;
        Log.d(TAG, "unInit oriFbo = " + mOriginalFbo[0]);

    }

    private void reset() {
        // Zeroes the ids, sizes and flags without calling any GL delete.
        mTargetFbo[0] = mTexture2D[0] = mDepthStencilBuffer[0] = 0;
        mWidth = mHeight = 0;
        mIsNeedDepth = mIsNeedStencil = false;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getTextureId() {
        return mTexture2D[0];
    }


}
