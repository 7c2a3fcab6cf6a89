package com.arcsoft.libarchumantracking.parameters;

// Stand-in for the ArcSoft human tracking transform points (x, y, z each).
public class ARC_HT_POSITIONINFO {
    public int nPointNum;
    public float[] fPoints = new float[ARC_HT_CommonValues.ARC_HT_TRS_POINT_NUM * 3];
}
