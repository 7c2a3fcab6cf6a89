/*
 * Hosts a GL view that renders a scanned 3D model and relays work between the hosting screen and
 * that view. onViewCreated reads the model's file paths, id, mode and scan type from the fragment
 * arguments. It also wires a Handler that turns the GL view's messages into viewerRenderCallback
 * calls, and a touch view that forwards rotate and pinch gestures to the GL view. Volatile flags
 * for rigging, binding, motion and cancel state are shared by the public commands, the handler and
 * the touch listener; they decide which gestures reach the view and whether motion starts after
 * rigging. Teardown in deleteModel and onDestroyView stops rendering and blocks on m_Lock until
 * m_IsUninit becomes true.
 */
package com.samsung.android.scan3d.viewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.arcsoft.libarc3dbinding.parameters.ARC_DC3DM_JointList;
import com.arcsoft.libarc3dviewer.parameters.ARC_RENDER_HorScanAngle;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.logging.SALogUtil;
import com.samsung.android.scan3d.ui.View.TouchEventInterface;
import com.samsung.android.scan3d.ui.View.ViewerTouchView;

import java.io.FileReader;

public class ViewerFragment extends Fragment {
    /**
     * Static so the rendering side, which receives m_Lock through stopRender, can flag completion;
     * both teardown loops wait until this is true and the lock is notified. Being static, it is
     * shared by every instance of this fragment.
     */
    static public volatile boolean m_IsUninit = false;
    private ViewGroup mView;
    private ViewerGLView mViewerGLView;
    /**
     * Created in onViewCreated and handed to the GL view through setMessageHandler.
     */
    private volatile Handler mHandler;
    TouchEventInterface mTouchListener = null;
    private ViewerTouchView mViewerTouchView;
    /**
     * Receives every handler callback and the manual binding start position; the calls are made
     * without a null check, so setRenderCallback must run before any of them can happen.
     */
    private viewerRenderCallback viewerRenderCB;
    private volatile int modelId;
    /**
     * These model paths and options are first read from the fragment arguments and are then
     * replaced by every setModeFilePath call.
     */
    private volatile String ObjFilename;
    private volatile String ObjRiggedFilename;
    private volatile String TextureFilename;
    private volatile String ThumbnailFile;
    private volatile String curViewerMode;
    private volatile boolean IsRigging;
    /**
     * Set true when a cancel message is handled and false when binding starts; while true, a later
     * rigging-done message does not start the motion thread.
     */
    private volatile boolean IsRiggingCanceled = false;
    /**
     * These state flags are volatile so any thread reading them sees the latest value written by
     * the public commands or the handler.
     */
    private volatile boolean IsRiggingStarted = false;
    private volatile boolean IsBindingStarted = false;
    private volatile boolean IsMotionStarted = false;
    private volatile String JWFilename;
    private volatile String BackgroundFilename;
    private volatile  int ScanType;
    private String TAG = ViewerFragment.class.getSimpleName();
    /**
     * Monitor passed to the GL view by stopRender; teardown waits on it until m_IsUninit is true.
     */
    private final Object m_Lock = new Object();

    /**
     * No arguments are set here; the caller must attach a Bundle with the keys read in
     * onViewCreated before the view is created.
     */
    public static ViewerFragment newInstance() {
        return new ViewerFragment();
    }


    /**
     * Forwards the caller's flag to the GL view unchanged; onMakeAGIF makes the same call with a
     * fixed 1.
     */
    public void MakeAgiftoRender(int callingFromHandleEvent) {
        if (mViewerGLView != null ){
            mViewerGLView.MakeAGIFtoRender(callingFromHandleEvent);
        }
    }

    /**
     * Same blocking teardown as onDestroyView, but callable while the fragment stays alive;
     * mAction is not used. After it returns mViewerGLView is null, so the other commands only log
     * until a new view is created.
     */
    public void deleteModel(int mAction) {
        if (mViewerGLView != null) {
                // Cleared before stopRender so a true value left from an earlier teardown cannot
                // end the wait early.
                m_IsUninit = false;
                mViewerGLView.stopRender( m_Lock );
                synchronized ( m_Lock ) {
                    // The flag is re-checked after every wake-up, so a spurious wake-up or an
                    // interrupt, which is only logged, goes back to waiting; the loop ends only
                    // once m_IsUninit is set and m_Lock notified.
                    while ( !m_IsUninit ) {
                        try {
                            Log.d(TAG, "onDestroyView:  m_Lock.wait()");
                            m_Lock.wait();
                        } catch ( InterruptedException e ) {
                            Log.d(TAG, "onDestroyView: InterruptedException"+e);
                        }
                    }
                }
                // Dropping the reference makes every later command on this fragment take its null
                // branch.
                mViewerGLView = null;
        } else {
            Log.d(TAG, "deleteModel: mViewerGLView is null");
        }
    }
    /**
     * Reads the ScanAngle string from the first mesh's extensions in the glTF JSON at mFilePath
     * and turns its ';'-separated fields into horizontal scan limits. Failure to open, parse or
     * find that path returns the default-constructed angle object.
     */
    public ARC_RENDER_HorScanAngle getScanAngleFromGLTF(String mFilePath){
        JsonParser jsonParser = new JsonParser();
        String mScanAngle = "";
        ARC_RENDER_HorScanAngle mARCScanAngle = new ARC_RENDER_HorScanAngle();
        try {
            JsonObject jsonObject = (JsonObject) jsonParser.parse(new FileReader(mFilePath));
            mScanAngle = jsonObject.getAsJsonArray("meshes").get(0).getAsJsonObject()
                    .getAsJsonObject("extensions")
                    .getAsJsonObject("Arc3DTech")
                    .getAsJsonPrimitive("ScanAngle")
                    .getAsString();
            Log.i(TAG, "mScanAngle::" + mScanAngle);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "getScanAngleFromGLTF::" + e.toString() );
            return mARCScanAngle;
        }
        // Fields are read in reverse order with the first and fourth negated: for "30;20;10;5",
        // fNegativeMin is -5, fNegativeMax 10, fPositiveMin 20 and fPositiveMax -30. An empty
        // string leaves the defaults.
        if (!TextUtils.isEmpty(mScanAngle)) {
            String[] scanAngles = mScanAngle.split(";");
            mARCScanAngle.fNegativeMin = Float.valueOf(scanAngles[3])*(-1);
            mARCScanAngle.fNegativeMax = Float.valueOf(scanAngles[2]);
            mARCScanAngle.fPositiveMin = Float.valueOf(scanAngles[1]);
            mARCScanAngle.fPositiveMax = Float.valueOf(scanAngles[0])*(-1);
        }

       return mARCScanAngle;
    }

    public boolean isBindingStarted() {
        return IsBindingStarted;
    }

    public void setBindingStarted(boolean bindingStarted) {
        IsBindingStarted = bindingStarted;
    }

    public boolean isMotionStarted() {
        return IsMotionStarted;
    }

    public void setMotionStarted(boolean motionStarted) {
        IsMotionStarted = motionStarted;
    }

    public boolean isRiggingCanceled() {
        return IsRiggingCanceled;
    }

    public void setRiggingCanceled(boolean riggingCanceled) {
        IsRiggingCanceled = riggingCanceled;
    }

    public boolean isRiggingStarted() {
        Log.d(TAG, "isRiggingStarted: " + IsRiggingStarted);
        return IsRiggingStarted;
    }

    public void setRiggingStarted(boolean riggingStarted) {
        IsRiggingStarted = riggingStarted;
    }

    /**
     * Marks binding as started, clears an earlier cancel and disables touch before the GL view
     * begins automatic binding. Touch is enabled again by the rigging-done or cancel message
     * cases, riggingCancel or recoverOriginalRigging.
     */
    public void onBindingStart() {
        Log.d(TAG, "AutoBindingProcessing");
        if (mViewerGLView != null) {
            setBindingStarted(true);
            setRiggingCanceled(false);
            mViewerTouchView.setTouchEnabled(false);
            mViewerGLView.AutoBindingProcessing();
        } else {
            Log.d(TAG, "onBindingStart: mViewerGLView is null");
        }

    }

    /**
     * Passes the joint list and request type to the GL view; the handler's
     * CHECK_BOUNDARY_MANUAL_RIGGING case forwards a Boolean from the GL view to
     * manualRiggingBoundaryCheck.
     */
    public void onCheckBoundaryManualBinding(ARC_DC3DM_JointList viewerJointList, int mREQUEST_TYPE_BOUNDARY) {
        Log.d(TAG, "onCheckBoundaryManualBinding");

        if (mViewerGLView != null) {
            mViewerGLView.CheckBoundaryManualBinding(viewerJointList, mREQUEST_TYPE_BOUNDARY);
        } else {
            Log.d(TAG, "onCheckBoundaryManualBinding: mViewerGLView is null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be a RelativeLayout for this cast, and it must contain the
        // viewer_glsurface_view looked up in onViewCreated.
        mView = (RelativeLayout) inflater.
                inflate(R.layout.viewer_render_fragment, container, false);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView: ");
        // Reset before stopping the renderer so only a completion signalled during this teardown
        // ends the wait below, which blocks the calling thread until it arrives.
        m_IsUninit = false;
        if (mViewerGLView != null) {
            mViewerGLView.stopRender( m_Lock );
            synchronized ( m_Lock ) {
                while ( !m_IsUninit ) {
                    try {
                        Log.d(TAG, "onDestroyView:  m_Lock.wait()");
                        m_Lock.wait();
                    } catch ( InterruptedException e ) {
                        Log.d(TAG, "onDestroyView: InterruptedException"+e);
                    }
                }
            }
            mViewerGLView = null;

        } else {
            Log.d(TAG, "onDestroyView: mViewerGLView is null");
        }
        // Called after the wait, so the base class tears down the view only once the renderer has
        // signalled completion.
        super.onDestroyView();
    }

    /**
     * Same as MakeAgiftoRender with the flag fixed at 1, but logs when the GL view is gone.
     */
    public void onMakeAGIF() {
        Log.d(TAG, "onMakeAGIF");
        if (mViewerGLView != null ){
            mViewerGLView.MakeAGIFtoRender(1);
        } else {
            Log.d(TAG, "onMakeAGIF: mViewerGLView is null");
        }
    }

    /**
     * Fetches the starting joint positions synchronously from the GL view and hands them to the
     * callback. When the GL view is gone, the callback still receives a newly constructed joint
     * list, and the flags and touch state stay unchanged.
     */
    public void onManualBindingInit() {
        ARC_DC3DM_JointList mViewerJointList = new ARC_DC3DM_JointList();
        Log.d(TAG, "onManualBindingInit");
        if (mViewerGLView != null) {
            setBindingStarted(true);
            mViewerTouchView.setTouchEnabled(false);
            setRiggingCanceled(false);
            mViewerJointList = mViewerGLView.ManualBindingGetInitPos();
        } else {
            Log.d(TAG, "onManualBindingInit: mViewerGLView is null");
        }
        viewerRenderCB.setManualRiggingInitPos(mViewerJointList);


    }

    /**
     * The binding flag and disabled touch set earlier stay in place until a done or cancel path
     * clears them.
     */
    public void onManualBindingProcessing() {
        Log.d(TAG, "onManualBindingProcessing");
        if (mViewerGLView != null) {
            mViewerGLView.ManualBindingProcessing();
        } else {
            Log.d(TAG, "onManualBindingProcessing: mViewerGLView is null");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onReset() {
        Log.d(TAG, "ResetFile");
        if (mViewerGLView != null) {
            mViewerGLView.Reset();
        } else {
            Log.d(TAG, "onReset: mViewerGLView is null");
        }


    }

    /**
     * Records the caller's rigging state; only a true value also tells the GL view that rigging is
     * done.
     */
    public void onRiggingButtonPressed(boolean mRigged) {
        Log.d(TAG, "onRiggingButtonPressed isRigged=>" + mRigged);
        setRiggingStarted(mRigged);
        if (mRigged) {
            if (mViewerGLView != null) {
                mViewerGLView.setRiggingDone();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");

    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        // The no-argument Handler binds to the looper of the thread running onViewCreated, so
        // every case below runs on that thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "handleMessage: msg.what=>"+msg.what);
                Log.d(TAG, "handleMessage: msg.obj=>"+msg.obj);
                Log.d(TAG, "handleMessage: msg.arg1=>"+msg.arg1);
                Log.d(TAG, "handleMessage: msg.arg2=>"+msg.arg2);

                // Messages whose what value is not listed reach default and are ignored.
                switch (msg.what) {
                    case ViewerState.ViewerCallbackID.MAKE_VIEWER_OBJ_MTL_FILE_UPDATE:
                        viewerRenderCB.updateRiggingRelatedFile(msg.arg1, (String) (msg.obj));
                        break;
                    case ViewerState.ViewerCallbackID.MAKE_VIEWER_JW_FILE:
                        viewerRenderCB.saveJWFile(msg.arg1, (String) (msg.obj));
                        break;
                    case ViewerState.ViewerCallbackID.MAKE_THUMBNAIL_FILE_SUCCESS:
                        viewerRenderCB.savedThumbnailFile(msg.arg1, (String) (msg.obj));
                        break;
                    case ViewerState.ViewerCallbackID.DONE_RIGGING_CANCEL:
                        // Returns before touching callbacks or views if the activity is gone or
                        // the fragment is detached, leaving every flag as it was.
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing() || !isAdded()){
                            Log.d(TAG, "Activity is finishing ");
                            return;
                        }
                        // Only the "gotoRiggingCancel" payload reports a failure first. Every
                        // cancel then resets the flags, re-enables touch and sets the canceled
                        // flag, so a later rigging-done message does not start motion.
                        if ("gotoRiggingCancel".equals(msg.obj)){
                            viewerRenderCB.failRigging();
                        }
                        viewerRenderCB.cancelRigging(msg.arg1);
                        setRiggingStarted(false);
                        setBindingStarted(false);
                        mViewerTouchView.setTouchEnabled(true);
                        setRiggingCanceled(true);
                        break;
                    case ViewerState.ViewerCallbackID.SHOW_RESET_BUTTON:
                        viewerRenderCB.showResetButton();
                        break;
                    case ViewerState.ViewerCallbackID.START_AGIF_FILE:
                        viewerRenderCB.startAGIF();
                        break;
                    case ViewerState.ViewerCallbackID.SAVE_DONE_AGIF_FILE:
                        viewerRenderCB.endSaveAGIF(((String) (msg.obj)), msg.arg1);
                        break;
                    case ViewerState.ViewerCallbackID.MAKE_SKELETON_FILE_RIGGING_DONE:
                        // Rigging files are saved: report them, then start the motion unless the rigging was canceled
                        int mNum = msg.arg1;
                        viewerRenderCB.saveSkeletonFile(mNum, (String) (msg.obj));
                        viewerRenderCB.successRigging();
                        setRiggingStarted(false);
                        setBindingStarted(false);
                        mViewerTouchView.setTouchEnabled(true);
                        if (mViewerGLView != null && !isRiggingCanceled()) {
                            setMotionStarted(true);
                            mViewerGLView.StartMotionThread();
                        }
                        break;
                    case ViewerState.ViewerCallbackID.MANUAL_RIGGING_INIT_DONE:
                        ARC_DC3DM_JointList JointList = (ARC_DC3DM_JointList) msg.obj;
                        // arg2 carries the action handed back to the callback; arg1 is not read
                        // here.
                        int mAction = msg.arg2;
                        viewerRenderCB.manualRiggingInitDone(JointList, mAction);
                        break;
                    case ViewerState.ViewerCallbackID.CHECK_BOUNDARY_MANUAL_RIGGING:
                        Boolean isDeletable = (Boolean) msg.obj;
                        viewerRenderCB.manualRiggingBoundaryCheck(isDeletable);
                        break;
                    case ViewerState.ViewerCallbackID.STOP_JUMP_MOTION:
                        Log.d(TAG, "handleMessage:STOP_JUMP_MOTION ");
                        // Clearing this lets pinch and rotate gestures through again.
                        setMotionStarted(false);
                        break;
                    case ViewerState.ViewerCallbackID.LOADING_DONE_NEXT_MODEL:
                        viewerRenderCB.prevModelDelete();
                        break;
                    case ViewerState.ViewerCallbackID.MAKE_VIEWER_ROTATED_OBJ:
                        // This case uses the GL view directly, so it is skipped once the view is
                        // gone.
                        if (mViewerGLView != null) {
                            mViewerGLView.updateThumbnail(msg.arg1, (String)msg.obj);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // getArguments must not be null because every key is read without a check; a missing key
        // yields null, 0 or false.
        Bundle bundle = getArguments();
        curViewerMode = bundle.getString("curViewerMode");
        modelId = bundle.getInt("modelId");
        ObjFilename = bundle.getString("ObjFilename");

        TextureFilename = bundle.getString("TextureFilename");
        ObjRiggedFilename = bundle.getString("ObjRiggedFilename");
        JWFilename = bundle.getString("JWFilename");
        ThumbnailFile = bundle.getString("ThumbnailFile");
        BackgroundFilename = bundle.getString("BackgroundFilename");
        IsRigging = bundle.getBoolean("isRigging");
        ScanType = bundle.getInt("ScanMode");
        Log.d(TAG, "onViewCreated: curViewerMode=>"+curViewerMode +"modelId=>"+modelId);

        // The GL view is found in the inflated layout and given the handler here, so the null
        // checks elsewhere pass only between this point and teardown.
        mViewerGLView = mView.findViewById(R.id.viewer_glsurface_view);
        mViewerGLView.setMessageHandler( mHandler );
        // In CONFIRM_VIEW_MODE the id from the arguments is not pushed to the GL view; setModelId
        // can still set it later.
        if (!"CONFIRM_VIEW_MODE".equals(curViewerMode)){
            mViewerGLView.setModelId(modelId);
        }

        // Stores the fields just read again and loads them into the GL view, along with the scan
        // angle parsed from the ObjFilename file.
        setModeFilePath(ObjFilename, ObjRiggedFilename, TextureFilename, ThumbnailFile,
                IsRigging, JWFilename, ScanType);

        // The touch view turns raw touches into calls on the listener below and is installed as
        // the GL view's OnTouchListener at the end.
        mViewerTouchView = new ViewerTouchView(getContext());
        mTouchListener = new TouchEventInterface() {
            @Override
            public void changeEvent() {
                Log.d(TAG, "changeEvent:"+isRiggingStarted());
                // The start, end and change callbacks all call resetTouchEvent on the GL view,
                // while the move callbacks only log.
                mViewerGLView.resetTouchEvent();
            }

            @Override
            public void onMove(float dx, float dy) {
                Log.d(TAG, "onMove");
            }

            @Override
            public void onMoveEnd() {
                Log.d(TAG, "onMoveEnd");
            }

            @Override
            public void onMoveStart() {
                Log.d(TAG, "onMoveStart");
            }

            @Override
            public void onPinchZoom(float ds, float fx, float fy) {
                Log.d(TAG, "onPinchZoom:");
                // Zoom is ignored while motion plays. A factor above 1 and one at or below 1 send
                // different analytics event ids under the same screen id before the factor is
                // passed on.
                if (isMotionStarted()) {
                    return;
                } else {
                    if (ds > 1) {
                        SALogUtil.setSAScreenId("112");
                        SALogUtil.sendSAEventLog("1121");
                    } else {
                        SALogUtil.setSAScreenId("112");
                        SALogUtil.sendSAEventLog("1122");
                    }
                    mViewerGLView.touchZoomEvent(ds);
                }
            }

            @Override
            public void onPinchZoomEnd() {
                Log.d(TAG, "onPinchZoomEnd:");
                mViewerGLView.resetTouchEvent();
            }

            @Override
            public void onPinchZoomStart() {
                Log.d(TAG, "onPinchZoomStart:");
                mViewerGLView.resetTouchEvent();
            }

            @Override
            public void onRotate(float dx, float dy) {
                Log.d(TAG, "onRotate:");
                // Rotation is blocked during binding and motion. In CONFIRM_VIEW_MODE, or while
                // rigging, it also sends an analytics event; otherwise it rotates without logging.
                if (isBindingStarted() || isMotionStarted()) {
                    return;
                }

                if ("CONFIRM_VIEW_MODE".equals(curViewerMode)) {
                    SALogUtil.setSAScreenId("112");
                    SALogUtil.sendSAEventLog("1123");
                } else if (isRiggingStarted()) {
                    SALogUtil.setSAScreenId("121");
                    SALogUtil.sendSAEventLog("1082");

                }
                mViewerGLView.touchRotateEvent(2, dx, dy);
            }

            @Override
            public void onRotateEnd() {
                Log.d(TAG, "onRotateEnd:");
                mViewerGLView.resetTouchEvent();
            }

            @Override
            public void onRotateStart() {
                Log.d(TAG, "onRotateStart:");
                mViewerGLView.resetTouchEvent();
            }
        };
        // Touch is wired only after the model paths and id have been handed to the GL view.
        mViewerTouchView.setCustomTouchEventListener(mTouchListener);
        mViewerGLView.setOnTouchListener(mViewerTouchView);
    }

    /**
     * Resets the rigging and binding flags and re-enables touch even when the GL view is gone,
     * then asks the view to restore the model; mAction is only logged.
     */
    public void recoverOriginalRigging(int mAction) {
        Log.d(TAG, "recoverOriginalRigging: "+mAction);
        setRiggingStarted(false);
        setBindingStarted(false);
        mViewerTouchView.setTouchEnabled(true);
        if (mViewerGLView != null) {
            mViewerGLView.recoverModel(true);
        } else {
            Log.d(TAG, "recoverOriginalRigging: mViewerGLView is null");
        }
    }

    /**
     * Unlike the cancel message case, this does not set the canceled flag. When the GL view is
     * gone the flags and touch state stay unchanged; action is not used.
     */
    public void riggingCancel(int action) {
        Log.d(TAG,"riggingCancel: ");

        if (mViewerGLView != null) {
            setRiggingStarted(false);
            setBindingStarted(false);
            mViewerTouchView.setTouchEnabled(true);
            mViewerGLView.cancelRigging();
        } else {
            Log.d(TAG, "riggingCancel: mViewerGLView is null");
        }
    }

    public void saveRotatedObjFile(String mModelFilePath, String mBackupSaveObj) {
        Log.d(TAG, "saveRotatedObjFile: ");
        if (mViewerGLView != null) {
            mViewerGLView.saveRotatedObj(mModelFilePath, mBackupSaveObj);
        } else {
            Log.d(TAG, "saveRotatedObjFile: mViewerGLView is null");
        }
    }

    /**
     * Stores the paths, parses the scan angle from mObjFilename and pushes everything to the GL
     * view; the second argument lands in ObjRiggedFilename and the third in TextureFilename.
     * Fields and parsing are updated even when the view is gone.
     */
    public void setModeFilePath(String mObjFilename, String mGLTFAnimFilename, String mDiffuseAOFile, String mThumbnailFilename,
                                boolean IsRigging, String mJWFilename, int mScanType) {
        ObjFilename = mObjFilename;
        ObjRiggedFilename = mGLTFAnimFilename;
        ThumbnailFile = mThumbnailFilename;
        this.IsRigging = IsRigging;
        JWFilename = mJWFilename;
        ScanType = mScanType;
        TextureFilename = mDiffuseAOFile;
        ARC_RENDER_HorScanAngle mARCScanAngle = getScanAngleFromGLTF(mObjFilename);

        if (mViewerGLView != null) {
            mViewerGLView.setModelData(mObjFilename, mGLTFAnimFilename, mDiffuseAOFile, mThumbnailFilename,
                    IsRigging, mJWFilename, mScanType, mARCScanAngle);
        } else {
            Log.d(TAG, "setModeFilePath: mViewerGLView is null");
        }
    }

    /**
     * The id is kept in the field even when the GL view is null, but is only pushed when it
     * exists.
     */
    public void setModelId(int mModelId) {
        Log.d(TAG, "setModelId-" + mModelId);

        modelId = mModelId;
        if (mViewerGLView != null) {
            mViewerGLView.setModelId(modelId);
        } else {
            Log.d(TAG, "setModelId: mViewerGLView is null");
        }
    }

    /**
     * Stores the paths and loads the model data into the GL view first, then hands the same values
     * with the new id to recoverNextModel. Nothing is stored when the view is gone, and the id is
     * not written to modelId.
     */
    public void setNextModel(int mModelId, String mBackupSaveObj,
                             String mBackupSaveGltfFile, boolean isRigingModel,
                             String mBackupTexture, String mBackupThumbnail, String mJWFilename, int ScanMode) {
        if (mViewerGLView != null) {
            setModeFilePath(mBackupSaveObj, mBackupSaveGltfFile, mBackupTexture, mBackupThumbnail, isRigingModel, mJWFilename, ScanMode);
            mViewerGLView.recoverNextModel(mModelId, mBackupSaveObj, mBackupSaveGltfFile, isRigingModel, mBackupTexture,
                    mBackupThumbnail, mJWFilename, ScanMode);
        } else {
            Log.d(TAG, "setNextModel: mViewerGLView is null");
        }


    }

    /**
     * Must be called before the view is created, since handler cases and onManualBindingInit call
     * the callback without a null check.
     */
    public void setRenderCallback(viewerRenderCallback viewerRenderCB) {
        this.viewerRenderCB = viewerRenderCB;
    }

    /**
     * Implemented by the host to receive the results the handler relays from the GL view and the
     * manual binding start position. The int given to the file callbacks is msg.arg1 passed on
     * unchanged.
     */
    public interface viewerRenderCallback {
        public void showSmartTips();

        public void showResetButton();

        public void failRigging();

        public void manualRiggingInitDone(ARC_DC3DM_JointList JointList, int mAction);

        public void setManualRiggingInitPos(ARC_DC3DM_JointList jointList);

        public void cancelRigging(int mAction);

        public void startAGIF();

        public void endSaveAGIF(String mGifFileName, int callingFromHandleEvent);

        public void successRigging();

        public void manualRiggingBoundaryCheck(boolean isDeletable);

        public void prevModelDelete();

        public void savedThumbnailFile(int num, String mFilePath);

        public void updateRiggingRelatedFile(int num, String mFilePath);

        public void saveSkeletonFile(int mNum, String mFilePath);

        public void saveJWFile(int mNum, String mFilePath);
    }
}
