package com.arcsoft.libarc3dviewer.jni;

import android.opengl.Matrix;

import com.arcsoft.libarc3dbinding.jni.MeshFiles;
import com.arcsoft.libarc3dcommon.parameters.MPOINTF;
import com.arcsoft.libarc3dviewer.parameters.ARC_3DViewer_MESH;
import com.arcsoft.libarc3dviewer.parameters.ARC_RENDER_HorScanAngle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native ArcSoft 3D viewer engine behind Arc3DViewer. It keeps the handle, the
 * mesh, the viewport and the pose that touches set (drag turns, pinch zooms; a horizontal-scan model
 * turns about the vertical axis only), gives real projection/view/model matrices, hit-tests a point
 * on the projected mesh, and reads and writes the model files. Drawing is left to GL; the other
 * natives answer 0.
 */
@Implements(Arc3DViewer.class)
public class ShadowArc3DViewer {
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final float DEGREES_PER_PIXEL = 0.3f;

    @RealObject
    private Arc3DViewer real;
    private ARC_3DViewer_MESH mMesh;
    private int mWidth;
    private int mHeight;
    private boolean mHorScan;
    private float mYaw;
    private float mPitch;
    private float mZoom = 1f;
    private float mZoomMin = 0.1f;
    private float mZoomMax = 1.8f;
    private float mLastX;
    private float mLastY;

    @Implementation
    protected int native_ARC_ModelRender_Init() {
        ReflectionHelpers.setField(real, "m_ArcEng", HANDLES.incrementAndGet());
        return 0;
    }

    @Implementation
    protected int native_ARC_ModelRender_Resize(long arcEng, int width, int height) {
        mWidth = width;
        mHeight = height;
        return 0;
    }

    @Implementation
    protected int native_ARC_ModelRender_SetInitInput(long arcEng, int cameraType, float x, float y) {
        mLastX = x;
        mLastY = y;
        return 0;
    }

    @Implementation
    protected int native_ARC_ModelRender_SetMoveInput(long arcEng, int actionCode, float x, float y) {
        mYaw += (x - mLastX) * DEGREES_PER_PIXEL;
        if (!mHorScan) {
            mPitch += (y - mLastY) * DEGREES_PER_PIXEL;
        }
        mLastX = x;
        mLastY = y;
        return 0;
    }

    @Implementation
    protected int native_ARC_ModelRender_SetZoomInput(long arcEng, float zoomRatio) {
        mZoom = Math.max(mZoomMin, Math.min(mZoomMax, mZoom * zoomRatio));
        return 0;
    }

    @Implementation
    protected int native_ARC_ModelRender_SetZoomRange(long arcEng, float scaleMin, float scaleMax) {
        mZoomMin = Math.min(scaleMin, scaleMax);
        mZoomMax = Math.max(scaleMin, scaleMax);
        mZoom = Math.max(mZoomMin, Math.min(mZoomMax, mZoom));
        return 0;
    }

    @Implementation
    protected int native_ARC_ModelRender_ResetPos(long arcEng) {
        mYaw = 0f;
        mPitch = 0f;
        mZoom = 1f;
        return 0;
    }

    @Implementation
    protected int native_ARC_ModelRender_SetYRotateAngle(long arcEng, float angle) {
        mYaw = angle;
        return 0;
    }

    @Implementation
    protected int native_ARC_ModelRender_SetRotateMode(long arcEng, boolean isHorScan, float horScanRound, float moveAngle,
                                                       ARC_RENDER_HorScanAngle horAngle) {
        mHorScan = isHorScan;
        return 0;
    }

    @Implementation
    protected int native_ARC_ModelRender_SetMeshInfo(long arcEng, ARC_3DViewer_MESH mesh) {
        mMesh = mesh;
        return 0;
    }

    @Implementation
    protected int native_ARC_ModelRender_GetDrawMatrix(long arcEng, float[] projection, float[] view, float[] model) {
        Matrix.perspectiveM(projection, 0, 45f, mHeight > 0 ? (float) mWidth / mHeight : 1f, 0.1f, 100f);
        Matrix.setLookAtM(view, 0, 0f, 0f, 3f, 0f, 0f, 0f, 0f, 1f, 0f);
        System.arraycopy(rotation(), 0, model, 0, 16);
        Matrix.scaleM(model, 0, mZoom, mZoom, mZoom);
        if (mMesh != null && mMesh.m_Vertices != null && mMesh.m_Vertices.length >= 3) {
            float[] b = MeshFiles.bounds(mMesh.m_Vertices);
            float radius = (float) Math.sqrt((b[3] - b[0]) * (b[3] - b[0]) + (b[4] - b[1]) * (b[4] - b[1])
                    + (b[5] - b[2]) * (b[5] - b[2])) / 2f;
            if (radius > 0f) {
                Matrix.scaleM(model, 0, 1f / radius, 1f / radius, 1f / radius);
            }
            Matrix.translateM(model, 0, -(b[0] + b[3]) / 2f, -(b[1] + b[4]) / 2f, -(b[2] + b[5]) / 2f);
        }
        return 0;
    }

    @Implementation
    protected int native_ARC_ModelRender_GetMeshFromObj(long arcEng, String objPath, ARC_3DViewer_MESH mesh) {
        return MeshFiles.read(objPath, mesh);
    }

    @Implementation
    protected int native_ARC_ModelRender_GetMeshFromGltf(long arcEng, String gltfPath, ARC_3DViewer_MESH mesh) {
        return MeshFiles.read(gltfPath, mesh);
    }

    @Implementation
    protected int native_ARC_ModelRender_LoadJwMesh(long arcEng, String srcJwPath, ARC_3DViewer_MESH mesh) {
        return MeshFiles.readJw(srcJwPath, mesh);
    }

    @Implementation
    protected boolean native_ARC_ModelRender_IsTouched(long arcEng, MPOINTF touchPoint) {
        if (touchPoint == null || mMesh == null || mMesh.m_Vertices == null || mMesh.m_Faces == null) {
            return false;
        }
        float[] projection = new float[16];
        float[] view = new float[16];
        float[] model = new float[16];
        native_ARC_ModelRender_GetDrawMatrix(arcEng, projection, view, model);
        float[] mvp = MeshFiles.mvp(projection, view, model);
        for (int f = 0; f + 2 < mMesh.m_Faces.length; f += 3) {
            float[] a = MeshFiles.project(mvp, mMesh.m_Vertices, mMesh.m_Faces[f] * 3, mWidth, mHeight);
            float[] b = MeshFiles.project(mvp, mMesh.m_Vertices, mMesh.m_Faces[f + 1] * 3, mWidth, mHeight);
            float[] c = MeshFiles.project(mvp, mMesh.m_Vertices, mMesh.m_Faces[f + 2] * 3, mWidth, mHeight);
            float d1 = side(a, b, touchPoint);
            float d2 = side(b, c, touchPoint);
            float d3 = side(c, a, touchPoint);
            if (!((d1 < 0 || d2 < 0 || d3 < 0) && (d1 > 0 || d2 > 0 || d3 > 0))) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected int native_ARC_ModelRender_SaveGltfDataWithTextFields(long arcEng, String path, String gltfFileName,
                                                                    String binFileName, String[] textFieldsName,
                                                                    String[] textFieldsContents) {
        return MeshFiles.writeGltf(path, gltfFileName, gltfFileName + ".png", binFileName, textFieldsName, textFieldsContents, mMesh, rotation());
    }

    private float[] rotation() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.rotateM(m, 0, mPitch, 1f, 0f, 0f);
        Matrix.rotateM(m, 0, mYaw, 0f, 1f, 0f);
        return m;
    }

    private static float side(float[] a, float[] b, MPOINTF p) {
        return (b[0] - a[0]) * (p.y - a[1]) - (b[1] - a[1]) * (p.x - a[0]);
    }
}
