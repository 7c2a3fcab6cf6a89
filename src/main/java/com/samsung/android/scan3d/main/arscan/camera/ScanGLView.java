/*
 * Drives a depth-camera 3D scan: it feeds camera frames and motion-sensor samples into a native
 * modeling algorithm, lets that algorithm's renderer draw on a GL surface, and writes the finished
 * textured model to internal storage. Setup runs in order: setCalibrationParams creates the
 * algorithm on the UI thread, then queues renderer init on the GL thread, which moves the view to
 * PREVIEW. startScanning, stopScanning, reset and stopRender queue their work on the GL thread and
 * move a small state machine kept in mState, whose changes and results reach the app through
 * MessageHandler. The algorithm's notify callback drives the rest: it requests redraws, reports
 * progress and, on completion, triggers saveMesh. mAlgorithmLock guards the algorithm object,
 * which the UI thread, the GL thread and the callers of setImages and setSensorValue all touch.
 */
package com.samsung.android.scan3d.main.arscan.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.Image;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.util.Size;

import com.arcsoft.libarc3dmodeling.jni.ArcDepthCam3DModeling_Algorithm;
import com.arcsoft.libarc3dmodeling.jni.ArcDepthCam3DModeling_Render;
import com.arcsoft.libarc3dmodeling.parameters.ARC_DC3DM_ARFloatingRectBarParam;
import com.arcsoft.libarc3dmodeling.parameters.ARC_DC3DM_InitParam;
import com.arcsoft.libarc3dmodeling.parameters.ARC_DC3DM_MESH;
import com.arcsoft.libarc3dmodeling.parameters.ARC_DC3DM_OutInfo;
import com.arcsoft.libarc3dmodeling.parameters.ARC_DC3DM_SensorData;
import com.samsung.android.scan3d.main.arscan.scaninterface.ScanCallback;
import com.samsung.android.scan3d.main.arscan.util.ScanLog;
import com.samsung.android.scan3d.util.NativeColorConverter;
import com.samsung.android.scan3d.util.feature.FloatingFeature;
import com.samsung.android.scan3d.util.files.FilePath;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as both the GL surface and its own renderer, so onSurfaceCreated, onSurfaceChanged,
 * onDrawFrame and every queueEvent runnable below run on the same GL thread, one after another in
 * the order they were queued.
 */
public class ScanGLView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Created lazily in setCalibrationParams and destroyed in stopRender; every access goes
     * through mAlgorithmLock and checks for null first.
     */
    ArcDepthCam3DModeling_Algorithm mArcAlgorithm = null;
    /**
     * Obtained from the algorithm by GetRender and used mainly on the GL thread without the lock;
     * while it is null, drawing only clears the screen and most queued commands do nothing.
     */
    ArcDepthCam3DModeling_Render mArcRenderer = null;
    /**
     * Set by stopScanning before its work is queued and read later by saveMesh, so it carries the
     * caller's choice to keep or discard the mesh across to the algorithm's completion callback.
     */
    boolean isSaveMesh = false;

    /**
     * One holder per camera stream; setImages stores each incoming Image in the matching holder
     * before passing it to the algorithm.
     */
    ScanningImage mYUVImage = new ScanningImage(2050);
    ScanningImage mDepthImage = new ScanningImage(3074);
    ScanningImage mIRImage = new ScanningImage(3074);
    /**
     * Serializes use of mArcAlgorithm so that stopRender cannot destroy it while a frame, sensor
     * sample or save call is using it.
     */
    private final Object mAlgorithmLock = new Object();

    /**
     * Draws the floating progress bars and torus overlay; its assets are loaded in init and its GL
     * setup happens in onSurfaceCreated.
     */
    private NativeGLTFRenderer renderer = new NativeGLTFRenderer();

    /**
     * Current scan phase; change it only through setState, which ignores transitions it does not
     * list.
     */
    private State mState = State.NONE;
    private MessageHandler mHandler = null;

    int mViewportWidth;
    int mViewportHeight;
    /**
     * Passed both to the overlay renderer in onSurfaceCreated and to the algorithm's rect bar
     * parameters in setCalibrationParams, so both sides agree on a bar radius of 1 and 16 bars.
     */
    private final int PROGRESS_BAR_RADIUS = 1;
    private final int NUM_PROGRESS_BAR = 16;

    /**
     * Receives the algorithm's messages. Message 17 only asks for a redraw, which matters because
     * init puts the view in render-when-dirty mode; every other message is logged, forwarded to
     * the handler and then mapped to an action below.
     */
    ArcDepthCam3DModeling_Algorithm.onNotifyCallback mNotifyCallback = new ArcDepthCam3DModeling_Algorithm.onNotifyCallback() {
        @Override
        public void onNotifyMsg(int i32SensorType, int i32Msg, int i32ExtMsg, Object optMsg) {
            if (17 == i32Msg) {
                requestRender();
            } else {
                ScanLog.d(TAG, "onNotifyMsg::" + i32SensorType + ", " + i32Msg + ", " + i32ExtMsg);
                if (mHandler != null) {
                    // Messages 4, 5, 6, 9 and 10 all reach the handler as MAKE_MODEL_PROGRESS with
                    // the extra value clamped to 95, so an extra of 120 becomes 95; the value 100
                    // is sent only by saveMesh once the model is written.
                    if (i32Msg == 6 ||
                            i32Msg == 4 ||
                            i32Msg == 5 ||
                            i32Msg == 9 ||
                            i32Msg == 10) {
                        // Progress messages are reported as message 4, capped at 95 percent
                        mHandler.handleMessage(mState, ScanCallback.MAKE_MODEL_PROGRESS, (i32ExtMsg > 95)?95:i32ExtMsg);
                    } else {
                        mHandler.handleMessage(mState, i32Msg, i32ExtMsg);
                    }

                }

                // Message 6 starts the save, after it has already been reported as progress above.
                if (6 == i32Msg) {
                    saveMesh(true);
                }
                else if(i32Msg == 0 || i32Msg == 1 || i32Msg == 2 || i32Msg == 3 ||
                        i32Msg == 4 || i32Msg == 5 || i32Msg == 9 || i32Msg == 10) {
                    // No further handling needed
                }
                else if (7 == i32Msg ) {
                    setState(State.DONE, false);
                    reset();
                }
                else if (i32Msg == 8 ||
                        i32Msg == 12 ||
                        i32Msg == 13 ||
                        i32Msg == 14 ||
                        i32Msg == 15 ||
                        i32Msg == 16 ) {

                    setState(State.ERROR, true);
                    mHandler.handleMessage(mState, i32Msg, 0);
                }
                else {
                    ScanLog.e(TAG, "UnExpected Message::" + i32Msg);
                    setState(State.ERROR, true);
                    mHandler.handleMessage(mState, i32Msg, 0);
                }
            }

        }
    };

    /**
     * Phases of a scan; STOP marks that scanning cannot be used at all and is the only state
     * setState always accepts.
     */
    public enum State {
        NONE,
        PREVIEW,
        SCANNING,
        EXPORT,
        DONE,
        ERROR,
        STOP
    }

    /**
     * Applies a transition only if it is in the list below, otherwise it silently keeps the old
     * state. For example, reset during a scan goes SCANNING to EXPORT to DONE to PREVIEW one
     * allowed step at a time, because SCANNING to PREVIEW directly would be ignored. updateMsg
     * decides whether the handler hears SCAN_MSG_CHANGE_STATE.
     */
    public void setState(State state, boolean updateMsg) {
        ScanLog.i(TAG, "setState::Old::" + mState + ", New::" + state);

        State previousState = mState;

        // STOP bypasses the transition table, so it can be entered from any state, and it always
        // notifies the handler.
        if (state == State.STOP) {
            ScanLog.e(TAG, "Cannot use 3D Scanning");
            mState = state;
            mHandler.handleMessage(mState, ScanCallback.SCAN_MSG_CHANGE_STATE, 0);
        } else {
            if ((previousState == State.NONE && state == State.PREVIEW) || // Init
                    (previousState == State.PREVIEW && state == State.SCANNING) || // Start Generate
                    (previousState == State.PREVIEW && state == State.DONE) ||  // Reset
                    (previousState == State.SCANNING && state == State.EXPORT) || // Stop Generate
                    (previousState == State.SCANNING && state == State.ERROR) ||
                    (previousState == State.EXPORT && state == State.ERROR) ||
                    (previousState == State.EXPORT && state == State.DONE) || // Finish Generate
                    (previousState == State.ERROR && state == State.PREVIEW) || // Error Preview
                    (previousState == State.ERROR && state == State.NONE) ||
                    (previousState == State.DONE && state == State.PREVIEW) || // Reset
                    (previousState == State.DONE && state == State.NONE)
                    ) {

                ScanLog.w(TAG, "setState : previous state = " + previousState + "->" + state);
                mState = state;
                if(updateMsg) mHandler.handleMessage(mState, ScanCallback.SCAN_MSG_CHANGE_STATE, 0);

            }
        }

    }


    /**
     * Must be called before any state change, callback or queued command reaches the handler,
     * since most of those paths call it without a null check.
     */
    public void setMessageHandler(MessageHandler handler) {
        mHandler = handler;
    }


    /**
     * msgId is either a ScanCallback constant or a raw native code, such as the Draw result from
     * onDrawFrame or the numbers from the notify callback; msgValue carries progress, the scene
     * type or the native extra value, and is 0 otherwise.
     */
    public interface MessageHandler {
        void handleMessage(State state, int msgId, int msgValue);
    }

    /**
     * 1 selects the object scene and is recorded as Object in the saved model; any other value is
     * recorded as Human.
     */
    private int mSceneType = 1;


    public ScanGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScanGLView(Context context) {
        super(context);
        init();
    }


    /**
     * Counts frames since the scene was last set; onDrawFrame reports Draw results only after more
     * than INIT_SKIP_FRAME_TH frames.
     */
    private int mSkipFrame = 0;
    private final int INIT_SKIP_FRAME_TH = 10;

    /**
     * Called from the notify callback on message 6 with true. It fetches the mesh only if
     * stopScanning was asked to keep it, writes the texture as a PNG, saves the model with its
     * text fields through the algorithm, queues a mesh clear on the GL thread and ends in DONE.
     * Each failing step reports SCAN_MSG_FAILED, tries to move to ERROR and returns.
     */
    private void saveMesh(boolean isSuccess) {
        ScanLog.w(TAG, "Save Mesh Data");
        ARC_DC3DM_MESH pMesh = new ARC_DC3DM_MESH();
        if (isSuccess && isSaveMesh) {
            int res;
            synchronized (mAlgorithmLock) {
                if (mArcAlgorithm != null)
                    res = mArcAlgorithm.GetMesh(pMesh);
                else
                    res = -1;
            }
            ScanLog.i(TAG, "saveMesh::getMesh::" + res);

            if (res != 0) {
                setState(State.ERROR, true);
                mHandler.handleMessage(mState, ScanCallback.SCAN_MSG_FAILED, 0);
                return;
            }
        }


        // This check runs even when GetMesh was skipped, in which case it tests the texture field
        // of a freshly constructed mesh object.
        if (pMesh.m_TextureImg == null) {
            setState(State.ERROR, true);
            mHandler.handleMessage(mState, ScanCallback.SCAN_MSG_FAILED, 0);
            return;
        }


        // The texture file and the model files below share this folder and base name; the paths
        // are built by plain concatenation, so the folder string is used as an exact prefix.
        String fileFolder = FilePath.getSavePathInternalDefault(getContext());
        String fileName = "DefaultModel";


        ScanLog.w(TAG, "Folder::" + fileFolder + ", FileName::" + fileName);
        // Texture
        {
            ScanLog.e(TAG, "PNG save start");

            File pngFileName = new File(fileFolder + fileName + ".texture");

            int Width = pMesh.m_TextureImg.m_Width;
            int Height = pMesh.m_TextureImg.m_Height;
            int Pitch = pMesh.m_TextureImg.m_Pitch0;
            // convert rgb 24bit to argb 32bit.
            ScanLog.d(TAG, "Start Bitmap::" + Width + ", " + Height + ", " + Pitch);
            // The converter receives the row pitch along with width and height and returns 4 bytes
            // per pixel; copyPixelsFromBuffer then needs at least width times height times 4
            // bytes, e.g. 4,194,304 for a 1024 by 1024 texture.
            byte[] pixels = NativeColorConverter.convRgb24ToArgb32(pMesh.m_TextureImg.m_Plane0, Width, Height, Pitch);
            Bitmap bmapRotated = Bitmap.createBitmap(pMesh.m_TextureImg.m_Width, pMesh.m_TextureImg.m_Height, Bitmap.Config.ARGB_8888);
            ByteBuffer buffer = ByteBuffer.wrap(pixels);
            buffer.rewind();

            bmapRotated.copyPixelsFromBuffer(buffer);

            ScanLog.d(TAG, "Bitmap::" + bmapRotated + ", pixels::" + pixels.length + ", " + bmapRotated.getWidth() + ", " + bmapRotated.getHeight());

            try {
                FileOutputStream fos = new FileOutputStream(pngFileName);
                ScanLog.d(TAG, "Bitmap::" + bmapRotated + ", fos::" + pngFileName);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bmapRotated.compress(Bitmap.CompressFormat.PNG, 100, fos);


                fos.flush();
                fos.close();

                ScanLog.e(TAG, "PNG save");
            } catch (Exception e) {
                ScanLog.e(TAG, "PNG save exception::" + e.toString());
                e.printStackTrace();
                mHandler.handleMessage(mState, ScanCallback.SCAN_MSG_FAILED, 0);
                setState(State.ERROR, true);
                return;
            }

        }

        String date = ArcDepthCam3DModeling_Algorithm.getDate();

        ARC_DC3DM_OutInfo out_info = new ARC_DC3DM_OutInfo();
        // Read once into a local so that stopRender setting the field to null cannot change it
        // between the check and the call.
        ArcDepthCam3DModeling_Render arcRenderer = mArcRenderer;
        if (arcRenderer == null) {
            mHandler.handleMessage(mState, ScanCallback.SCAN_MSG_FAILED, 0);
            setState(State.ERROR, true);
            return;
        }
        // If the algorithm is gone by the time of the save call below, this GetOutInfo result is
        // what the final check sees.
        int res = arcRenderer.GetOutInfo(out_info);

        // Joined as negative min, negative max, positive min and positive max with semicolons,
        // e.g. -40.0;-5.0;5.0;40.0.
        String scanAngle = out_info.sScanAngle.fNegativeMin + ";" +
                out_info.sScanAngle.fNegativeMax + ";" + out_info.sScanAngle.fPositiveMin +  ";" + out_info.sScanAngle.fPositiveMax;

        String[] tags = {"Date", "Model", "ScanAngle"};
        // Values line up with tags by index: the date, then Object or Human from mSceneType, then
        // the scan angle string.
        String[] values = {date, (mSceneType == 1 ? "Object" : "Human"), scanAngle};

        synchronized (mAlgorithmLock) {
            if (mArcAlgorithm != null)
                res = mArcAlgorithm.SaveGltfDataWithTextFields(fileFolder, fileName, "Arc3DTech",
                        tags, values);
        }

        ScanLog.i(TAG, "saveMesh::SaveMeshData::name::" + fileName + ", res::" + res);

        if (res != 0) {
            mHandler.handleMessage(mState, ScanCallback.SCAN_MSG_FAILED, 0);
            setState(State.ERROR, true);
            return;
        }

        // The mesh clear is queued rather than called here so the renderer is touched on the GL
        // thread; the completion messages below are sent before it runs.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ScanLog.i(TAG, "Start Finish");
                if (mArcRenderer != null) {
                    int res = mArcRenderer.ClearMeshEx();
                    ScanLog.i(TAG, "saveMesh::ClearMeshEx()::" + res);
                } else {
                    ScanLog.e(TAG, "saveMesh::ClearMeshEx()::ArcRenderer is NULL");
                }
            }
        });

        mHandler.handleMessage(mState, ScanCallback.MAKE_MODEL_PROGRESS, 100);

        if (mHandler != null) {
            // From EXPORT this is an allowed move, so the handler hears the state change before
            // the save-finished message.
            setState(State.DONE, true);
            mHandler.handleMessage(mState, ScanCallback.MAKE_MODEL_SAVE_FINISH, 0);
        }
    }


    /**
     * The EGL settings must come before setRenderer, which starts the GL thread. They ask for
     * OpenGL ES 3, 8 bits per colour channel with alpha, a 16-bit depth buffer and no stencil, on
     * a translucent surface. RENDERMODE_WHEN_DIRTY means frames are drawn only on requestRender or
     * when the surface changes.
     */
    private void init() {
        ScanLog.i(TAG, "init");

        setEGLContextClientVersion(3);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mState = State.NONE;

        // Loads overlay assets here on the calling thread; the overlay's GL setup waits for
        // onSurfaceCreated, once a context exists.
        renderer.loadObject(getContext().getAssets());
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        ScanLog.i(TAG, "onSurfaceCreated");
        GLES30.glClearColor(0, 0, 0, 1f);
        renderer.init(PROGRESS_BAR_RADIUS, NUM_PROGRESS_BAR);
    }

    /**
     * The stored size is read later by the queued renderer init in setCalibrationParams, which
     * passes it to SetViewPort.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mViewportWidth = width;
        mViewportHeight = height;

        ScanLog.i(TAG, "onSurfaceChanged::" + width + ", " + height);

        GLES30.glViewport(0, 0, width, height);
        renderer.setView(width, height);
    }

    /**
     * Lets the native renderer draw, reports its result to the handler, stops the scan on a
     * tracking failure code, and then draws the overlay bars and torus once the native side marks
     * their matrices as ready.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (mArcRenderer != null) {
            GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
            int res = mArcRenderer.Draw();

            // Draw results are reported only in PREVIEW or SCANNING, with 4119 sent as 0. The
            // first frames after a scene set are counted, not sent: with the threshold of 10, the
            // counter goes from 0 to 11 over 11 frames, and the 12th frame is the first one
            // reported.
            if(mHandler != null && (mState == State.PREVIEW || mState == State.SCANNING)) {
                if(res == 4119) res = 0;
                if (mSkipFrame > INIT_SKIP_FRAME_TH ) {
                    mHandler.handleMessage(mState, res, 0);
                }
                else {
                    ++mSkipFrame;
                }
            }

            // These Draw codes stop the scan without saving, then queue the ERROR change and a
            // report of the code; both runnables run on this thread after the current frame, the
            // stop first. From SCANNING this goes through EXPORT to ERROR; from PREVIEW the stop
            // reports SCAN_MSG_BAD_STATE, ERROR is ignored, and the code is still reported.
            if (res == 4103 ||
                    res == 4128 ||
                    res == 4129 ||
                    res == 4130 ||
                    res == 4131 ||
                    res == 4132) {

                ScanLog.e(TAG, "Tracking NG::" + res);

                stopScanning(false);
                final int finalRes = res;
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        setState(State.ERROR, true);
                        mHandler.handleMessage(mState, finalRes, 0);
                    }
                });

            }

            // The native matrices are transposed before use, and transposeM overwrites the whole
            // target. The transposed rect bar and torus matrices go to the overlay together with
            // the bar visibility, the scanned flags and the torus transforms.
            ARC_DC3DM_OutInfo out_info = new ARC_DC3DM_OutInfo();
            mArcRenderer.GetOutInfo(out_info);

            if (out_info.bMeshMatrixReady) {
                float[] rectBarMVPMatrix = new float[16];
                Matrix.setIdentityM(rectBarMVPMatrix, 0);
                Matrix.transposeM(rectBarMVPMatrix, 0, out_info.fMVPMatrixForRectBar, 0);

                float[] torusMVPMatrix = new float[16];
                Matrix.setIdentityM(torusMVPMatrix, 0);
                Matrix.transposeM(torusMVPMatrix, 0, out_info.fMVPMatrixForTorus, 0);

                renderer.drawFrame(rectBarMVPMatrix, out_info.pbRectBarShow, out_info.pbRectBarScanned,
                        torusMVPMatrix, out_info.fTranMatrixForTorus, out_info.fScaleMatrixForTorus,
                        out_info.nHeightBarVisitedTime);
            }
        } else {
            // Without a native renderer, before setup or after stopRender, only a black clear is
            // drawn.
            GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        }
    }

    /**
     * mSceneType is updated at once, even if the queued apply is rejected, so a later renderer
     * init in setCalibrationParams also uses it. The change reaches the renderer only in PREVIEW;
     * applying it resets the skip counter whatever the result, and success reports
     * PREVIEW_MSG_SCENE_TYPE_CHANGED with the new type.
     */
    public void changeSceneType(final int sceneType) {
        ScanLog.d(TAG, "ChangeSceneType::" + sceneType);
        mSceneType = sceneType;

        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mArcRenderer != null) {
                    ScanLog.i(TAG, "Start Scanning::State::" + mState + "SceneType::" + sceneType);

                    if (mState != State.PREVIEW) {
                        mHandler.handleMessage(mState, ScanCallback.SCAN_MSG_BAD_STATE, 0);
                    } else {
                        int res = mArcRenderer.SetSceneType(sceneType);
                        ScanLog.i(TAG, "SetSceneType()::" + res);
                        mSkipFrame = 0;
                        if (res != 0) {
                            mHandler.handleMessage(mState, ScanCallback.SCAN_MSG_FAILED, 0);
                        } else {
                            mHandler.handleMessage(mState, ScanCallback.PREVIEW_MSG_SCENE_TYPE_CHANGED, sceneType);
                        }
                    }
                }

            }
        });
    }

    /**
     * Queued on the GL thread and accepted only in PREVIEW. Any other state gets
     * SCAN_MSG_BAD_STATE, a native failure gets SCAN_MSG_FAILED, and success moves to SCANNING
     * with a notification.
     */
    public void startScanning() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mArcRenderer != null) {
                    ScanLog.i(TAG, "Start Scanning::State::" + mState);

                    if (mState != State.PREVIEW) {
                        mHandler.handleMessage(mState, ScanCallback.SCAN_MSG_BAD_STATE, 0);
                    } else {
                        int res = mArcRenderer.StartScanning();
                        ScanLog.i(TAG, "StartScanning()::" + res);
                        if (res != 0) {
                            mHandler.handleMessage(mState, ScanCallback.SCAN_MSG_FAILED, 0);
                        } else {
                            setState(State.SCANNING, true);
                        }
                    }
                }

            }
        });
    }

    /**
     * savePly is stored before queuing; if a second call comes before this runnable runs, both
     * runnables see the second value. Only a SCANNING view is stopped, and EXPORT is announced
     * only when saving, so a discarding stop changes state without telling the handler.
     */
    public void stopScanning(boolean savePly) {
        isSaveMesh = savePly;

        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mArcRenderer != null) {
                    ScanLog.i(TAG, "Stop Scanning::State::" + mState + ", isSaveMesh::" + isSaveMesh);

                    if (mState != State.SCANNING) {
                        mHandler.handleMessage(mState, ScanCallback.SCAN_MSG_BAD_STATE, 0);
                    } else {
                        int res = mArcRenderer.StopScanning(isSaveMesh);
                        ScanLog.i(TAG, "StopScanning::" + res);

                        if (res != 0) {
                            setState(State.ERROR, true);
                            mHandler.handleMessage(mState, ScanCallback.SCAN_MSG_FAILED, 0);
                        } else {
                            setState(State.EXPORT, isSaveMesh);
                        }
                    }
                }

            }
        });
    }

    /**
     * From SCANNING, it first queues a discarding stop and a move to DONE, so the later move to
     * PREVIEW is allowed. In every case it then queues the move to PREVIEW and ResetOnRender,
     * provided a renderer exists; from PREVIEW the state stays PREVIEW, since that transition is
     * not listed.
     */
    public void reset() {
        ScanLog.i(TAG, "reset::" + mState);
        if (mState == State.SCANNING) {
            stopScanning(false);
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    setState(State.DONE, false);
                }
            });
        }

        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mArcRenderer != null) {
                    setState(State.PREVIEW, true);
                    int res = mArcRenderer.ResetOnRender();
                    ScanLog.i(TAG, "ResetOnRender()::" + res);
                }
            }
        });
    }

    /**
     * Only queues CancelGenerate when called while in EXPORT; the state itself is left for later
     * messages to change.
     */
    public void cancelExport() {
        ScanLog.i(TAG, "cancelExport::" + mState);
        if (mState == State.EXPORT) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    int res = 0;
                    ScanLog.i(TAG, "CancelGenerate() Start");

                    res = mArcRenderer.CancelGenerate();

                    ScanLog.i(TAG, "CancelGenerate() End::" + res);
                }
            });
        }
    }

    /**
     * Tears down in queue order: a discarding stop, an export cancel and a move to DONE, then, if
     * a renderer exists, its UnInit, the move to NONE and destruction of the algorithm under the
     * lock. Removing mSetParamsRunnable keeps a setup that has not run yet from creating a new
     * algorithm afterwards.
     */
    public void stopRender() {
        ScanLog.d(TAG, "stopRender");
        if (mSetParamsRunnable != null) {
            ScanLog.w(TAG, "Remove Runnable");
            removeCallbacks(mSetParamsRunnable);
        }
        stopScanning(false);
        cancelExport();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                setState(State.DONE, false);
            }
        });

        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mArcRenderer != null) {
                    ScanLog.d(TAG, "Start ArcRendererUnInit");
                    int res = mArcRenderer.UnInit();
                    ScanLog.d(TAG, "ArcRendererUnInit::" + res);
                    setState(State.NONE, true);
                    mArcRenderer = null;
                    synchronized (mAlgorithmLock) {
                        if (mArcAlgorithm != null) {
                            mArcAlgorithm.Destroy();
                            mArcAlgorithm = null;
                        }
                    }
                }
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        // Only logs; native teardown is left to stopRender.
        ScanLog.d(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    /**
     * Built fresh each time the setup runnable runs and handed to Create.
     */
    ARC_DC3DM_InitParam initParam = null;

    Runnable mSetParamsRunnable = null;
    /**
     * Posted to the UI thread, where it fills the init parameters, creates or reuses the
     * algorithm, sets the platform type and preview frame rate, and fetches the renderer; renderer
     * init is then queued on the GL thread. The handler must be set before this runs.
     */
    public void setCalibrationParams(final byte[] calibData, final Size colorSize, final Size depthSize) {
        mSetParamsRunnable = new Runnable() {
            @Override
            public void run() {
                ScanLog.d(TAG, "setCalibrationParams::" + calibData.length + ", " + "ColorSize::" + colorSize.toString() + ", DepthSize::" + depthSize.toString());
                initParam = new ARC_DC3DM_InitParam();

                initParam.m_CaliBuf = calibData;
                initParam.m_CaliBufSize = calibData.length;
                initParam.m_Portrait = true;
                initParam.m_ResourceData = null;

                // The colour crop is fixed at 4032 by 2268 whatever colorSize is; only the image
                // size follows the camera.
                initParam.m_ColorWidthCropSize = 4032;
                initParam.m_ColorHeightCropSize = 2268;
                initParam.m_ColorImgWidth = colorSize.getWidth();
                initParam.m_ColorImgHeight = colorSize.getHeight();

                // Set Rect Bar Params
                ARC_DC3DM_ARFloatingRectBarParam pRectBarParam = new ARC_DC3DM_ARFloatingRectBarParam();
                pRectBarParam.fBarRadius = (float)PROGRESS_BAR_RADIUS;
                pRectBarParam.nBarNum = NUM_PROGRESS_BAR;
                initParam.m_ARFloatingBarParam = pRectBarParam;

                // Depth class buf crop 해야 할사항 등록
                // depth width 및 height 에 따라 자동으로 선별.
                if (depthSize.getWidth() == 320 && depthSize.getHeight() == 240) {
                    ScanLog.w(TAG, "QVGA Depth Camera");
                    initParam.m_DepthWidthCropSize = 640;
                    initParam.m_DepthHeightCropSize = 480;
                } else {
                    ScanLog.w(TAG, "HQVGA Depth Camera");
                    initParam.m_DepthWidthCropSize = 240;
                    initParam.m_DepthHeightCropSize = 180;
                }

                initParam.m_DepthImgWidth = depthSize.getWidth();
                initParam.m_DepthImgHeight = depthSize.getHeight();

                int res = 0;
                int createRes = 0;

                synchronized (mAlgorithmLock) {
                    // An algorithm left from an earlier call is reused and Create is called on it
                    // again; a new one gets the notify callback before Create.
                    if (mArcAlgorithm == null) {
                        mArcAlgorithm = new ArcDepthCam3DModeling_Algorithm();
                        mArcAlgorithm.setCallback(mNotifyCallback);
                    }
                    res = mArcAlgorithm.Create(initParam);
                    createRes = res;
                    ScanLog.d(TAG, "mArcAlgorithm.Create::" + res);

                    // Platform type 1 or 2 selects one of the two listed GPU units and 0 covers
                    // anything else; this result is only logged because res is overwritten next.
                    FloatingFeature.ProcessingUnit unit = FloatingFeature.getProcessingUnit();

                    int unittype = 0;
                    if (unit == FloatingFeature.ProcessingUnit.GPU_N10_LSI) {
                        unittype = 1;
                        res = mArcAlgorithm.SetPlatformType(unittype);
                    } else if (unit == FloatingFeature.ProcessingUnit.GPU_S20_LSI) {
                        unittype = 2;
                        res = mArcAlgorithm.SetPlatformType(unittype);
                    } else {
                        res = mArcAlgorithm.SetPlatformType(unittype);
                    }
                    ScanLog.d(TAG, "mArcAlgorithm.ProcessingUnit::" + res + "::" + unit);

                    res = mArcAlgorithm.SetPreviewFPS(FloatingFeature.getTOFMinFrameRate());
                    ScanLog.d(TAG, "mArcAlgorithm.SetPreviewFPS::" + res + "::" + FloatingFeature.getTOFMinFrameRate());

                    // Fetched even if Create failed; the check below then reports the failure.
                    mArcRenderer = mArcAlgorithm.GetRender();
                }

                // At this point res holds the SetPreviewFPS result; a failed Create or a null
                // renderer also counts as failure.
                if (createRes != 0 || res != 0 || mArcRenderer == null) {
                    mHandler.handleMessage(mState, ScanCallback.SCAN_MSG_FAILED, 0);
                    setState(State.STOP, true);
                }
                if (createRes != 0) {
                    return;
                }

                // Unless Create failed, this is queued even after a failure. It does nothing
                // unless a renderer was obtained.
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // On success it moves to PREVIEW, which setState accepts from NONE, ERROR
                        // or DONE but not from STOP, then applies the stored viewport size and
                        // scene type and resets the skip counter. Of these calls, only the
                        // SetSceneType result is checked.
                        if (mArcRenderer != null) {
                            int res = mArcRenderer.init();
                            ScanLog.d(TAG, "ArcRendererInit::" + res);
                            if (res == 0) {
                                setState(State.PREVIEW, true);
                                res = mArcRenderer.SetViewPort(mViewportWidth, mViewportHeight);
                                ScanLog.i(TAG, "ArcRenderer.InitSetViewPort::" + res);
                                res = mArcRenderer.SetSceneType(mSceneType);
                                ScanLog.i(TAG, "ArcRenderer.InitSetSceneType::" + res);
                                mSkipFrame = 0;
                                if (res != 0) {
                                    mHandler.handleMessage(mState, ScanCallback.SCAN_MSG_FAILED, 0);
                                }
                            } else {
                                mHandler.handleMessage(mState, ScanCallback.SCAN_MSG_FAILED, 0);
                                setState(State.STOP, true);
                            }

                        }
                    }
                });


            }
        };

        // post runs the setup later on the UI thread, and stopRender can still remove it until
        // then.
        post(mSetParamsRunnable);
    }

    /**
     * Every sample is tagged with sensor type 4099, and its long timestamp is stored as a double.
     * The float values are widened into a new double array of the given size, so value must have
     * at least size elements, and a size of 0 sends an empty array.
     */
    public void setSensorValue(final int type, final long time, final int size, final float[] value) {
        ARC_DC3DM_SensorData frames = new ARC_DC3DM_SensorData();
        frames.m_i32SensorType = 4099;
        frames.m_dbTimeStamp = time;
        frames.m_i32ValueSize = size;
        frames.m_pdbValue = new double[size];
        for (int i = 0; i < size; i++) {
            frames.m_pdbValue[i] = value[i];
        }

        // Dropped silently when no algorithm exists, for example before setup or after stopRender;
        // native errors are only logged.
        synchronized (mAlgorithmLock) {
            if (mArcAlgorithm != null) {
                int res = mArcAlgorithm.SetSensorData(frames);
                if (res != 0) {
                    ScanLog.e(TAG, "setSensorValue::" + res);
                }
            }
        }
    }

    /**
     * The format picks the stream: YUV_420_888 fills the first image pair, DEPTH16 the second and
     * RAW_SENSOR the third, and each call passes null and 0 for the other two pairs. Any other
     * format is ignored.
     */
    public void setImages(Image image, int format) {
        if (format == ImageFormat.YUV_420_888) {
            mYUVImage.setImage(image);
            // The holder is updated even when no algorithm exists; only the hand-off is skipped.
            synchronized (mAlgorithmLock) {
                if (mArcAlgorithm != null) {
                    int res = mArcAlgorithm.SetFrameDataAsync(
                            mYUVImage.getImage(), mYUVImage.getTimeStamp(),
                            null, 0, null, 0, null);
                    if (res != 0) {
                        ScanLog.w(TAG, "SetFrameDataAsync::" + res);
                    }
                }
            }
        }

        if (format == ImageFormat.DEPTH16) {
            mDepthImage.setImage(image);
            synchronized (mAlgorithmLock) {
                if (mArcAlgorithm != null) {
                    int res = mArcAlgorithm.SetFrameDataAsync(
                            null, 0, mDepthImage.getImage(), mDepthImage.getTimeStamp(),
                            null, 0, null);
                    if (res != 0) {
                        ScanLog.w(TAG, "SetFrameDataAsync::" + res);
                    }
                }
            }
        }

        if (format == ImageFormat.RAW_SENSOR) {
            mIRImage.setImage(image);
            synchronized (mAlgorithmLock) {
                if (mArcAlgorithm != null) {
                    int res = mArcAlgorithm.SetFrameDataAsync(
                            null, 0, null, 0,
                            mIRImage.getImage(), mIRImage.getTimeStamp(), null);
                    if (res != 0) {
                        ScanLog.w(TAG, "SetFrameDataAsync::" + res);
                    }
                }
            }
        }
    }

}
