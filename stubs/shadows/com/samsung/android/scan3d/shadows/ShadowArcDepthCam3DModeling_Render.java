package com.samsung.android.scan3d.shadows;

import android.opengl.Matrix;

import com.arcsoft.libarc3dmodeling.jni.ArcDepthCam3DModeling_Render;
import com.arcsoft.libarc3dmodeling.parameters.ARC_DC3DM_OutInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Stands in for the 3D modelling engine's native render calls; the calls not shadowed here
 * answer 0 (ok). Draw answers drawResult (the engine's guide code for the frame, 0 = ok), and
 * while scanning the out info has the progress bars and identity matrices ready. The scene type
 * set last is kept in sceneType.
 */
@Implements(ArcDepthCam3DModeling_Render.class)
public class ShadowArcDepthCam3DModeling_Render {
    @RealObject
    private ArcDepthCam3DModeling_Render real;
    ShadowArcDepthCam3DModeling_Algorithm engine;
    private boolean scanning;
    public int drawResult;
    public int sceneType = -1;

    @Implementation
    protected int native_init(long renderHandle) {
        ReflectionHelpers.setField(real, "m_ArcEng", renderHandle);
        return 0;
    }

    @Implementation
    protected int native_SetSceneType(long handle, int type) {
        sceneType = type;
        return 0;
    }

    @Implementation
    protected int native_StartScanning(long handle) {
        scanning = true;
        return 0;
    }

    @Implementation
    protected int native_Draw(long handle) {
        return drawResult;
    }

    @Implementation
    protected int native_GetOutInfo(long handle, ARC_DC3DM_OutInfo info) {
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        info.bMeshMatrixReady = scanning;
        info.fMVPMatrixForRectBar = identity.clone();
        info.fMVPMatrixForTorus = identity.clone();
        info.fTranMatrixForTorus = identity.clone();
        info.fScaleMatrixForTorus = identity.clone();
        info.nRectBarStateLength = engine.barNum;
        info.pbRectBarScanned = new boolean[engine.barNum];
        info.pbRectBarShow = new boolean[engine.barNum];
        Arrays.fill(info.pbRectBarShow, true);
        info.sScanAngle.fNegativeMin = -90f;
        info.sScanAngle.fPositiveMax = 90f;
        return 0;
    }

    @Implementation
    protected int native_StopScanning(long handle, boolean keepMesh) {
        scanning = false;
        if (keepMesh)
            engine.export();
        return 0;
    }

    @Implementation
    protected int native_CancelGenerate(long handle) {
        engine.cancelExport();
        return 0;
    }
}
