/*
 * Bundles the color and depth image sizes and crop sizes, orientation, a calibration buffer with
 * its length, floating bar settings and resource data.
 */
package com.arcsoft.libarc3dmodeling.parameters;

public class ARC_DC3DM_InitParam {
    public int m_ColorImgWidth;
    public int m_ColorImgHeight;
    public int m_ColorWidthCropSize;
    public int m_ColorHeightCropSize;
    public int m_DepthImgWidth;
    public int m_DepthImgHeight;
    public int m_DepthWidthCropSize;
    public int m_DepthHeightCropSize;
    /**
     * The bar settings object is allocated here, while m_ResourceData starts null until it is
     * assigned.
     */
    public ARC_DC3DM_ARFloatingRectBarParam m_ARFloatingBarParam = new ARC_DC3DM_ARFloatingRectBarParam();
    public boolean m_Portrait;
    public byte[] m_CaliBuf;
    public int m_CaliBufSize;
    public ARC_DC3DM_ResourceData m_ResourceData;
}
