/*
 * Holds four float limits: a maximum and a minimum for each of the positive and negative sides.
 */
package com.arcsoft.libarc3dviewer.parameters;

public class ARC_RENDER_HorScanAngle {
    public float fPositiveMax;
    public float fPositiveMin;
    public float fNegativeMax;
    public float fNegativeMin;
}
