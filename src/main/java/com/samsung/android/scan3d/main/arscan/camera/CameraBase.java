/*
 * Holds the state shared by camera implementations and declares the lifecycle they implement.
 * Callers set the display surface, image listener and background handler first, since a subclass
 * reads them while preparing and opening; the subclass then fills the manager, device, session and
 * preview request. A one-permit semaphore orders opening against closing, and a separate lock
 * guards teardown of session, device and reader.
 */
package com.samsung.android.scan3d.main.arscan.camera;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.samsung.android.scan3d.main.arscan.util.ScanCameraException;

import java.util.concurrent.Semaphore;

public abstract class CameraBase
{
	/**
	 * Taken from the runtime class, so subclass logs appear under their own name.
	 */
	protected final String TAG = this.getClass().getSimpleName();

	protected final Range<Integer> PREVIEW_FPS = new Range<Integer>( 30,30 );

	protected Surface mDisplaySurface = null;

// Parameters
	protected ImageReader.OnImageAvailableListener mOnImageAvailableListener = null;
	protected Handler mBackgroundHandler = null;

// for camera
	protected CameraManager mCameraManager = null;
	protected CameraDevice mCameraDevice = null;
	protected CameraCaptureSession mCaptureSession;
	protected CaptureRequest mPreviewRequest;
	/**
	 * One permit: openCamera takes it, and the device callbacks or closeCamera hand it back.
	 */
	protected Semaphore mCameraOpenCloseLock = new Semaphore(1);
	protected final Object mCameraStateLock = new Object();

	protected String mCameraID = null;
	protected Activity mActivity = null;


// Constructor ------------------------------------------------------------------
	public CameraBase( Activity activity )
	{
		// Calls an abstract method before the subclass's own fields are initialized, so
		// implementations must return a constant rather than an instance field.
		mCameraID = getDefaultCameraID();
		mActivity = activity;
	}

	protected abstract String getDefaultCameraID();

	public void setDisplaySurface( Surface displaySurface )
	{
		// Takes ownership: the previous surface is released when replaced, and passing null
		// releases it and leaves no display output.
		if ( mDisplaySurface != null )
		{
			mDisplaySurface.release();
		}
		mDisplaySurface = displaySurface;
	}

	public void setOnImageAvailableListener( ImageReader.OnImageAvailableListener onImageAvailableListener )
	{
		mOnImageAvailableListener = onImageAvailableListener;
	}

	public void setBackgroundHandler( Handler backgroundHandler )
	{
		mBackgroundHandler = backgroundHandler;
	}

	public String getCameraID()
	{
		return mCameraID;
	}

	public abstract void onOpened(@NonNull CameraDevice camera, CameraCaptureSession.StateCallback callback) throws ScanCameraException;

	public abstract void onDisconnected(@NonNull CameraDevice camera);

	public abstract void onError(@NonNull CameraDevice camera, int error);

	public abstract void onConfigured(@NonNull CameraCaptureSession session) throws ScanCameraException;

	public abstract void onConfigureFailed( @NonNull CameraCaptureSession session );

	public abstract Size getPreviewSize();

	public abstract String prepareCamera() throws ScanCameraException;

	public abstract void openCamera( CameraDevice.StateCallback stateCallback ) throws ScanCameraException;

	public abstract void closeCamera() throws ScanCameraException;
}
