/*
 * Wraps a native human-tracking engine whose handle is kept in m_ArcEng, where 0 means there is no
 * engine. loadLibs must run first so the native methods can resolve. Create then passes the init
 * parameters to native code, Process runs detection on an image, and Destroy releases the handle.
 * Most methods check the handle and return a fixed fallback value instead of calling native code
 * when it is 0.
 */
package com.arcsoft.libarchumantracking.jni;

import com.arcsoft.libarc3dcommon.parameters.ASVLOFFSCREEN;
import com.arcsoft.libarchumantracking.parameters.ARC_HT_CommonValues;
import com.arcsoft.libarchumantracking.parameters.ARC_HT_HUMANINFO;
import com.arcsoft.libarchumantracking.parameters.ARC_HT_InitParam;
import com.arcsoft.libarchumantracking.parameters.ARC_HT_POSITIONINFO;

public class ArcHumanTracking_Algorithm {
    private final static String TAG = "ArcSoft_"+ArcHumanTracking_Algorithm.class.getSimpleName();

    public static final int  HUMANTRACKING_LIB_TYPE_BASE = 0;
    public static final int HUMANTRACKING_LIB_TYPE_V1 = 1;
    public static final int  HUMANTRACKING_LIB_TYPE_V2 = 2;
    public static final int  HUMANTRACKING_LIB_TYPE_V2_1 = 3;

    /**
     * As bit values, this mask is 63 (bits 0 to 5), the timestamp mask is 4 and the watermark mask
     * is 8; they are tested against getVersionStatus.
     */
    public static final long ARC_HT_VERSION_MASK_RC = 0x3F << 0;
    public static final long ARC_HT_VERSION_MASK_TIMESTAMP = 0x1 << 2;
    public static final long ARC_HT_VERSION_MASK_WATERMARK = 0x1 << 3;

    private long m_ArcEng = 0;

    public void loadLibs(int iType)
    {
        // The type picks which native library to load; HUMANTRACKING_LIB_TYPE_BASE, or any other
        // value, loads none.
        if(HUMANTRACKING_LIB_TYPE_V1 == iType) {
            System.loadLibrary("arc_human_tracking_jni_v1");
        }else if(HUMANTRACKING_LIB_TYPE_V2 == iType){
            System.loadLibrary("arc_human_tracking_jni_v2");
        }else if(HUMANTRACKING_LIB_TYPE_V2_1 == iType){
            // Raises the shared static face limit to 10 before the V2_1 library loads, which
            // affects every reader of ARC_HT_CommonValues.
            ARC_HT_CommonValues.ARC_HT_MAX_FACE_NUM = 10;
            System.loadLibrary("arc_human_tracking_jni_v2_1");
        }
    }

    public int Create(ARC_HT_InitParam InitParam)
    {
        // The Java code never writes m_ArcEng itself; the guarded methods below reach native code
        // only once it is nonzero.
        return native_Create(InitParam);
    }

    public  void Destroy()
    {
        if(0 != m_ArcEng)
        {
            native_Destroy(m_ArcEng);
            // Resetting to 0 makes a repeated Destroy do nothing and sends later calls down their
            // fallback paths.
            m_ArcEng = 0;
        }
    }

    public int SetSmooth(int iLevel)
    {
        if(0 != m_ArcEng){
            return native_SetSmooth(m_ArcEng,iLevel);
        }else{
            // With no engine, this returns 2 without any native work, the same value
            // GetGloableTrsLocation uses.
            return 2;
        }
    }

    public String GetJointName(int jointType){

        if(0 != m_ArcEng){
            return native_GetJointName(m_ArcEng,jointType);
        }else{
            return null;
        }
    }

    public String GetHandJointName(int handType){
        if(0 != m_ArcEng){
            return native_GetHandJointName(m_ArcEng, handType);
        }else{
            return null;
        }
    }

    public String GetBVHHierarchy(long motionDataFlag, float startAngle)
    {
        if(0 != m_ArcEng){
            return native_GetBVHHierarchy(m_ArcEng, motionDataFlag, startAngle);
        }else{
            return null;
        }
    }

    public int GetGloableTrsLocation(ARC_HT_POSITIONINFO arcHtPositionInfo)
    {
        int iResult;
        if(0 != m_ArcEng){
            iResult = native_GetGloableTrsLocation(m_ArcEng,arcHtPositionInfo);
        }else{
            iResult = 2;
        }
        return iResult;
    }

    public int GetFaceOutlinePointCount()
    {
        // Stays 0 when no engine exists.
        int iResult = 0;
        if(0 != m_ArcEng) {
            iResult = native_GetFaceOutlinePointCount(m_ArcEng);
        }

        return iResult;
    }

    public int Process(ASVLOFFSCREEN ASVLOFFSCREEN, int DetectMode, int DetectOrient, int MaxHumanNum, ARC_HT_HUMANINFO ArcHumanInfo)
    {
        // Unlike the other engine calls, this passes the handle to native code without a zero
        // check.
        return native_Process(m_ArcEng,ASVLOFFSCREEN,DetectMode,DetectOrient,MaxHumanNum,ArcHumanInfo);
    }

    /**
     * Takes no handle, so it needs only loadLibs, not Create.
     */
    public long getVersionStatus() { return native_GetVersionStatus(); }

    private native int native_Create(ARC_HT_InitParam InitParam);
    private native void native_Destroy(long ArcEng);
    private native int native_SetSmooth(long ArcEng,int iLevel);
    private native String native_GetJointName(long ArcEng,int jointType);
    private native String native_GetHandJointName(long ArcEng,int jointType);
    private native String native_GetBVHHierarchy(long ArcEng,long motionDataFlag,float startAngle);
    private native int native_GetGloableTrsLocation(long ArcEng,ARC_HT_POSITIONINFO arcHtPositionInfo);
    private native int native_GetFaceOutlinePointCount(long ArcEng);
    private native int native_Process(long ArcEng,ASVLOFFSCREEN ASVLOFFSCREEN, int DetectMode, int DetectOrient, int MaxHumanNum, ARC_HT_HUMANINFO ArcHumanInfo);
    private native long native_GetVersionStatus();
}
