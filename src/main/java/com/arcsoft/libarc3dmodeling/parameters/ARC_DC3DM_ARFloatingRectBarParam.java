/*
 * Plain holder for a bar count and bar radius, embedded in the init parameters.
 */
package com.arcsoft.libarc3dmodeling.parameters;

public class ARC_DC3DM_ARFloatingRectBarParam {
    public int nBarNum;
    public float fBarRadius;
}
