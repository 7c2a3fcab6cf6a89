package com.arcsoft.libarc3dbinding.parameters;

// Stand-in for the ArcSoft binding library's joint list: one joint per id, indexed by id.
public class ARC_DC3DM_JointList {
    public static final int JOINT_NUM = 19;
    public ARC_DC3DM_Joint[] m_JointList = new ARC_DC3DM_Joint[JOINT_NUM];

    public ARC_DC3DM_JointList() {
        for (int i = 0; i < JOINT_NUM; i++) {
            m_JointList[i] = new ARC_DC3DM_Joint();
            m_JointList[i].m_JointID = i;
        }
    }
}
