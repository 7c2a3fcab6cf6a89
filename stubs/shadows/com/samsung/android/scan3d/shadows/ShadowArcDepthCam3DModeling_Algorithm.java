package com.samsung.android.scan3d.shadows;

import android.os.Handler;
import android.os.Looper;

import com.arcsoft.libarc3dbinding.jni.MeshFiles;
import com.arcsoft.libarc3dcommon.parameters.ASVLOFFSCREEN;
import com.arcsoft.libarc3dmodeling.jni.ArcDepthCam3DModeling_Algorithm;
import com.arcsoft.libarc3dmodeling.parameters.ARC_DC3DM_InitParam;
import com.arcsoft.libarc3dmodeling.parameters.ARC_DC3DM_MESH;
import com.arcsoft.libarc3dviewer.parameters.ARC_3DViewer_MESH;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the 3D modelling engine's native library. The engine handle is 1 and the calls
 * not shadowed here answer 0 (ok). The engine's messages reach the wrapper's handleMsg on the main
 * looper after the call returns: a request to render (17) for each frame, and after a stop that
 * keeps the mesh, progress (4, 5) every 300 ms and then done (6), or cancelled (7) instead. The
 * mesh is a small textured tetrahedron. No camera frames arrive here, so while the engine exists it
 * also asks for a render every 33 ms, as it does on each frame of the 30 fps camera.
 */
@Implements(ArcDepthCam3DModeling_Algorithm.class)
public class ShadowArcDepthCam3DModeling_Algorithm {
    private static final float[] VERTICES = {0f, 0.1f, 0f, -0.1f, -0.1f, 0.1f, 0.1f, -0.1f, 0.1f, 0f, -0.1f, -0.1f};
    private static final float[] TEXCOORDS = {0.5f, 0f, 0f, 1f, 1f, 1f, 0.5f, 0.5f};
    private static final int[] FACES = {0, 1, 2, 0, 2, 3, 0, 3, 1, 1, 3, 2};
    private static final int TEXTURE_SIZE = 64;

    @RealObject
    private ArcDepthCam3DModeling_Algorithm real;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean exporting;
    int barNum;

    @Implementation
    protected int native_Create(ARC_DC3DM_InitParam param) {
        ReflectionHelpers.setField(real, "m_ArcEng", 1L);
        barNum = param.m_ARFloatingBarParam.nBarNum;
        handler.removeCallbacksAndMessages(real);
        frames();
        return 0;
    }

    @Implementation
    protected void native_Destroy(long handle) {
        handler.removeCallbacksAndMessages(null);
    }

    @Implementation
    protected long native_GetRender(long handle) {
        ShadowArcDepthCam3DModeling_Render render = Shadow.extract(ReflectionHelpers.getField(real, "m_ArcDepth3DModelRender"));
        render.engine = this;
        return handle;
    }

    @Implementation
    protected int native_SetFrameDataAsync(long handle, ASVLOFFSCREEN nv21, double nv21Time, ASVLOFFSCREEN depth0,
                                           double depth0Time, ASVLOFFSCREEN depth1, double depth1Time, ASVLOFFSCREEN depth2) {
        post(17, 0, 0);
        return 0;
    }

    @Implementation
    protected int native_GetMesh(long handle, ARC_DC3DM_MESH mesh) {
        mesh.m_NumVertices = VERTICES.length / 3;
        mesh.m_NumFaces = FACES.length / 3;
        mesh.m_Vertices = VERTICES.clone();
        mesh.m_Faces = FACES.clone();
        mesh.m_Texcoords = TEXCOORDS.clone();
        ASVLOFFSCREEN texture = new ASVLOFFSCREEN();
        texture.m_PixelFormat = 516;
        texture.m_Width = texture.m_Height = TEXTURE_SIZE;
        texture.m_Pitch0 = TEXTURE_SIZE * 3;
        texture.m_Plane0 = new byte[TEXTURE_SIZE * TEXTURE_SIZE * 3];
        for (int i = 0; i < texture.m_Plane0.length; i += 3) {
            texture.m_Plane0[i] = (byte) 200;
            texture.m_Plane0[i + 1] = (byte) 160;
            texture.m_Plane0[i + 2] = (byte) 120;
        }
        mesh.m_TextureImg = texture;
        return 0;
    }

    /**
     * Writes dir/name.gltf (the text fields in meshes[0].extensions.extName) and dir/name.bin; the
     * texture is dir/name.texture, which the caller writes.
     */
    @Implementation
    protected int native_SaveGltfDataWithTextFields(long handle, String dir, String name, String extName,
                                                     String[] keys, String[] values) {
        ARC_3DViewer_MESH mesh = new ARC_3DViewer_MESH();
        mesh.m_Vertices = VERTICES;
        mesh.m_Texcoords = TEXCOORDS;
        mesh.m_Faces = FACES;
        return MeshFiles.writeGltf(dir, name, name + ".texture", extName, keys, values, mesh, null);
    }

    private void frames() {
        handler.postDelayed(() -> {
            real.handleMsg(0, 17, 0, null);
            frames();
        }, real, 33);
    }

    void export() {
        exporting = true;
        post(4, 30, 300);
        post(5, 70, 600);
        post(6, 100, 900);
    }

    void cancelExport() {
        handler.removeCallbacksAndMessages(this);
        if (exporting) {
            exporting = false;
            post(7, 0, 0);
        }
    }

    private void post(final int code, final int value, long delayMs) {
        handler.postDelayed(() -> {
            if (code == 6)
                exporting = false;
            real.handleMsg(0, code, value, null);
        }, this, delayMs);
    }
}
