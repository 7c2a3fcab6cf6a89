package com.arcsoft.libarcmotiondriver.parameters;

// Stand-in for the ArcSoft motion driver's 3D point.
public class ARC_MDRV_3DPOINTF {
    public float x;
    public float y;
    public float z;
}
