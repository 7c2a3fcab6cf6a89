/*
 * A rotation given as a three-component axis and an angle about it.
 */
package com.arcsoft.libarchumantracking.parameters;

public class ARC_HT_VEE_Angle {
    public float[] fAxis = new float[3];			/* 旋转轴 */
    public float fAngle;                            /* 绕旋转轴的角度 */
}
