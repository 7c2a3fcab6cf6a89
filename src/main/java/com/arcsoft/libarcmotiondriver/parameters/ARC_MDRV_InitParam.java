package com.arcsoft.libarcmotiondriver.parameters;

public class ARC_MDRV_InitParam {
	/**
	 * Presumably holds one of the ARC_HT device-orientation or roll codes, though this class does
	 * not enforce which.
	 */
	public int nDeviceAngle;    // 设备方向
	public int nTrackMode;  	// 人体跟踪模式
	public int nPlayMode;  	// 全局动作播放模式
	public int nDeviceRoll;    // 设备 Orient ROLL
	public int nASVLPixelFormat;     // 图片输入格式
	public int nCameraMode;     // 摄像头模式
	/**
	 * No default is set, so unset fields are 0.
	 */
	public int nWorkBuf;    	// 缓冲区分辨率
	public int nWidth;    		// 输入图像宽度
	public int nHeight;   		// 输入图像高度
}
