/*
 * Drives a back-facing depth camera through camera2. prepareCamera picks the camera id and a depth
 * output size and creates depth and IR ImageReaders. openCamera asks the CameraManager to open
 * that id, and the device and session callbacks then build a session over both readers plus an
 * optional display surface and start a repeating preview request. The calls must follow that
 * order, since openCamera and onOpened use mCameraManager, mCameraID and the readers set by
 * prepareCamera. An open/close lock keeps opening and closing apart, and mCameraStateLock guards
 * the teardown shared by closeCamera and onDisconnected.
 */
package com.samsung.android.scan3d.main.arscan.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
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

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.scan3d.main.arscan.util.ScanCameraException;
import com.samsung.android.scan3d.main.arscan.util.ScanLog;
import com.samsung.android.scan3d.util.feature.FloatingFeature;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class Camera2Depth extends CameraBase {
    /**
     * These are the only two depth sizes prepareCamera accepts, compared by width and height.
     */
    private final Size PREVIEW_SIZE_HQVGA = new Size(240, 180);
    private final Size PREVIEW_SIZE_QVGA = new Size(320, 240);
    /**
     * Holds the chosen depth size, which is null until prepareCamera finds a match; it also sizes
     * the IR reader.
     */
    private Size mPreviewSize = null;


    /**
     * Both readers get the same mOnImageAvailableListener and mBackgroundHandler; they are created
     * in prepareCamera and set to null by closeCamera or onDisconnected.
     */
    protected ImageReader mImageReader_Depth;
    protected ImageReader mImageReader_IR;

    private static final int IMAGE_FORMAT_DEPTH = 0x44363159;   //ImageFormat.DEPTH16
    private static final int IMAGE_FORMAT_IR    = 32;
    /**
     * Used as the camera id on Q and later, and below Q when the scan finds no depth camera.
     */
    private static final String CAMERA_ID       = "80";

    public Camera2Depth(Activity activity) {
        super(activity);
    }

    @Override
    public Size getPreviewSize()
    {
        return mPreviewSize;
    }

    /**
     * Chooses the camera id and depth size, creates both readers and returns the id. It throws
     * ScanCameraException(3) when the id has no stream map, has no depth sizes, or has neither
     * accepted size.
     */
    public String prepareCamera() throws ScanCameraException {
        mCameraManager = (CameraManager) mActivity.getSystemService(Context.CAMERA_SERVICE);
        String selectCamera = null;
        try {
            // Finds the first back-facing camera whose stream map lists the depth format; cameras
            // with no facing, no map or no formats are skipped.
            for (String cameraId : mCameraManager.getCameraIdList())
            {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                ScanLog.i(TAG, "cameraId::" + cameraId+ ", facing::"+ facing);
                if ((facing == null)|| (facing != CameraCharacteristics.LENS_FACING_BACK)) {
                    continue;
                }
                StreamConfigurationMap map = characteristics
                        .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                if (map == null)
                {
                    continue;
                }
                int outputFormats[] = map.getOutputFormats();
                if(outputFormats == null)
                {
                    continue;
                }
                for(int i=0; i< outputFormats.length; i++)
                {
                    ScanLog.i(TAG, "outputFormats::" + outputFormats[i]);
                    if(outputFormats[i] == IMAGE_FORMAT_DEPTH ){
                        selectCamera = cameraId;
                        break;
                    }
                }
                // The inner break only leaves the format loop, so this check ends the camera loop
                // as well.
                if(selectCamera!=null) {
                    break;
                }
            }
        }
        catch (CameraAccessException e)
        {
            // After a camera is found the loop ends with no further calls, so an access failure
            // can only come while selectCamera is still null.
            ScanLog.e(TAG, "openCamera::CameraAccessException::" + e.toString());
        }
        ScanLog.i(TAG, "SelectedCamerId::" + selectCamera + ", " + Build.VERSION.SDK);

        // Example: below Q, with a depth camera found as "2", mCameraID becomes "2"; if none is
        // found, or on Q and later, it becomes CAMERA_ID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            ScanLog.i(TAG, "Select camera from list");
            if(selectCamera!=null) {
                mCameraID = selectCamera;
            }else{
                mCameraID = CAMERA_ID;
            }
        }else {
            mCameraID = CAMERA_ID;
        }
        ScanLog.d(TAG, "Get camera manager: " + mCameraID);

        try {
            // The characteristics are read again because on Q and later the id may differ from the
            // scanned camera.
            CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(mCameraID);

            StreamConfigurationMap configurationMap = cameraCharacteristics.get(
                    (CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP));
            if(configurationMap ==null)
            {
                ScanLog.e(TAG, "configurationMap is null!!!");
                throw new ScanCameraException(3);
            }
            Size[] sizes = configurationMap.getOutputSizes(IMAGE_FORMAT_DEPTH);
            if(sizes ==null)
            {
                ScanLog.e(TAG, "getOutputSizes is null!!!");
                throw new ScanCameraException(3);
            }else {
                // Takes the first listed size equal to either accepted size, so the map's order
                // decides and not which size is larger.
                for (int i = 0; i < sizes.length; i++) {
                    ScanLog.d(TAG, "OutputSizes : " + i + " " + sizes[i].getWidth() + " x " + sizes[i].getHeight());
                    if(sizes[i].equals(PREVIEW_SIZE_HQVGA) || sizes[i].equals(PREVIEW_SIZE_QVGA)) {
                        mPreviewSize = sizes[i];
                        break;
                    }
                }
            }
        } catch (CameraAccessException e) {
            ScanLog.e(TAG, "prepareCamera::" + e.toString());
            e.printStackTrace();
        }
        // Without a chosen size the readers cannot be created, so preparation fails here.
        if(mPreviewSize == null){
            ScanLog.e(TAG, "PreviewSize is null!!!");
            throw new ScanCameraException(3);
        }
        ScanLog.i(TAG, "PreviewSize::" + mPreviewSize);

        // Both readers share the preview size and hold at most 5 images each.
        mImageReader_Depth = ImageReader.newInstance(mPreviewSize.getWidth(),
                mPreviewSize.getHeight(), IMAGE_FORMAT_DEPTH, 5);
        mImageReader_Depth.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);

        mImageReader_IR = ImageReader.newInstance(mPreviewSize.getWidth(),
                mPreviewSize.getHeight(), IMAGE_FORMAT_IR, 5);
        mImageReader_IR.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);

        // Capabilities are read only to be logged; a key that yields null makes a loop or getter
        // throw, and the catch logs it without failing preparation.
        try {
            CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(mCameraID);
            for (Range<Integer> range : cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES))
                ScanLog.e(TAG, "camera fps range: " + range);
            for (int oisMode : cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION) )
                ScanLog.e(TAG, "camera ois mode: " + oisMode);
            for (int stabMode : cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES) )
                ScanLog.e(TAG, "camera stab mode: " + stabMode);

            Range<Long> expRange = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
            ScanLog.e(TAG, "camera exposure range: " + expRange.getLower() + " ~ " + expRange.getUpper());
            Range<Integer> isoRange = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
            ScanLog.e(TAG, "camera iso range: " + isoRange.getLower() + " ~ " + isoRange.getUpper());
            Float minFocus = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            ScanLog.e(TAG, "lens min focus: " + minFocus);
            // The five values are focal x, focal y, principal point x and y, and skew.
            float[] calibData = cameraCharacteristics.get(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION);
            if (calibData != null) {
                ScanLog.i(TAG, "calib: fx: " + calibData[0] + " fy: " + calibData[1] + " cx: " + calibData[2] + " cy: " + calibData[3] + " s: "+calibData[4]);
            }
        }catch (Exception e)
        {
            ScanLog.e(TAG, "Failed to read camera list::" + e.toString());
        }



        return mCameraID;
    }

    /**
     * Waits up to 2500 ms for the open/close lock. A timeout or any failure to open throws
     * ScanCameraException(CAMERA_EXCEPTION_OPEN). If the open request is accepted, the lock stays held
     * until onOpened, onDisconnected or onError releases it.
     */
    public void openCamera(CameraDevice.StateCallback callback) throws ScanCameraException {
        ScanLog.i(TAG, "Camera instance: " + mCameraID);
        ScanLog.d(TAG, "Get camera OpenCloseLock: " + mCameraID);

        try {

            if(!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new ScanCameraException(ScanCameraException.CAMERA_EXCEPTION_OPEN);
            }
            try {
                mCameraManager.openCamera(mCameraID, callback, mBackgroundHandler);
            } catch (Exception e) {
                // The lock is released only when the open call itself fails, because then no
                // device callback will release it.
                mCameraOpenCloseLock.release();
                throw e;
            }
        } catch(Exception e) {
            e.printStackTrace();
            ScanLog.e(TAG, "openCamera::" + e.toString());
            // Every failure, including the timeout above, is rethrown as a new
            // CAMERA_EXCEPTION_OPEN, so callers do not get the original exception.
            throw new ScanCameraException(ScanCameraException.CAMERA_EXCEPTION_OPEN);
        }
        ScanLog.d(TAG, "Start open camera: " + mCameraID);
    }

    /**
     * Blocks until the open/close lock is free, so closing cannot overlap an open that is still in
     * progress. Session, device and then both readers are closed under mCameraStateLock.
     * Interruption throws ScanCameraException(CAMERA_EXCEPTION_CLOSE), and in that case the lock is
     * not released here.
     */
    public void closeCamera() throws ScanCameraException {
        ScanLog.w(TAG, "Start Close Camera");
        try {
            mCameraOpenCloseLock.acquire();
            ScanLog.w(TAG, "mCameraOpenCloseLock::acquire");

            // Each field is set to null after closing, so a repeated close or a later
            // onDisconnected skips what is already closed.
            synchronized(mCameraStateLock) {
                ScanLog.w(TAG, "Remove params");

                if (null != mCaptureSession) {
                    mCaptureSession.close();
                    mCaptureSession = null;
                }
                ScanLog.w(TAG, "mCaptureSesson Done");

                if (null != mCameraDevice) {
                    mCameraDevice.close();
                    mCameraDevice = null;
                }
                ScanLog.w(TAG, "mCameraDevice Done");

                if (null != mImageReader_Depth) {
                    mImageReader_Depth.close();
                    mImageReader_Depth = null;
                }
                ScanLog.w(TAG, "mImageReader_Depth Done");

                if (null != mImageReader_IR) {
                    mImageReader_IR.close();
                    mImageReader_IR = null;
                }
                ScanLog.w(TAG, "mImageReader_IR Done");
            }
            mCameraOpenCloseLock.release();
            ScanLog.w(TAG, "End Close Camera");
        } catch (InterruptedException e) {
            e.printStackTrace();
            ScanLog.e(TAG, "closeCamera::" + e.toString());
            throw new ScanCameraException(ScanCameraException.CAMERA_EXCEPTION_CLOSE);
        }
    }


    /**
     * Stores the device and releases the lock held since openCamera. It then builds the output
     * list and preview request and asks for a session, whose result goes to stateCallback. Any
     * failure, including readers already set to null, becomes CAMERA_EXCEPTION_CAPTURESESSION.
     */
    @Override
    public void onOpened(@NonNull CameraDevice camera, CameraCaptureSession.StateCallback stateCallback) throws ScanCameraException {
        this.mCameraDevice = camera;
        mCameraOpenCloseLock.release();
        ScanLog.i(TAG, "Open camera with id:" + mCameraDevice.getId());

        try {
            List<OutputConfiguration> outputConfigurations = new ArrayList<>();

            // getConstructor only finds a public (int, Surface, int, int) constructor; if there is
            // none, the NoSuchMethodException is caught below. The last argument differs per
            // surface: 1 for depth, 2 for IR and 3 for display.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ScanLog.w(TAG, "Use Reflection function for outputconfiguration");
                Constructor<OutputConfiguration> cons = OutputConfiguration.class.getConstructor(int.class, Surface.class, int.class, int.class);
                outputConfigurations.add(cons.newInstance(-1, mImageReader_Depth.getSurface(), 0, 1));
                outputConfigurations.add(cons.newInstance(-1, mImageReader_IR.getSurface(), 0, 2));
                if (null != mDisplaySurface) {
                    outputConfigurations.add(cons.newInstance(-1, mDisplaySurface, 0, 3));
                }
            } else {
                ScanLog.w(TAG, "Use default API for outputconfiguration");
                outputConfigurations.add(new OutputConfiguration(-1, mImageReader_Depth.getSurface()));
                outputConfigurations.add(new OutputConfiguration(-1, mImageReader_IR.getSurface()));
                if (mDisplaySurface != null) {
                    outputConfigurations.add(new OutputConfiguration(-1, mDisplaySurface));
                }
            }

            // The executor posts each session callback to mBackgroundHandler, the same handler
            // that gets the device callbacks and reader listeners.
            SessionConfiguration configuration = new SessionConfiguration(SessionConfiguration.SESSION_REGULAR,
                    outputConfigurations, new Executor() {
                @Override
                public void execute(@NonNull Runnable command) {
                    ScanLog.w(TAG, "configuration Executor");
                    mBackgroundHandler.post(command);
                }
            }, stateCallback);

            // The request is built before the session so it can serve as session parameters and
            // then be reused by onConfigured.
            CaptureRequest.Builder camBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            camBuilder.addTarget(mImageReader_Depth.getSurface());
            camBuilder.addTarget(mImageReader_IR.getSurface());
            if (null != mDisplaySurface) {
                camBuilder.addTarget(mDisplaySurface);
            }
            // Range throws if the FloatingFeature minimum exceeds its maximum, which ends in the
            // catch below.
            camBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(FloatingFeature.getTOFMinFrameRate(),FloatingFeature.getTOFMaxFrameRate()));


            int mCurrentFilterType = 3;
            SemCaptureRequest.set(camBuilder, SemCaptureRequest.CONFIG_TOF_FILTER, mCurrentFilterType);
            mPreviewRequest = camBuilder.build();


            configuration.setSessionParameters(mPreviewRequest);
            mCameraDevice.createCaptureSession(configuration);
        } catch (Exception e){
            ScanLog.e(TAG, "Cannot create preview builder::" + e.toString());
            throw new ScanCameraException(ScanCameraException.CAMERA_EXCEPTION_CAPTURESESSION);
        }
    }

    /**
     * Releases the lock, then tears down as closeCamera does. Closing the passed camera afterwards
     * also covers a disconnect that arrives before onOpened has stored the device.
     */
    @Override
    public void onDisconnected(CameraDevice camera) {
        ScanLog.w(TAG, "disconnect camera  with id:" + camera.getId());
        mCameraOpenCloseLock.release();

        synchronized (mCameraStateLock) {
            ScanLog.w(TAG, "Remove params");

            if (null != mCaptureSession) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            ScanLog.w(TAG, "mCaptureSesson Done");

            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            ScanLog.w(TAG, "mCameraDevice Done");

            if (null != mImageReader_Depth) {
                mImageReader_Depth.close();
                mImageReader_Depth = null;
            }
            ScanLog.w(TAG, "mImageReader_Depth Done");

            if (null != mImageReader_IR) {
                mImageReader_IR.close();
                mImageReader_IR = null;
            }
            ScanLog.w(TAG, "mImageReader_IR Done");
        }
        camera.close();
        mCameraDevice = null;
    }

    /**
     * Releases the lock and closes only the device; unlike onDisconnected, it leaves the session
     * and readers in place.
     */
    @Override
    public void onError(CameraDevice camera, int error) {
        ScanLog.e(TAG, "onError::" + camera.getId() + " error: " + error);
        mCameraOpenCloseLock.release();
        camera.close();
        mCameraDevice = null;
    }

    /**
     * Stores the session and starts the repeating preview request. If the device was closed before
     * configuration finished, the new session is closed and not stored.
     */
    @Override
    public void onConfigured(@NonNull CameraCaptureSession session) throws ScanCameraException {
        ScanLog.i(TAG, "StateCallback: onConfigured");
        if (mCameraDevice == null) {
            ScanLog.e(TAG, "mCameraDevice is null");
            session.close();
            return;
        }
        this.mCaptureSession = session;
        try {
            // When no request exists, it is rebuilt exactly as in onOpened, with the same targets,
            // frame rate range and filter value.
            if (mPreviewRequest == null) {
                ScanLog.w(TAG, "onConfigured::reConfiguration request");
                CaptureRequest.Builder camBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                camBuilder.addTarget(mImageReader_Depth.getSurface());
                camBuilder.addTarget(mImageReader_IR.getSurface());
                if (mDisplaySurface != null) {
                    camBuilder.addTarget(mDisplaySurface);
                }
                camBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(FloatingFeature.getTOFMinFrameRate(),FloatingFeature.getTOFMaxFrameRate()));

                int mCurrentFilterType = 3;
                SemCaptureRequest.set(camBuilder, SemCaptureRequest.CONFIG_TOF_FILTER, mCurrentFilterType);
                mPreviewRequest = camBuilder.build();
            }
            // The repeating request has no capture callback, and a null handler means results go
            // to the calling thread's looper. Any failure throws
            // ScanCameraException(CAMERA_EXCEPTION_REQUEST).
            mCaptureSession.setRepeatingRequest(mPreviewRequest, null, null);
        } catch (Exception e) {
            ScanLog.e(TAG, "Cannot camera capture configure");
            e.printStackTrace();
            throw new ScanCameraException(ScanCameraException.CAMERA_EXCEPTION_REQUEST);
        }
    }

    /**
     * Only logs the failure: no session is stored and no request starts, so the readers get no
     * frames.
     */
    @Override
    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
        ScanLog.e(TAG, "Camera capture configure failed ");
    }

    /**
     * Returns the same fixed id that prepareCamera uses on Q and later.
     */
    @Override
    protected String getDefaultCameraID()
    {
        return CAMERA_ID;
    }

}
