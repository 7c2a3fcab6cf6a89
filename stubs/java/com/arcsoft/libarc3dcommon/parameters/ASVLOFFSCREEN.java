package com.arcsoft.libarc3dcommon.parameters;

/**
 * Stands in for the ArcSoft common library's image holder: a frame of m_PixelFormat with one
 * pitch (bytes per row) per plane.
 */
public class ASVLOFFSCREEN {
    public int m_PixelFormat;
    public int m_Width;
    public int m_Height;
    public int m_Pitch0;
    public int m_Pitch1;
    public int m_Pitch2;
    public int m_Pitch3;
    public byte[] m_Plane0;
    public byte[] m_Plane1;
}
