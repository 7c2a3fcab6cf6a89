/*
 * An OpenGL ES 3 surface that is also its own renderer: it loads a scanned 3D model into a native
 * viewer, draws it only on request, and turns touch input into rotation and zoom. Most viewer work
 * is queued with queueEvent so it runs on the GL thread, while the rigging calls run on the
 * caller's thread and read the viewer's camera through fillViewer. After rigging has written a
 * glTF, a joint-weight file and a skeleton file, StartMotionThread loads a jump animation into a
 * motion driver. A worker thread refreshes that driver's per-track matrices and onDrawFrame
 * consumes them. The view also renders GIF turntables and thumbnails, and reports results to its
 * owner through the Handler given to setMessageHandler.
 */
package com.samsung.android.scan3d.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.arcsoft.libarc3dbinding.jni.ArcDepthCam3DBinding;
import com.arcsoft.libarc3dbinding.parameters.ARC_DC3DM_BindMesh;
import com.arcsoft.libarc3dbinding.parameters.ARC_DC3DM_JointList;
import com.arcsoft.libarc3dbinding.parameters.ARC_DC3DM_Skl;
import com.arcsoft.libarc3dbinding.parameters.ARC_DC3DM_Viewer;
import com.arcsoft.libarc3dcommon.parameters.ASVLOFFSCREEN;
import com.arcsoft.libarc3dcommon.parameters.MRECT;
import com.arcsoft.libarc3dmodeling.jni.ArcDepthCam3DModeling_Algorithm;
import com.arcsoft.libarc3dviewer.jni.Arc3DViewer;
import com.arcsoft.libarc3dviewer.parameters.ARC_3DViewer_MESH;
import com.arcsoft.libarc3dviewer.parameters.ARC_RENDER_HorScanAngle;
import com.arcsoft.libarc3dviewer.parameters.ARC_RENDER_OFFSETANGLE;
import com.arcsoft.libarcmotiondriver.jni.ArcMotionDriverJNI;
import com.arcsoft.libarcmotiondriver.parameters.ARC_MDRV_ANIM_RES;
import com.arcsoft.libarcmotiondriver.parameters.ARC_MDRV_Integer;
import com.arcsoft.libarcmotiondriver.parameters.ARC_MDRV_MVP;
import com.arcsoft.libarcmotiondriver.parameters.ARC_MDRV_PLAYSTATE;
import com.obrovio.agifEncoder.QuramAGIFEncoder;
import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.util.ImgUtil;
import com.samsung.android.scan3d.util.NativeColorConverter;
import com.samsung.android.scan3d.util.files.FilePath;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ViewerGLView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * Output folder and base name for rigging results; each binding call and saveSKLFile recompute
     * them through FilePath, so they hold the most recent pair.
     */
    String internalStorageSavedFolder=null,internalStorageFileName=null;
    /**
     * Last touch action seen by touchRotateEvent; -1 forces the next rotate event to re-anchor.
     * Read and written only inside queued events, so only on the GL thread.
     */
    int  prevAction=-1;
    /**
     * Angle limits used for rotate mode, the GIF sweep and saved metadata; setModelData replaces
     * this object rather than copying into it.
     */
    ARC_RENDER_HorScanAngle mScanAngle = new ARC_RENDER_HorScanAngle();
    /**
     * Holds the latest per-track 4x4 transforms from the motion driver, so the animation thread
     * can publish them and onDrawFrame can read them; the track count is fixed at construction.
     */
    private static class MotionDriverOut {
        private float[] pTransMatrix;
        private final int trackInt;

        MotionDriverOut(int trackInt) {
            // Starts as trackInt identity matrices, because index 16*i + 5*j is the diagonal. For
            // trackInt 2 the ones land at 0, 5, 10, 15, 16, 21, 26 and 31.
            pTransMatrix = new float[16 * trackInt];
            for (int i = 0; i < trackInt; i++)
                for (int j = 0; j < 4; j++) {
                    pTransMatrix[16 * i + 4 * j + j] = 1.0f;
                }
            this.trackInt = trackInt;
        }

        /**
         * Returns the held array itself, not a copy; a later set with the same length overwrites
         * that same array in place.
         */
        synchronized float[] get() {
            return pTransMatrix;
        }

        int getTrackInt() {
            return trackInt;
        }

        /**
         * Copies the caller's values, so the caller can keep reusing its own buffer. A different
         * length swaps in a fresh copy, for example 32 values into a 16-slot array, while equal
         * lengths are copied in place.
         */
        synchronized void set(float[] pTransMatrix) {
            if (this.pTransMatrix.length != pTransMatrix.length)
                this.pTransMatrix = Arrays.copyOf(pTransMatrix, pTransMatrix.length);
            else
                System.arraycopy(pTransMatrix, 0, this.pTransMatrix, 0, pTransMatrix.length);
        }
    }

    private String filePath;
    private QuramAGIFEncoder agif;
    private String savedFolder;
    /**
     * Side length in pixels of the square GIF frames, and of the frame used to place the
     * watermark.
     */
    private static int AGIF_SIZE = 720;
    /**
     * Frames per GIF; with 20 frames, the object sweep steps 360 / 20 = 18 degrees.
     */
    private static int AGIF_FRAME_COUNT = 20;
    private ArcDepthCam3DBinding m_3DBinding;
    private ARC_DC3DM_BindMesh mesh;
    ARC_DC3DM_Skl skl;
    private String skeletonFileName;
    /**
     * Scratch buffer the motion driver writes into, 16 floats per track, created in
     * initMotionDriverIfNeed; after each successful step its contents are copied into
     * motionDriverOut.
     */
    private volatile float[] pTransMatrix;
    /**
     * Paths of the rigged glTF and joint-weight file from the last binding; onDrawFrame loads them
     * into the viewer once per StartMotionThread.
     */
    private String motionJumpJWFileFilepath = null;
    private String motionJumpObjFilepath = null;
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Reused every frame: onDrawFrame fills it with the viewer's projection, view and model
     * matrices and hands it to the motion driver.
     */
    private final ARC_MDRV_MVP mvp = new ARC_MDRV_MVP();
    /**
     * Reads a whole asset, under dir when dir is non-null; dir "anim" with file "a.skl" opens
     * "anim/a.skl". The buffer is sized by available() and filled by a single read, and if opening
     * fails the method logs and returns null.
     */
    public static byte[] readFileFromAssets(Context context, String dir, String file) {
        String input;
        byte[] buffer = null;
        if (dir != null)
            input = dir + "/" + file;
        else
            input = file;

        try (InputStream is = context.getAssets().open(input)) {
            buffer = new byte[is.available()];
            is.read(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buffer;
    }

    /**
     * Native renderer for the on-screen model. startRender creates it on the GL thread and
     * stopRender sets it to null, so queued events test it before use.
     */
    private Arc3DViewer mViewer = null;
    private Context mContext;
    private int mViewPortWidth;
    private int mViewPortHeight;
    /**
     * Texture converted by LoadPNG; startRender loads it only while it is still null, whereas
     * recoverNextModel reloads it every time.
     */
    private ASVLOFFSCREEN png = null;
    /**
     * Mesh object used by the main viewer, both thumbnail paths and motion setup; created in
     * startRender.
     */
    private ARC_3DViewer_MESH mMesh = null;
    /**
     * Model paths supplied by setModelData or resetScanFilePath; setObjFilePath returns
     * ObjRiggedFilepath when isRigged is set, otherwise ObjFilepath.
     */
    private String ObjFilepath = null;
    private String ObjRiggedFilepath = null;
    private String TextureFilepath = null;
    private String ThumbnailFile = null;
    private String JWFilename = null;
    private boolean isRigged = false;
    /**
     * Value 1 is saved as "Object" and any other value as "Human". Value 0 sets the flag passed to
     * SetRotateMode, and any value other than 1 makes the GIF sweep use the bounded angle range.
     */
    private int scanMode = 0;
    private int modelId = 0;
    /**
     * Starts at -1 and init sets it to 0, so EncodeQramAgif treats frame index 0 as the first
     * frame, which creates and configures the encoder.
     */
    private int INIT_STATE = -1;

    private Handler mHandler = null;

    /**
     * Motion driver handle, read by the animation thread, the GL thread and callers of
     * unInitMotionDriver, hence volatile; null means no animation is loaded.
     */
    private volatile ArcMotionDriverJNI driverJNI;
    /**
     * Published matrices; set to null whenever the driver is released, which makes onDrawFrame
     * draw with zero tracks.
     */
    private final AtomicReference<MotionDriverOut> motionDriverOut = new AtomicReference<>();
    /**
     * True from driver init until the driver reports play state 3; the animation loop exits once
     * it is false.
     */
    private volatile boolean playFlag = false;

    private volatile JumpAnimationThread mJumpAnimationThread;
    private ARC_MDRV_PLAYSTATE mPlayState = new ARC_MDRV_PLAYSTATE();
    /**
     * Set by StartMotionThread and cleared by setViewerDataForMotion after it loads the motion
     * mesh, so the mesh swap happens on one frame only.
     */
    private AtomicBoolean isMotionThreadStarted = new AtomicBoolean(false);
    private Bitmap viewerBGImage = null;

    public ViewerGLView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ViewerGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Runs on the caller's thread, not the GL thread, and needs mViewer because fillViewer reads
     * its draw matrices. The steps are: init the binding, pass it the current camera, load
     * ObjFilepath, and auto-rig with binding type 0. On success it saves the glTF, joint weights
     * and skeleton and reports each file through the Handler. The binding is uninitialised on both
     * outcomes.
     */
    public void AutoBindingProcessing() {
        internalStorageSavedFolder = FilePath.getSavePathInternalWithToday(getContext());
        internalStorageFileName = FilePath.getSaveFileNameWithTime(getContext());
        skl = null;
        Log.d(TAG, "AutoBindingProcessing [Start]");

        m_3DBinding = new ArcDepthCam3DBinding();
        m_3DBinding.Init();

        ARC_DC3DM_Viewer viewer = new ARC_DC3DM_Viewer();    // Get View matrix
        fillViewer(viewer);

        m_3DBinding.UpdateViewer(viewer);
        mesh = new ARC_DC3DM_BindMesh();

        Log.d(TAG, "AutoBindingProcessing: ObjFilepath "+ObjFilepath);
        int resMesh = m_3DBinding.loadMesh(ObjFilepath, mesh);

        skl = new ARC_DC3DM_Skl();
        m_3DBinding.SetBindingType(0);
        int resProcess = m_3DBinding.Process(mesh,skl);
        // A failed mesh load or rigging step posts DONE_RIGGING_CANCEL and skips all saving.
        if(resProcess != 0 || resMesh != 0)
        {
            Log.d(TAG, "AutoBindingProcessing: Process Cancel,resProcess=>"+resProcess);
            if (mHandler != null)
                mHandler.obtainMessage(ViewerState.ViewerCallbackID.DONE_RIGGING_CANCEL,modelId, 0,"gotoRiggingCancel").sendToTarget();
        }
        else {
            String date=ArcDepthCam3DModeling_Algorithm.getDate();
            String[] keyArr={"Data","Model"};
            // Metadata stored with the glTF: the date text and a model kind taken from scanMode.
            String[] valueArr={date,(scanMode == 1) ? "Object" : "Human"};
            int meshres=m_3DBinding.SaveGltfDataWithTextFields(internalStorageSavedFolder,internalStorageFileName, "Arc3DTech", keyArr, valueArr, mesh);
            Log.d(TAG, "AutoBindingProcessing: meshres "+meshres);
            // Update rigged model path & UI
            if(resMesh == 0) {
                String updatedObjFile = internalStorageSavedFolder+internalStorageFileName;
                Log.d(TAG, "setObjFilePath: updated  ObjFilepath:"+updatedObjFile);
                // isRigged and ObjRiggedFilepath are set before recoverModel, so setObjFilePath
                // returns the new .gltf and the viewer reloads the rigged model.
                isRigged = true;
                motionJumpObjFilepath = updatedObjFile + ".gltf";
                ObjRiggedFilepath = motionJumpObjFilepath;

                recoverModel(false);

                if (mHandler != null)
                    mHandler.obtainMessage(ViewerState.ViewerCallbackID.MAKE_VIEWER_OBJ_MTL_FILE_UPDATE,modelId,0, updatedObjFile).sendToTarget();
            } else {
                Log.d(TAG, "AutoBindingProcessing: updatedObjFile Error");
            }

            // Joint-weight data is written next to the glTF with the same base name plus .jw, and
            // its path is kept for the jump animation.
            int jwres = m_3DBinding.SaveJwData(internalStorageSavedFolder, internalStorageFileName);
            if (jwres == 0) {
                String updatedJWFile = internalStorageSavedFolder+internalStorageFileName + ".jw";
                motionJumpJWFileFilepath = updatedJWFile;

                if (mHandler != null)
                    mHandler.obtainMessage(ViewerState.ViewerCallbackID.MAKE_VIEWER_JW_FILE,modelId,0, updatedJWFile).sendToTarget();

            } else {
                Log.d(TAG, "AutoBindingProcessing: jwFile Error" );
            }
            // save skeleton file
            if(resMesh == 0&& jwres == 0) {
                // Reached only when both the mesh load and the joint-weight save returned 0.
                saveSKLFile(skl);
            }

        }
        m_3DBinding.UnInit();
        Log.d(TAG, "AutoBindingProcessing [End]");
        requestRender();
    }

    /**
     * Queued so the hit test runs against the GL-thread viewer; jointIndex must be a valid index
     * into pJointList.m_JointList. Nothing is posted if the viewer has been released.
     */
    public void CheckBoundaryManualBinding(final ARC_DC3DM_JointList pJointList, final int jointIndex) {
        this.queueEvent(() -> {
                boolean ret = false;
                if(mViewer != null) {
                    // ret: whether the joint position touches the model
                    ret = mViewer.ARC_ModelRender_IsTouched(pJointList.m_JointList[jointIndex].m_JointPos);
                    if (mHandler != null)
                        mHandler.obtainMessage(ViewerState.ViewerCallbackID.CHECK_BOUNDARY_MANUAL_RIGGING,
                                this.modelId,0,ret).sendToTarget();
                }
            });
    }

    /**
     * Adds one rendered frame to the GIF at filePath. When i equals INIT_STATE (0 after init), a
     * new encoder is created and configured with the image size, repeat 0, delay 100 and
     * transparent colour 0xFFFFFFFF. Later frames set the delay again and set dispose to i - 1, so
     * frame 5 uses 4.
     */
    private void EncodeQramAgif(Bitmap image,int i,float degree) {
        Log.d(TAG, "EncodeAgif:[ Start ] bitmap encode ");
        if (i == INIT_STATE) {
            agif = new QuramAGIFEncoder();
            agif.setMaxTaskTP(3);
            agif.setRepeat(0);
            agif.setGlobalSize(image.getWidth(), image.getHeight());
            agif.setSize(image.getWidth(), image.getHeight());
            agif.setTransparent(0xFFFFFFFF);
            agif.setDither(1);
            agif.setDelay(100);
            agif.setDispose(0);
            agif.setPosition(0, 0);    /* specify sub-image's position */
        }
        if (!agif.start(filePath))                /* start encoding */
            Log.e("QURAM", "start error");
        if (i != INIT_STATE) {
            agif.setDelay(100);
            agif.setDispose(i - 1);
        }
        if (!agif.addFrameTP(image))    /* add frame */
            Log.e("QURAM", "addFrame error");

        Log.d(TAG, "EncodeAgif:[ End ] bitmap encode ");
    }

    /**
     * Builds a turntable GIF. The watermark and output path are prepared on the caller's thread.
     * The GL thread then renders AGIF_FRAME_COUNT frames through the viewer's offscreen GIF mode,
     * encodes each one, finishes the file and posts SAVE_DONE_AGIF_FILE. That message carries the
     * modelId argument, while START_AGIF_FILE carries the field.
     */
    public void MakeAGIFtoRender(int modelId) {
        final int size = AGIF_SIZE;
        final MRECT rt = new MRECT();
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        Bitmap BmpWaterMarker = BitmapFactory.decodeResource(getResources(), R.drawable.scanner_logo, opt);
        try {
           // Places the logo flush with the bottom-right corner of the 720-pixel frame: a 120 by
           // 60 logo gives left 600, top 660, right 720, bottom 720.
           rt.left =  AGIF_SIZE - BmpWaterMarker.getWidth();
            rt.top =  AGIF_SIZE - BmpWaterMarker.getHeight();
            rt.right =  AGIF_SIZE ;
            rt.bottom =  AGIF_SIZE ;
        } catch (Exception e) {
            Log.d(TAG, "MakeAGIFtoRender Exception: " + e);
        }
        if (mHandler != null)
            mHandler.obtainMessage(ViewerState.ViewerCallbackID.START_AGIF_FILE,this.modelId,0,0).sendToTarget();
        savedFolder = FilePath.getSaveGIFPathInternalWithToday(getContext());
        // Stored in a field because EncodeQramAgif reads it when starting the encoder and the
        // queued block reports it at the end.
        filePath = savedFolder+FilePath.getSaveGIFFileNameWithTime(getContext())+ ".gif";



        this.queueEvent(() -> {
            if (mViewer != null) {
                Log.d(TAG, "MakeAGIFtoRender: [Start]");
                mViewer.ARC_ModelRender_InitGif(size, size);
                Bitmap image = null;
                mViewer.ARC_ModelRender_LoadGifWaterMarker(BmpWaterMarker, rt);
                // Object scans spin a full circle: 360 / 20 is integer division and gives 18, so
                // the frames sit at 0, 18, ... 342 degrees.
                if (scanMode == 1) {
                    int num = AGIF_FRAME_COUNT;
                    for (int j = 0; j < num; j++) {
                        float degree = 360 / num * j;
                        image = mViewer.ARC_ModelRender_GetGif(degree, 0);
                         EncodeQramAgif(image,j,degree);
                    }
                     } else {
                          // Other scans sweep only the allowed range. With fPositiveMax 60 and
                          // fNegativeMin -60, the range is 120 and the step is 6. Frames 0 to 10
                          // give 0 to 60, and frames 11 to 19 give 66 to 114, which exceed 60 and
                          // wrap to -54 to -6.
                          float start=0, num = AGIF_FRAME_COUNT;
                          float posAngleRange = mScanAngle.fPositiveMax   - mScanAngle.fNegativeMin;
                          float angleUnit = posAngleRange / num;
                          for (int j = 0; j < AGIF_FRAME_COUNT ; j++) {
                              float degree = (start + j * angleUnit + 360) % 360;
                              if (degree > mScanAngle.fPositiveMax) {
                                  degree = (degree - posAngleRange);
                                 }
                                 image = mViewer.ARC_ModelRender_GetGif(degree, 0);
                                 EncodeQramAgif(image,j,degree);
                             }

                         }
                 // agif is the encoder created at frame 0 of this run; finish completes the file
                 // before the GIF renderer is torn down.
                 if (!agif.finish())
                    Log.d(TAG, "EncodeQramAgif: encoding finish error");
                mViewer.ARC_ModelRender_UninitGif();
                Log.d(TAG, "MakeAGIFtoRender: [End]");
                if (mHandler != null)
                    mHandler.obtainMessage(ViewerState.ViewerCallbackID.SAVE_DONE_AGIF_FILE, modelId,0,filePath).sendToTarget();
            }
        });

    }

    /**
     * First step of manual rigging, run on the caller's thread with mViewer present. It leaves
     * m_3DBinding, mesh and skl initialised for ManualBindingProcessing, which must follow and
     * which calls UnInit. The proposed joints are posted with arg2 1 on success or 0 on failure,
     * and returned in both cases.
     */
    public ARC_DC3DM_JointList ManualBindingGetInitPos() {
        internalStorageSavedFolder = FilePath.getSavePathInternalWithToday(getContext());
        internalStorageFileName = FilePath.getSaveFileNameWithTime(getContext());
        skl = null;

        Log.d(TAG, "ManualBindingGetInitPos [Start]");
        m_3DBinding = new ArcDepthCam3DBinding();
        m_3DBinding.Init();

        ARC_DC3DM_Viewer viewer = new ARC_DC3DM_Viewer();    // Get View matrix
        fillViewer(viewer);
        m_3DBinding.UpdateViewer(viewer);

        mesh = new ARC_DC3DM_BindMesh();

        m_3DBinding.loadMesh(ObjFilepath, mesh);
        skl = new ARC_DC3DM_Skl();
        ARC_DC3DM_JointList jointList = new ARC_DC3DM_JointList();

        // Binding type 1 here, against 0 in AutoBindingProcessing.
        m_3DBinding.SetBindingType(1);
        Log.d(TAG, "ManualBindingGetInitPos: m_3DBinding.SemiRigging[Start] ");

        int res=m_3DBinding.SemiRigging(jointList);

        Log.d(TAG, "ManualBindingGetInitPos [End]=res=> " + res);
        if(res == 0)
        {
            if (mHandler != null)
                mHandler.obtainMessage(ViewerState.ViewerCallbackID.MANUAL_RIGGING_INIT_DONE,modelId,1, jointList).sendToTarget();
        }
        else
        {
            if (mHandler != null)
                mHandler.obtainMessage(ViewerState.ViewerCallbackID.MANUAL_RIGGING_INIT_DONE,modelId,0, jointList).sendToTarget();

        }
        return jointList;
    }

    /**
     * Second step of manual rigging. It processes the mesh and skeleton prepared by
     * ManualBindingGetInitPos and saves the glTF, joint weights and skeleton as the automatic path
     * does. The binding is uninitialised on both outcomes. Unlike AutoBindingProcessing, it leaves
     * isRigged and ObjRiggedFilepath unchanged and does not reload the viewer.
     */
    public void ManualBindingProcessing() {
        internalStorageSavedFolder = FilePath.getSavePathInternalWithToday(getContext());
        internalStorageFileName = FilePath.getSaveFileNameWithTime(getContext());

        Log.d(TAG, "ManualBindingProcessing [Start]");
        int resProcess = m_3DBinding.Process(mesh,skl);
        Log.d(TAG, "ManualBindingProcessing: resProcess [End]" + resProcess);
        if(resProcess == 0)
        {  String date=ArcDepthCam3DModeling_Algorithm.getDate();
            String[] keyArr={"Data","Model"};
            String[] valueArr={date,(scanMode == 1) ? "Object" : "Human"};
            m_3DBinding.SaveGltfDataWithTextFields(internalStorageSavedFolder,internalStorageFileName, "Arc3DTech", keyArr, valueArr, mesh);
            String updatedObjFile = internalStorageSavedFolder+internalStorageFileName;
            // Like automatic binding, this path records the saved glTF name for motion.
            motionJumpObjFilepath = updatedObjFile + ".gltf";
            if (mHandler != null)
                mHandler.obtainMessage(ViewerState.ViewerCallbackID.MAKE_VIEWER_OBJ_MTL_FILE_UPDATE,modelId,0, updatedObjFile).sendToTarget();

            int ret = m_3DBinding.SaveJwData(internalStorageSavedFolder, internalStorageFileName);
            if (ret == 0) {
                String updatedJWFile = internalStorageSavedFolder+internalStorageFileName + ".jw";
                motionJumpJWFileFilepath = updatedJWFile;

                if (mHandler != null)
                    mHandler.obtainMessage(ViewerState.ViewerCallbackID.MAKE_VIEWER_JW_FILE,modelId,0, updatedJWFile).sendToTarget();

            }
            else {
                Log.d(TAG, "ManualBindingProcessing: jwFile Error");
            }
            // save skeleton file
            if(ret == 0) {
                // Reached only when the joint-weight file was saved.
                saveSKLFile(skl);
            }

        }
        else
        {
            Log.d(TAG, "ManualBindingProcessing: Process Cancel,resProcess=>"+resProcess);
            if (mHandler != null)
                mHandler.obtainMessage(ViewerState.ViewerCallbackID.DONE_RIGGING_CANCEL,modelId, 0,"gotoRiggingCancel").sendToTarget();
        }
        m_3DBinding.UnInit();
        int res=0;
        Log.d(TAG, "ManualBindingProcessing [End]=res=> " + res);
        requestRender();
    }

    /**
     * Restores the default camera pose, input mode and zoom limits on the GL thread; the same 1.8
     * and 0.1 zoom range is applied after every model load.
     */
    public void Reset() {
        Log.d(TAG, "Reset: ");
        this.queueEvent(() -> {
            if (mViewer != null) {
                mViewer.ARC_ModelRender_ResetPos();
                mViewer.ARC_ModelRender_SetInputMode(1);
                mViewer.ARC_ModelRender_SetZoomRange(1.8f, 0.1f);
                requestRender();
            }
        });
    }

    /**
     * Stops and joins any running animation thread before creating a new one, so the previous loop
     * has ended before the next starts. The new thread's constructor reloads the driver on this
     * thread. Setting the flag last makes the next onDrawFrame load the rigged glTF and joint
     * weights.
     */
    public void StartMotionThread() {
        Log.d(TAG, "StartMotionThread: ");
        if (mJumpAnimationThread != null) {
            try {
                mJumpAnimationThread.requestToStop();
                mJumpAnimationThread.join();
            } catch (Exception ex) {
                Log.e(TAG, "Exception in join", ex);
            }
        }
        mJumpAnimationThread = new JumpAnimationThread();
        mJumpAnimationThread.start();
        isMotionThreadStarted.set(true);
    }

    /**
     * Called inside queued events on the GL thread, where join blocks until the animation loop
     * ends. Only then is the flag cleared and STOP_JUMP_MOTION posted.
     */
    private void StopMotionThread() {

        if (mJumpAnimationThread != null) {
            try {
                mJumpAnimationThread.requestToStop();
                mJumpAnimationThread.join();
            } catch (Exception ex) {
                Log.e(TAG, "Exception in join", ex);
            }
        }
        mJumpAnimationThread = null;
        isMotionThreadStarted.set(false);
        if (mHandler != null)
            mHandler.obtainMessage(ViewerState.ViewerCallbackID.STOP_JUMP_MOTION,0,0,0).sendToTarget();
    }

    /**
     * Releases the motion driver at once, then, on the GL thread, asks the binding to cancel and
     * stops the animation thread. When no binding exists, res stays 0 in the log.
     */
    public void cancelRigging() {
        Log.d(TAG, "cancelRigging ");
        this.unInitMotionDriver();

        this.queueEvent(new Runnable() {
            int res;

            @Override
            public void run() {
                if (m_3DBinding != null) {
                    res = m_3DBinding.Cancle();
                    StopMotionThread();
                    requestRender();
                }
                Log.d(TAG, "cancelRigging m_3DBinding.Cancle=>" + res);
            }
        });
    }

    /**
     * Called only after requestRender, because the view uses RENDERMODE_WHEN_DIRTY. Draws the
     * model with the latest track matrices, or with none when no driver is loaded, then copies the
     * matrices just used into mvp for the motion driver.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        if (mViewer != null) {
            Log.d(TAG, "onDrawFrame-Draw: [Start]: " + isMotionThreadStarted.get());
            // The first frame after StartMotionThread swaps in the rigged mesh and joint weights;
            // setViewerDataForMotion clears the flag, so this runs once per start.
            if (mJumpAnimationThread != null && isMotionThreadStarted.get()) {
                setViewerDataForMotion(motionJumpObjFilepath, motionJumpJWFileFilepath);
            }
            float[] pTransMatrix = null;
            int trackInt = 0;
            MotionDriverOut motionDriverOut = this.motionDriverOut.get();
            if (motionDriverOut != null) {
                pTransMatrix = motionDriverOut.get();
                trackInt = motionDriverOut.getTrackInt();
            } else {
                Log.i(TAG, "motionDriverOut==null");
            }
            // With trackInt 0 and a null matrix array, the model is drawn without animation.
            int res = mViewer.ARC_ModelRender_DrawAnim(null, trackInt, pTransMatrix, 0, false);
            if (res != 0) {
                Log.d(TAG, "call Arc3DViewer::ARC_ModelRender_DrawAnim==[ERROR]" + res);
            }
            // Read after drawing, so the driver tracks the same camera as the frame just shown.
            mViewer.ARC_ModelRender_GetDrawMatrix(mvp.m_ProjectMatrix, mvp.m_ViewMatrix, mvp.m_ModelMatrix);

            if (driverJNI != null) {
                Log.d(TAG, "call ArcMotionDriverJNI::Tracking_SetMvp");
                driverJNI.Tracking_SetMvp(mvp);
            }

            Log.d(TAG, "onDrawFrame-Draw: [End]:");
        } else {
            Log.d(TAG, "onDrawFrame::glClearColor [Start]");
            GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            Log.d(TAG, "onDrawFrame::glClearColor [End]");
        }
    }

    /**
     * Releases the motion driver together with the GL pause. The animation thread then finds
     * driverJNI null, runMotionDriver returns true, and the loop ends on its next pass.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        unInitMotionDriver();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.i(TAG, "onSurfaceChanged: [Start]:width:" + width + "height:" + height);
        // Kept for later viewer init, resize and fillViewer.
        mViewPortWidth = width;
        mViewPortHeight = height;
        GLES30.glViewport(0, 0, width, height);
        Log.i(TAG, "onSurfaceChanged: [End]");
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.i(TAG, "onSurfaceCreated: [Start]" + "ThumbnailFile=>" + ThumbnailFile);
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        // Decoded before startRender because the queued init passes it to LoadBackground.
        viewerBGImage = BitmapFactory.decodeResource(getResources(), R.drawable.viewer_bg);
        startRender();
        // Queued after startRender's event, so the thumbnail block runs once mMesh has been
        // loaded.
        if (ThumbnailFile == null) {
            MakeThumbnailImage();
        }
        Log.i(TAG, "onSurfaceCreated: [End]");
    }

    /**
     * Rebuilds the native viewer from scratch on the GL thread and reloads the path chosen by
     * setObjFilePath into mMesh; the texture is not reloaded here. When isRiggedTemp is true,
     * DONE_RIGGING_CANCEL with "RecoverRigging" is posted only if both mesh calls returned 0, and
     * the motion driver is released in either case.
     */
    public void recoverModel(boolean isRiggedTemp) {
        Log.d(TAG, "recoverModel mViewer:" + mViewer);
        this.queueEvent(() -> {
            if (mViewer != null) {
                mViewer.ARC_ModelRender_Uninit();
                mViewer.ARC_ModelRender_Init();
                mViewer.ARC_ModelRender_SetRotateMode((scanMode == 0), 15f, 15f,mScanAngle);
                mViewer.ARC_ModelRender_SetLightOnOff(false);
                mViewer.ARC_ModelRender_LoadBackground(viewerBGImage);
                int resMesh = mViewer.ARC_ModelRender_GetMesh(setObjFilePath(), mMesh);
                int resMeshInfo = mViewer.ARC_ModelRender_SetMeshInfo(mMesh);
                mViewer.ARC_ModelRender_Resize(mViewPortWidth, mViewPortHeight);
                mViewer.ARC_ModelRender_SetInputMode(1);
                mViewer.ARC_ModelRender_SetZoomRange(1.8f, 0.1f);
                requestRender();
                if (isRiggedTemp) {
                    if(mHandler != null && resMeshInfo == 0 && resMesh == 0) {
                        mHandler.obtainMessage(ViewerState.ViewerCallbackID.DONE_RIGGING_CANCEL,modelId, 0,"RecoverRigging").sendToTarget();
                    }
                    unInitMotionDriver();
                }
            }
        });
    }

    /**
     * Switches the viewer to another model on the GL thread. scanMode is updated first, so
     * SetRotateMode sees the new mode. resetScanFilePath then stores the new paths and id and
     * returns the rigged path when isRiggedTemp is true. The texture is reloaded every time, and
     * LOADING_DONE_NEXT_MODEL carries the new modelId because it was set earlier in the same
     * block.
     */
    public void recoverNextModel(int nextModelId, String objfilePath, String objRiggedfilePath, boolean isRiggedTemp, String textureFilepath, String thumbnailFile, String jwFilename, int nextScanMode) {

        this.queueEvent(() -> {
            if (mViewer != null) {
                scanMode = nextScanMode;
                mViewer.ARC_ModelRender_Uninit();
                mViewer.ARC_ModelRender_Init();
                mViewer.ARC_ModelRender_SetRotateMode((scanMode == 0), 15f, 15f,mScanAngle);
                mViewer.ARC_ModelRender_SetLightOnOff(false);
                mViewer.ARC_ModelRender_LoadBackground(viewerBGImage);

                int resMesh = mViewer.ARC_ModelRender_GetMesh(resetScanFilePath(nextModelId,objfilePath, objRiggedfilePath, isRiggedTemp, textureFilepath, thumbnailFile), mMesh);
                png = LoadPNG(textureFilepath);
                mMesh.m_TextureImg = png;
                int resMeshInfo = mViewer.ARC_ModelRender_SetMeshInfo(mMesh);
                mViewer.ARC_ModelRender_Resize(mViewPortWidth, mViewPortHeight);
                mViewer.ARC_ModelRender_SetInputMode(1);
                mViewer.ARC_ModelRender_SetZoomRange(1.8f, 0.1f);
                requestRender();
                if(mHandler != null && resMeshInfo == 0 && resMesh == 0) {
                    mHandler.obtainMessage(ViewerState.ViewerCallbackID.LOADING_DONE_NEXT_MODEL,modelId, 0,isRiggedTemp).sendToTarget();
                }
                unInitMotionDriver();
             }
        });
    }
    /**
     * Queued so it runs after any pending rotate events; the next touchRotateEvent then re-anchors
     * with SetInitInput.
     */
    public void resetTouchEvent() {
        this.queueEvent(() -> {
            prevAction = -1;
        });
    }

    /**
     * The parameters shadow the fields of the same name, so the save uses the folder and name
     * passed in, not the ones from binding.
     */
    public void saveRotatedObj(String internalStorageFileName, String internalStorageSavedFolder) {
        this.queueEvent(() -> {
            Log.d(TAG, "saveRotatedObj [ObjFilepath] saveRotatedObj ->: objfilename:"+internalStorageFileName +"objfoldername:"+ internalStorageSavedFolder);
            // Built as -fPositiveMax;fNegativeMax;fPositiveMin;-fNegativeMin, so limits 60, -10,
            // 10 and -60 give "-60.0;-10.0;10.0;60.0".
            String scanAngle=(-1* mScanAngle.fPositiveMax) +";"+(mScanAngle.fNegativeMax)+
                    ";"+(mScanAngle.fPositiveMin) +";"+(-1*mScanAngle.fNegativeMin);

            String[] keyArr={"Date","Model","ScanAngle"};
            String[] valueArr={ArcDepthCam3DModeling_Algorithm.getDate(), (scanMode == 1) ? "Object" : "Human",scanAngle};
            Log.d(TAG, "saveRotatedObj : "+scanAngle) ;
            int ret = mViewer.ARC_ModelRender_SaveGltfDataWithTextFields(internalStorageSavedFolder,internalStorageFileName, "Arc3DTech", keyArr, valueArr);
            Log.d(TAG, "saveRotatedObj;modelId"+modelId) ;
            String updatedObjFile = internalStorageSavedFolder+internalStorageFileName;
            // On success, ObjFilepath points at the new .gltf, so later non-rigged reloads and
            // updateThumbnail use the rotated model.
            if (ret == 0) {
                ObjFilepath = updatedObjFile + ".gltf";
                if (mHandler != null)
                    mHandler.obtainMessage(ViewerState.ViewerCallbackID.MAKE_VIEWER_ROTATED_OBJ, modelId,0, updatedObjFile).sendToTarget();
            }
            requestRender();
        });
    }

    public void setMessageHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Must be called before the surface is created, because startRender and MakeThumbnailImage
     * read these paths, scanMode and mScanAngle when onSurfaceCreated queues them.
     */
    public void setModelData(String fileName, String fileNameRigged, String textureFilepath, String thumbnailFile, boolean isRiggedTemp, String jwFilename, int scanModeTemp, ARC_RENDER_HorScanAngle scanAngle) {
        ObjFilepath = fileName;
        ObjRiggedFilepath = fileNameRigged;
        TextureFilepath = textureFilepath;
        ThumbnailFile = thumbnailFile;
        JWFilename = jwFilename;
        isRigged = isRiggedTemp;
        scanMode = scanModeTemp;
        mScanAngle=scanAngle;
    }

    public void setModelId(int modelId) {
        Log.d(TAG, "setModelId ->: modelid:"+modelId);
        this.modelId = modelId;
    }

    public void setRiggingDone() {
        Log.d(TAG, "setRiggingDone: ");
        //dummy
    }

    /**
     * Creates the viewer on the GL thread from onSurfaceCreated and loads the mesh and texture.
     * Init, rotate mode, light, background, mesh, size, input mode and zoom range are applied in
     * the same order as in recoverModel.
     */
    public void startRender() {
        this.queueEvent(() -> {
            Log.i(TAG, "startRender::-->[Start]" + "Arc3DViewer:");
            mViewer = new Arc3DViewer();
            mViewer.ARC_ModelRender_Init();
            mViewer.ARC_ModelRender_SetRotateMode((scanMode == 0), 15f, 15f,mScanAngle);
            mViewer.ARC_ModelRender_SetLightOnOff(false);
            mViewer.ARC_ModelRender_LoadBackground(viewerBGImage);
            mMesh = new ARC_3DViewer_MESH();
            int ret = mViewer.ARC_ModelRender_GetMesh(setObjFilePath(), mMesh);
            Log.d(TAG, "getMesh : " + mMesh.m_Vertices + " ret = " + ret);
            if (png == null) {
                png = LoadPNG(TextureFilepath);
            }
            mMesh.m_TextureImg = png;
            mViewer.ARC_ModelRender_SetMeshInfo(mMesh);
            mViewer.ARC_ModelRender_Resize(mViewPortWidth, mViewPortHeight);
            mViewer.ARC_ModelRender_SetInputMode(1);
            mViewer.ARC_ModelRender_SetZoomRange(1.8f, 0.1f);
            requestRender();
            Log.i(TAG, "startRender::-->[End]" + "Arc3DViewer");
        });
    }

    /**
     * Releases the motion driver now. Then, on the GL thread and holding objReady, it tears down
     * the viewer and the animation thread, sets ViewerFragment.m_IsUninit and wakes threads
     * waiting on objReady. The flag and notifyAll run even when mViewer is already null, so a
     * waiter is released once the event runs.
     */
    public void stopRender(final Object objReady) {
        Log.d(TAG, "stopRender mViewer:" + objReady);
        this.unInitMotionDriver();
        viewerBGImage = null;
        this.queueEvent(() -> {
                synchronized (objReady) {
                    if (mViewer != null) {
                        Log.d(TAG, "stopRender: [Start]");
                        mViewer.ARC_ModelRender_Uninit();
                        StopMotionThread();
                        requestRender();
                        Log.d(TAG, "stopRender: [End]");
                        mViewer = null;
                    }
                    ViewerFragment.m_IsUninit = true;
                    objReady.notifyAll();
                }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    /**
     * A change of action re-anchors the gesture with SetInitInput before the move, while repeated
     * actions only feed moves. Each event also posts SHOW_RESET_BUTTON.
     */
    public void touchRotateEvent(final int action, final float x, final float y) {
        this.queueEvent(() -> {
            if (mViewer == null) {
                return;
            }
            if(prevAction!=action) {
                mViewer.ARC_ModelRender_SetInitInput(2, x, y);
                prevAction = action;
            }
            mViewer.ARC_ModelRender_SetMoveInput(2, x, y);
            if (mHandler != null)
                mHandler.obtainMessage(ViewerState.ViewerCallbackID.SHOW_RESET_BUTTON,0,0,0).sendToTarget();
            requestRender();
        });
    }

    /**
     * Feeds the pinch scale to the viewer on the GL thread and posts SHOW_RESET_BUTTON, as
     * rotation does.
     */
    public void touchZoomEvent(final float scale) {
        this.queueEvent(() -> {
            mViewer.ARC_ModelRender_SetZoomInput(scale);
            if (mHandler != null)
                mHandler.obtainMessage(ViewerState.ViewerCallbackID.SHOW_RESET_BUTTON,0,0,0).sendToTarget();
            requestRender();
        });
    }

    /**
     * Renders a 480 by 480 thumbnail of ObjFilepath with a separate temporary viewer, leaving the
     * on-screen viewer's state alone, and writes it as filePath plus "_thumb.png". The shared
     * mMesh is passed as the mesh to fill. Success posts the file with modelId; failure posts it
     * with 0 as arg1.
     */
    public void updateThumbnail(int modelId, String filePath) {
        Log.d(TAG, "updateThumbnail: modelId=>" +modelId);
        Log.d(TAG, "updateThumbnail: filePath=>" +filePath);
        String updateFilepath = filePath;
        this.queueEvent(() -> {
            if (mViewer != null) {
                Log.d(TAG, "updateThumbnail: [Start]");
                Arc3DViewer ArcMiniRender = new Arc3DViewer();
                ArcMiniRender.ARC_ModelRender_Init();
                ArcMiniRender.ARC_ModelRender_SetRotateMode((scanMode == 0), 15f, 15f,mScanAngle);
                ArcMiniRender.ARC_ModelRender_SetLightOnOff(false);
                ArcMiniRender.ARC_ModelRender_GetMesh(ObjFilepath, mMesh);
                ArcMiniRender.ARC_ModelRender_LoadBackground(viewerBGImage);
                ArcMiniRender.ARC_ModelRender_SetMeshInfo(mMesh);
                Bitmap image = ArcMiniRender.ARC_ModelRender_GetThumb(480, 480);
                ArcMiniRender.ARC_ModelRender_Uninit();
                if (image == null) {
                    Log.d(TAG, "updateThumbnail is null");
                } else {
                    String file = updateFilepath + "_thumb.png";
                    try {
                        FileOutputStream outputStream = new FileOutputStream(file);
                        Log.d(TAG, "Bitmap::" + image);
                        image.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
                        outputStream.flush();
                        outputStream.close();
                        if (mHandler != null)
                            mHandler.obtainMessage(ViewerState.ViewerCallbackID.MAKE_THUMBNAIL_FILE_SUCCESS,modelId,0, file).sendToTarget();
                    } catch (Exception e) {
                        Log.d(TAG, "JPEG save exception::" + e.toString());
                        e.printStackTrace();
                        if (mHandler != null)
                            mHandler.obtainMessage(ViewerState.ViewerCallbackID.MAKE_THUMBNAIL_FILE_FAIL,0,0, file).sendToTarget();
                    }
                }
            }
        });
    }


    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    /**
     * Converts an image file into the viewer's texture struct. The bitmap's pixels are copied out
     * and reduced from four bytes per pixel to three, and the pitch is set to width * 3, so a
     * 1024-pixel-wide image gives 3072. The bitmap is recycled once its pixels are in the new
     * array.
     */
    ASVLOFFSCREEN LoadPNG(String fileName) {
        ASVLOFFSCREEN png = new ASVLOFFSCREEN();
        Log.d(TAG, "LoadPNG: [Start] ");
        Bitmap bmp = ImgUtil.load(fileName);

        Log.d(TAG, "bmp:" + bmp + ",r?" + bmp.isRecycled());
        png.m_Width = bmp.getWidth();
        png.m_Height = bmp.getHeight();
        png.m_PixelFormat = 516;
        // Sized by getByteCount so that copyPixelsToBuffer has room for all of the bitmap's pixel
        // data.
        ByteBuffer buffer = ByteBuffer.allocate(bmp.getByteCount());
        bmp.copyPixelsToBuffer(buffer);
        // convert argb32 to rgb24
        byte[] pImageData;
        pImageData = NativeColorConverter.convArgb32ToRgb24(buffer.array(), png.m_Width, png.m_Height);
        png.m_Plane0 = pImageData;
        png.m_Pitch0 = png.m_Width * 3;
        Log.d(TAG, "LoadPNG: [End]" + "real buffer length : " + png.m_Plane0.length + ", pitch : " + png.m_Pitch0);
        bmp.recycle();
        return png;
    }

    /**
     * Renders a default thumbnail from the already loaded mMesh with a temporary viewer and saves
     * it as DefaultModel_thumb.png in the default internal folder. It needs mMesh to be filled,
     * which the queue order from onSurfaceCreated provides.
     */
    private void MakeThumbnailImage()
    {final String updatethumbFilepath = FilePath.getSavePathInternalDefault(getContext());
        this.queueEvent(() -> {
            if (mViewer != null) {
                Log.d(TAG, "MakeThumbnailImage: [Start]");
                Arc3DViewer ArcMiniRender = new Arc3DViewer();
                ArcMiniRender.ARC_ModelRender_Init();
                ArcMiniRender.ARC_ModelRender_SetRotateMode((scanMode == 0), 15f, 15f,mScanAngle);
                ArcMiniRender.ARC_ModelRender_SetLightOnOff(false);
                ARC_3DViewer_MESH miniRenderMesh = new ARC_3DViewer_MESH();

                miniRenderMesh.m_Vertices=mMesh.m_Vertices;
                // The vertices get their own array; the other mesh arrays and the texture are
                // shared with mMesh by reference.
                miniRenderMesh.m_Vertices = java.util.Arrays.copyOf(mMesh.m_Vertices, mMesh.m_Vertices.length);
                miniRenderMesh.m_Texcoords=mMesh.m_Texcoords;
                miniRenderMesh.m_Normals=mMesh.m_Normals;
                miniRenderMesh.m_Faces=mMesh.m_Faces;
                miniRenderMesh.m_TexFaces=mMesh.m_TexFaces;
                miniRenderMesh.m_NormalFaces=mMesh.m_NormalFaces;
                miniRenderMesh.m_NumVertices=mMesh.m_NumVertices;
                miniRenderMesh.m_NumTexcoords=mMesh.m_NumTexcoords;
                miniRenderMesh.m_NumNormals=mMesh.m_NumNormals;
                miniRenderMesh.m_NumFaces=mMesh.m_NumFaces;

                miniRenderMesh.m_TextureImg = mMesh.m_TextureImg;

                ArcMiniRender.ARC_ModelRender_SetMeshInfo(miniRenderMesh);

                Bitmap image = ArcMiniRender.ARC_ModelRender_GetThumb(480, 480);
                ArcMiniRender.ARC_ModelRender_Uninit();
                if (image == null) {
                    Log.d(TAG, "Thumbnail is null");
                } else {
                    String file = updatethumbFilepath +"DefaultModel"+ "_thumb.png";
                    try {
                        FileOutputStream outputStream = new FileOutputStream(file);
                        Log.d(TAG, "Bitmap::" + image);
                        image.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
                        outputStream.flush();
                        outputStream.close();
                        Log.d(TAG, "MakeThumbnailImage: [End]");
                        if (mHandler != null)
                            mHandler.obtainMessage(ViewerState.ViewerCallbackID.MAKE_THUMBNAIL_FILE_SUCCESS, modelId,0, file).sendToTarget();
                    } catch (Exception e) {
                        Log.d(TAG, "JPEG save exception::" + e.toString());
                        e.printStackTrace();
                        if (mHandler != null)
                            mHandler.obtainMessage(ViewerState.ViewerCallbackID.MAKE_THUMBNAIL_FILE_FAIL,0,0, file).sendToTarget();
                    }
                }
            }
        });

    }
    /**
     * Fills the binding's camera with the viewer's current matrices and the full viewport from
     * onSurfaceChanged. The binding methods call it, so mViewer must be non-null at that time.
     */
    private void fillViewer(ARC_DC3DM_Viewer viewer) {    // Get View matrix
        viewer.m_ProjectMatrix = new float[4 * 4];
        viewer.m_ViewMatrix = new float[4 * 4];
        viewer.m_ModelMatrix = new float[4 * 4];
        mViewer.ARC_ModelRender_GetDrawMatrix(viewer.m_ProjectMatrix, viewer.m_ViewMatrix, viewer.m_ModelMatrix);
        viewer.m_ViewportOrigin_X = 0;
        viewer.m_ViewportOrigin_Y = 0;
        viewer.m_ViewportWidth = mViewPortWidth;
        viewer.m_ViewportHeight = mViewPortHeight;
    }

    /**
     * Requests a GLES 3 context with 8-bit RGBA, 16-bit depth and no stencil, on a transparent
     * surface. Render-when-dirty means a frame is drawn only after requestRender, which is why
     * queued changes and the animation loop each request one.
     */
    private void init() {
        Log.i(TAG, "init: [Start]");
        setEGLContextClientVersion(3);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        setRenderer(this);

        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        INIT_STATE = 0;
        Log.i(TAG, "init: [End]");

    }

    /**
     * Loads the motion driver once. The trackInt filled by Tracking_Init from skeletonFileName
     * sizes both pTransMatrix and motionDriverOut at 16 floats per track, so 30 tracks give 480.
     * The one jump animation and its skeleton come from the assets; animation 0 is selected and
     * playFlag set. skeletonFileName must already have been set by saveSKLFile.
     */
    private void initMotionDriverIfNeed() {
        if (driverJNI == null) {
            Log.d(TAG, "initMotionDriverIfNeed-E");
            ARC_MDRV_Integer trackInt = new ARC_MDRV_Integer(0);
            driverJNI = new ArcMotionDriverJNI();
            driverJNI.Create();
            driverJNI.Tracking_Init(skeletonFileName, trackInt);
            driverJNI.Tracking_ModelSpeed(.3f);
            pTransMatrix = new float[16 * trackInt.getValue()];
            motionDriverOut.set(new MotionDriverOut(trackInt.getValue()));

			//motion load
			ARC_MDRV_ANIM_RES res = new ARC_MDRV_ANIM_RES();
			res.m_i32AnimFileNum = 1;                      //animation number;
			res.m_ObjSklFile = skeletonFileName;                        //object skeleton file;
			res.m_AnimSklFile = readFileFromAssets(getContext(), null, "SideJump.skl");  //animation skeleton file;
			res.m_AnimFiles = new byte[1][];               //animation data files;
			res.m_AnimFiles[0] = readFileFromAssets(getContext(), null, "SideJump.anim");  //animation data files;

            Log.i(TAG, "readFileFromAssets m_AnimFiles trackInt =>" + trackInt);
            int ret = driverJNI.Animation_Init(res, trackInt);
            Log.i(TAG, "Animation_Init :" + ret);
            driverJNI.Animation_SelectAnim(0, false);

			playFlag = true;
            Log.d(TAG, "initMotionDriverIfNeed-X");
        }
    }

    private void resetMotionDriver() {
        if (driverJNI != null) {
            Log.e(TAG, "call ArcMotionDriverJNI::Tracking_ResetModel");
            int res = driverJNI.Tracking_ResetModel();
            if(res != 0) {
                Log.d(TAG, "call ArcMotionDriverJNI::Tracking_ResetModel-ERROR: " + res);
            }
        }
    }

    /**
     * Stores the next model's id and paths and returns the file to load: the rigged path when
     * isRiggedTemp is true, otherwise the plain one. Only the chosen path field is overwritten;
     * the other keeps its old value.
     */
    private String resetScanFilePath(int nextModelId,String fileName, String fileNameRigged, boolean isRiggedTemp, String textureFilepath, String thumbnailFile) {
        modelId=nextModelId;
        isRigged = isRiggedTemp;
        TextureFilepath = textureFilepath;
        ThumbnailFile = thumbnailFile;
        String nextScanFilePath = fileName;
        if (isRigged) {
            ObjRiggedFilepath = fileNameRigged;
            nextScanFilePath = fileNameRigged;
        } else {
            ObjFilepath = fileName;
        }
        Log.d(TAG, "resetScanFilePath: nextScanFilePath => " +nextScanFilePath );
        return nextScanFilePath;
    }

    /**
     * Performs one animation step. It is synchronized on the view, as unInitMotionDriver is, so
     * the driver cannot be destroyed mid-step. It returns true when there is no driver or the play
     * state has reached 3, which stops the animation loop on its next pass. A failed step leaves
     * motionDriverOut unchanged.
     */
    private synchronized boolean runMotionDriver() {
        Log.d(TAG, "runMotionDriver - E");
        if (driverJNI == null) {
            Log.w(TAG, "runMotionDriver - skip due to driverJNI==null");
            return true;
        }

        boolean isPlayAlreadyDone = false;
        if (playFlag) {
            int ret = driverJNI.Animation_Process(pTransMatrix, pTransMatrix.length, mPlayState);
            if (ret == 0) {
                MotionDriverOut motionDriverOut = this.motionDriverOut.get();

                if (motionDriverOut != null) {
                    // Copies the new matrices into the published holder, leaving pTransMatrix free
                    // for the next step.
                    motionDriverOut.set(pTransMatrix);
                }
                Log.i(TAG, "Animation_Process motionDriverOut");
            }

            // state 3: animation stopped
            if (mPlayState.state == 3) {
                playFlag = false;
                Log.d(TAG, "runMotionDriver: playFlag = false");
                isPlayAlreadyDone = true;
                Log.i(TAG, "Animation_Process done STOP");
            }
            else {
                isPlayAlreadyDone = false;
            }
        }

        Log.d(TAG, "runMotionDriver - X");
        return isPlayAlreadyDone;
    }

    /**
     * Writes the raw skeleton bytes to a _skeleton.skl file under a freshly computed folder and
     * name, and stores that path in skeletonFileName for initMotionDriverIfNeed. Success is posted
     * with modelId and failure with 0. A null skl only logs, but the path is still stored.
     */
    private void saveSKLFile(ARC_DC3DM_Skl skl) {
        Log.d(TAG, "saveSKLFile: ");
        internalStorageSavedFolder = FilePath.getSavePathInternalWithToday(getContext());
        internalStorageFileName = FilePath.getSaveFileNameWithTime(getContext());
        skeletonFileName=null;
        skeletonFileName = internalStorageSavedFolder+internalStorageFileName + "_skeleton.skl";
        Log.d(TAG, "saveSKLFile: skeletonFileName => "+ skeletonFileName);
        if (skl == null) {
            Log.d(TAG, "Skeleton file is null" );
        } else {
            try (FileOutputStream stream = new FileOutputStream(skeletonFileName)) {
                stream.write(skl.m_SklAddrs);
                if (mHandler != null)
                    mHandler.obtainMessage(ViewerState.ViewerCallbackID.MAKE_SKELETON_FILE_RIGGING_DONE,modelId,0, skeletonFileName).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                if (mHandler != null)
                    mHandler.obtainMessage(ViewerState.ViewerCallbackID.MAKE_SKELETON_FILE_RIGGING_FAIL,0,0, skeletonFileName).sendToTarget();
            }

        }
    }

    /**
     * Returns a path without changing any field: the rigged file when isRigged is set, else
     * ObjFilepath.
     */
    private String setObjFilePath() {
        String ret;
        if (isRigged) {
            ret = ObjRiggedFilepath;
            Log.d(TAG, "setObjRiggedFilepath : " + ret);
        } else {
            ret = ObjFilepath;
            Log.d(TAG, "setObjFilePath : " + ret);
        }
        return ret;
    }

    /**
     * Runs on the GL thread from onDrawFrame. It loads the rigged glTF and joint weights into
     * mMesh, resizes and resets input, then clears isMotionThreadStarted so that it runs once per
     * start.
     */
    private void setViewerDataForMotion(String motionJumpObjFilepath, String motionJumpJWFileFilepath) {
        Log.d(TAG, "setViewerDataForMotion: objPath=>"+motionJumpObjFilepath);
        if (isMotionThreadStarted.get()) {
            Log.d(TAG, "setViewerDataForMotion: set OBJ&&JW");
            mViewer.ARC_ModelRender_GetMesh(motionJumpObjFilepath, mMesh);
            mViewer.ARC_ModelRender_LoadJwMesh(motionJumpJWFileFilepath, mMesh);
            mViewer.ARC_ModelRender_SetMeshInfo(mMesh);
            mViewer.ARC_ModelRender_Resize(mViewPortWidth, mViewPortHeight);
            mViewer.ARC_ModelRender_SetInputMode(1);
            mViewer.ARC_ModelRender_SetZoomRange(1.8f, 0.1f);
            ARC_RENDER_OFFSETANGLE offsetangle = new ARC_RENDER_OFFSETANGLE();
            offsetangle.angle_x = 0;
            offsetangle.angle_y = 0;
            offsetangle.angle_z = 0;
            isMotionThreadStarted.set(false);
        }
    }

    /**
     * Tears down tracking, animation and the driver, then clears the published matrices so that
     * onDrawFrame falls back to zero tracks. When no driver exists, a call only resets the two
     * fields.
     */
    private synchronized void unInitMotionDriver() {
        Log.d(TAG, "unInitMotionDriver-E");
        if (driverJNI != null) {
            driverJNI.Tracking_Uninit();
            driverJNI.Animation_Uninit();
            driverJNI.Destroy();
        }

        driverJNI = null;
        motionDriverOut.set(null);
    }

    /**
     * Worker that advances the animation, sleeping 30 ms between steps, and requests a redraw
     * after each step. It runs until asked to stop or until the animation finishes; either way it
     * releases the driver and posts STOP_JUMP_MOTION.
     */
    private class JumpAnimationThread extends Thread  {
         AtomicBoolean isStopRequested = new AtomicBoolean(false);
        AtomicBoolean isStopMotionPlay = new AtomicBoolean(false);
        /**
         * The constructor runs on the thread that calls StartMotionThread, so the driver is
         * reloaded from scratch before run starts.
         */
        JumpAnimationThread() {
            Log.d(TAG, "JumpAnimationThread: construct");
            unInitMotionDriver();
            initMotionDriverIfNeed();
        }

        @Override
        public void run() {
            while (true) {
                Log.d(TAG, "[JumpAnimationThread] run: ");
                if (isStopRequested.get()) {
                    Log.d(TAG, "[JumpAnimationThread] stop 1");
                    releaseMotionDriver();
                    break;
                } else {
                    // Exits when the previous step reported the end of play or playFlag has been
                    // cleared.
                    if (isStopMotionPlay.get() || !playFlag) {
                        Log.d(TAG, "[JumpAnimationThread] stop 2");
                        releaseMotionDriver();
                        break;
                    }
                }
                isStopMotionPlay.set(runMotionDriver());
                if(mViewer != null) {
                    Log.d(TAG, "run: requestRender");
                    requestRender();
                }
                try {
                    Thread.sleep(30);
                } catch (Exception ex) {
                    Log.e(TAG, "[JumpAnimationThread] Exception while sleep", ex);
                }
            }
        }

        /**
         * Shared by both exit paths of run, so the driver is released on whichever path ends the
         * loop.
         */
        void releaseMotionDriver() {
            Log.d(TAG, "[JumpAnimationThread] releaseMotionDriver");
            unInitMotionDriver();
            if (mHandler != null)
                mHandler.obtainMessage(ViewerState.ViewerCallbackID.STOP_JUMP_MOTION,0,0,0).sendToTarget();
        }

        /**
         * Only sets the flag; the loop sees it on its next pass, and StartMotionThread and
         * StopMotionThread then join the thread.
         */
        void requestToStop() {
            Log.d(TAG, "[JumpAnimationThread] requestToStop");
            isStopRequested.set(true);
        }
    }
}
