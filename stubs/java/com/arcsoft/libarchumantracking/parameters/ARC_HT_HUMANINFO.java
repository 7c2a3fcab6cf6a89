package com.arcsoft.libarchumantracking.parameters;

import com.arcsoft.libarc3dcommon.parameters.MRECT;

// Stand-in for the ArcSoft human tracking result: the bodies found and their boxes.
public class ARC_HT_HUMANINFO {
    public int nHumanNum;
    public MRECT[] rcBody = new MRECT[ARC_HT_CommonValues.ARC_HT_MAX_BODYE_NUM];
}
