package com.arcsoft.libarchumantracking.parameters;

import com.arcsoft.libarc3dcommon.parameters.MRECT;

// Stand-in for the ArcSoft human tracking result: the bodies found, their boxes and body points (x, y).
public class ARC_HT_HUMANINFO {
    public int nHumanNum;
    public MRECT[] rcBody = new MRECT[ARC_HT_CommonValues.ARC_HT_MAX_BODYE_NUM];
    public float[] fBodyPoints = new float[ARC_HT_CommonValues.ARC_HT_MAX_BODYE_NUM * ARC_HT_CommonValues.ARC_HT_BODY_POINT_NUM * 2];
}
