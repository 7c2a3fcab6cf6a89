package com.arcsoft.libarc3dbinding.jni;

import com.arcsoft.libarc3dbinding.parameters.ARC_DC3DM_BindMesh;
import com.arcsoft.libarc3dbinding.parameters.ARC_DC3DM_JointList;
import com.arcsoft.libarc3dbinding.parameters.ARC_DC3DM_Skl;
import com.arcsoft.libarc3dbinding.parameters.ARC_DC3DM_Viewer;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ArcSoft rigging (binding) library. It places a 19-joint skeleton in the loaded
 * mesh's bounds, shows the joints on the screen through the viewer's matrices (SemiRigging), weighs
 * each vertex to its 4 nearest joints (Process) and writes the rigged .gltf/.bin, the .jw weights
 * and the skeleton bytes, one "id parent x y z" line per joint. Answers 0 on success.
 */
public class ArcDepthCam3DBinding {
    // joint positions in the mesh's bounds: x from -0.5 (left) to 0.5, y from 0 (feet) to 1 (head)
    private static final float[][] JOINTS = {
            {0f, .50f}, {0f, .60f}, {0f, .72f}, {0f, .85f}, {0f, .93f},
            {-.18f, .82f}, {-.30f, .66f}, {-.40f, .50f}, {-.43f, .45f},
            {.18f, .82f}, {.30f, .66f}, {.40f, .50f}, {.43f, .45f},
            {0f, .45f}, {-.10f, .25f}, {-.10f, .03f}, {.10f, .25f}, {.10f, .08f}, {.10f, .03f}};
    private static final int[] PARENTS = {-1, 0, 1, 2, 3, 2, 5, 6, 7, 2, 9, 10, 11, 0, 13, 14, 13, 16, 17};

    private ARC_DC3DM_Viewer mViewer;
    private ARC_DC3DM_BindMesh mMesh;
    private volatile boolean mCanceled;

    public int Init() {
        mCanceled = false;
        return 0;
    }

    public int UnInit() {
        mViewer = null;
        mMesh = null;
        return 0;
    }

    public int UpdateViewer(ARC_DC3DM_Viewer viewer) {
        mViewer = viewer;
        return 0;
    }

    public int loadMesh(String path, ARC_DC3DM_BindMesh mesh) {
        if (path == null || mesh == null) {
            return 2;
        }
        int ret = MeshFiles.read(path, mesh);
        mMesh = ret == 0 ? mesh : null;
        return ret;
    }

    public int SetBindingType(int type) {
        return 0;
    }

    public int SemiRigging(ARC_DC3DM_JointList jointList) {
        if (mMesh == null || mViewer == null) {
            return 2;
        }
        float[] joints = joints(mMesh);
        float[] mvp = MeshFiles.mvp(mViewer.m_ProjectMatrix, mViewer.m_ViewMatrix, mViewer.m_ModelMatrix);
        for (int i = 0; i < JOINTS.length; i++) {
            float[] p = MeshFiles.project(mvp, joints, i * 3, mViewer.m_ViewportWidth, mViewer.m_ViewportHeight);
            jointList.m_JointList[i].m_JointPos.x = mViewer.m_ViewportOrigin_X + p[0];
            jointList.m_JointList[i].m_JointPos.y = mViewer.m_ViewportOrigin_Y + p[1];
        }
        return 0;
    }

    public int Process(ARC_DC3DM_BindMesh mesh, ARC_DC3DM_Skl skl) {
        if (mCanceled) {
            return 1;
        }
        if (mesh == null || skl == null || mesh.m_Vertices == null || mesh.m_NumVertices == 0) {
            return 2;
        }
        float[] joints = joints(mesh);
        int n = mesh.m_NumVertices;
        int[] ids = new int[n * 4];
        float[] weights = new float[n * 4];
        float[] d = new float[JOINTS.length];
        for (int v = 0; v < n; v++) {
            for (int j = 0; j < JOINTS.length; j++) {
                float dx = mesh.m_Vertices[v * 3] - joints[j * 3];
                float dy = mesh.m_Vertices[v * 3 + 1] - joints[j * 3 + 1];
                float dz = mesh.m_Vertices[v * 3 + 2] - joints[j * 3 + 2];
                d[j] = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            }
            float sum = 0f;
            for (int k = 0; k < 4; k++) {
                int best = 0;
                for (int j = 1; j < JOINTS.length; j++) {
                    if (d[j] < d[best]) {
                        best = j;
                    }
                }
                ids[v * 4 + k] = best;
                weights[v * 4 + k] = 1f / (d[best] + 1e-6f);
                sum += weights[v * 4 + k];
                d[best] = Float.MAX_VALUE;
            }
            for (int k = 0; k < 4; k++) {
                weights[v * 4 + k] /= sum;
            }
        }
        mesh.m_Joint_ID = ids;
        mesh.m_Joint_Weight = weights;
        StringBuilder text = new StringBuilder();
        for (int j = 0; j < JOINTS.length; j++) {
            text.append(j).append(' ').append(PARENTS[j]).append(' ').append(joints[j * 3]).append(' ')
                    .append(joints[j * 3 + 1]).append(' ').append(joints[j * 3 + 2]).append('\n');
        }
        skl.m_SklAddrs = text.toString().getBytes(StandardCharsets.UTF_8);
        mMesh = mesh;
        return mCanceled ? 1 : 0;
    }

    public int SaveGltfDataWithTextFields(String folder, String name, String extensionName, String[] keys,
                                          String[] values, ARC_DC3DM_BindMesh mesh) {
        if (folder == null || name == null) {
            return 2;
        }
        return MeshFiles.writeGltf(folder, name, name + ".png", extensionName, keys, values, mesh, null);
    }

    public int SaveJwData(String folder, String name) {
        if (folder == null || name == null) {
            return 2;
        }
        return MeshFiles.writeJw(new File(folder, name + ".jw"), mMesh);
    }

    public int Cancle() {
        mCanceled = true;
        return 0;
    }

    private static float[] joints(ARC_DC3DM_BindMesh mesh) {
        float[] b = MeshFiles.bounds(mesh.m_Vertices);
        float[] joints = new float[JOINTS.length * 3];
        for (int j = 0; j < JOINTS.length; j++) {
            joints[j * 3] = (b[0] + b[3]) / 2f + JOINTS[j][0] * (b[3] - b[0]);
            joints[j * 3 + 1] = b[1] + JOINTS[j][1] * (b[4] - b[1]);
            joints[j * 3 + 2] = (b[2] + b[5]) / 2f;
        }
        return joints;
    }
}
