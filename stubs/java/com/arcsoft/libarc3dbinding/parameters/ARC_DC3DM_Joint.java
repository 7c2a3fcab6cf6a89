package com.arcsoft.libarc3dbinding.parameters;

import com.arcsoft.libarc3dcommon.parameters.MPOINTF;

// Stand-in for the ArcSoft binding library's joint: its id and its position on the screen.
public class ARC_DC3DM_Joint {
    public int m_JointID;
    public MPOINTF m_JointPos = new MPOINTF();
}
