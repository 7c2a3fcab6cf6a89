/*
 * Shows a camera preview with a saved model drawn over it, and photographs or records the combined
 * picture. The host activity must implement CameraFragmentCallback: it supplies the preview size
 * and hears of shutter presses and saved files. onResume starts a background thread and resumes
 * the GL view. onSurfaceCreated, on the GL thread, builds the preview texture, renderers, recorder
 * and model, then posts to the main thread, which publishes the SurfaceTexture and opens the
 * camera. Each frame draws the preview and the model into a frame buffer, which goes to the screen
 * and the encoder. Camera images feed body tracking on the background thread, and a tracked body
 * lets the rigged model animate.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.arcsoft.libarc3dcommon.parameters.ASVLOFFSCREEN;
import com.arcsoft.libarc3dviewer.gl.GLFramebuffer;
import com.arcsoft.libarc3dviewer.jni.Arc3DViewer;
import com.arcsoft.libarc3dviewer.parameters.ARC_3DViewer_MESH;
import com.arcsoft.libarchumantracking.jni.ArcHumanTracking_Algorithm;
import com.arcsoft.libarchumantracking.parameters.ARC_HT_CommonValues;
import com.arcsoft.libarchumantracking.parameters.ARC_HT_HUMANINFO;
import com.arcsoft.libarchumantracking.parameters.ARC_HT_InitParam;
import com.arcsoft.libarcmotiondriver.jni.ArcMotionDriverJNI;
import com.arcsoft.libarcmotiondriver.parameters.ARC_MDRV_ANIM_RES;
import com.arcsoft.libarcmotiondriver.parameters.ARC_MDRV_Integer;
import com.arcsoft.libarcmotiondriver.parameters.ARC_MDRV_MVP;
import com.arcsoft.libarcmotiondriver.parameters.ARC_MDRV_PLAYSTATE;
import com.arcsoft.libarcrecording.arcrecoder.ArcRecording;
import com.arcsoft.libarcrecording.arcrecoder.GLOesRender;
import com.arcsoft.libarcrecording.encoder.api.RecordingListener;
import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.gallery.db.scanModelDB;
import com.samsung.android.scan3d.gallery.db.scanModelDBData;
import com.samsung.android.scan3d.main.arscan.camera.ScanningImage;
import com.samsung.android.scan3d.main.arscan.util.ScanCameraException;
import com.samsung.android.scan3d.main.camera.CameraSetting;
import com.samsung.android.scan3d.main.camera.CapturePictureCallback;
import com.samsung.android.scan3d.util.ImgUtil;
import com.samsung.android.scan3d.util.NativeColorConverter;
import com.samsung.android.scan3d.viewer.ViewerGLView;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * AR camera: the camera preview with the model drawn over it on one GL surface, a photo and video
 * mode menu, the shutter buttons and the quick view of the last capture.
 */
public class CameraFragment extends Fragment implements GLSurfaceView.Renderer {
    private static final String TAG = CameraFragment.class.getSimpleName();
    private static final String ARG_MODEL_ID = "MODEL_ID";
    private static final String ARG_MODE_TYPE = "MODE_TYPE";
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    /**
     * Ten million bits per second; it also sets how many seconds of recording the free storage is
     * judged to allow.
     */
    private static final int VIDEO_BIT_RATE = 10 * 1000 * 1000;

    /**
     * The mode last chosen in the mode menu, kept for the next start while the process lives.
     */
    private static int sModeType = ModeType.PHOTO.ordinal();

    public enum ModeType {
        PHOTO, VIDEO
    }

    public interface CameraFragmentCallback {
        void onClickShutter();

        void onClickRecordStart();

        void onclickRecordStop();

        void onCaptured(String uri, int type, int groupID);

        Size getPreviewResolution(int previewIndex);
    }

    /**
     * Brings results from the GL, camera and save threads back to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created in onResume and quit in onPause; camera callbacks and camera images run on it.
     */
    private HandlerThread mBackgroundThread;
    private Context mAppContext;
    private CameraFragmentCallback mCallback;
    /**
     * Created on the first open and reused on every reopen.
     */
    private CameraHelper mCameraHelper;
    private Size mPreviewSize;

    private VideoSurfaceView mSurfaceView;
    private CameraFlipAnimationView mFlipView;
    private ModeMenuRecyclerView mModeMenu;
    private ShutterButtonGroupView mShutterButtons;
    private ImageView mQuickView;
    private TextView mRecordingTime;
    private View mControls;
    private HapticManager mHapticManager;
    private ModeType mModeType;

    // GL thread
    private volatile SurfaceTexture mSurfaceTexture;
    /**
     * Name of the external texture that the camera writes into; generated in onSurfaceCreated.
     */
    private int mPreviewTextureId;
    /**
     * Refilled from the SurfaceTexture on each frame; it stays the identity until the first frame
     * arrives.
     */
    private final float[] mTexMatrix = new float[16];
    /**
     * Identity used to draw the composed frame buffer to the screen unchanged.
     */
    private final float[] mIdentity = new float[16];
    private GLOesRender mPreviewRender;
    private GLOesRender mScreenRender;
    private GLFramebuffer mFramebuffer;
    /**
     * Written on the GL thread and read on the main and save threads, hence volatile.
     */
    private volatile int mSurfaceWidth;
    private volatile int mSurfaceHeight;
    private final ArcRecording mArcRecording = new ArcRecording();
    /**
     * Set and cleared on the main thread; onRecordingStopped uses it to act only once.
     */
    private boolean mIsRecording = false;
    private String mVideoFile;

    // Model
    private String mModelFile;
    /**
     * Filled only for a rigged model, and used together with mSklFile.
     */
    private String mJwFile;
    private String mSklFile;
    private String mTextureFile;
    private Arc3DViewer mViewer;
    private ArcMotionDriverJNI mMotionDriver;
    /**
     * One 4x4 matrix of 16 floats per track; sized in initMotion.
     */
    private float[] mTransMatrix;
    private int mTrackCount;
    private final ARC_MDRV_MVP mMvp = new ARC_MDRV_MVP();
    private final ARC_MDRV_PLAYSTATE mPlayState = new ARC_MDRV_PLAYSTATE();

    // Body tracking, only where the device has the library
    private ArcHumanTracking_Algorithm mHumanTracking;
    /**
     * Also serves as the lock that keeps the tracker from being destroyed while a camera image is
     * being processed.
     */
    private final ARC_HT_HUMANINFO mHumanInfo = new ARC_HT_HUMANINFO();
    private final ScanningImage mTrackingImage = new ScanningImage(2050);
    /**
     * Written on the camera thread and read on the GL thread in drawModel.
     */
    private volatile boolean mBodyTracked = false;

    /**
     * The model id may be negative, and readModel then loads no model.
     */
    public static CameraFragment newInstance(int modelId, ModeType modeType) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODEL_ID, modelId);
        args.putSerializable(ARG_MODE_TYPE, modeType);
        fragment.setArguments(args);
        return fragment;
    }

    public static void saveModeType(int modeType) {
        sModeType = modeType;
    }

    public static int loadModeType() {
        return sModeType;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement CameraFragmentCallback; otherwise this cast throws
        // ClassCastException.
        mCallback = (CameraFragmentCallback) context;
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        // A deep link names the mode; a plain start keeps the mode chosen last time.
        mModeType = requireActivity().getIntent().getData() != null
                ? (ModeType) args.getSerializable(ARG_MODE_TYPE) : ModeType.values()[loadModeType()];
        // Storing the mode makes a deep-linked mode the default for the next plain start.
        saveModeType(mModeType.ordinal());
        // The paths are read here, before the GL surface exists, so initModel finds them ready.
        readModel(args.getInt(ARG_MODEL_ID, -1));
        mHapticManager = new HapticManager(requireContext());
    }

    private void readModel(int modelId) {
        Log.d(TAG, "readModel: " + modelId);
        if (modelId < 0) {
            return;
        }
        List<scanModelDBData> data = scanModelDB.createInstance(requireContext()).getDataFromId(modelId);
        if (data.isEmpty()) {
            return;
        }
        scanModelDBData model = data.get(0);
        // The rigged model is preferred over the plain one. The joint and skeleton files are taken
        // only with it, so a plain model never animates.
        mModelFile = model.getScanRiggingFileName() != null ? model.getScanRiggingFileName() : model.getScanFileName();
        if (model.getScanRiggingFileName() != null) {
            mJwFile = model.getJwFileName();
            mSklFile = model.getSklFileName();
        }
        mTextureFile = model.getTextureFileName();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.camera_fragment, container, false);
        mSurfaceView = root.findViewById(R.id.camera_surface_view);
        // A GLES 3 context, because the renderer calls GLES30.
        mSurfaceView.setEGLContextClientVersion(3);
        mSurfaceView.setRenderer(this);
        mFlipView = root.findViewById(R.id.camera_flip_view);
        mControls = root.findViewById(R.id.camera_controls);
        mRecordingTime = root.findViewById(R.id.camera_recording_time);
        mQuickView = root.findViewById(R.id.camera_quick_view);
        mQuickView.setOnClickListener(v -> QuickViewUtil.launchGallery(requireActivity(), v, "quick_view"));

        mShutterButtons = root.findViewById(R.id.camera_shutter_buttons);
        mShutterButtons.setState(mModeType == ModeType.VIDEO
                ? ShutterButtonGroupView.State.Record : ShutterButtonGroupView.State.Photo, false);
        mShutterButtons.setOnClickPhotoShutterListener(this::takePicture);
        mShutterButtons.setOnClickRecordListener(this::startRecording);
        // Pause and resume go straight to the recorder and leave mIsRecording unchanged.
        mShutterButtons.setOnClickRecordingPauseListener(mArcRecording::pauseRecording);
        mShutterButtons.setOnClickRecordingResumeListener(mArcRecording::resumeRecording);
        mShutterButtons.setOnClickRecordingStopListener(this::stopRecording);

        mModeMenu = root.findViewById(R.id.camera_mode_menu);
        ModeMenuAdapter adapter = new ModeMenuAdapter();
        adapter.setItems(Arrays.asList(
                new ModeMenuItem(ModeType.PHOTO.ordinal(), getString(R.string.camera_photo)),
                new ModeMenuItem(ModeType.VIDEO.ordinal(), getString(R.string.camera_video))));
        // Menu item ids are mode ordinals, so a selected item maps back through ModeType.values().
        adapter.setSelectedItemIdx(mModeType.ordinal());
        adapter.setOnMenuItemSelectedListener(item -> setModeType(ModeType.values()[item.getId()]));
        mModeMenu.setAdapter(adapter);
        mModeMenu.setHapticManager(mHapticManager);
        // Mode swipes are ignored while recording or while the shutter buttons animate.
        mModeMenu.setTouchAllowanceSupplier(() -> !mIsRecording && !mShutterButtons.isAnimating());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // A new thread on every resume, because onPause quits the previous one.
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        // Read before the GL view resumes, because onSurfaceCreated sizes the SurfaceTexture from
        // it.
        mPreviewSize = mCallback.getPreviewResolution(CameraSetting.createInstance().getCameraMode());
        mHapticManager.onResume();
        // The camera is not opened here: resuming the view leads to onSurfaceCreated, whose post
        // opens it.
        mSurfaceView.onResume();
        updateQuickViewThumbnail(QuickViewUtil.getThumbnail(requireContext(), R.dimen.camera_ui_shutter_button_size));
        Scan3DCameraActivity activity = (Scan3DCameraActivity) requireActivity();
        // The controls stay hidden until onHelpScreenClosed shows them again.
        if (SharedPreferenceUtil.needToShowHelpScreen(activity) && !activity.isHelpScreenShowing()) {
            mControls.setVisibility(View.GONE);
            activity.requestToShowHelpScreen();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        if (mIsRecording) {
            // stopRecording queues its stop on the GL thread ahead of releaseGL, so the file is
            // finished before the recorder is uninitialised.
            stopRecording();
        }
        // The camera is closed before the SurfaceTexture it draws into is released on the GL
        // thread.
        closeCamera();
        // The release must run on the GL thread that made these objects; it is queued ahead of the
        // view's pause.
        mSurfaceView.queueEvent(this::releaseGL);
        mSurfaceView.onPause();
        mHapticManager.onPause();
        // quitSafely lets camera messages that are already due finish first.
        mBackgroundThread.quitSafely();
        mBackgroundThread = null;
        super.onPause();
    }

    public void reopenCamera() {
        Log.d(TAG, "reopenCamera");
        closeCamera();
        openCamera();
    }

    /**
     * Back stops a running recording; otherwise the activity handles it.
     */
    public boolean onBackPressed() {
        if (mIsRecording) {
            // The buttons return to the record state at once; the rest of the cleanup waits for
            // onRecordingStopped.
            mShutterButtons.setState(ShutterButtonGroupView.State.Record);
            stopRecording();
            return true;
        }
        return false;
    }

    public void performClickOnShutterButton() {
        // While the help screen hides the controls, a hardware shutter press does nothing.
        if (mControls.getVisibility() != View.VISIBLE) {
            return;
        }
        switch (mShutterButtons.getState()) {
            case Photo:
                mShutterButtons.onClickPhotoShutterButton();
                break;
            case Record:
                mShutterButtons.onClickRecordButton();
                break;
            // Any other state means a recording is running, so the press stops it.
            default:
                mShutterButtons.onClickRecordingStopButton();
                break;
        }
    }

    public void onHelpScreenClosed() {
        mControls.setVisibility(View.VISIBLE);
    }

    /**
     * Has the media scanner index the saved file, then shows it in the quick view.
     */
    public void scanAndUpdateQuickViewThumbnail(String uri, int type, int groupID) {
        Log.d(TAG, "scanAndUpdateQuickViewThumbnail: " + uri + ", " + type + ", " + groupID);
        // Context and surface size are captured now, so the scan callback does not read fields
        // later; the thumbnail is posted to the main thread because it touches a view.
        Context context = mAppContext;
        int width = mSurfaceWidth;
        int height = mSurfaceHeight;
        MediaScannerConnection.scanFile(context, new String[]{uri},
                new String[]{type == TYPE_VIDEO ? QuickViewUtil.MIMETYPE_VIDEO_MP4 : QuickViewUtil.MIMETYPE_IMAGE_JPEG},
                (path, contentUri) -> {
                    // A null content Uri means the scan found nothing, and the quick view keeps
                    // its old image.
                    if (contentUri != null) {
                        Drawable thumbnail = QuickViewUtil.getThumbnail(context, contentUri, width, height,
                                R.dimen.camera_ui_shutter_button_size);
                        mMainHandler.post(() -> updateQuickViewThumbnail(thumbnail));
                    }
                });
    }

    private void updateQuickViewThumbnail(Drawable thumbnail) {
        // Ignored when there is no thumbnail or the view has not been created yet.
        if (thumbnail != null && mQuickView != null) {
            mQuickView.setImageDrawable(thumbnail);
        }
    }

    private void setModeType(ModeType modeType) {
        Log.d(TAG, "setModeType: " + modeType);
        // Choosing the current mode again does nothing, not even a reopen.
        if (mModeType == modeType) {
            return;
        }
        mModeType = modeType;
        saveModeType(modeType.ordinal());
        mShutterButtons.setState(modeType == ModeType.VIDEO
                ? ShutterButtonGroupView.State.Record : ShutterButtonGroupView.State.Photo);
        // The flip animation runs only once the surface is laid out and valid; otherwise the
        // camera simply reopens.
        if (mSurfaceView.getWidth() > 0 && mSurfaceView.getHolder().getSurface().isValid()) {
            mFlipView.start(mSurfaceView, modeType == ModeType.VIDEO
                    ? CameraFlipAnimationView.Direction.Up : CameraFlipAnimationView.Direction.Down);
        }
        // The camera is reopened on every mode change, and onConfigured posts the end of the flip
        // animation.
        reopenCamera();
    }

    // ----------------------------------------------------------
    // Camera
    // ----------------------------------------------------------
    private void openCamera() {
        // Reached both from reopenCamera and from the post in onSurfaceCreated. Before the texture
        // is published, or while paused, it returns, and the later call opens the camera.
        if (!isResumed() || mSurfaceTexture == null) {
            return;
        }
        int cameraMode = CameraSetting.createInstance().getCameraMode();
        // Created once with the preview size from onResume and the current camera mode; later
        // opens keep it.
        if (mCameraHelper == null) {
            mCameraHelper = new CameraHelper(requireActivity(), mPreviewSize.getWidth(), mPreviewSize.getHeight(), cameraMode);
        }
        // The handler is rebuilt on each open, because every resume starts a new background
        // thread.
        mCameraHelper.setBackgroundHandler(new Handler(mBackgroundThread.getLooper()));
        mCameraHelper.setOnImageAvailableListener(this::onImageAvailable);
        // The camera draws into the GL preview texture.
        mCameraHelper.setDisplaySurface(new Surface(mSurfaceTexture));
        try {
            // A null from prepareCamera is reported like a failure to open.
            if (mCameraHelper.prepareCamera() == null) {
                throw new ScanCameraException(ScanCameraException.CAMERA_EXCEPTION_OPEN);
            }
            mCameraHelper.openCamera(mCameraStateCallback);
        } catch (ScanCameraException e) {
            Log.e(TAG, "openCamera: " + e.getError());
            reportCameraError();
        }
    }

    private void closeCamera() {
        if (mCameraHelper == null) {
            return;
        }
        try {
            mCameraHelper.closeCamera();
        } catch (ScanCameraException e) {
            Log.e(TAG, "closeCamera: " + e.getError());
        }
    }

    private void reportCameraError() {
        // Posted so the host is called on the main thread; skipped when the fragment is detached
        // or the host lacks CapturePictureCallback.
        mMainHandler.post(() -> {
            if (getActivity() instanceof CapturePictureCallback) {
                ((CapturePictureCallback) getActivity()).thisIsCameraError(1);
            }
        });
    }

    private final CameraDevice.StateCallback mCameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            try {
                mCameraHelper.onOpened(camera, mSessionStateCallback);
            } catch (ScanCameraException e) {
                Log.e(TAG, "onOpened: " + e.getError());
                reportCameraError();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            mCameraHelper.onDisconnected(camera);
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            mCameraHelper.onError(camera, error);
            reportCameraError();
        }
    };

    private final CameraCaptureSession.StateCallback mSessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            try {
                mCameraHelper.onConfigured(session);
            } catch (ScanCameraException e) {
                Log.e(TAG, "onConfigured: " + e.getError());
                reportCameraError();
            }
            // Posted whether or not configuring threw, so the flip animation always ends.
            mMainHandler.post(mFlipView::onCameraFlipped);
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            mCameraHelper.onConfigureFailed(session);
            reportCameraError();
        }
    };

    /**
     * Camera frames feed the body tracking; without the tracking library they are only dropped.
     */
    private void onImageAvailable(ImageReader reader) {
        // Takes only the newest image and skips older ones. Every image taken is closed below;
        // otherwise the reader runs out of buffers.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        synchronized (mHumanInfo) {
            if (mHumanTracking != null) {
                mTrackingImage.setImage(image);
                // The body counts as tracked only when Process returns 0 and finds at least one
                // human.
                mBodyTracked = mHumanTracking.Process(mTrackingImage.getImage(), ARC_HT_CommonValues.ARC_HT_MODE_BODY,
                        ARC_HT_CommonValues.ARC_HT_DEVCIE_ORIENT_0, 1, mHumanInfo) == 0 && mHumanInfo.nHumanNum > 0;
            }
        }
        image.close();
    }

    // ----------------------------------------------------------
    // Photo and video
    // ----------------------------------------------------------
    private void takePicture() {
        Log.d(TAG, "takePicture");
        mCallback.onClickShutter();
        // The next drawn frame is read back and handed over on a thread of its own.
        mArcRecording.capture(this::savePicture);
    }

    /**
     * Runs on the recorder's own thread with the pixels of the next drawn frame.
     */
    private int savePicture(ByteBuffer imgData) {
        int width = mSurfaceWidth;
        int height = mSurfaceHeight;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The pixels are copied only when the buffer holds exactly width x height x 4 bytes. For
        // 1080 x 2220 that is 9,590,400 bytes; any other size leaves the frame blank.
        if (imgData.capacity() == frame.getByteCount()) {
            imgData.rewind();
            frame.copyPixelsFromBuffer(imgData);
        }
        // GL rows start at the bottom.
        Matrix flip = new Matrix();
        flip.preScale(1.0f, -1.0f);
        // The copy is flipped top to bottom, so the saved image is upright.
        Bitmap picture = Bitmap.createBitmap(frame, 0, 0, width, height, flip, false);
        String fileName = newFileName() + ".jpg";
        if (ImgUtil.storeImage(picture, QuickViewUtil.mediaSavePath, fileName)) {
            // The host hears of the photo only when it was stored.
            mMainHandler.post(() -> mCallback.onCaptured(QuickViewUtil.mediaSavePath + fileName, TYPE_IMAGE, 0));
        }
        return 0;
    }

    private void startRecording() {
        long maxSeconds = StorageUtils.getMaxRecordingTimeSeconds(VIDEO_BIT_RATE);
        Log.d(TAG, "startRecording: " + maxSeconds + " s left");
        // Zero or fewer seconds left means no room, so recording does not start.
        if (maxSeconds <= 0) {
            mShutterButtons.setState(ShutterButtonGroupView.State.Record);
            // The cancelled start animation leaves the buttons disabled.
            mShutterButtons.setClickable(true);
            return;
        }
        // Set before the GL thread starts the recorder, so a pause during start-up still stops it.
        mIsRecording = true;
        mCallback.onClickRecordStart();
        // System sounds stay off while recording and come back in onRecordingStopped.
        SystemSoundUtil.disableSystemSound(mAppContext);
        mRecordingTime.setText(formatTime(0));
        mRecordingTime.setVisibility(View.VISIBLE);
        new File(QuickViewUtil.mediaSavePath).mkdirs();
        String videoFile = QuickViewUtil.mediaSavePath + newFileName() + ".mp4";
        // Kept so onRecordingStopped can report the file.
        mVideoFile = videoFile;
        mSurfaceView.queueEvent(() -> {
            // Recording has to start on the thread that owns the GL context.
            mArcRecording.mMaxRecordingDuration = maxSeconds * 1000 * 1000;
            mArcRecording.startRecording(videoFile, mRecordingListener, 0, mSurfaceWidth, mSurfaceHeight, VIDEO_BIT_RATE, 0);
        });
    }

    private void stopRecording() {
        Log.d(TAG, "stopRecording");
        // The recorder stops on the GL thread, and the UI cleanup is then posted to the main
        // thread.
        mSurfaceView.queueEvent(() -> {
            mArcRecording.stopRecording();
            mMainHandler.post(this::onRecordingStopped);
        });
    }

    private void onRecordingStopped() {
        // A user stop and the recorder's own stop can both post here; only the first one acts.
        if (!mIsRecording) {
            return;
        }
        mIsRecording = false;
        mShutterButtons.setState(ShutterButtonGroupView.State.Record);
        mRecordingTime.setVisibility(View.GONE);
        SystemSoundUtil.enableSystemSound(mAppContext);
        mCallback.onclickRecordStop();
        mCallback.onCaptured(mVideoFile, TYPE_VIDEO, 0);
    }

    private final RecordingListener mRecordingListener = (type, info) -> {
        switch (type) {
            case 258: // recorded time, each second
                // info is in microseconds: 65,000,000 becomes 65 seconds, shown as "01:05".
                mMainHandler.post(() -> mRecordingTime.setText(formatTime((Long) info / 1000000)));
                break;
            case 257: // longest time or
            case 259: // largest file reached: the recorder has stopped itself
                mMainHandler.post(this::onRecordingStopped);
                break;
            default:
                break;
        }
    };

    private static String formatTime(long seconds) {
        // Minutes do not wrap at 60: 3725 seconds shows as "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static String newFileName() {
        // Names the file after the local time, to the second.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    // ----------------------------------------------------------
    // GL thread: the preview and the model are drawn into a frame buffer that goes to the screen
    // and to the recorder.
    // ----------------------------------------------------------
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated");
        int[] textures = new int[1];
        GLES30.glGenTextures(1, textures, 0);
        mPreviewTextureId = textures[0];
        // Binding once makes this an external OES texture, the kind a camera SurfaceTexture needs.
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mPreviewTextureId);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        SurfaceTexture surfaceTexture = new SurfaceTexture(mPreviewTextureId);
        // The buffer size matches the preview size, so camera frames fill it.
        surfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        android.opengl.Matrix.setIdentityM(mTexMatrix, 0);
        android.opengl.Matrix.setIdentityM(mIdentity, 0);
        mPreviewRender = new GLOesRender();
        // The preview renderer is told whether the front camera is in use; the screen renderer
        // gets false for both settings.
        mPreviewRender.initRender(CameraSetting.createInstance().isCameraModeFront(), true);
        mScreenRender = new GLOesRender();
        mScreenRender.initRender(false, false);
        mArcRecording.init(null);
        initModel();
        // The texture is published and the camera opened on the main thread, where openCamera runs
        // and reads mSurfaceTexture.
        mMainHandler.post(() -> {
            mSurfaceTexture = surfaceTexture;
            openCamera();
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "onSurfaceChanged: " + width + " x " + height);
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        GLES30.glViewport(0, 0, width, height);
        // The frame buffer matches the surface size, so it is rebuilt on every size change, and
        // the viewer is resized with it.
        if (mFramebuffer != null) {
            mFramebuffer.unInit();
        }
        mFramebuffer = new GLFramebuffer();
        mFramebuffer.init(width, height, true);
        if (mViewer != null) {
            mViewer.ARC_ModelRender_Resize(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing is drawn before the first size change or after the release.
        if (mFramebuffer == null) {
            return;
        }
        SurfaceTexture surfaceTexture = mSurfaceTexture;
        // After the release the texture is null, and the last texture matrix is kept.
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(mTexMatrix);
        }
        // The preview goes into the frame buffer first and the model on top of it, so the model
        // covers the camera image.
        mFramebuffer.bind(true);
        mPreviewRender.renderWithTextureId(mPreviewTextureId, true, mTexMatrix);
        drawModel();
        mFramebuffer.unBind();
        int frameTextureId = mFramebuffer.getTextureId();
        mScreenRender.renderWithTextureId(frameTextureId, true, mIdentity);
        // The same composed texture goes to the encoder, so videos show what the screen shows.
        mArcRecording.renderTexToEncoder(frameTextureId);
    }

    private void initModel() {
        // Without a model only the camera preview is drawn.
        if (mModelFile == null) {
            return;
        }
        mViewer = new Arc3DViewer();
        mViewer.ARC_ModelRender_Init();
        mViewer.ARC_ModelRender_SetLightOnOff(false);
        ARC_3DViewer_MESH mesh = new ARC_3DViewer_MESH();
        // The return code is only logged, and loading goes on regardless.
        int ret = mViewer.ARC_ModelRender_GetMesh(mModelFile, mesh);
        if (mJwFile != null) {
            mViewer.ARC_ModelRender_LoadJwMesh(mJwFile, mesh);
        }
        // A texture that can't be loaded leaves this null.
        mesh.m_TextureImg = loadTexture(mTextureFile);
        mViewer.ARC_ModelRender_SetMeshInfo(mesh);
        mViewer.ARC_ModelRender_SetInputMode(1);
        Log.d(TAG, "initModel: " + mModelFile + " ret = " + ret);

        // The body tracking library is there on some devices only.
        FloatingFeatureUtil.HumanTrackingLibVersion version = FloatingFeatureUtil.getHumanTrackingLibVersion();
        if (!version.isInvalid()) {
            mHumanTracking = new ArcHumanTracking_Algorithm();
            mHumanTracking.loadLibs(version.version);
            mHumanTracking.Create(new ARC_HT_InitParam());
        }
        // The skeleton file exists only for a rigged model, as set in readModel.
        if (mSklFile != null) {
            initMotion();
        }
    }

    /**
     * The rigged model dances in a loop, while a body is tracked where body tracking is there.
     */
    private void initMotion() {
        ARC_MDRV_Integer trackInt = new ARC_MDRV_Integer(0);
        mMotionDriver = new ArcMotionDriverJNI();
        mMotionDriver.Create();
        mMotionDriver.Tracking_Init(mSklFile, trackInt);
        // Sixteen floats per track: a track count of 30 gives 480 floats.
        mTrackCount = trackInt.getValue();
        mTransMatrix = new float[16 * mTrackCount];
        ARC_MDRV_ANIM_RES res = new ARC_MDRV_ANIM_RES();
        res.m_i32AnimFileNum = 1;
        res.m_ObjSklFile = mSklFile;
        // The animation and its skeleton are read from the app's assets.
        res.m_AnimSklFile = ViewerGLView.readFileFromAssets(mAppContext, null, "SideJump.skl");
        res.m_AnimFiles = new byte[][]{ViewerGLView.readFileFromAssets(mAppContext, null, "SideJump.anim")};
        mMotionDriver.Animation_Init(res, trackInt);
        mMotionDriver.Animation_SelectAnim(0, true);
    }

    private ASVLOFFSCREEN loadTexture(String fileName) {
        Bitmap bmp = ImgUtil.load(fileName);
        if (bmp == null) {
            return null;
        }
        ASVLOFFSCREEN texture = new ASVLOFFSCREEN();
        texture.m_Width = bmp.getWidth();
        texture.m_Height = bmp.getHeight();
        texture.m_PixelFormat = 516;
        // An ARGB_8888 bitmap takes 4 bytes per pixel; a heap buffer is used so array() can hand
        // its bytes to the converter.
        ByteBuffer buffer = ByteBuffer.allocate(bmp.getByteCount());
        bmp.copyPixelsToBuffer(buffer);
        texture.m_Plane0 = NativeColorConverter.convArgb32ToRgb24(buffer.array(), texture.m_Width, texture.m_Height);
        // Three bytes per pixel per row: a width of 512 gives a pitch of 1536.
        texture.m_Pitch0 = texture.m_Width * 3;
        // The pixels are already copied, so the bitmap is recycled at once.
        bmp.recycle();
        return texture;
    }

    private void drawModel() {
        if (mViewer == null) {
            return;
        }
        // The pose advances when there is no tracker, or when the tracker sees a body; otherwise
        // mTransMatrix keeps the last pose.
        if (mMotionDriver != null && (mHumanTracking == null || mBodyTracked)) {
            mMotionDriver.Animation_Process(mTransMatrix, mTransMatrix.length, mPlayState);
        }
        // For a model without motion, the track count is 0 and the matrix array is null.
        mViewer.ARC_ModelRender_DrawAnim(null, mTrackCount, mTransMatrix, 0, false);
        if (mMotionDriver != null) {
            // The viewer's current projection, view and model matrices go back to the motion
            // driver for the next frame.
            mViewer.ARC_ModelRender_GetDrawMatrix(mMvp.m_ProjectMatrix, mMvp.m_ViewMatrix, mMvp.m_ModelMatrix);
            mMotionDriver.Tracking_SetMvp(mMvp);
        }
    }

    private void releaseGL() {
        Log.d(TAG, "releaseGL");
        // The recorder is uninitialised even when GL setup never ran.
        mArcRecording.uninit();
        // A null preview renderer means nothing was built, or it has already been released, so the
        // release stops here.
        if (mPreviewRender == null) {
            return;
        }
        if (mMotionDriver != null) {
            mMotionDriver.Tracking_Uninit();
            mMotionDriver.Animation_Uninit();
            mMotionDriver.Destroy();
            mMotionDriver = null;
        }
        // The same lock as in onImageAvailable, so the tracker is never destroyed in the middle of
        // Process.
        synchronized (mHumanInfo) {
            if (mHumanTracking != null) {
                mHumanTracking.Destroy();
                mHumanTracking = null;
            }
        }
        if (mViewer != null) {
            mViewer.ARC_ModelRender_Uninit();
            mViewer = null;
        }
        if (mFramebuffer != null) {
            mFramebuffer.unInit();
            mFramebuffer = null;
        }
        mPreviewRender.unInitRender();
        mScreenRender.unInitRender();
        mPreviewRender = null;
        SurfaceTexture surfaceTexture = mSurfaceTexture;
        // Cleared before release, so onDrawFrame and openCamera see null rather than a released
        // texture.
        mSurfaceTexture = null;
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        GLES30.glDeleteTextures(1, new int[]{mPreviewTextureId}, 0);
    }
}
