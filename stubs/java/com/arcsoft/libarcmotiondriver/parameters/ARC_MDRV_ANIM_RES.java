package com.arcsoft.libarcmotiondriver.parameters;

// Stand-in for the ArcSoft motion driver's animation resources.
public class ARC_MDRV_ANIM_RES {
    public int m_i32AnimFileNum;
    public String m_ObjSklFile;
    public byte[] m_AnimSklFile;
    public byte[][] m_AnimFiles;
}
