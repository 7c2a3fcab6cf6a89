/*
 * Wraps a native motion-driver engine held as the long handle m_ArcEng. Every public method except
 * Create first checks that handle and, when it is 0, returns a fallback without calling native
 * code: 2 for int results, 0 for the animation count and null for a name. Otherwise it forwards
 * the handle and its arguments to the matching native method and returns that result unchanged.
 * Destroy clears the handle, so every later call falls back again.
 */
package com.arcsoft.libarcmotiondriver.jni;

import com.arcsoft.libarcmotiondriver.parameters.ARC_MDRV_3DPOINTF;
import com.arcsoft.libarcmotiondriver.parameters.ARC_MDRV_ANIM_RES;
import com.arcsoft.libarcmotiondriver.parameters.ARC_MDRV_Integer;
import com.arcsoft.libarcmotiondriver.parameters.ARC_MDRV_MVP;
import com.arcsoft.libarcmotiondriver.parameters.ARC_MDRV_PLAYSTATE;

public class ArcMotionDriverJNI {
	private static final String TAG =  "ArcSoft_" + ArcMotionDriverJNI.class.getSimpleName();

	static {
		// Both libraries load once, when the class is initialised and before any native method can
		// bind; if either is missing, class initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("arcmotiondriver.arcsoft");
		System.loadLibrary("arc_motiondriver_jni");
	}
	
	// Native engine handle; 0 while no engine exists
	private long m_ArcEng = 0;
	
	/**
	 * Builds no engine; the handle stays 0, so each guarded call returns its fallback.
	 */
	public ArcMotionDriverJNI(){}
	
	/**
	 * Passes no handle and does not assign m_ArcEng in Java; the native code's return value is
	 * returned as is.
	 */
	public int Create(){
		return native_Create();
	}
	/**
	 * 2 is the fallback result shared by the int methods when no engine exists; OutputModel goes
	 * to native code as a holder object.
	 */
	public int Tracking_Init(String inputModel, ARC_MDRV_Integer OutputModel){
		if( 0 != m_ArcEng )
			return native_Tracking_Init(m_ArcEng, inputModel, OutputModel);
		else
			return 2;
	}
	public int Tracking_SetMvp(ARC_MDRV_MVP mvp){
		if( 0 != m_ArcEng )
			return native_Tracking_SetMvp(m_ArcEng, mvp);
		else
			return 2;
	}
	public int Animation_Init(ARC_MDRV_ANIM_RES resource, ARC_MDRV_Integer OutputModel){
		if( 0 != m_ArcEng )
			return native_Animation_Init(m_ArcEng, resource, OutputModel);
		else
			return 2;
	}
	public int Animation_SelectAnim(int animIndex,  boolean inLoop){
		if( 0 != m_ArcEng )
			return native_Animation_SelectAnim(m_ArcEng, animIndex, inLoop);
		else
			return 2;
	}
	public int Animation_Uninit(){
		if( 0 != m_ArcEng )
			return native_Animation_Uninit(m_ArcEng);
		else
			return 2;
	}
	public int Tracking_Uninit(){
		if( 0 != m_ArcEng )
			return native_Tracking_Uninit(m_ArcEng);
		else
			return 2;
	}
	/**
	 * Returns 0 without an engine, so a loop over indices up to this count does no work.
	 */
	public int Animation_GetAnimCount()  {
		if( 0 != m_ArcEng )
			return native_Animation_GetAnimCount(m_ArcEng);
		else
			return 0;
	}
	/**
	 * Returns null without an engine, so callers must check before using the name.
	 */
	public String Animation_GetAnimNameByIndex(int idx) {
		if( 0 != m_ArcEng )
			return native_Animation_GetAnimNameByIndex(m_ArcEng, idx);
		else
			return null;
	}	
	/**
	 * The handle is cleared whatever native_Destroy returns, so a second Destroy returns 2 without
	 * reaching native code.
	 */
	public int Destroy(){
		if( 0 != m_ArcEng ){
			int ret = native_Destroy(m_ArcEng);
			m_ArcEng = 0;
			return ret;
		}else
			return 2;
	}

	/**
	 * Both arrays and the point object are handed to native code as references, not copies.
	 */
	public int Tracking_Process(float pImageDate[], int nImageWidth, ARC_MDRV_3DPOINTF ShortTimeTrackingPoint, boolean bLostTrack, float KsModel[], int nElemCount){
		if( 0 !=m_ArcEng )
			return native_Tracking_Process(m_ArcEng, pImageDate, nImageWidth, ShortTimeTrackingPoint, bLostTrack, KsModel, nElemCount);
		else
			return 2;
	}
	
	public int Tracking_ReCalculateMvp(ARC_MDRV_MVP saveMvp, float model_mvp[]){
		if( 0 !=m_ArcEng )
			return native_Tracking_ReCalculateMvp(m_ArcEng, saveMvp, model_mvp);
		else
			return 2;
	}
	
	public int Tracking_ModelSpeed(float speed){
		if( 0 !=m_ArcEng )
			return native_Tracking_ModelSpeed(m_ArcEng, speed);
		else
			return 2;
	}
	
	public int Tracking_ResetModel(){
		if( 0 !=m_ArcEng )
			return native_Tracking_ResetModel(m_ArcEng);
		else
			return 2;
	}
	public int 	Animation_Process(float WorldAniTransMat[], int nBuffersize, ARC_MDRV_PLAYSTATE playState){
		if( 0 !=m_ArcEng )
			return native_Animation_Process(m_ArcEng, WorldAniTransMat, nBuffersize, playState);
		else
			return 2;
	}	
	/**
	 * Every native method except native_Create takes the engine handle as its first argument.
	 */
	private native int native_Create();
	private native int native_Tracking_Init(long EngHandle, String inputModel, ARC_MDRV_Integer OutputModel);
	private native int native_Tracking_SetMvp(long EngHandle, ARC_MDRV_MVP mvp);
	private native int native_Animation_Init(long EngHandle, ARC_MDRV_ANIM_RES resource, ARC_MDRV_Integer OutputModel);
	private native int native_Animation_SelectAnim(long EngHandle, int animIndex,  boolean inLoop);
	private native int native_Animation_Uninit(long EngHandle);
	private native int native_Tracking_Uninit(long EngHandle);
	private native int native_Animation_GetAnimCount(long EngHandle);
	private native String native_Animation_GetAnimNameByIndex(long EngHandle, int idx);
	private native int native_Destroy(long EngHandle);
	private native int native_Tracking_Process(long EngHandle, float pImageDate[], int nImageWidth, ARC_MDRV_3DPOINTF ShortTimeTrackingPoint, boolean bLostTrack, float KsModel[], int nElemCount);
	private native int native_Tracking_ReCalculateMvp(long EngHandle, ARC_MDRV_MVP saveMvp, float model_mvp[]);
	private native int native_Tracking_ModelSpeed(long EngHandle,float speed);
	private native int native_Tracking_ResetModel(long EngHandle);
	private native int 	native_Animation_Process(long EngHandle, float WorldAniTransMat[], int nBuffersize, ARC_MDRV_PLAYSTATE playState);
}
