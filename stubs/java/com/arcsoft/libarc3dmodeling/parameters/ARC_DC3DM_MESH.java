package com.arcsoft.libarc3dmodeling.parameters;

import com.arcsoft.libarc3dcommon.parameters.ASVLOFFSCREEN;

/**
 * Stands in for the modeling library's mesh, filled by GetMesh: the counts give how many entries
 * the arrays hold (3 floats a vertex, 3 indices a face, 2 floats a texture coordinate per vertex),
 * and the texture is packed 24-bit RGB.
 */
public class ARC_DC3DM_MESH {
    public int m_NumVertices;
    public int m_NumFaces;
    public float[] m_Vertices;
    public int[] m_Faces;
    public float[] m_Texcoords;
    public ASVLOFFSCREEN m_TextureImg;
}
