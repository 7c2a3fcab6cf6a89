/*
 * Binds JNI methods to the GLTFRenderer native library, loaded once in the static initializer;
 * setup, view, model loading, per-frame drawing and release all run in native code.
 */
package com.samsung.android.scan3d.main.arscan.camera;

import android.content.res.AssetManager;

public class NativeGLTFRenderer
{
	static {
		System.loadLibrary( "GLTFRenderer" );
	}
	public native int init(int screenWidth, int screenHeight);
	public native void setView( int rotation, int focal);
	public native void drawFrame( float[] projection0, boolean[] scanning, boolean[] texturing, float[] points, float[] colors, float[] boundaries, int mode );
	public native void release();
	public native void loadObject( AssetManager assetManager );
}
