package com.arcsoft.libarc3dviewer.gl;

// Stand-in for the ArcSoft 3D viewer library's shader helper: the same as the common library's.
public class ShaderManager extends com.arcsoft.libarc3dcommon.utils.gl.ShaderManager {
}
