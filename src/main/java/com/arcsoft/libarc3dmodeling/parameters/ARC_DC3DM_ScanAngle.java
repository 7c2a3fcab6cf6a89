/*
 * Holds minimum and maximum angles for the positive and negative directions.
 */
package com.arcsoft.libarc3dmodeling.parameters;

public class ARC_DC3DM_ScanAngle {
    public float fPositiveMin;
    public float fPositiveMax;
    public float fNegativeMin;
    public float fNegativeMax;
}
