/*
 * Runs a colour camera and a depth camera on one background thread and passes every frame and
 * every rotation-sensor sample to a ScanGLView. Engine messages and changes in sensor stability go
 * to a ScanCallback on the UI thread. onCreate builds the cameras, the sensor manager and the
 * stability checker, and onCreateView builds the view. onResume starts the thread, resumes the
 * view and opens the cameras in order, and onPause undoes this in reverse. The ScanUICallback
 * methods call the view directly, so they need onCreateView to have run first.
 */
package com.samsung.android.scan3d.main.arscan.camera;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.samsung.android.scan3d.main.arscan.scaninterface.PreferenceHelper;
import com.samsung.android.scan3d.main.arscan.scaninterface.ScanCallback;
import com.samsung.android.scan3d.main.arscan.scaninterface.ScanUICallback;
import com.samsung.android.scan3d.main.arscan.sensor.RotationStableCheck;
import com.samsung.android.scan3d.main.arscan.sensor.ScanSensorManager;
import com.samsung.android.scan3d.main.arscan.util.ScanCameraException;
import com.samsung.android.scan3d.main.arscan.util.ScanLog;
import com.samsung.android.scan3d.main.camera.CapturePictureCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Scan preview: runs the colour and depth cameras, feeds their frames and the rotation sensor to
 * ScanGLView, and passes the engine's messages and the sensor stability to the ScanCallback.
 * Camera failures go to the activity's CapturePictureCallback: 1 for the colour camera, 2 for the
 * depth camera.
 */
public class scanPreviewFragment extends Fragment implements ScanUICallback {
    private final String TAG = this.getClass().getSimpleName();

    private ScanGLView mScanGLView = null;
    private Camera2YUV mCameraYUV = null;
    private Camera2Depth mCameraDepth = null;
    private ScanSensorManager mScanSensorManager = null;
    private RotationStableCheck mRotationStableCheck = null;
    /**
     * Starts at NONE, which the listener never computes, so the first sensor sample always reports
     * STABLE or UNSTABLE to the callback.
     */
    private ScanCallback.SensorState mSensorState = ScanCallback.SensorState.NONE;

    /**
     * Only a camera whose open was requested is closed; a failed open keeps its lock taken.
     */
    private final List<CameraBase> mOpenedCameras = new ArrayList<>();
    private ScanCallback mScanCallback = null;

    /**
     * Created in onResume and cleared in onPause; openCamera hands its handler to each camera, so
     * the thread must be started before the cameras are opened.
     */
    private HandlerThread mBackgroundThread = null;
    private Handler mBackgroundHandler = null;

    public static scanPreviewFragment newInstance() {
        return new scanPreviewFragment();
    }

    public void setScanCallback(ScanCallback callback) {
        mScanCallback = callback;
    }

    /**
     * Both cameras share one listener; ScanGLView picks the slot by the image format.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = reader -> {
        // acquireLatestImage skips any older queued frames and returns null when no new frame is
        // ready; the image is closed right after setImages so the reader can reuse its buffer.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        mScanGLView.setImages(image, image.getFormat());
        image.close();
    };

    /**
     * Engine messages arrive on the GL and engine threads; they reach the callback on the UI thread.
     */
    private final ScanGLView.MessageHandler mMessageHandler = (state, msgId, msgValue) -> {
        Activity activity = getActivity();
        if (activity != null && mScanCallback != null) {
            activity.runOnUiThread(() -> mScanCallback.onScanMessage(state, msgId, msgValue));
        }
    };

    /**
     * Every sample goes to the engine; the callback only hears when the stability changes.
     */
    private final ScanSensorManager.SensorChangedListener mSensorChangedListener = (sensorType, timestamp, array_size, arr) -> {
        // The raw sample reaches the engine before the stability check, so the engine gets it
        // whether or not the state changes.
        mScanGLView.setSensorValue(sensorType, timestamp, array_size, arr);
        mRotationStableCheck.setSensorVal(arr);
        // Both checks must pass: for example, WQ stable but WA not gives UNSTABLE.
        ScanCallback.SensorState state = (mRotationStableCheck.getStableStateWQ() && mRotationStableCheck.getStableStateWA())
                ? ScanCallback.SensorState.STABLE : ScanCallback.SensorState.UNSTABLE;
        // For samples judged STABLE, STABLE, UNSTABLE, only the first and third reach the
        // callback.
        if (state != mSensorState) {
            mSensorState = state;
            Activity activity = getActivity();
            if (activity != null && mScanCallback != null) {
                activity.runOnUiThread(() -> mScanCallback.onSensorStateChanged(state));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScanLog.d(TAG, "onCreate");
        // The cameras and sensor manager exist from onCreate, but the view that the listeners
        // write to is built only in onCreateView.
        mCameraYUV = new Camera2YUV(getActivity());
        mCameraDepth = new Camera2Depth(getActivity());
        mScanSensorManager = new ScanSensorManager(getContext());
        mScanSensorManager.setSensorChangedListener(mSensorChangedListener);
        mRotationStableCheck = new RotationStableCheck();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScanLog.d(TAG, "onCreateView");
        mScanGLView = new ScanGLView(getContext());
        mScanGLView.setMessageHandler(mMessageHandler);
        // The engine starts with the scene type saved in preferences, given as its ordinal, the
        // same preference the UI fragment reads.
        mScanGLView.changeSceneType(PreferenceHelper.loadSceneType(getContext()).ordinal());
        return mScanGLView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ScanLog.d(TAG, "onResume");
        // Order matters: openCameras passes mBackgroundHandler to each camera, so the thread must
        // already be running.
        startBackgroundThread();
        mScanGLView.onResume();
        openCameras();
    }

    @Override
    public void onPause() {
        ScanLog.d(TAG, "onPause");
        // Sensor input and rendering stop first, then the opened cameras close, and the background
        // thread stops last.
        mScanSensorManager.onStop();
        mScanGLView.stopRender();
        mScanGLView.onPause();
        // A failed close is only logged and the loop goes on, so one camera's failure does not
        // leave the other open.
        for (CameraBase camera : mOpenedCameras) {
            try {
                camera.closeCamera();
            } catch (ScanCameraException e) {
                ScanLog.e(TAG, "closeCamera::" + camera.getCameraID() + "::" + e.getError());
            }
        }
        // Cleared so the next onResume starts empty and a camera is never closed twice.
        mOpenedCameras.clear();
        stopBackgroundThread();
        super.onPause();
    }

    /**
     * The rotation sensor runs only while the window has focus.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        ScanLog.d(TAG, "onWindowFocusChanged::" + hasFocus);
        if (hasFocus) {
            mScanSensorManager.onStart();
        } else {
            mScanSensorManager.onStop();
        }
    }

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            // quitSafely lets messages already queued run before the looper ends, and join waits
            // for the thread to finish; if it is interrupted, the fields keep their old values.
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The engine is set up once both cameras are open, from the colour camera's calibration and
     * both preview sizes.
     */
    private void openCameras() {
        // The depth camera is opened only if the colour camera's open request succeeded, and
        // openCamera has already reported the failing index. A true result means only that the
        // request was accepted, yet the calibration is read straight after. A missing calibration
        // is reported with index 2.
        if (!openCamera(mCameraYUV, 1) || !openCamera(mCameraDepth, 2)) {
            return;
        }
        byte[] calibData = mCameraYUV.loadCameraCalibration();
        if (calibData == null) {
            ScanLog.e(TAG, "No calibration data");
            onCameraError(2);
            return;
        }
        mScanGLView.setCalibrationParams(calibData, mCameraYUV.getPreviewSize(), mCameraDepth.getPreviewSize());
    }

    /**
     * Returns false only when prepareCamera or openCamera throws at once. Failures that come later
     * through the device or session callbacks go to onCameraError with the same index, but the
     * camera still counts as opened.
     */
    private boolean openCamera(final CameraBase camera, final int errorIndex) {
        camera.setBackgroundHandler(mBackgroundHandler);
        camera.setOnImageAvailableListener(mOnImageAvailableListener);

        final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(@NonNull CameraCaptureSession session) {
                try {
                    camera.onConfigured(session);
                } catch (ScanCameraException e) {
                    onCameraError(errorIndex);
                }
            }

            @Override
            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                camera.onConfigureFailed(session);
                onCameraError(errorIndex);
            }
        };

        try {
            ScanLog.i(TAG, "prepareCamera::" + camera.prepareCamera());
            // onOpened hands the session callback to the camera, so session setup results arrive
            // in sessionCallback; onDisconnected reports no error.
            camera.openCamera(new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice cameraDevice) {
                    try {
                        camera.onOpened(cameraDevice, sessionCallback);
                    } catch (ScanCameraException e) {
                        onCameraError(errorIndex);
                    }
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice cameraDevice) {
                    camera.onDisconnected(cameraDevice);
                }

                @Override
                public void onError(@NonNull CameraDevice cameraDevice, int error) {
                    camera.onError(cameraDevice, error);
                    onCameraError(errorIndex);
                }
            });
        } catch (ScanCameraException e) {
            ScanLog.e(TAG, "openCamera::" + camera.getCameraID() + "::" + e.getError());
            onCameraError(errorIndex);
            return false;
        }
        // Added only after the open request was accepted, so onPause closes just these cameras.
        mOpenedCameras.add(camera);
        return true;
    }

    /**
     * Camera callbacks run on the background thread, so the report is posted to the UI thread; an
     * activity that does not implement CapturePictureCallback gets nothing.
     */
    private void onCameraError(final int cameraIndex) {
        final Activity activity = getActivity();
        if (activity instanceof CapturePictureCallback) {
            activity.runOnUiThread(() -> ((CapturePictureCallback) activity).thisIsCameraError(cameraIndex));
        }
    }

    @Override
    public void startScan() {
        mScanGLView.startScanning();
    }

    @Override
    public void stopScan(boolean force) {
        mScanGLView.stopScanning(force);
    }

    @Override
    public void reset() {
        mScanGLView.reset();
    }

    @Override
    public void cancelModelGenerate() {
        mScanGLView.cancelExport();
    }

    /**
     * The engine's scene types are the SceneType ordinals: 0 person, 1 object.
     */
    @Override
    public void changeSceneType(SceneType dst) {
        mScanGLView.changeSceneType(dst.ordinal());
    }
}
