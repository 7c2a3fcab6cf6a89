package com.arcsoft.libarcmotiondriver.parameters;

// Stand-in for the ArcSoft motion driver's camera matrices (column-major 4x4).
public class ARC_MDRV_MVP {
    public float[] m_ProjectMatrix = new float[16];
    public float[] m_ViewMatrix = new float[16];
    public float[] m_ModelMatrix = new float[16];
}
