package com.arcsoft.libarc3dbinding.parameters;

// Stand-in for the ArcSoft binding library's view: the screen's matrices (column-major) and viewport.
public class ARC_DC3DM_Viewer {
    public float[] m_ProjectMatrix;
    public float[] m_ViewMatrix;
    public float[] m_ModelMatrix;
    public int m_ViewportOrigin_X;
    public int m_ViewportOrigin_Y;
    public int m_ViewportWidth;
    public int m_ViewportHeight;
}
