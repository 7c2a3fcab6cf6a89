package com.arcsoft.libarc3dbinding.parameters;

// Stand-in for the ArcSoft binding library's skeleton: the skeleton file's bytes, filled by Process.
public class ARC_DC3DM_Skl {
    public byte[] m_SklAddrs;
}
