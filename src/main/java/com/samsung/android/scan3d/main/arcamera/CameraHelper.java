/*
 * Drives one camera through camera2 as a CameraBase subclass, sending fixed-size YUV_420_888
 * frames to an ImageReader and, when a display surface is set, to that surface as well.
 * prepareCamera gets the camera manager and creates the reader. openCamera takes the open/close
 * lock and opens the device, and onOpened releases the lock and builds a session with a preview
 * request. onConfigured starts that request repeating. onDisconnected and onError release the lock
 * and drop the device, while closeCamera retakes the lock to close the session, device and reader
 * under the state lock.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.annotation.SuppressLint;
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

import com.samsung.android.scan3d.main.arscan.camera.CameraBase;
import com.samsung.android.scan3d.main.arscan.util.ScanCameraException;
import com.samsung.android.scan3d.main.arscan.util.ScanLog;
import com.samsung.android.scan3d.util.feature.FloatingFeature;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CameraHelper extends CameraBase {
    /**
     * Used for both the ImageReader and getPreviewSize, independent of the sizes that
     * prepareCamera logs.
     */
    private final int IMAGE_WIDTH;
    private final int IMAGE_HEIGHT;
    /**
     * Kept as a string because camera2 identifies cameras by string id; the constructor also
     * copies it into the inherited mCameraID.
     */
    private final String CAMERA_ID;
    private static final int mImageFormat = ImageFormat.YUV_420_888;

    /**
     * Created by prepareCamera and closed by closeCamera; onOpened and onConfigured read its
     * surface, so prepareCamera must run before the camera is opened.
     */
    private ImageReader mImageReader;

    CameraHelper(Activity activity, int preview_width, int preview_height, int mCameraID) {
        super(activity);
        IMAGE_WIDTH = preview_width;
        IMAGE_HEIGHT = preview_height;
        CAMERA_ID = String.valueOf(mCameraID);
        this.mCameraID = CAMERA_ID;
    }

    @Override
    public Size getPreviewSize() {
        return new Size(IMAGE_WIDTH, IMAGE_HEIGHT);
    }

    @Override
    protected String getDefaultCameraID() {
        return CAMERA_ID;
    }

    @Override
    public String prepareCamera() throws ScanCameraException {

        ScanLog.d(TAG, "Get camera manager: " + mCameraID);
        mCameraManager = (CameraManager) mActivity.getSystemService(Context.CAMERA_SERVICE);

        // At most five images can be held at once, so the image listener must close each image it
        // acquires or the reader runs out.
        mImageReader = ImageReader
                .newInstance(IMAGE_WIDTH, IMAGE_HEIGHT, mImageFormat, 5);
        // Image callbacks run on the same background handler as the camera and session callbacks.
        mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);

        ScanLog.d(TAG, "Get camera characteristics: " + mCameraID);

        try {
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(mCameraID);
            StreamConfigurationMap configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            // A missing map returns null instead of an id, although the reader has already been
            // created above.
            if(configurationMap == null) {
                ScanLog.i(TAG, "configurationMap is null!!!");
                return null;
            }

            // The formats and YUV sizes are only logged; nothing below uses them to choose a size.
            int[] outputFormats = configurationMap.getOutputFormats();
            for(int idx = 0; idx < outputFormats.length; idx++) {
                ScanLog.d(TAG, "Output Format : " + idx + " " + outputFormats[idx]);
            }
            Size[] outputSizes = configurationMap.getOutputSizes(ImageFormat.YUV_420_888);

            if(outputSizes != null) {
                for(int idx = 0; idx < outputSizes.length; idx++) {
                    ScanLog.d(TAG, "OutputSizes : " + idx + " " + outputSizes[idx].getWidth() + " x " + outputSizes[idx].getHeight());
                }
            }

        } catch (Exception e) {
            // Errors while reading characteristics are only logged and the id is still returned,
            // so opening is attempted anyway.
            ScanLog.e(TAG, "Failed to read camera list::" + e.toString());
        }

        return mCameraID;
    }

    @Override
    public void openCamera(CameraDevice.StateCallback cameraDeviceCallback)
            throws ScanCameraException {
        ScanLog.i(TAG, "Camera instance: " + mCameraID);

        ScanLog.d(TAG, "Get camera OpenCloseLock: " + mCameraID);
        try {
            // Waits at most 2.5 s for the lock; the timeout exception is caught by the outer catch
            // and rethrown as the same open error as any other failure.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                ScanLog.e(TAG, "Time out waiting to lock camera opening.");
                throw new ScanCameraException(ScanCameraException.CAMERA_EXCEPTION_OPEN);
            }
            try {
                // On success the lock stays held and is released later by onOpened, onDisconnected
                // or onError.
                mCameraManager.openCamera(mCameraID, cameraDeviceCallback, mBackgroundHandler);
            } catch (Exception e) {
                // If openCamera itself throws, no device callback will release the lock, so it is
                // released here before the error propagates.
                mCameraOpenCloseLock.release();
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ScanLog.e(TAG, "openCamera::" + e.toString());
            throw new ScanCameraException(ScanCameraException.CAMERA_EXCEPTION_OPEN);
        }

        ScanLog.d(TAG, "Start open camera: " + mCameraID);
    }

    @Override
    public void closeCamera() throws ScanCameraException {
        ScanLog.w(TAG, "Start Close Camera");

        try {
            // Blocks with no timeout, so closing waits for a pending open to reach onOpened,
            // onDisconnected or onError.
            mCameraOpenCloseLock.acquire();
            ScanLog.w(TAG, "mCameraOpenCloseLock::acquire");

            synchronized (mCameraStateLock) {


                ScanLog.w(TAG, "Remove params");

                // Reset state and clean up resources used by the camera.

                if (null != mCaptureSession) {
                    mCaptureSession.close();
                    mCaptureSession = null;
                }

                if (null != mCameraDevice) {
                    mCameraDevice.close();
                    mCameraDevice = null;
                }

                if (mImageReader != null) {
                    mImageReader.close();
                    mImageReader = null;
                }
            }

            mCameraOpenCloseLock.release();
            ScanLog.w(TAG, "End Close Camera");
        } catch (InterruptedException e) {
            e.printStackTrace();
            ScanLog.e(TAG, "closeCamera::" + e.toString());
            throw new ScanCameraException(ScanCameraException.CAMERA_EXCEPTION_CLOSE);

        }
    }

    @Override
    public void onOpened(@NonNull CameraDevice cd, CameraCaptureSession.StateCallback mOnConfigured )
            throws ScanCameraException {
        // The lock is released right after the device is stored, so a waiting closeCamera can
        // proceed even if building the session below throws.
        mCameraDevice = cd;

        mCameraOpenCloseLock.release();
        ScanLog.i(TAG, "Open camera with id:" + mCameraDevice.getId());

        try {
            List<OutputConfiguration> outputConfigurationList = new ArrayList<>();

            // Each path adds the display surface when present and then the reader surface. Before
            // Q, camera id "1" uses the public constructor, while other ids call a four-argument
            // constructor found by reflection with extra values 0 and 1 for the display and 0 and
            // 2 for the reader. A group id of -1 means no surface group.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                if (cd.getId().equals(String.valueOf(1))) {
                    ScanLog.w(TAG, "Use default API for OutputConfiguration (front)");
                    if (mDisplaySurface != null) {
                        outputConfigurationList.add(new OutputConfiguration(((int)-1), mDisplaySurface ));
                    }
                    outputConfigurationList.add(new OutputConfiguration(((int)-1), mImageReader.getSurface()));
                }else{
                    ScanLog.w(TAG, "Use Reflection function for OutputConfiguration");

                    // getConstructor only finds public constructors; if this signature is absent,
                    // the NoSuchMethodException lands in the catch below and becomes a
                    // capture-session error.
                    @SuppressLint("PrivateApi")
                    Constructor<OutputConfiguration> outputConfigurationConstructor = OutputConfiguration.class.getConstructor(int.class, Surface.class, int.class, int.class);
                    if (mDisplaySurface != null) {
                        outputConfigurationList.add(outputConfigurationConstructor.newInstance(((int) -1), mDisplaySurface, 0, 1));
                    }
                    outputConfigurationList.add(outputConfigurationConstructor.newInstance(((int)-1), mImageReader.getSurface(), 0, 2));
                }
            }else{
                ScanLog.w(TAG, "Use default API for OutputConfiguration (>=Q)");
                if (mDisplaySurface != null) {
                    outputConfigurationList.add(new OutputConfiguration(((int)-1), mDisplaySurface ));
                }
                outputConfigurationList.add(new OutputConfiguration(((int)-1), mImageReader.getSurface()));
            }

            ScanLog.d(TAG, "OutputConfigurationList::" + outputConfigurationList.size());

            // mBackgroundHandler::post serves as the Executor, so the session callbacks,
            // mOnConfigured among them, run on the background thread.
            SessionConfiguration sessionConfiguration = new SessionConfiguration(SessionConfiguration.SESSION_REGULAR,
                    outputConfigurationList, mBackgroundHandler::post, mOnConfigured);

            // The targets match the configured outputs, since a request may only target surfaces
            // that belong to the session.
            CaptureRequest.Builder mPreviewBuilder
                    = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            if (mDisplaySurface != null) {
                mPreviewBuilder.addTarget( mDisplaySurface);
            }
            mPreviewBuilder.addTarget(mImageReader.getSurface());

            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON);
            mPreviewBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                    CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);

            // The AE frame-rate range comes from FloatingFeature; these preview settings are
            // repeated in onConfigured, and the two copies must stay in sync.
            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(FloatingFeature.getRGBMinFrameRate(), FloatingFeature.getRGBMaxFrameRate()));

            mPreviewRequest = mPreviewBuilder.build();
            // The finished preview request doubles as the session parameters and is kept for
            // onConfigured to repeat.
            sessionConfiguration.setSessionParameters(mPreviewRequest);
            mCameraDevice.createCaptureSession(sessionConfiguration);
        } catch ( Exception e) {
            ScanLog.e(TAG, "Cannot create preview builder");
            throw new ScanCameraException(ScanCameraException.CAMERA_EXCEPTION_CAPTURESESSION);
        }

    }

    @Override
    public void onDisconnected(CameraDevice cd) {
        ScanLog.w(TAG, "disconnect camera  with id:" + cd.getId());
        // Releasing here covers a device that fails before onOpened; dropping the device makes
        // onConfigured close any session it later receives.
        mCameraOpenCloseLock.release();
        cd.close();
        mCameraDevice = null;
    }

    @Override
    public void onError(CameraDevice cd, int error) {
        ScanLog.e(TAG, "onError::" + cd.getId() + " error: "+error);
        mCameraOpenCloseLock.release();
        cd.close();
        mCameraDevice = null;
    }

    @Override
    public void onConfigured (@NonNull CameraCaptureSession session) throws ScanCameraException {
        ScanLog.i(TAG, "StateCallback: onConfigured");

        // The device may have been dropped by onDisconnected, onError or closeCamera while the
        // session was being configured; the new session is then closed instead of used.
        if (null == mCameraDevice) {
            ScanLog.e(TAG, "mCameraDevice is null");
            session.close();
            return;
        }

        mCaptureSession = session;
        try {
            // The request is normally built by onOpened; this rebuild with the same settings
            // covers a session configured while it is still null.
            if(mPreviewRequest == null) {
                ScanLog.w(TAG, "onConfigured::reConfiguration request");

                CaptureRequest.Builder mPreviewBuilder
                        = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                if (mDisplaySurface != null) {
                    mPreviewBuilder.addTarget(mDisplaySurface);
                }
                mPreviewBuilder.addTarget(mImageReader.getSurface());

                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON);
                mPreviewBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                        CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);

                mPreviewBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(FloatingFeature.getRGBMinFrameRate(), FloatingFeature.getRGBMaxFrameRate()));

                mPreviewRequest = mPreviewBuilder.build();
            }

            // With a null listener and handler the preview repeats without reporting per-capture
            // results.
            mCaptureSession.setRepeatingRequest(mPreviewRequest, null, null);


        } catch (Exception e) {
            ScanLog.e(TAG, "Cannot camera capture configure::"+e.toString());
            e.printStackTrace();
            throw new ScanCameraException(ScanCameraException.CAMERA_EXCEPTION_REQUEST);
        }
    }

    @Override
    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
        // Only logged: there is no retry, and the session field keeps its previous value.
        ScanLog.e(TAG, "Camera capture configure failed");
    }
}
