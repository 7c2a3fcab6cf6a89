/*
 * Output holder filled per frame: matrices for drawing a torus and rect bars, per-bar scanned and
 * visible flags, face pitch, scan-angle ranges and readiness values.
 */
package com.arcsoft.libarc3dmodeling.parameters;

public class ARC_DC3DM_OutInfo {
    public float[] fTranMatrixForTorus;
    public float[] fScaleMatrixForTorus;
    public float[] fMVPMatrixForTorus;
    public int nRectBarStateLength;
    public boolean[] pbRectBarScanned;
    public boolean[] pbRectBarShow;
    public float[] fMVPMatrixForRectBar;
    public float fFacePitchAngle;
    public ARC_DC3DM_ScanAngle sScanAngle = new ARC_DC3DM_ScanAngle();
    public boolean bMeshMatrixReady;
    public int nHeightBarVisitedTime;
}
