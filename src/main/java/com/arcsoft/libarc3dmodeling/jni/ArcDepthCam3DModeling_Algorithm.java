/*
 * Wraps a native 3D modeling engine whose handle is held in m_ArcEng. Most public methods forward
 * to a native method with that handle and return 2 without calling native code while it is 0.
 * Frame input runs under the image lock and sensor input under the sensor lock. Destroy takes both
 * locks, so it waits for any such call in progress before it frees the engine. GetRender passes
 * the sensor lock to the shared render object, so that object's reset and teardown are serialized
 * with sensor input. Save methods create the target directory first and return 3 if that fails.
 * handleMsg relays notifications to the registered callback.
 */
package com.arcsoft.libarc3dmodeling.jni;

import android.os.Build;

import com.arcsoft.libarc3dcommon.parameters.ASVLOFFSCREEN;
import com.arcsoft.libarc3dcommon.utils.ArcLog;
import com.arcsoft.libarc3dmodeling.parameters.ARC_DC3DM_InitParam;
import com.arcsoft.libarc3dmodeling.parameters.ARC_DC3DM_MESH;
import com.arcsoft.libarc3dmodeling.parameters.ARC_DC3DM_SensorData;

import java.io.File;
import java.util.Calendar;

public class ArcDepthCam3DModeling_Algorithm {
    private final static String TAG = "ArcSoft_" + ArcDepthCam3DModeling_Algorithm.class.getSimpleName();

    /**
     * Receives the notifications that handleMsg forwards.
     */
    public interface onNotifyCallback {
        void onNotifyMsg(int error, int code, int value, Object obj);
    }

    // lib type
    public static final int LIB_TYPE_BASE = 0;
    /**
     * LIB_TYPE_CPU and LIB_TYPE_GPU choose the library in loadLibs; LIB_TYPE_BASE or any other
     * value loads nothing there.
     */
    public static final int LIB_TYPE_CPU = 1;
    public static final int LIB_TYPE_GPU = 2;

    /**
     * Native engine handle; 0 means there is no engine, and Destroy resets it to 0 after freeing
     * it.
     */
    private long m_ArcEng = 0;
    /**
     * Destroy acquires this lock before m_LockImageData; any code that takes both must keep the
     * same order, or it can deadlock against Destroy.
     */
    private Object m_LockSensorData = new Object();
    private Object m_LockImageData = new Object();
    /**
     * A single instance that every successful GetRender returns, each time given the current
     * native render handle.
     */
    private ArcDepthCam3DModeling_Render m_ArcDepth3DModelRender = new ArcDepthCam3DModeling_Render();
    private onNotifyCallback mNotifyCallback = null;

    static {
        // Runs once when the class is first loaded, so the CPU JNI library is present before any
        // native method is called.
        System.loadLibrary("arc_3d_modeling_jni");
    }

    private native int native_Create(ARC_DC3DM_InitParam param);

    private native void native_Destroy(long enginHandle);

    public void setCallback(onNotifyCallback callback) {
        mNotifyCallback = callback;
    }

    public ArcDepthCam3DModeling_Algorithm() {
    }

    private void loadLibs(int libType) {
        switch (libType) {
            case LIB_TYPE_CPU:
                System.loadLibrary("arc_3d_modeling_jni");
                break;
            case LIB_TYPE_GPU:
                System.loadLibrary("arc_3d_modeling_jni_gpu");
                break;
            default:
                break;
        }
    }

    /**
     * Returns the native result as it is, with no check of m_ArcEng.
     */
    public int Create(ARC_DC3DM_InitParam initInputParam) {
        return native_Create(initInputParam);
    }

    public void Destroy() {
        // Taking both locks makes destruction wait for an in-flight SetFrameDataAsync or
        // SetSensorData; resetting the handle afterwards makes later calls return 2.
        synchronized (m_LockSensorData) {
            synchronized (m_LockImageData) {
                if (0 != m_ArcEng) {
                    native_Destroy(m_ArcEng);
                    m_ArcEng = 0;
                }
            }
        }
    }

    private native int native_SetPlatformType(long arcEngHandle, int platformType);

    public int SetPlatformType(int platformType) {
        if (0 == m_ArcEng)
            return 2;
        return native_SetPlatformType(m_ArcEng, platformType);
    }

    private native long native_GetRender(long enginHandle);

    public ArcDepthCam3DModeling_Render GetRender() {
        if (0 == m_ArcEng)
            return null;
        long handle = native_GetRender(m_ArcEng);

        // Returns null when there is no engine or the native side reports no render handle (0).
        if (m_ArcDepth3DModelRender == null || 0 == handle)
            return null;

        // Shares m_LockSensorData with the render so its ResetOnRender and UnInit cannot overlap
        // SetSensorData or Destroy.
        m_ArcDepth3DModelRender.setNativeRenderEng(handle, m_LockSensorData);
        return m_ArcDepth3DModelRender;
    }


    private native int native_SetFrameDataAsync(long ArcEngHandle,
                                                ASVLOFFSCREEN nv21Data0, double nv21TimeStamp0,
                                                ASVLOFFSCREEN depth16Data0, double depth16TimeStamp0,
                                                ASVLOFFSCREEN depth16Data1, double depth16TimeStamp1,
                                                ASVLOFFSCREEN depth16Data2);

    public int SetFrameDataAsync(ASVLOFFSCREEN nv21Data0, double nv21TimeStampMS0,
                                 ASVLOFFSCREEN depth16Data0, double depth16TimeStampMS0,
                                 ASVLOFFSCREEN depth16Data1, double depth16TimeStampMS1,
                                 ASVLOFFSCREEN depth16Data2) {
        int res = 0;
        // Holding the image lock keeps Destroy from freeing the engine during the native call; a
        // missing engine yields 2.
        synchronized (m_LockImageData) {
            if (0 != m_ArcEng) {
                res = native_SetFrameDataAsync(m_ArcEng,
                        nv21Data0, nv21TimeStampMS0,
                        depth16Data0, depth16TimeStampMS0,
                        depth16Data1, depth16TimeStampMS1,
                        depth16Data2);
            } else {
                res = 2;
            }
        }
        return res;
    }

    private native int native_SetSensorData(long ArcEngHandle, ARC_DC3DM_SensorData data);

    public int SetSensorData(ARC_DC3DM_SensorData data) {
        synchronized (m_LockSensorData) {
            // Sensor data is dropped with result 0 when the render has no engine, and this check
            // comes before the handle check, so a destroyed engine can also give 0 here.
            if (!m_ArcDepth3DModelRender.getEngEnable())
                return 0;
            if (0 == m_ArcEng) {
                return 2;
            }
            return native_SetSensorData(m_ArcEng, data);
        }
    }

    private native int native_GetMesh(long ArcEngHandle, ARC_DC3DM_MESH mesh);

    public int GetMesh(ARC_DC3DM_MESH mesh) {
        if (0 == m_ArcEng)
            return 2;
        return native_GetMesh(m_ArcEng, mesh);
    }

    private native int native_GetCartoonResult(long ArcEngHandle, ASVLOFFSCREEN image);

    public int GetCartoonResult(ASVLOFFSCREEN image) {
        if (0 == m_ArcEng)
            return 2;
        return native_GetCartoonResult(m_ArcEng, image);
    }

    private native int native_SaveMeshData(long m_ArcEng, String meshCacheDir, String foldername,
                                           String modelInfo, String scanTime);

    public int SaveMeshData(String meshCacheDir, String foldername) {
        // Null arguments return 2; a directory that does not exist and cannot be created returns
        // 3; only after that is the engine handle checked.
        if (meshCacheDir == null || foldername == null)
            return 2;
        File dirFolder = new File(meshCacheDir);
        if (!dirFolder.exists()) {
            boolean ret = dirFolder.mkdirs();
            if (!ret)
                return 3;
        }
        ArcLog.d(TAG, "getPhoneModel: " + getPhoneModel());
        ArcLog.d(TAG, "getDate: " + getDate());
        if (0 == m_ArcEng)
            return 2;
        // Passes the device model with a fixed text prefix and the current local time from getDate
        // as metadata.
        return native_SaveMeshData(m_ArcEng, meshCacheDir, foldername, "Samsung "+getPhoneModel(), getDate());
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * Builds "month day,year hour:minute:second" from the default Calendar; the month is 0-based
     * in Calendar, hence +1, and no field is zero-padded, so a minute of 5 appears as "5".
     */
    public static String getDate() {
        String date = new String();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        date = month + " " + day + "," + year + " " + hour + ":" + minute + ":" + second;
        return date;
    }

    private native int native_SaveMeshDataWithTextFields(long m_ArcEng, String meshCacheDir, String fileName,
                                                         String[] orgKey, String[] orgValue);

    public int SaveMeshDataWithTextFields(String meshCacheDir, String fileName, String[] orgKey, String[] orgValue) {
        if (meshCacheDir == null || fileName == null)
            return 2;
        File dirFolder = new File(meshCacheDir);
        if (!dirFolder.exists()) {
            boolean ret = dirFolder.mkdirs();
            if (!ret)
                return 3;
        }
        if (0 == m_ArcEng)
            return 2;
        int ret = native_SaveMeshDataWithTextFields(m_ArcEng, meshCacheDir, fileName, orgKey, orgValue);
        return ret;
    }

    private native int native_SaveGltfDataWithTextFields( long m_ArcEng, String meshCacheDir, String gltfname, String bufferName,
                                                          String[] orgKey, String[] orgValue);

    public int SaveGltfDataWithTextFields(String meshCacheDir, String gltfname, String bufferName, String[] orgKey, String[] orgValue) {
        int ret = 2;

        if (meshCacheDir == null || gltfname == null)
            return 2;

        // Key and value arrays must be the same length when both are given; if either one is null,
        // both are passed through unchecked.
        if (orgKey != null && orgValue != null) {
            if (orgKey.length != orgValue.length)
                return 2;
        }

        //check permission
        File dirFolder = new File(meshCacheDir);
        if (!dirFolder.exists()) {
            boolean bOK = dirFolder.mkdirs();
            if (!bOK)
                return 3;
        }

        // Unlike the earlier checks, a missing engine is found only after the directory may
        // already have been created.
        if (0 == m_ArcEng) {
            ret = 2;
        }
        else {
            ret = native_SaveGltfDataWithTextFields( m_ArcEng, meshCacheDir, gltfname, bufferName, orgKey, orgValue);
        }

        return ret;
    }

    private native int native_SaveMeshToGLTF( long m_ArcEng, String meshCacheDir, String gltfname);

    public int SaveMeshToGLTF(String meshCacheDir, String gltfname) {
        int ret = 2;
        if (meshCacheDir == null || gltfname == null)
            return 2;

        //check permission
        File dirFolder = new File(meshCacheDir);
        if (!dirFolder.exists()) {
            boolean bOK = dirFolder.mkdirs();
            if (!bOK)
                return 3;
        }

        if (0 == m_ArcEng) {
            ret = 2;
        }
        else {
            ret = native_SaveMeshToGLTF( m_ArcEng, meshCacheDir, gltfname);
        }

        return ret;
    }

    private native int native_SetPreviewFPS(long m_ArcEng, int value);

    public int SetPreviewFPS(int fps) {
        if (0 == m_ArcEng)
            return 2;
        return native_SetPreviewFPS(m_ArcEng, fps);
    }

    /**
     * Notifications are dropped silently while no callback is registered.
     */
    public void handleMsg(int error, int code, int value, Object obj) {
        if (mNotifyCallback == null)
            return;
        // code 11 is not forwarded to the callback
        if (11 != code)
            mNotifyCallback.onNotifyMsg(error, code, value, obj);
    }

}
