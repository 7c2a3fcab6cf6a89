package com.arcsoft.libarc3dcommon.parameters;

/**
 * Stands in for the ArcSoft common library's float point, read by the native code.
 */
public class MPOINTF {
    public float x;
    public float y;
}
