/*
 * Runs one Camera2 camera as a 1920x1080 YUV_420_888 stream delivered through an ImageReader, plus
 * an optional display surface. prepareCamera must run first: it fetches the CameraManager and
 * creates the reader using the listener and handler already set on CameraBase. openCamera takes
 * the one-permit open/close semaphore and opens the device asynchronously; onOpened,
 * onDisconnected or onError give the permit back. onOpened builds the output list, session
 * parameters and preview request, then asks for a session whose callbacks run on the background
 * handler; onConfigured stores the session and starts the repeating request. closeCamera tears
 * everything down, and loadCameraCalibration reads calibration bytes on its own.
 */
package com.samsung.android.scan3d.main.arscan.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.samsung.android.scan3d.main.arscan.util.ScanCameraException;
import com.samsung.android.scan3d.main.arscan.util.ScanLog;
import com.samsung.android.scan3d.util.feature.FloatingFeature;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class Camera2YUV extends CameraBase
{
// Constants --------------------------------------------------------------------
	public static final int IMAGE_WIDTH = 1920;
	public static final int IMAGE_HEIGHT = 1080;

	private static final int mImageFormat = ImageFormat.YUV_420_888;
	/**
	 * Static so that getDefaultCameraID can return it from inside the CameraBase constructor,
	 * before this subclass's instance fields are initialized.
	 */
	private static final String CAMERA_ID = "0";

// for camera
	protected ImageReader mImageReader;

// Constructor ------------------------------------------------------------------
	public Camera2YUV(Activity activity )
	{
		super( activity );
	}

	@Override
	protected String getDefaultCameraID()
	{
		return CAMERA_ID;
	}

	@Override
	public Size getPreviewSize()
	{
		return new Size( IMAGE_WIDTH, IMAGE_HEIGHT );
	}

	@Override
	public String prepareCamera() throws ScanCameraException
	{
		ScanLog.d(TAG,"Get camera manager: " + mCameraID );
		// Fetched here and reused by openCamera, so openCamera fails with CAMERA_EXCEPTION_OPEN if
		// this method has not run first.
		mCameraManager = (CameraManager) mActivity.getSystemService(Context.CAMERA_SERVICE);

		// Five buffers: the listener must close each Image it acquires, because ImageReader will
		// not hand out more than five unclosed images at once.
		mImageReader = ImageReader.newInstance( IMAGE_WIDTH, IMAGE_HEIGHT, mImageFormat, 5);
		// The listener and handler are read once here, so setOnImageAvailableListener and
		// setBackgroundHandler must be called before prepareCamera; later calls do not reach this
		// reader.
		mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);

		ScanLog.d(TAG,"Get camera characteristics: " + mCameraID);
		// Everything in this block only reads and logs characteristics; any exception is logged
		// and swallowed, so the method still returns mCameraID.
		try {
			CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics( mCameraID );

			StreamConfigurationMap configurationMap = characteristics.get(
					CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );

			if ( configurationMap == null )
			{
				ScanLog.i(TAG,"configurationMap is null!!!");
			}

			int[] outputFormats = configurationMap.getOutputFormats();

			for ( int i = 0; i < outputFormats.length; i++ )
			{
				ScanLog.d(TAG,"Output Format : " + i + " " + outputFormats[ i ]);
			}

			Size[] outputSizes = configurationMap.getOutputSizes( mImageFormat );

			if ( outputSizes != null )
			{
				for ( int i = 0; i < outputSizes.length; i++ )
				{
					ScanLog.d(TAG,"OutputSizes : " + i + " " + outputSizes[ i ].getWidth() + " x " + outputSizes[ i ].getHeight() );
				}
			}

			Range<Integer>[] ranges = characteristics.get(
					CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES );
			for ( Range<Integer> range : ranges )
			{
				ScanLog.e( TAG, "camera fps range: " + range );
			}

			int[] oisModes = characteristics.get(
					CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION );
			for ( int mode : oisModes )
			{
				ScanLog.e( TAG, "camera ois mode: " + mode );
			}

			int[] stabModes = characteristics.get(
					CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES );
			for ( int mode : stabModes )
			{
				ScanLog.e( TAG, "camera stab mode: " + mode );
			}

			Range<Long> exposureRange = characteristics.get( CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE );
			ScanLog.e( TAG, "camera exposure range: " + exposureRange.getLower() + " ~ " + exposureRange.getUpper() );

			Range<Integer> sensitivityRange = characteristics.get( CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE );
			ScanLog.e( TAG, "camera iso range: " + sensitivityRange.getLower() + " ~ " + sensitivityRange.getUpper() );

			Float minFocus = characteristics.get( CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE );
			ScanLog.e( TAG, "lens min focus: " + minFocus );

			float[] calib = characteristics.get( CameraCharacteristics.LENS_INTRINSIC_CALIBRATION );
			if ( calib != null )
			{
				ScanLog.i(TAG, "calib: fx: " + calib[ 0 ] + " fy: " + calib[ 1 ] + " cx: " + calib[ 2 ] + " cy: " + calib[ 3 ] + " s: " + calib[ 4 ] );
			}
		}
		catch ( Exception e )
		{
			ScanLog.e(TAG,"Failed to read camera list::" + e.toString());
		}

		return mCameraID;
	}

	@Override
	public void openCamera( CameraDevice.StateCallback stateCallback ) throws ScanCameraException
	{
		ScanLog.i(TAG,"Camera instance: "+mCameraID);

		ScanLog.d(TAG,"Get camera OpenCloseLock: " + mCameraID);

		try
		{
			// Waits at most 2.5 seconds for the single permit, which stays held after a successful
			// open request until onOpened, onDisconnected or onError releases it.
			if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS))
			{
				ScanLog.e(TAG,"Time out waiting to lock camera opening.");
				throw new ScanCameraException( ScanCameraException.CAMERA_EXCEPTION_OPEN );
			}

			try
			{
				mCameraManager.openCamera( mCameraID, stateCallback, mBackgroundHandler);
			}
			catch ( Exception openException )
			{
				// Gives the permit back when the open request itself fails, since no device
				// callback will arrive to release it and closeCamera would otherwise block
				// forever.
				mCameraOpenCloseLock.release();
				throw openException;
			}
		}
		catch ( Exception e)
		{
			// This catch receives both the timeout exception thrown above and any rethrown open
			// failure, so callers always see a fresh CAMERA_EXCEPTION_OPEN.
			e.printStackTrace();
			ScanLog.e(TAG,"openCamera::" + e.toString() );
			throw new ScanCameraException( ScanCameraException.CAMERA_EXCEPTION_OPEN );
		}

		// Opening is asynchronous: reaching here only means the request was submitted; the device
		// arrives later in onOpened.
		ScanLog.d(TAG,"Start open camera: " + mCameraID);
	}

	@Override
	public void closeCamera() throws ScanCameraException
	{
		ScanLog.w(TAG,"Start Close Camera");
		try {
			// Blocks without a timeout, so a close that overlaps an open in progress waits until a
			// device callback releases the permit.
			mCameraOpenCloseLock.acquire();

			ScanLog.w(TAG,"mCameraOpenCloseLock::acquire");

			// Closes the session, then the device, then the reader, so the reader's surface stays
			// valid while the session and device that target it shut down. The reader becomes
			// null, so prepareCamera must run again before the next open.
			synchronized (mCameraStateLock) {

				ScanLog.w(TAG, "Remove params");

				if (null != mCaptureSession) {
					mCaptureSession.close();
					mCaptureSession = null;
				}

				if (null != mCameraDevice) {
					mCameraDevice.close();
					mCameraDevice = null;
				}

				if (null != mImageReader) {
					mImageReader.close();
					mImageReader = null;
				}
			}

			mCameraOpenCloseLock.release();

			ScanLog.w(TAG,"End Close Camera");
		}
		catch ( InterruptedException e )
		{
			// Interruption can only happen while waiting for the permit, before anything is
			// closed, so no permit is held here and nothing needs releasing.
			e.printStackTrace();
			ScanLog.e(TAG,"closeCamera::" + e.toString() );
			throw new ScanCameraException( ScanCameraException.CAMERA_EXCEPTION_CLOSE );
		}
	}

	@Override
	public void onOpened(@NonNull CameraDevice camera, CameraCaptureSession.StateCallback callback) throws ScanCameraException
	{
		// Releases the permit taken by openCamera as soon as the device is stored, so a waiting
		// closeCamera can proceed.
		mCameraDevice = camera;
		mCameraOpenCloseLock.release();

		ScanLog.i(TAG,"Open camera with id:" + mCameraDevice.getId());

		try
		{
			List<OutputConfiguration> outputConfigurationList = new ArrayList<>();

			// Below API level 29 a four-argument OutputConfiguration constructor is looked up by
			// reflection; otherwise the public two-argument one is used. In both, -1 is the
			// surface group id meaning no group.
			if( Build.VERSION.SDK_INT < 29 )
			{
				ScanLog.w(TAG,"Use Reflection function for outputconfiguration");

				Constructor<?> contructor = OutputConfiguration.class.getConstructor( int.class, Surface.class,  int.class, int.class );
				// The display surface is optional; when null only the reader surface is
				// configured, and the request below adds targets under the same condition so they
				// match the session outputs.
				if( mDisplaySurface != null )
				{
					outputConfigurationList.add( (OutputConfiguration) contructor.newInstance( -1, mDisplaySurface, 0, 1 ) );
				}
				outputConfigurationList.add( (OutputConfiguration) contructor.newInstance( -1,  mImageReader.getSurface(), 0, 2) );
			}
			else
			{
				ScanLog.w(TAG,"Use default API for outputconfiguration");

				if( mDisplaySurface != null )
				{
					outputConfigurationList.add(new OutputConfiguration( -1, mDisplaySurface ));
				}
				outputConfigurationList.add(new OutputConfiguration( -1,  mImageReader.getSurface() ));
			}

			ScanLog.d(TAG,"OutputConfigurationList::" + outputConfigurationList.size());

			// Session state callbacks are routed through this executor onto mBackgroundHandler,
			// the same handler the reader listener was given in prepareCamera.
			SessionConfiguration sessionConfiguration = new SessionConfiguration( SessionConfiguration.SESSION_REGULAR, outputConfigurationList,
					new Executor()
					{
						@Override
						public void execute(@NonNull Runnable runnable)
						{
							ScanLog.e( TAG,"configuration Executor");
							mBackgroundHandler.post(runnable);
						}
					}, callback);

			// Built before the session exists so the one request serves both as the session
			// parameters below and as the repeating request that onConfigured starts.
			CaptureRequest.Builder captureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

			if ( mDisplaySurface != null )
			{
				captureRequestBuilder.addTarget( mDisplaySurface );
			}

			captureRequestBuilder.addTarget( mImageReader.getSurface() );

			captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			captureRequestBuilder.set( CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON );
			captureRequestBuilder.set( CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF );
			captureRequestBuilder.set( CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>( FloatingFeature.getRGBMinFrameRate(), FloatingFeature.getRGBMaxFrameRate() ) );
			mPreviewRequest = captureRequestBuilder.build();
			sessionConfiguration.setSessionParameters( mPreviewRequest );

			// Asynchronous: the outcome is reported to callback on the background handler, not
			// returned here.
			mCameraDevice.createCaptureSession( sessionConfiguration );
		}
		catch (Exception e)
		{
			ScanLog.e(TAG,"Cannot create preview builder::" + e.toString() );
			throw new ScanCameraException( ScanCameraException.CAMERA_EXCEPTION_CAPTURESESSION );
		}
	}

	@Override
	public void onDisconnected(@NonNull CameraDevice camera)
	{
		ScanLog.w(TAG,"disconnect camera  with id:" + camera.getId());

		mCameraOpenCloseLock.release();

		synchronized ( mCameraStateLock )
		{
			ScanLog.w(TAG, "Remove params");

			if ( null != mCaptureSession ) {
				mCaptureSession.close();
				mCaptureSession = null;
			}

			if ( null != mCameraDevice )
			{
				mCameraDevice.close();
				mCameraDevice = null;
			}

			if ( null != mImageReader )
			{
				mImageReader.close();
				mImageReader = null;
			}
		}

		// Closes the device passed in, which may not yet be stored in mCameraDevice when the
		// disconnect arrives before onOpened.
		camera.close();
		mCameraDevice = null;
	}

	@Override
	public void onError(@NonNull CameraDevice camera, int error)
	{
		ScanLog.e(TAG,"onError::" + camera.getId() + " error: " + error );
		mCameraOpenCloseLock.release();
		camera.close();
		mCameraDevice = null;
	}

	@Override
	public void onConfigured(@NonNull CameraCaptureSession session) throws ScanCameraException
	{
		ScanLog.i(TAG,"StateCallback: onConfigured");

		// The camera is already closed
		if ( null == mCameraDevice )
		{
			ScanLog.e(TAG,"mCameraDevice is null");
			session.close();
			return;
		}

		mCaptureSession = session;
		try
		{
			// onOpened normally leaves a prebuilt request; when none exists, the same preview
			// settings are rebuilt here.
			if( mPreviewRequest == null )
			{
				ScanLog.w(TAG,"onConfigured::reConfiguration request");

				CaptureRequest.Builder captureRequestBuilder;
				captureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

				if ( mDisplaySurface != null )
				{
					captureRequestBuilder.addTarget(mDisplaySurface);
				}

				captureRequestBuilder.addTarget( mImageReader.getSurface() );
				captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
				captureRequestBuilder.set( CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON );
				captureRequestBuilder.set( CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF );
				captureRequestBuilder.set( CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>( FloatingFeature.getRGBMinFrameRate(), FloatingFeature.getRGBMaxFrameRate() ) );

				mPreviewRequest = captureRequestBuilder.build();
			}

			// No capture callback is given, so frames reach the app only through the reader
			// listener and the display surface.
			mCaptureSession.setRepeatingRequest( mPreviewRequest, null, null );
		}
		catch ( Exception e )
		{
			ScanLog.e(TAG,"Cannot camera capture configure::" + e.toString() );
			e.printStackTrace();
			throw new ScanCameraException( ScanCameraException.CAMERA_EXCEPTION_REQUEST );
		}
	}

	@Override
	public void onConfigureFailed( @NonNull CameraCaptureSession session )
	{
		ScanLog.e(TAG,"Camera capture configure failed");
	}

	public byte[] loadCameraCalibration()
	{
		// Fetches the manager on demand, so calibration can be read before or without
		// prepareCamera.
		if ( mCameraManager == null )
		{
			mCameraManager = (CameraManager) mActivity.getSystemService( Context.CAMERA_SERVICE );
		}

		byte[] bytes = null;

		try
		{
			ScanLog.i(TAG,"loadCameraCalibration with::" + CAMERA_ID );
			// Looks up the CameraCharacteristics.Key constructor taking a name and a Class
			// (byte[].class.getClass() is Class.class), so a key can be built from a tag name.
			Constructor<?> constructor = CameraCharacteristics.Key.class.getConstructor( String.class, byte[].class.getClass() );
			CameraCharacteristics.Key<byte[]> key = (CameraCharacteristics.Key<byte[]>) constructor.newInstance( "samsung.android.depth.calibration",  byte[].class );
			CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics( CAMERA_ID );
			bytes = (byte[]) characteristics.get( key );
		}
		catch ( Exception e )
		{
			ScanLog.e(TAG, "Error reading camera calibration parameters.::" + e.toString() );
		}

		// An empty array counts as missing: for example, length 0 here leads to reading the dual
		// calibration key on camera "40" instead.
		if( bytes != null && bytes.length > 0 )
		{
			ScanLog.v( TAG, String.format( "loadCameraCalibration bytes.length=%d", bytes.length ) );
			return bytes;

		}
		else
		{
			// Fall back to the logical multi-camera calibration
			try
			{
				ScanLog.i(TAG,"loadCameraCalibration::40" );
				Constructor<?> constructor = CameraCharacteristics.Key.class.getConstructor( String.class, byte[].class.getClass() );
				CameraCharacteristics.Key<byte[]> key = (CameraCharacteristics.Key<byte[]>) constructor.newInstance( "samsung.android.logicalMultiCamera.dualCalibration", byte[].class );
				CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics( "40" );
				bytes = (byte[]) characteristics.get( key );

				// Only null is rejected on this path: unlike the first source, an empty array from
				// this key is returned as is.
				if ( bytes == null )
				{
					ScanLog.w(TAG,"Unable to get camera characteristics with specified key");
					return null;
				}

				ScanLog.v( TAG, String.format( "loadCameraCalibration bytes.length=%d", bytes.length ) );
			}
			catch ( Exception e )
			{
				ScanLog.e(TAG, "Error reading camera calibration parameters.::" + e.toString() );
				return null;
			}

			return bytes;
		}
	}
}
