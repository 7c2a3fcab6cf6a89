package com.arcsoft.libarc3dbinding.parameters;

import com.arcsoft.libarc3dviewer.parameters.ARC_3DViewer_MESH;

// Stand-in for the ArcSoft binding library's mesh: the viewer mesh's fields, filled by loadMesh and Process.
public class ARC_DC3DM_BindMesh extends ARC_3DViewer_MESH {
}
