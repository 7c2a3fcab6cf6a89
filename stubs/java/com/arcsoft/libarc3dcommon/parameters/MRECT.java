package com.arcsoft.libarc3dcommon.parameters;

/**
 * Stands in for the ArcSoft common library's rectangle, in pixels.
 */
public class MRECT {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
