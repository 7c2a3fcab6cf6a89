/*
 * Thin Java facade over the native render side of the modeling engine. Each drawing call forwards
 * m_ArcEng to a native method, and getEngEnable reports whether that handle is nonzero.
 * setNativeRenderEng stores the handle obtained through the algorithm's GetRender, which init
 * passes on, together with the lock shared with the algorithm. ResetOnRender and UnInit
 * synchronize on that lock, so setNativeRenderEng has to be called before them; synchronizing on
 * null throws a NullPointerException.
 */
package com.arcsoft.libarc3dmodeling.jni;

import com.arcsoft.libarc3dmodeling.parameters.ARC_DC3DM_OutInfo;

public class ArcDepthCam3DModeling_Render {
    private final static String TAG = "ArcSoft_" + ArcDepthCam3DModeling_Render.class.getSimpleName();
    /**
     * Handle passed to every drawing native; UnInit clears it, and getEngEnable reads it.
     */
    private long m_ArcEng = 0;
    /**
     * Set only by setNativeRenderEng and used only by init.
     */
    private long m_RenderEngHandler = 0;
    /**
     * The algorithm's sensor-data lock; it stays null until setNativeRenderEng is called.
     */
    private Object mObjectLock = null;

    private native int native_SetViewPort(long m_ArcEng, int w, int h);

    public int SetViewPort(int w, int h) {
        return native_SetViewPort(m_ArcEng, w, h);
    }

    private native int native_SetSceneType(long m_ArcEng, int type);

    public int SetSceneType(int type) {
        return native_SetSceneType(m_ArcEng, type);
    }

    private native int native_StartScanning(long m_ArcEng);

    public int StartScanning() {
        return native_StartScanning(m_ArcEng);
    }

    private native int native_Draw(long m_ArcEng);

    public int Draw() {
        return native_Draw(m_ArcEng);
    }

    private native int native_GetOutInfo(long m_ArcEng, ARC_DC3DM_OutInfo info);

    public int GetOutInfo(ARC_DC3DM_OutInfo info) {
        return native_GetOutInfo(m_ArcEng, info);
    }

    private native int native_StopScanning(long m_ArcEng, boolean isRestart);

    public int StopScanning(boolean isRestart) {
        return native_StopScanning(m_ArcEng, isRestart);
    }

    private native int native_UnInit(long m_ArcEng);

    private native int native_CancelGenerate(long m_ArcEng);

    public int CancelGenerate() {
        return native_CancelGenerate(m_ArcEng);
    }

    private native int native_ClearMeshEx(long m_ArcEng);

    public int ClearMeshEx() {
        return native_ClearMeshEx(m_ArcEng);
    }

    private native int native_ResetOnRender(long m_ArcEng);

    public int ResetOnRender() {
        synchronized (mObjectLock) {
            return native_ResetOnRender(m_ArcEng);
        }
    }

    private native int native_init(long m_RenderEngHandler);

    public void setNativeRenderEng(long m_RenderEngHandler, Object objectLock) {
        this.m_RenderEngHandler = m_RenderEngHandler;
        this.mObjectLock = objectLock;
    }

    public int UnInit() {
        //Destroy own render
        synchronized (mObjectLock) {
            int res = native_UnInit(m_ArcEng);
            // Clearing the handle under the shared lock makes the algorithm's SetSensorData stop
            // forwarding data from its next call.
            m_ArcEng = 0;
            return res;
        }
    }

    /**
     * The algorithm's SetSensorData uses this to decide whether sensor data is forwarded.
     */
    public boolean getEngEnable() {
        return (0 != m_ArcEng);
    }

    public int init() {
        return native_init(m_RenderEngHandler);
    }
}
