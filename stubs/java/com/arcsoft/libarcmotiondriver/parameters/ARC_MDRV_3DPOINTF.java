package com.arcsoft.libarcmotiondriver.parameters;

// Stand-in for the ArcSoft motion driver's 3D point; only named in the wrapper's signatures.
public class ARC_MDRV_3DPOINTF {
}
