/*
 * Human-tracking setup values; defaults select ARC_HT_MODE_BODY, rear camera, image-based
 * orientation and device orientation 0, with no model paths.
 */
package com.arcsoft.libarchumantracking.parameters;

public class ARC_HT_InitParam {
    /** 人体跟踪的初始化模式，开启 ARC_HT_MODE_BODY*/
    public int 	nMode 							= 0x00000002;
    /** 输入的图像格式 */
    public int	nASVLPixelFormat 				= 2050;
    /** 人体跟踪的模型路径 */
    public String ModelName 					= null;
    public String FaceModelName                 = null;

    public int nCameraMode = 0;

    public int nOrientOf3DInfo 				= 1;
    public int nDeviceOrient 					= 1;
}
