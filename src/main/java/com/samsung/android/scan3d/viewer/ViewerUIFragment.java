/*
 * Drives the controls laid over a 3D model viewer. These are a confirm screen with back and save,
 * a detail screen with share, camera, reset and map-to-body buttons, and a rigging flow whose
 * stage lives in mRiggingCurrentState and is stepped by updateRiggingUI. Each user action is
 * forwarded to the UItoGLViewerCB given to setCallback, and the holder calls back into public
 * methods such as successRigging, failRigging, manualRiggingBoundaryCheck and
 * setManualRiggingUIInitPos. In manual rigging, nine draggable circles mirror positions in one
 * shared joint list, which is drawn and sent for boundary checks. An arguments bundle and the
 * callback must both exist before onViewCreated runs.
 */
package com.samsung.android.scan3d.viewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.arcsoft.libarc3dbinding.parameters.ARC_DC3DM_JointList;
import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.logging.SALogUtil;
import com.samsung.android.scan3d.main.ui.IActionbarCallback;
import com.samsung.android.scan3d.util.DisplayInfo;

import java.util.ArrayList;

/**
 * Built with newInstance, then wired by the host through setCallback and setActionbarCallback; the
 * inflated root is kept in mView and the widgets are bound once in onViewCreated.
 */
public class ViewerUIFragment extends Fragment {

    /**
     * Must match the nine circles put into manualPosition in onViewCreated (indexes 0 to 8) and
     * the cases in changeJointToPoint; it bounds the loops over the circles and over the first
     * entries of the joint list.
     */
    public static final int MAX_RIGGING_POINT = 9; // manual rigging position number
    /**
     * Passed as the duration to every fadeIn and fadeOut call made by this fragment.
     */
    private final int delay = 200;  // animation duration in ms
    // manual rigging joint position
    public RelativeLayout mSkeletonView = null;
    /**
     * Draws the lines between the circles; it is redrawn from manualPosition after each accepted
     * drag and cleared by clearJointList.
     */
    DrawLineView drawSkeletonView;
    /**
     * Joint list from setManualRiggingUIInitPos, kept by reference: drags edit its positions in
     * place, and the same object goes to the boundary check. It must be set before the edit button
     * starts manual rigging, since changePointToJoint and updateJointList read it directly.
     */
    ARC_DC3DM_JointList initManualRiggingPosition = null;
    /**
     * Help dialog opened from the rigging button; kept so a configuration change, pause or back
     * press can dismiss it.
     */
    ViewerHelloAnimFragment viewerHelloFragment = null;
    String VIEWER_HELLO_FILTER_TAG = "ViewerHelloAnimFragment";
    protected Context mContext;
    /**
     * Bare model name cut from mObjFileName, used in the detail screen title and its accessibility
     * announcement.
     */
    volatile String mJustobjfileName;
    volatile String mObjFileName;
    /**
     * Either "CONFIRM_VIEW_MODE" or "VIEWER"; a null argument falls back to "VIEWER", and
     * confirming the model switches it to "VIEWER".
     */
    volatile String mCurViewerMode;
    /**
     * Scan mode from the arguments; zero hides the rigging button (see showRiggingButton), and
     * updateViewerBaseMenu rewrites it.
     */
    volatile int scanType;
    /**
     * Initial rigging flag; true makes riggingStatus start as gotoRiggingCancel, false as
     * gotoRiggingState.
     */
    volatile boolean isRigging;
    // start using views
    private TextView mCancelButton, mSaveButton, mRiggingCancelButton, mRiggingAttachCancelButton, mProgressbarText,
            mRiggingEditButton, mRiggingAttachButton, mGuideText, mGuideTextTitle;
    private ImageView mResetButton;
    private ViewGroup mScanView, mRiggingView, mBottomMenu;
    private RelativeLayout mView, mProgressbarLayout, mGuideTextLayout;
    private ViewerButton mRiggingButton;
    private ViewerButton mCameraButton, mShareButton;
    // stop using views
    private AlertDialog deleteAlert = null;
    private AlertDialog saveAlert = null;
    /**
     * True while the confirm layout is shown; only setViewMode writes it,
     * UI2GLViewer_ChangeScanView receives it, and isConfirmed returns its negation.
     */
    private boolean isConfirmScreen = true;
    /**
     * Circle views in screen-point order 0..8; each circle's index is also stored as its view tag,
     * which the touch listener reads back.
     */
    private ArrayList<View> manualPosition = new ArrayList<>();
    private UItoGLViewerCB UItoGLViewerCallback;
    /**
     * NONE after every setRiggingStatus call, AUTO_RIGGING once the rigging button starts the
     * flow, and MANUAL_RIGGING after the edit button; RiggingProcess picks the processing call
     * from it.
     */
    private ViewerState.BindingType bindingType;
    /**
     * Stage of the rigging flow; button handlers set it, and updateRiggingUI acts on it and moves
     * it on one step.
     */
    private ViewerState.RiggingUIState mRiggingCurrentState;
    /**
     * What the next rigging button press does: gotoRiggingState starts the flow; gotoRiggingCancel
     * toggles back and asks the viewer to recover.
     */
    private RiggingStatus riggingStatus;
    private IActionbarCallback actionbarCb;
    /**
     * Activity title saved in onResume and put back in onPause.
     */
    private String prevTitle;
    /**
     * Latest background rigging thread; each RiggingProcess call replaces it.
     */
    private Thread autoRiggingProcessingThread;
    // manual rigging
    private ViewerState.ManualRiggingTouchState mTouchState;
    /**
     * Index of the circle last pressed, set on ACTION_DOWN and used by the MOVE events that
     * follow.
     */
    private int mSelectedRiggingPoint = 0;
    /**
     * Result of the latest boundary check, written by manualRiggingBoundaryCheck; ACTION_MOVE
     * reads whatever value it holds right after asking UI2GLViewer_CheckBoundaryManualRigging.
     */
    private boolean isInModelBoundary = true;
    private boolean bLastBoundaryCheck = true;
    /**
     * mStartX and mStartY hold the offset from the circle's top-left corner to the finger at
     * ACTION_DOWN. Example: touch at raw (500, 800) on a circle at (480, 770) gives (20, 30), so a
     * move to (600, 900) places the circle at (580, 870).
     */
    private float mStartX;
    private float mStartY;
    private String TAG = ViewerUIFragment.class.getSimpleName();
    /**
     * Callback handed to the line view; showFaceToast only logs and hideFaceToast does nothing.
     */
    DrawLineView.DrawLineViewCallback mDrawSkeletonCallback = new DrawLineView.DrawLineViewCallback() {
        @Override
        public void showFaceToast() {
            Log.d(TAG, "showFaceToast: ");
        }

        @Override
        public void hideFaceToast() {

        }
    };

    /**
     * The caller must attach arguments carrying curViewerMode, ObjFilename, ScanMode and isRigging
     * before the view is created.
     */
    public static ViewerUIFragment newInstance() {
        return new ViewerUIFragment();
    }

    /**
     * Runs the rigging call on a new thread, so the callback runs off the main thread. The binding
     * type is read inside the thread: AUTO_RIGGING picks automatic processing, and any other
     * value, MANUAL_RIGGING or NONE, picks manual. Nothing happens when no callback is set.
     */
    public void RiggingProcess() {
        Log.d(TAG, "UI2GLViewer_AutoRiggingProcessing: getBindingType()=>" + getBindingType());
        autoRiggingProcessingThread = new Thread(() -> {
            if (UItoGLViewerCallback != null) {
                if (getBindingType() == ViewerState.BindingType.AUTO_RIGGING) {
                    UItoGLViewerCallback.UI2GLViewer_AutoRiggingProcessing();
                } else {
                    UItoGLViewerCallback.UI2GLViewer_ManualRiggingProcessing();
                }
            }
        });
        autoRiggingProcessingThread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is cast to RelativeLayout, so the layout's top element must be one.
        mView = (RelativeLayout) inflater.inflate(R.layout.viewer_ui_main_fragment, container, false);
        // Application context used later for strings, toasts, text scaling and the media scan.
        mContext = getActivity().getApplicationContext();
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        // Arguments are required; without a bundle the reads below fail.
        Bundle args = getArguments();
        mCurViewerMode = args.getString("curViewerMode");
        mObjFileName = args.getString("ObjFilename");
        scanType = args.getInt("ScanMode");
        isRigging = args.getBoolean("isRigging");
        // The display name is the model file's name without its folder and extension.
        mJustobjfileName = mObjFileName.substring(mObjFileName.lastIndexOf("/") + 1, mObjFileName.lastIndexOf("."));

        if (mCurViewerMode == null) {
            mCurViewerMode = "VIEWER";
        }
        // The flow starts at INIT, and riggingStatus comes from the argument flag, which also
        // resets the binding type to NONE, before any button can be pressed.
        setRiggingCurrentState(ViewerState.RiggingUIState.INIT);
        setRiggingStatus(isRigging);
        mBottomMenu = (ViewGroup) mView.findViewById(R.id.viewer_bottom_layout);
        mScanView = (ViewGroup) mView.findViewById(R.id.viewer_confirmation_layout);
        mRiggingView = (ViewGroup) mView.findViewById(R.id.viewer_rigging_bottom_layout);
        mCancelButton = (TextView) mView.findViewById(R.id.scanview_back_button);
        mSaveButton = (TextView) mView.findViewById(R.id.viewer_mode_button);
        // progressbar layout
        mProgressbarText = (TextView) mView.findViewById(R.id.viewer_progress_text);
        mProgressbarLayout = (RelativeLayout) mView.findViewById(R.id.rigging_progress_bar_layout);
        mCameraButton = (ViewerButton) mView.findViewById(R.id.capture_button);
        mShareButton = (ViewerButton) mView.findViewById(R.id.share_button);
        mRiggingButton = (ViewerButton) mView.findViewById(R.id.rigging_button);
        mRiggingEditButton = (TextView) mView.findViewById(R.id.viewer_rigging_edit_button);
        mRiggingAttachButton = (TextView) mView.findViewById(R.id.viewer_rigging_attach_button);
        mRiggingAttachCancelButton = (TextView) mView.findViewById(R.id.viewer_rigging_cancle_button);
        ViewerUtil.applyUpToLargeLevel(mContext, mRiggingAttachButton, 16);
        ViewerUtil.applyUpToLargeLevel(mContext, mRiggingAttachCancelButton, 16);
        ViewerUtil.applyUpToLargeLevel(mContext, mSaveButton, 16);
        ViewerUtil.applyUpToLargeLevel(mContext, mCancelButton, 16);

        mSkeletonView = (RelativeLayout) mView.findViewById(R.id.manual_rigging_view);
        // The circles are added below in index order, so list index i is screen point i, which
        // changeJointToPoint maps to a joint id.
        TextView manual_rigging_position_0 = (TextView) mView.findViewById(R.id.manual_rigging_positon_0);
        TextView manual_rigging_position_1 = (TextView) mView.findViewById(R.id.manual_rigging_positon_1);
        TextView manual_rigging_position_2 = (TextView) mView.findViewById(R.id.manual_rigging_positon_2);
        TextView manual_rigging_position_3 = (TextView) mView.findViewById(R.id.manual_rigging_positon_3);
        TextView manual_rigging_position_4 = (TextView) mView.findViewById(R.id.manual_rigging_positon_4);
        TextView manual_rigging_position_5 = (TextView) mView.findViewById(R.id.manual_rigging_positon_5);
        TextView manual_rigging_position_6 = (TextView) mView.findViewById(R.id.manual_rigging_positon_6);
        TextView manual_rigging_position_7 = (TextView) mView.findViewById(R.id.manual_rigging_positon_7);
        TextView manual_rigging_position_8 = (TextView) mView.findViewById(R.id.manual_rigging_positon_8);

        manualPosition.add(manual_rigging_position_0);
        manualPosition.add(manual_rigging_position_1);
        manualPosition.add(manual_rigging_position_2);
        manualPosition.add(manual_rigging_position_3);
        manualPosition.add(manual_rigging_position_4);
        manualPosition.add(manual_rigging_position_5);
        manualPosition.add(manual_rigging_position_6);
        manualPosition.add(manual_rigging_position_7);
        manualPosition.add(manual_rigging_position_8);

        // The line view reports through mDrawSkeletonCallback.
        drawSkeletonView = (DrawLineView) mView.findViewById(R.id.drawingView);
        drawSkeletonView.setCallback(mDrawSkeletonCallback);

        mRiggingCancelButton = (TextView) mView.findViewById(R.id.rigging_cancle_button);
        mResetButton = (ImageView) mView.findViewById(R.id.reset_button);

        mGuideTextLayout = (RelativeLayout) mView.findViewById(R.id.viewer_guide_text_layout);
        mGuideText = (TextView) mView.findViewById(R.id.viewer_upper_guide_text);
        mGuideTextTitle = (TextView) mView.findViewById(R.id.viewer_upper_guide_text_title);


        // The progress overlay stays hidden until rigging or GIF work shows it; the rigging button
        // follows scanType, and its label and icon are set without toggling status.
        mProgressbarLayout.setVisibility(View.INVISIBLE);
        showRiggingButton(scanType);
        changeRiggingButton(false);
        mCancelButton.setClickable(true);
        mCancelButton.setTooltipText(getString(R.string.viewer_cancel));

        mCancelButton.setContentDescription(getString(R.string.viewer_cancel) + "," + getString(R.string.button));
        // Disabled on press to block repeats until onResume or onBackPressed re-enables it; then
        // the viewer is told to go back to the scan view with the current confirm flag.
        mCancelButton.setOnClickListener(v -> {
            SALogUtil.setSAScreenId("112");
            SALogUtil.sendSAEventLog("1124");
            mCancelButton.setClickable(false);
            UItoGLViewerCallback.UI2GLViewer_ChangeScanView(isConfirmScreen);
        });

        mSaveButton.setClickable(true);
        mSaveButton.setTooltipText(getString(R.string.viewer_Save));
        mSaveButton.setContentDescription(getString(R.string.viewer_Save) + "," + getString(R.string.button));
        // Confirms the model through the callback, then moves into viewer mode, so setViewMode
        // fades out the confirm layout and fades in the bottom menu.
        mSaveButton.setOnClickListener(v -> {
            if (saveAlert == null || (saveAlert != null && !saveAlert.isShowing())) {     // if save alert is currently showing. do not update SCREEN_ID
                SALogUtil.setSAScreenId("112");
            }
            SALogUtil.sendSAEventLog("1125");
            mSaveButton.setClickable(false);
            UItoGLViewerCallback.UI2GLViewer_ConfirmModel();
            mCurViewerMode = "VIEWER";
            setViewMode();
        });

        mShareButton.setClickable(true);
        mShareButton.setTooltipText(getString(R.string.actionbar_share));
        mShareButton.setImageResource(R.drawable.ic_share_ic);
        mShareButton.setText(getString(R.string.actionbar_share));
        mShareButton.setContentDescription(getString(R.string.actionbar_share));
        // Share locks itself on press until onResume; camera, below, locks until onResume or
        // onBackPressed.
        mShareButton.setOnClickListener(v -> {
            mShareButton.setClickable(false);
            SALogUtil.setSAScreenId("105");
            SALogUtil.sendSAEventLog("1061");
            UItoGLViewerCallback.UI2GLViewer_StartShare();
        });

        mCameraButton.setClickable(true);
        mCameraButton.setTooltipText(getString(R.string.intro_permission_camera));
        mCameraButton.setText(getString(R.string.intro_permission_camera));
        mCameraButton.setImageResource(R.drawable.ic_take_picture_ic);
        mCameraButton.setContentDescription(getString(R.string.intro_permission_camera));
        mCameraButton.setOnClickListener(v -> {
            mCameraButton.setClickable(false);
            SALogUtil.setSAScreenId("105");
            SALogUtil.sendSAEventLog("1052");
            UItoGLViewerCallback.UI2GLViewer_ChangeCameraPreview();
        });

        mRiggingButton.setClickable(true);
        // The very first press opens the help dialog, and the preference then marks it done. In
        // gotoRiggingState the press selects AUTO_RIGGING, flips status to gotoRiggingCancel and
        // calls updateRiggingUI, which from INIT shows the rigging panel and moves to ATTACH. In
        // gotoRiggingCancel, changeRiggingButton(true) flips status back and asks the viewer to
        // recover.
        mRiggingButton.setOnClickListener(v -> {

            Log.d(TAG, "mRiggingButton onClick riggingStatus=>" + riggingStatus);
            UItoGLViewerCallback.UI2GLViewer_CancelSmartTips();
            SALogUtil.setSAScreenId("105");
            SALogUtil.sendSAEventLog("1051");

            if (ViewerPreference.needToShowHelpScreen(mView.getContext())) {
                viewerHelloFragment = ViewerHelloAnimFragment.newInstance();
                viewerHelloFragment.setTargetFragment(ViewerUIFragment.this, 0);
                viewerHelloFragment.show(getFragmentManager(), VIEWER_HELLO_FILTER_TAG);
                ViewerPreference.setHelpScreenDone(mView.getContext());
            }

            if (riggingStatus == RiggingStatus.gotoRiggingState) {
                setBindingType(ViewerState.BindingType.AUTO_RIGGING);
                toggleRiggingButton();
                updateRiggingUI();
            } else if (riggingStatus == RiggingStatus.gotoRiggingCancel) {
                changeRiggingButton(true);
            }

        });

        mRiggingCancelButton.setClickable(true);
        mRiggingCancelButton.setContentDescription(getString(R.string.viewer_rigging_processing_cancel) + "," + getString(R.string.button));
        // Forces PROCESSING_CANCEL so updateRiggingUI cancels the work, restores the bottom menu
        // and sets DONE; changeRiggingButton(true) then flips status, so from gotoRiggingCancel
        // the button returns to gotoRiggingState and UI2GLViewer_RiggingRecover is called.
        mRiggingCancelButton.setOnClickListener(v -> {

            Log.d(TAG, "mRiggingCancelButton onClick getRiggingCurrentState();" + getRiggingCurrentState());
            SALogUtil.setSAScreenId("122");
            SALogUtil.sendSAEventLog("1163");
            setRiggingCurrentState(ViewerState.RiggingUIState.PROCESSING_CANCEL);
            updateRiggingUI();
            changeRiggingButton(true);

        });

        mRiggingAttachCancelButton.setClickable(true);
        mRiggingAttachCancelButton.setContentDescription(getString(R.string.viewer_cancel) + ", " + getString(R.string.button));
        // CANCEL sends updateRiggingUI into its DONE/CANCEL branch, which hides the rigging panel
        // and returns the state to INIT; setRiggingStatus(false) first resets status to
        // gotoRiggingState and binding to NONE.
        mRiggingAttachCancelButton.setOnClickListener(v -> {
            Log.d(TAG, "mRiggingAttachCancelButton onClick: riggingStatus " + riggingStatus);
            SALogUtil.setSAScreenId("121");
            SALogUtil.sendSAEventLog("1161");
            setRiggingCurrentState(ViewerState.RiggingUIState.CANCEL);
            setRiggingStatus(false);
            updateRiggingUI();
        });

        mRiggingEditButton.setClickable(true);
        // Acts only while AUTO_RIGGING is selected: it switches to manual binding, asks the viewer
        // to set up manual rigging, places the circles from the joint list and shows the drag
        // guide. updateRiggingUI leaves EDIT_RIGGING as it is.
        mRiggingEditButton.setOnClickListener(v -> {
            Log.d(TAG, "mManualRiggingButton onClick: ");
            SALogUtil.setSAScreenId("105");
            if (getBindingType() == ViewerState.BindingType.AUTO_RIGGING) {
                setBindingType(ViewerState.BindingType.MANUAL_RIGGING);
                manualRiggingInitPos();
                mResetButton.setVisibility(View.INVISIBLE);
                UItoGLViewerCallback.UI2GLViewer_ShowResetButton(false);
                mRiggingEditButton.setVisibility(View.GONE);
                mGuideTextTitle.setText(R.string.viewer_map_to_body);
                mGuideText.setText("Drag the circles to control\nwhere your model can bend.");
                mGuideTextLayout.setVisibility(View.VISIBLE);
                setRiggingCurrentState(ViewerState.RiggingUIState.EDIT_RIGGING);
                updateRiggingUI();
            }
        });

        mRiggingAttachButton.setClickable(true);
        mRiggingAttachButton.setContentDescription(getString(R.string.viewer_map) + ", " + getString(R.string.button));
        // From ATTACH, updateRiggingUI clears the circles if binding is manual, shows progress,
        // starts RiggingProcess and then sets PROCESSING_CANCEL.
        mRiggingAttachButton.setOnClickListener(v -> {
            Log.d(TAG, "mRiggingAttachButton onClick: ");
            SALogUtil.setSAScreenId("121");
            SALogUtil.sendSAEventLog("1162");
            setRiggingCurrentState(ViewerState.RiggingUIState.ATTACH);
            updateRiggingUI();
        });

        mResetButton.setClickable(true);
        // The screen id depends on mode: 112 on the confirm screen, 121 while attaching, 105
        // otherwise. The button then hides and locks itself and the viewer resets; showResetButton
        // brings it back.
        mResetButton.setOnClickListener(v -> {
            Log.d(TAG, "mResetButton onClick");
            if ((mCurViewerMode.equals("CONFIRM_VIEW_MODE")) && isConfirmScreen) {
                SALogUtil.setSAScreenId("112");
            } else if (mCurViewerMode.equals("VIEWER")) {
                if (getRiggingCurrentState() == ViewerState.RiggingUIState.ATTACH) {
                    SALogUtil.setSAScreenId("121");
                } else {
                    SALogUtil.setSAScreenId("105");
                }
            }
            SALogUtil.sendSAEventLog("1165");
            mResetButton.setClickable(false);
            mResetButton.setVisibility(View.INVISIBLE);
            UItoGLViewerCallback.UI2GLViewer_ShowResetButton(false);
            UItoGLViewerCallback.UI2GLViewer_Reset();
        });

        // Touch listeners go on the circles before setViewMode, which calls the callback, so
        // setCallback must already have been made.
        initManualRiggingPosition();
        setViewMode();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (deleteAlert != null && deleteAlert.isShowing()) {
            deleteAlert.dismiss();
        } else if (saveAlert != null && saveAlert.isShowing()) {
            saveAlert.dismiss();
        } else if (viewerHelloFragment != null) {
            viewerHelloFragment.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // The title is replaced on each resume and restored on pause; the detail title puts the
        // model name wherever the resource string contains %s.
        prevTitle = String.valueOf(getActivity().getTitle());
        if ("CONFIRM_VIEW_MODE".equals(mCurViewerMode)) {
            getActivity().setTitle(getString(R.string.viewer_confirm_screen));
        } else {
            getActivity().setTitle(getString(R.string.viewer_detail_screen).replace("%s", mJustobjfileName));
        }
        // Buttons that locked themselves on press are unlocked again when the screen returns.
        mCancelButton.setClickable(true);
        mCameraButton.setClickable(true);
        mShareButton.setClickable(true);
        mRiggingButton.setClickable(true);
        mResetButton.setClickable(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().setTitle(prevTitle);
        if (viewerHelloFragment != null) {
            viewerHelloFragment.dismiss();
        }
    }

    void onHelpScreenClosed() {
        Log.d(TAG, "onHelpScreenClosed: ");
    }

    public void setCallback(UItoGLViewerCB callback) {
        this.UItoGLViewerCallback = callback;
    }

    /**
     * Stores the latest boundary result read by the ACTION_MOVE handler.
     */
    public void manualRiggingBoundaryCheck(boolean isInModelBoundary) {
        this.isInModelBoundary = isInModelBoundary;
    }

    public void manualRiggingInitDone(ARC_DC3DM_JointList jointList, int result) {
        Log.d(TAG, "manualRiggingInitDone: jointList=>" + jointList + "result=>" + result);
    }

    public void setActionbarCallback(IActionbarCallback callback) {
        this.actionbarCb = callback;
    }

    // maps a circle index on screen to its joint id in the joint list
    private int changeJointToPoint(int point) {
        // Maps a screen point to a joint id: 0 head, 1 and 2 shoulders, 3 and 4 wrists, 5 and 6
        // hips, 7 and 8 ankles, left before right. Any other point gives 0.
        int result = 0;
        Log.d(TAG, "changeJointToPoint: " + point);
        switch (point) {
            case 0:
                result = ViewerState.RIGGINGPOINT.HS_AB_HEADORIENT;
                break;
            case 1:
                result = ViewerState.RIGGINGPOINT.HS_AB_SHOULDERLEFT;
                break;
            case 2:
                result = ViewerState.RIGGINGPOINT.HS_AB_SHOULDERRIGHT;
                break;
            case 3:
                result = ViewerState.RIGGINGPOINT.HS_AB_WRISTLEFT;
                break;
            case 4:
                result = ViewerState.RIGGINGPOINT.HS_AB_WRISTRIGHT;
                break;
            case 5:
                result = ViewerState.RIGGINGPOINT.HS_AB_HIPLEFT;
                break;
            case 6:
                result = ViewerState.RIGGINGPOINT.HS_AB_HIPRIGHT;
                break;
            case 7:
                result = ViewerState.RIGGINGPOINT.HS_AB_ANKLELEFT;
                break;
            case 8:
                result = ViewerState.RIGGINGPOINT.HS_AB_ANKELRIGHT;
                break;
        }
        return result;
    }


    /**
     * Reverse of changeJointToPoint: for each of the first nine joint entries it finds the circle
     * for that id (unknown ids land on circle 0) and centres it on the joint. Joint Y includes the
     * status bar height, so that is subtracted here and added back in updateJointList. Example:
     * joint (400, 900), circle 60 px wide, status bar 72 gives top-left (370, 798).
     */
    private void changePointToJoint() {
        int point = 0;
        for (int i = 0; i < MAX_RIGGING_POINT; i++) {
            int joint = initManualRiggingPosition.m_JointList[i].m_JointID;
            if (joint == ViewerState.RIGGINGPOINT.HS_AB_HEADORIENT) {
                point = 0;
            } else if (joint == ViewerState.RIGGINGPOINT.HS_AB_WRISTRIGHT) {
                point = 4;
            } else if (joint == ViewerState.RIGGINGPOINT.HS_AB_SHOULDERLEFT) {
                point = 1;
            } else if (joint == ViewerState.RIGGINGPOINT.HS_AB_SHOULDERRIGHT) {
                point = 2;
            } else if (joint == ViewerState.RIGGINGPOINT.HS_AB_WRISTLEFT) {
                point = 3;
            } else if (joint == ViewerState.RIGGINGPOINT.HS_AB_HIPLEFT) {
                point = 5;
            } else if (joint == ViewerState.RIGGINGPOINT.HS_AB_HIPRIGHT) {
                point = 6;
            } else if (joint == ViewerState.RIGGINGPOINT.HS_AB_ANKLELEFT) {
                point = 7;
            } else if (joint == ViewerState.RIGGINGPOINT.HS_AB_ANKELRIGHT) {
                point = 8;
            } else {
                point = 0;
            }

            manualPosition.get(point).setX(initManualRiggingPosition.m_JointList[i].m_JointPos.x - manualPosition.get(point).getWidth() / 2f);
            manualPosition.get(point).setY(initManualRiggingPosition.m_JointList[i].m_JointPos.y - getActivity().getApplicationContext().getResources().getDimension(R.dimen.statusbar_default_height) - manualPosition.get(point).getWidth() / 2f);
            manualPosition.get(point).setVisibility(View.VISIBLE);
        }
    }

    /**
     * With update true, status is flipped first. Nothing more happens until a callback exists. In
     * gotoRiggingState the plain icon shows and the viewer hears the button is off (and, after a
     * flip, to recover); in gotoRiggingCancel the selected icon shows and the viewer hears it is
     * on, except at INIT.
     */
    private void changeRiggingButton(boolean update) {
        if (update) {
            toggleRiggingButton();
        }
        if (UItoGLViewerCallback != null) {
            mRiggingButton.setContentDescription(String.format(mContext.getString(R.string.viewer_map_to_body)));
            mRiggingButton.setTooltipText(String.format(mContext.getString(R.string.viewer_map_to_body)));
            mRiggingButton.setText(String.format(mContext.getString(R.string.viewer_map_to_body)));

            if (riggingStatus == RiggingStatus.gotoRiggingState) {
                mRiggingButton.setImageResource(R.drawable.ic_ma_to_body_ic);
                if (update) {
                    UItoGLViewerCallback.UI2GLViewer_RiggingRecover();
                }
                UItoGLViewerCallback.UI2GLViewer_RiggingButton(false);
            } else if (riggingStatus == RiggingStatus.gotoRiggingCancel) {
                mRiggingButton.setImageResource(R.drawable.ic_ma_to_body_ic_selected);
                if (getRiggingCurrentState() != ViewerState.RiggingUIState.INIT) {
                    UItoGLViewerCallback.UI2GLViewer_RiggingButton(true);
                }
            }
        }
    }

    /**
     * Shows the progress overlay without its text; endSaveAGIF hides it again.
     */
    public void startAGIF() {
        mProgressbarLayout.setVisibility(View.VISIBLE);
        mProgressbarText.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the overlay and guide, then toasts the GIF folder: the making message when
     * curObjViewCnt is 0, the saving message otherwise. Skipped entirely when mContext is null.
     */
    public void endSaveAGIF(final String gifFileName, int curObjViewCnt) {
        mProgressbarLayout.setVisibility(View.INVISIBLE);
        mGuideTextLayout.setVisibility(View.INVISIBLE);
        if (mContext != null) {
            String gifPath = mContext.getString(R.string.viewer_internal_storage) + "/DCIM/GIF" + "/";

            Toast gif_saved = null;
            if (curObjViewCnt == 0) {
                gif_saved = Toast.makeText(mContext, mContext.getString(R.string.viewer_making_agif, gifPath), Toast.LENGTH_SHORT);
            } else {
                gif_saved = Toast.makeText(mContext, mContext.getString(R.string.viewer_saving_agif, gifPath), Toast.LENGTH_SHORT);
            }
            gif_saved.getView().setBackgroundTintList(ColorStateList.valueOf(getContext().getColor(R.color.background_dim_50p)));
            gif_saved.getView().findViewById(R.id.GIF_saved_toast);
            gif_saved.show();

            // Asks the media scanner to index the new file; a null MIME type lets it infer the
            // type from the extension.
            MediaScannerConnection.scanFile(mContext.getApplicationContext(), new String[]{gifFileName}, null, null);
        }
    }

    /**
     * Keeps the object itself, not a copy, so later drags change the caller's joint list.
     */
    public void setManualRiggingUIInitPos(ARC_DC3DM_JointList initPos) {
        Log.d(TAG, "setManualRiggingUIInitPos: initPos " + initPos);
        this.initManualRiggingPosition = initPos;
    }

    /**
     * Sends the text as an accessibility announcement only when the accessibility manager exists
     * and is enabled; otherwise nothing is spoken.
     */
    public void runVoice(String text) {
        AccessibilityManager mAccessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        Log.d("viVoiceAssistant", "mAccessibilityManager: " + mAccessibilityManager);
        if (mAccessibilityManager != null) {
            Log.d("viVoiceAssistant", "mAccessibilityManager Enable: " + mAccessibilityManager.isEnabled());
        }
        if (mAccessibilityManager != null && mAccessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(text);
            event.setPackageName(getContext().getPackageName());
            mAccessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * The rigging button follows the new scan mode, and 0 hides it.
     */
    public void updateViewerBaseMenu(int mode) {
        Log.d(TAG, "updateViewerBaseMenu: scanMode=>" + mode);
        showRiggingButton(mode);
        scanType = mode;
    }

    /**
     * Returns true when it handled back. On the confirm screen it opens the save, discard and
     * cancel dialog. In ATTACH, PROCESSING_CANCEL or EDIT_RIGGING it cancels rigging, clears the
     * circles if editing, and ends at INIT. Otherwise it dismisses at most one open dialog and
     * returns false, so the host handles back.
     */
    public boolean onBackPressed() {
        mCancelButton.setClickable(true);
        mCameraButton.setClickable(true);
        mRiggingButton.setClickable(true);
        mResetButton.setClickable(true);
        Log.d(TAG, "onBackPressed: isConfirmScreen=>" + isConfirmScreen + " mCurViewerMode=>" + mCurViewerMode);
        if ((mCurViewerMode.equals("CONFIRM_VIEW_MODE")) && isConfirmScreen) {
            if (saveAlert == null || (saveAlert != null && !saveAlert.isShowing())) {     // if save alert is currently showing. do not update SCREEN_ID
                SALogUtil.setSAScreenId("112");
            }
            SALogUtil.sendSAEventLog("1124");
            saveModelAlertDialog("", getString(R.string.viewer_Save_Dialog),
                    getString(R.string.viewer_Save),
                    getString(R.string.viewer_Discard),
                    getString(R.string.viewer_cancel));

            return true;
        } else if (getRiggingCurrentState() == ViewerState.RiggingUIState.ATTACH ||
                getRiggingCurrentState() == ViewerState.RiggingUIState.PROCESSING_CANCEL ||
                getRiggingCurrentState() == ViewerState.RiggingUIState.EDIT_RIGGING) {

            if (getRiggingCurrentState() == ViewerState.RiggingUIState.EDIT_RIGGING) {
                clearJointList();
            }

            Log.d(TAG, "onBackPressed: return rigging...." + getRiggingCurrentState());
            UItoGLViewerCallback.UI2GLViewer_RiggingCancel();
            // DONE is set first so updateRiggingUI takes its DONE/CANCEL branch and resets to
            // INIT; setRiggingStatus then restores gotoRiggingState before the button is redrawn.
            setRiggingCurrentState(ViewerState.RiggingUIState.DONE);
            updateRiggingUI();
            setRiggingStatus(false);
            changeRiggingButton(false);
            if (viewerHelloFragment != null) {
                viewerHelloFragment.dismiss();
            }

            return true;
        } else if (deleteAlert != null && deleteAlert.isShowing()) {
            deleteAlert.dismiss();
        } else if (saveAlert != null && saveAlert.isShowing()) {
            saveAlert.dismiss();
        } else if (viewerHelloFragment != null) {
            viewerHelloFragment.dismiss();
        }
        return false;
    }

    /**
     * The positive button asks the viewer to delete the model; the negative button sets the
     * activity title back to the detail title and closes.
     */
    protected void deleteAlertDialog(String title, String content, String posText, String negText) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage(content);
        alertDialogBuilder.setPositiveButton(posText, (dialog, id) -> {
            SALogUtil.setSAScreenId("105");
            SALogUtil.sendSAEventLog("1072");
            UItoGLViewerCallback.UI2GLViewer_UI_DeleteModel();
        });

        alertDialogBuilder.setNegativeButton(negText, (dialog, id) -> {
            SALogUtil.setSAScreenId("105");
            SALogUtil.sendSAEventLog("1071");
            getActivity().setTitle(getString(R.string.viewer_detail_screen).replace("%s", mJustobjfileName));
            dialog.dismiss();
        });

        deleteAlert = alertDialogBuilder.create();
        deleteAlert.show();
    }


    /**
     * Hides all nine circles, wipes the lines and hides the edit button; the joint list values are
     * kept.
     */
    private void clearJointList() {
        for (int i = 0; i < MAX_RIGGING_POINT; i++) {
            manualPosition.get(i).setVisibility(View.INVISIBLE);
        }
        drawSkeletonView.clearDrawing();
        mRiggingEditButton.setVisibility(View.INVISIBLE);
    }

    /**
     * DONE makes updateRiggingUI hide the progress and return to INIT; riggingStatus is kept, so
     * after a run started by the rigging button the icon stays selected.
     */
    public void successRigging() {
        Log.d(TAG, "successRigging: ");
        setRiggingCurrentState(ViewerState.RiggingUIState.DONE);
        updateRiggingUI();
        changeRiggingButton(false);
    }

    /**
     * Same reset as successRigging, but status also returns to gotoRiggingState, so the icon and
     * the viewer's rigging button go back to off.
     */
    public void failRigging() {
        setRiggingCurrentState(ViewerState.RiggingUIState.DONE);
        updateRiggingUI();
        setRiggingStatus(false);
        changeRiggingButton(false);
    }

    /**
     * Looks the button up from mView when this is called before onViewCreated has bound it; mView
     * must already exist.
     */
    public ViewerButton getImageView4SmartTips() {
        if (mRiggingButton == null) {
            mRiggingButton = (ViewerButton) mView.findViewById(R.id.rigging_button);
        }
        return mRiggingButton;
    }

    public ViewerState.RiggingUIState getRiggingCurrentState() {
        return mRiggingCurrentState;
    }

    private void setRiggingCurrentState(ViewerState.RiggingUIState state) {
        mRiggingCurrentState = state;
    }

    /**
     * True leaves the button in its selected state, false in its plain state; the binding type is
     * reset to NONE either way.
     */
    public void updateRiggingButton(boolean isRigging) {
        Log.d(TAG, "updateRiggingButton: isRigging->" + isRigging);
        setRiggingStatus(isRigging);
        changeRiggingButton(false);
    }

    /**
     * True once the detail layout is shown instead of the confirm layout.
     */
    public boolean isConfirmed() {
        return !isConfirmScreen;
    }

    /**
     * A new ViewerAnimation is made for each fade call.
     */
    private void fadeIn(View targetView, int delay, LinearInterpolator interplator) {
        ViewerAnimation fadeAnimation = new ViewerAnimation();
        fadeAnimation.fadeIn(targetView, delay, interplator);
    }

    private void fadeOut(View targetView, int delay, LinearInterpolator interplator) {
        ViewerAnimation fadeAnimation = new ViewerAnimation();
        fadeAnimation.fadeOut(targetView, delay, interplator);
    }

    private ViewerState.BindingType getBindingType() {
        return bindingType;
    }

    private void setBindingType(ViewerState.BindingType type) {
        this.bindingType = type;
    }

    private ViewerState.ManualRiggingTouchState getTouchState() {
        return mTouchState;
    }

    private void setTouchState(ViewerState.ManualRiggingTouchState manualRiggingTouchState) {
        this.mTouchState = manualRiggingTouchState;
    }

    /**
     * Skipped while a circle is pressed or dragged; the touch state is non-null once
     * initManualRiggingPosition has run in onViewCreated.
     */
    private void initManualRiggingPosIcon() {
        if (getTouchState().equals(ViewerState.ManualRiggingTouchState.NONE)
                || getTouchState().equals(ViewerState.ManualRiggingTouchState.UP)) {
            changePointToJoint();
            drawSkeletonView.updateDrawing(manualPosition);
        }
    }

    /**
     * Tags each circle with its index and gives each one its own drag listener, all sharing the
     * selection and offset fields.
     */
    private void initManualRiggingPosition() {
        setTouchState(ViewerState.ManualRiggingTouchState.NONE);
        for (int i = 0; i < MAX_RIGGING_POINT; i++) {

            manualPosition.get(i).setTag(i);
            manualPosition.get(i).setBackgroundResource(R.drawable.viewer_manual_rigging_circle);
            manualPosition.get(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            Log.d(TAG, "onTouch: ACTION_DOWN");
                            // The tag gives the circle index; the offset comes from raw screen
                            // coordinates, so it holds whatever parent the circle sits in.
                            mSelectedRiggingPoint = (int) v.getTag();
                            int x0 = (int) event.getRawX();
                            int y0 = (int) event.getRawY();
                            mStartX = x0 - (int) manualPosition.get(mSelectedRiggingPoint).getX();
                            mStartY = y0 - (int) manualPosition.get(mSelectedRiggingPoint).getY();
                            setTouchState(ViewerState.ManualRiggingTouchState.DOWN);

                            manualPosition.get((int) v.getTag()).setBackgroundResource(R.drawable.viewer_manual_rigging_circle_ripple_effect);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            setTouchState(ViewerState.ManualRiggingTouchState.MOVE);

                            // The proposed position goes into the joint list first, so the
                            // boundary check sees the candidate joint. If it is in bounds the
                            // circle moves and the lines redraw; if not, the joint is rewritten
                            // from the circle's unchanged position, undoing the candidate, and a
                            // toast is shown.
                            updateJointList(mSelectedRiggingPoint, event.getRawX() - mStartX, event.getRawY() - mStartY);
                            UItoGLViewerCallback.UI2GLViewer_CheckBoundaryManualRigging(initManualRiggingPosition, changeJointToPoint(mSelectedRiggingPoint));

                            if (isInModelBoundary) {
                                bLastBoundaryCheck = isInModelBoundary;
                                moveCirclePosition(mSelectedRiggingPoint, event.getRawX() - mStartX, event.getRawY() - mStartY);
                                drawSkeletonView.updateDrawing(manualPosition);
                            } else {
                                Log.d(TAG, "onTouch: out of boundary");
                                updateJointList(mSelectedRiggingPoint, manualPosition.get(mSelectedRiggingPoint).getX(), manualPosition.get(mSelectedRiggingPoint).getY());
                                Toast.makeText(mContext, getString(R.string.viewer_Out_of_Object), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            Log.d(TAG, "ACTION_UP");
                            setTouchState(ViewerState.ManualRiggingTouchState.UP);
                            manualPosition.get((int) v.getTag()).setBackgroundResource(R.drawable.viewer_manual_rigging_circle);
                            break;
                        default:
                            Log.d(TAG, "onTouch: default--");
                    }
                    // Returning true for every action keeps the MOVE and UP events coming to this
                    // circle.
                    return true;
                }
            });
        }
    }

    /**
     * The viewer is asked to set up manual rigging first, then the circles are placed from the
     * joint list.
     */
    private void manualRiggingInitPos() {
        UItoGLViewerCallback.UI2GLViewer_ManualRiggingInit();
        initManualRiggingPosIcon();
    }

    /**
     * Any position that puts the top-left corner below 0 or past the raw screen size is ignored,
     * and the circle stays where it was.
     */
    private void moveCirclePosition(int pos, float x, float y) {
        DisplayInfo.displayMetric mMetric = DisplayInfo.getDisplayMetric(getContext());
        if ((x < 0f) || (y < 0f) || (x > mMetric.rawWidth) || (y > mMetric.rawHeight)) {
        } else {
            manualPosition.get(pos).setX(x);
            manualPosition.get(pos).setY(y);
        }
    }

    // save model alert dialog
    private void saveModelAlertDialog(String title, String content, String posText, String negText, String neuText) {
        // Save confirms the model and moves to viewer mode, as the save button does; discard sends
        // the viewer back to the scan view; cancel only closes.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(content);

        alertDialogBuilder.setPositiveButton(posText, (DialogInterface.OnClickListener) (dialog, id) -> {
            SALogUtil.setSAScreenId("112");
            SALogUtil.sendSAEventLog("1127");
            UItoGLViewerCallback.UI2GLViewer_ConfirmModel();
            mCurViewerMode = "VIEWER";
            setViewMode();
        });

        alertDialogBuilder.setNegativeButton(negText, (dialog, id) -> {
            SALogUtil.setSAScreenId("112");
            SALogUtil.sendSAEventLog("1126");
            UItoGLViewerCallback.UI2GLViewer_ChangeScanView(isConfirmScreen);
        });

        alertDialogBuilder.setNeutralButton(neuText, (dialog, id) -> {
            SALogUtil.setSAScreenId("112");
            SALogUtil.sendSAEventLog("1154");
            // saveAlert is assigned before it is shown, so it is already set whenever this
            // listener can run.
            saveAlert.dismiss();
        });

        saveAlert = alertDialogBuilder.create();
        saveAlert.show();
    }

    /**
     * Also resets the binding type to NONE, so every call drops an earlier AUTO or MANUAL choice.
     */
    private void setRiggingStatus(boolean isRigging) {
        Log.d(TAG, "setRiggingStatus: isRigging=>" + isRigging);
        if (isRigging) {
            riggingStatus = RiggingStatus.gotoRiggingCancel;
        } else {
            riggingStatus = RiggingStatus.gotoRiggingState;
        }
        setBindingType(ViewerState.BindingType.NONE);
    }

    /**
     * Each call hides the rigging panel and reset button, then shows either the confirm layout
     * with the bottom menu hidden, or the bottom menu with the confirm layout faded out. It
     * updates isConfirmScreen and announces the screen. It calls the callback without a check, so
     * the callback must be set.
     */
    private void setViewMode() {
        Log.d(TAG, "setViewMode: " + mCurViewerMode);
        mRiggingView.setVisibility(View.INVISIBLE);
        mResetButton.setVisibility(View.INVISIBLE);
        if (mCurViewerMode.equals("CONFIRM_VIEW_MODE")) {
            SALogUtil.setSAScreenId("112");
            mBottomMenu.setVisibility(View.INVISIBLE);
            fadeIn(mScanView, delay, new LinearInterpolator());
            isConfirmScreen = true;
            mView.getRootView().setAccessibilityPaneTitle(null);
            mView.getRootView().announceForAccessibility(getString(R.string.viewer_confirm_screen));
        } else {
            SALogUtil.setSAScreenId("105");
            fadeOut(mScanView, delay, new LinearInterpolator());
            fadeIn(mBottomMenu, delay, new LinearInterpolator());
            isConfirmScreen = false;
            mView.getRootView().setAccessibilityPaneTitle(null);
            mView.getRootView().announceForAccessibility(getString(R.string.viewer_detail_screen).replace("%s", mJustobjfileName));
        }
        UItoGLViewerCallback.UI2GLViewer_ShowResetButton(false);

    }

    /**
     * Mode 0 removes the button from layout; any other mode shows it.
     */
    private void showRiggingButton(int mode) {
        if (mode == 0) {
            mRiggingButton.setVisibility(View.GONE);
        } else {
            mRiggingButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips between the two statuses; a null status stays null.
     */
    private void toggleRiggingButton() {
        if (riggingStatus == RiggingStatus.gotoRiggingState) {
            riggingStatus = RiggingStatus.gotoRiggingCancel;
        } else if (riggingStatus == RiggingStatus.gotoRiggingCancel) {
            riggingStatus = RiggingStatus.gotoRiggingState;
        }
    }

    /**
     * Turns a circle's top-left corner into its joint's centre by adding half the circle size and
     * the status bar height. Example: circle at (370, 798), 60 by 60, status bar 72 gives joint
     * (400, 900). Every entry with the matching id is written.
     */
    private void updateJointList(int pos, float x, float y) {
        Log.d(TAG, "updateJointList: ");
        int joint = changeJointToPoint(pos);
        for (int i = 0; i < initManualRiggingPosition.m_JointList.length; i++) {
            if (initManualRiggingPosition.m_JointList[i].m_JointID == joint) {
                initManualRiggingPosition.m_JointList[i].m_JointPos.x = (x + (manualPosition.get(pos).getWidth() / 2f));
                initManualRiggingPosition.m_JointList[i].m_JointPos.y = (y + getActivity().getApplicationContext().getResources().getDimension(R.dimen.statusbar_default_height) + (manualPosition.get(pos).getHeight() / 2f));
            }
        }
    }

    /**
     * Unlocks and shows the reset button here and tells the viewer; hideResetButton does the
     * reverse.
     */
    public void showResetButton() {
        mResetButton.setClickable(true);
        mResetButton.setVisibility(View.VISIBLE);
        UItoGLViewerCallback.UI2GLViewer_ShowResetButton(true);
    }

    public void hideResetButton() {
        mResetButton.setClickable(false);
        mResetButton.setVisibility(View.INVISIBLE);
        UItoGLViewerCallback.UI2GLViewer_ShowResetButton(false);
    }

    /**
     * Moves the flow one step per call: INIT goes to ATTACH and shows the panel and guide; ATTACH
     * goes to PROCESSING_CANCEL and starts processing; PROCESSING_CANCEL goes to DONE, cancelling
     * and restoring the menu; DONE or CANCEL goes back to INIT and hides what is left.
     * EDIT_RIGGING is left unchanged. Callers set the state first to choose the branch.
     */
    private void updateRiggingUI() {
        if (getRiggingCurrentState() == ViewerState.RiggingUIState.INIT) {
            setRiggingCurrentState(ViewerState.RiggingUIState.ATTACH);
            Log.d(TAG, "updateRiggingUI[INIT]: start_main");
            fadeIn(mRiggingView, delay, new LinearInterpolator());
            fadeOut(mBottomMenu, delay, new LinearInterpolator());
            mResetButton.setVisibility(View.INVISIBLE);
            mRiggingEditButton.setVisibility(View.GONE);
            UItoGLViewerCallback.UI2GLViewer_ShowResetButton(false);
            mGuideTextTitle.setText(R.string.viewer_map_to_body);
            mGuideText.setText(getString(R.string.viewer_rigging_guide_message));
            mGuideTextLayout.setVisibility(View.VISIBLE);
        } else if (getRiggingCurrentState() == ViewerState.RiggingUIState.EDIT_RIGGING) {
        } else {
            if (getRiggingCurrentState() == ViewerState.RiggingUIState.ATTACH) {
                if (getBindingType() == ViewerState.BindingType.MANUAL_RIGGING) {
                    clearJointList();
                }
                SALogUtil.setSAScreenId("121");
                SALogUtil.sendSAEventLog("1080");

                fadeOut(mRiggingView, delay, new LinearInterpolator());
                fadeIn(mRiggingCancelButton, delay, new LinearInterpolator());
                mProgressbarText.setVisibility(View.VISIBLE);
                fadeIn(mProgressbarLayout, delay, new LinearInterpolator());
                mGuideTextLayout.setVisibility(View.INVISIBLE);
                // The processing thread starts before the state becomes PROCESSING_CANCEL; the
                // next updateRiggingUI call, from the cancel button or back, cancels it.
                RiggingProcess();
                setRiggingCurrentState(ViewerState.RiggingUIState.PROCESSING_CANCEL);

            } else if (getRiggingCurrentState() == ViewerState.RiggingUIState.PROCESSING_CANCEL) {
                Log.d(TAG, "updateRiggingUI[PROCESSING_CANCEL]: cancel");
                UItoGLViewerCallback.UI2GLViewer_RiggingCancel();
                fadeOut(mRiggingCancelButton, delay, new LinearInterpolator());
                fadeOut(mProgressbarLayout, delay, new LinearInterpolator());
                fadeIn(mBottomMenu, delay, new LinearInterpolator());
                mRiggingView.setVisibility(View.INVISIBLE);
                mGuideTextLayout.setVisibility(View.INVISIBLE);
                setRiggingCurrentState(ViewerState.RiggingUIState.DONE);

            } else if (getRiggingCurrentState() == ViewerState.RiggingUIState.DONE || getRiggingCurrentState() == ViewerState.RiggingUIState.CANCEL) {
                setRiggingCurrentState(ViewerState.RiggingUIState.INIT);
                Log.d(TAG, "updateRiggingUI[DONE,CANCEL]: none");
                mProgressbarLayout.setVisibility(View.INVISIBLE);
                fadeOut(mRiggingCancelButton, delay, new LinearInterpolator());
                fadeIn(mBottomMenu, delay, new LinearInterpolator());
                mRiggingView.setVisibility(View.INVISIBLE);
                mGuideTextLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Meaning of the next rigging button press, flipped by toggleRiggingButton and set by
     * setRiggingStatus.
     */
    private enum RiggingStatus {
        gotoRiggingState, gotoRiggingCancel,
    }

    /**
     * Calls from this fragment to the 3D viewer side. Only the two processing methods, called from
     * RiggingProcess, run off the main thread; the rest come from view and dialog listeners.
     */
    public interface UItoGLViewerCB {

        void UI2GLViewer_AutoRiggingProcessing();

        void UI2GLViewer_ManualRiggingProcessing();

        /**
         * Gets the live joint list and the dragged joint's id; ACTION_MOVE reads isInModelBoundary
         * as soon as this returns.
         */
        void UI2GLViewer_CheckBoundaryManualRigging(ARC_DC3DM_JointList mInitialScanData, int selectedJoint);

        void UI2GLViewer_RiggingButton(boolean enable);

        void UI2GLViewer_CancelSmartTips();

        void UI2GLViewer_ChangeScanView(boolean isConfirmScreen);

        void UI2GLViewer_ChangeCameraPreview();

        void UI2GLViewer_StartShare();

        void UI2GLViewer_ConfirmModel();

        void UI2GLViewer_Reset();

        void UI2GLViewer_RiggingRecover();

        void UI2GLViewer_RiggingCancel();

        void UI2GLViewer_ManualRiggingInit();

        void UI2GLViewer_UI_DeleteModel();

        void UI2GLViewer_ShowResetButton(boolean show);

    }


}
