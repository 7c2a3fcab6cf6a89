package com.arcsoft.libarc3dviewer.parameters;

// Stand-in for the ArcSoft 3D viewer library's default-pose offset angles (degrees).
public class ARC_RENDER_OFFSETANGLE {
    public float angle_x;
    public float angle_y;
    public float angle_z;
}
