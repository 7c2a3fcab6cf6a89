/*
 * Holds a mesh as plain data: counts, flat vertex, normal and texcoord arrays, face index arrays,
 * joint ids and weights, and a texture image.
 */
package com.arcsoft.libarc3dviewer.parameters;

import com.arcsoft.libarc3dcommon.parameters.ASVLOFFSCREEN;

public class ARC_3DViewer_MESH {
    public int m_NumVertices;
    public int m_NumFaces;
    public int m_NumTexcoords;
    public int m_NumNormals;

    public float[] m_Vertices;
    public float[] m_Normals;
    public int[] m_Faces;
    public int[] m_NormalFaces;
    public int[] m_TexFaces;
    public float[] m_Texcoords;
    public int[] m_Joint_ID;
    public float[] m_Joint_Weight;
    public ASVLOFFSCREEN m_TextureImg;
}
