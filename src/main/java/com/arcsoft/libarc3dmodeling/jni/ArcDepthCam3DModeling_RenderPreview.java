/*
 * Passes camera preview frames from a producer thread to the GL thread. setData copies each frame
 * into a deque that holds at most two frames. draw takes the oldest frame, sets up the
 * GLRenderEngine once with that frame's size, pitches, mirror and orientation, and renders it.
 * initGL creates the engine and uninitGL releases it, and both clear the queue and the one-time
 * setup flag. The queue and flags are guarded by synchronizing on mQueue.
 */
package com.arcsoft.libarc3dmodeling.jni;

import com.arcsoft.libarc3dcommon.parameters.ASVLOFFSCREEN;
import com.arcsoft.libarc3dcommon.utils.gl.GLRenderEngine;

import java.util.ArrayDeque;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ArcDepthCam3DModeling_RenderPreview {
    private final static String TAG = "ArcSoft_" + ArcDepthCam3DModeling_RenderPreview.class.getSimpleName();

    private GLRenderEngine mPrevireRender = null;
    /**
     * Copied frames are held with the newest at the head and the oldest at the tail.
     */
    private ArrayDeque mQueue = new ArrayDeque();
    private boolean mbIsMirror = false;                                   //boolean flag,
    private int mImageOrientation = 0;                                    //int , 0 / 90 / 180 / 270
    Lock mLock;

    private boolean mbInitFinished = false;
    /**
     * Keeps draw from reapplying engine settings on every frame; reset clears it so the next frame
     * sets them up again.
     */
    private boolean mIsCorrectMirrorAndDegreeAlready = false;

    public ArcDepthCam3DModeling_RenderPreview(boolean bIsMirror, int orientationDegree) {
        //Contructor
        mbIsMirror = bIsMirror;
        mImageOrientation = orientationDegree;
        mLock = new ReentrantLock();
        reset();
    }

    private void reset(){
        synchronized (mQueue){
            mQueue.clear();
            mbInitFinished = false;
            mIsCorrectMirrorAndDegreeAlready = false;
        }
    }
    public void initGL() {
        // Drops frames queued before the new engine exists and forces the first drawn frame to set
        // up the engine.
        reset();
        mPrevireRender = new GLRenderEngine();
        //Init Texture Ids.
        mPrevireRender.initNv21TextureIds();
        //init buffer.
        mPrevireRender.initVao();

        synchronized (mQueue) {
            // Set under the queue lock so draw sees the flag and the queue consistently.
            mbInitFinished = true;
        }
    }

    //Set preview data.
    public void setData(ASVLOFFSCREEN frameData) {
        //Keep at most two copied frames in the queue, dropping the oldest one.
        synchronized (mQueue) {
            // Example: with A at the tail and B at the head, a new frame C drops A and becomes the
            // head, so the next draw renders B.
            if (mQueue.size() == 2)
                mQueue.pollLast();
            ASVLOFFSCREEN previewData = new ASVLOFFSCREEN();
            // Only planes 0 and 1 are copied, and all four pitches take the source's first-plane
            // pitch.
            previewData.m_Pitch3 = previewData.m_Pitch2 = previewData.m_Pitch1 = previewData.m_Pitch0 = frameData.m_Pitch0;
            previewData.m_Width= frameData.m_Width;
            previewData.m_Height = frameData.m_Height;
            previewData.m_PixelFormat = frameData.m_PixelFormat;
            // Copying lets the caller reuse its frame buffers as soon as setData returns.
            previewData.m_Plane0 = new byte[frameData.m_Plane0.length];
            previewData.m_Plane1 = new byte[frameData.m_Plane1.length + 1];

            System.arraycopy(frameData.m_Plane0, 0, previewData.m_Plane0, 0, frameData.m_Plane0.length);
            System.arraycopy(frameData.m_Plane1, 0, previewData.m_Plane1, 0, frameData.m_Plane1.length);

            mQueue.addFirst(previewData);
        }
    }

    public void draw() {
        synchronized (mQueue) {
            // The frame is removed before the init check, so frames that arrive before initGL is
            // complete are consumed and never drawn.
            ASVLOFFSCREEN data = (ASVLOFFSCREEN) mQueue.pollLast();
            if (data != null && mbInitFinished) //prepare to draw
            {
                if (!mIsCorrectMirrorAndDegreeAlready){ //Only need call when mIsCorrectMirrorAndDegreeAlready is false
                    // Applied only to the first frame drawn after a reset; a later change in frame
                    // size or pitch takes effect only after initGL or uninitGL.
                    mPrevireRender.setPitches(data.m_Width, data.m_Height, data.m_Pitch0, data.m_Pitch1, data.m_Pitch2, data.m_Pitch3);
                    mPrevireRender.setMirrorAndDegree(mbIsMirror, mImageOrientation);
                    mPrevireRender.setEnableFlipY(0);
                    mIsCorrectMirrorAndDegreeAlready = true;
                }

                mPrevireRender.renderWithImageBuffer(data);
            }
        }
    }

    /**
     * Must run on the GL thread; the reset clears the init flag, so draw stops rendering until
     * initGL runs again.
     */
    public void uninitGL() {
        if (mPrevireRender != null) {
            mPrevireRender.unInit();
            mPrevireRender = null;
        }
        reset();
    }
}
