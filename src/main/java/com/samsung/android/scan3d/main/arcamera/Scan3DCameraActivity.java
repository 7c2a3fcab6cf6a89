/*
 * Hosts the camera capture screen: it validates the launch conditions, reads a model id and a
 * photo or video mode from the launch intent, then hands both to a CameraFragment placed under
 * TAG_FRAGMENT. Lifecycle callbacks pair up setup and teardown: onCreate builds the sound players
 * and views, onResume loads sounds, registers the broadcast receiver and arms the inactivity
 * timer, and onPause and onDestroy undo these. A single handler message,
 * HANDLER_APPLICATION_FINISH, is the shared path to finish() for the inactivity timeout, the
 * multi-window and desktop rejection, and the broadcast-driven shutdown. Fragment callbacks for
 * the shutter, recording, capture and camera errors arrive here and are turned into sounds,
 * toasts, dialogs or calls back into the fragment found by tag.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Size;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.compat.SemMembers;
import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.Scan3DConstant;
import com.samsung.android.scan3d.main.Scan3DGlobalPreference;
import com.samsung.android.scan3d.main.bixby.BixbyActionHandler;
import com.samsung.android.scan3d.main.bixby.BixbyAppState;
import com.samsung.android.scan3d.main.camera.CameraSetting;
import com.samsung.android.scan3d.main.camera.CameraSoundManager;
import com.samsung.android.scan3d.main.camera.CameraUtil;
import com.samsung.android.scan3d.main.camera.CapturePictureCallback;
import com.samsung.android.scan3d.main.camera.previewSize;
import com.samsung.android.scan3d.main.logging.SALogUtil;
import com.samsung.android.scan3d.main.precondition.PreConditionUtil;
import com.samsung.android.scan3d.main.ui.ActionBar;
import com.samsung.android.scan3d.struct.Scan3DInfo;
import com.samsung.android.scan3d.util.DisplayInfo;
import com.samsung.android.scan3d.util.Scan3DLog;
import com.samsung.android.scan3d.util.Scan3DUtil;
import com.samsung.android.scan3d.util.feature.AppFeature;
import com.samsung.android.scan3d.util.feature.FloatingFeature;
import com.samsung.android.scan3d.util.sensor.CameraOrientationEventManager;
import com.samsung.android.sdk.bixby2.Sbixby;
import com.samsung.android.sdk.bixby2.state.StateHandler;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Acts as the window-insets listener for the decor view and as the callback target of
 * CameraFragment, so the fragment reaches sounds, the action bar and error handling only through
 * this activity.
 */
public class Scan3DCameraActivity extends FragmentActivity implements View.OnApplyWindowInsetsListener, CapturePictureCallback, CameraFragment.CameraFragmentCallback {

    public Context mAppContext = null;
    private final static String TAG = Scan3DCameraActivity.class.getSimpleName();
    private final static int HANDLER_APPLICATION_FINISH = 1;
    private int mModelID;
    private final static String TAG_FRAGMENT = "fragment";
    private final static String TAG_HELLO_FRAGMENT = "hello";
    /**
     * Full-screen cover shown while the window lacks focus; its touch listener consumes every
     * touch so the preview underneath cannot be tapped.
     */
    private View mPreviewOverlapCover = null;
    private ActionBar mActionBar = null;
    private CameraSoundManager mShutter = null;
    private CameraSoundManager mRecordingStart = null;
    private CameraSoundManager mRecordingStop = null;
    private int rotation;
    /**
     * Short and long side of the raw display in pixels, refreshed in setUIView and
     * onConfigurationChanged; applyCutoutDisplayLayout compares a cutout's right edge against wd.
     */
    private int wd, ht;
    /**
     * Cutout rectangles from the last onApplyWindowInsets call, or null when that call reported no
     * cutout.
     */
    private List<Rect> boundingRects;
    /**
     * Set to -1 on every resume and stays there until the orientation listener reports its first
     * value.
     */
    private int ScreenRotation = -1;
    /**
     * Kept so a second camera error during a video call does not stack another dialog over one
     * that is still showing.
     */
    private AlertDialog ExitPopup = null;
    private boolean mIsDestroying = false;

    // Bixby Vision
    private String bixbyCaptureType = "";
    private String bixbyModelId = "";
    /**
     * Defaults to PHOTO; parseIntent switches it to VIDEO only when the captureMode query
     * parameter contains "video".
     */
    private CameraFragment.ModeType requestModeType = CameraFragment.ModeType.PHOTO;

    /**
     * Maps sensor degrees to a rotation index running the other way round: 90 gives 3, 180 gives
     * 2, 270 gives 1, and 0 or any other value gives 0. Registered in onStart and removed in
     * onStop, so it only updates while the activity is visible.
     */
    private CameraOrientationEventManager.CameraOrientationEventListener mCameraOrientationListener = new CameraOrientationEventManager.CameraOrientationEventListener() {
        @Override
        public void onCameraOrientationChanged(int orientation) {
            Log.d(TAG, "mCameraOrientationListener : Device Orientation : " + orientation + ", " + ScreenRotation);
            switch (orientation) {
                case 90:
                    ScreenRotation = 3;
                    break;
                case 180:
                    ScreenRotation = 2;
                    break;
                case 270:
                    ScreenRotation = 1;
                    break;
                default:
                    //0 and others
                    ScreenRotation = 0;
                    break;
            }
        }
    };

    /**
     * Holds the activity through a WeakReference so that delayed messages queued on this handler
     * do not keep a destroyed activity reachable; messages that arrive after the activity is
     * collected are dropped.
     */
    private static class previewHandler extends Handler {
        private final WeakReference<Scan3DCameraActivity> mActivity;

        previewHandler(Scan3DCameraActivity c) {
            mActivity = new WeakReference<>(c);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            final Scan3DCameraActivity activity = mActivity.get();
            if (activity != null) {
                try {
                    // Any exception thrown while handling the message is printed and swallowed, so
                    // a failure in finish() does not propagate out of the looper.
                    activity.handleMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private previewHandler mHandler = new previewHandler(this);


    ActionBar.ActionBarListener mActionBarListener = new ActionBar.ActionBarListener() {

        @Override
        public void onClickNavigateUp() {
            SALogUtil.sendSAEventLog("1050");
            // Routes the up button through onBackPressed so the camera fragment gets the first
            // chance to consume it, the same as the hardware back key.
            onBackPressed();
        }

        @Override
        public void startActivityByMore(int id) {

        }

    };

    private StateHandler.Callback mStateHandler = new StateHandler.Callback() {
        @Override
        public String onAppStateRequested() {
            Log.d(TAG, "onAppStateRequested");
            // Answers the SDK state request with the JSON form of a fixed app state labelled
            // "Camera"; nothing in this activity's current state changes the reply.
            return BixbyActionHandler.constructAppStateJsonData(new BixbyAppState("Camera")).toString();
        }
    };

    /**
     * Registered in onResume and removed in onPause, so these broadcasts are only handled while
     * the activity is resumed.
     */
    private IntentFilter mCameraTemperatureIntentFilter = new IntentFilter("com.samsung.intent.action.SIOP_LEVEL_CHANGED");
    private BroadcastReceiver mCameraTemperatureReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            Bundle myExtras = intent.getExtras();

            Log.v(TAG, "onReceive [" + action + "]");

            // Broadcasts without extras are ignored; each flag below defaults to false when its
            // key is absent.
            if (myExtras == null) {
                Log.w(TAG, "skip_siop_myExtras==null");
            } else {
                if ("com.samsung.intent.action.SIOP_LEVEL_CHANGED".equals(action)) {
                    final boolean temp_start_disable = myExtras.getBoolean("camera_start_disable", false);
                    final boolean temp_ar_warning = myExtras.getBoolean("camera_ar_warning", false);
                    final boolean temp_ar_disable = myExtras.getBoolean("camera_ar_disable", false);

                    Log.d(TAG, "onReceive : limit : " + temp_start_disable + ", warn : " + temp_ar_warning
                            + ", disable : " + temp_ar_disable);

                    // Either disable flag ends the app; when both are set, camera_ar_disable
                    // chooses the message. The warning flag is only consulted when neither disable
                    // flag is set.
                    if (temp_ar_disable || temp_start_disable) {
                        // Show toast and close application
                        // Finish Application when camera_start_disable=1 or camera_ar_disable=1
                        String toastMessage = temp_ar_disable ?
                                context.getString(R.string.overheating_finish_app_msg, context.getString(R.string.app_name)) :
                                context.getString(R.string.finish_application_dueto_overheating, context.getString(R.string.app_name), context.getString(R.string.app_name));
                        // The toast and finish request are posted to the UI thread. requestFinish
                        // goes through the handler rather than calling finish() directly, so any
                        // pending timer message is replaced and not run twice.
                        runOnUiThread(()-> {
                            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
                            requestFinish();
                        });
                    } else if (temp_ar_warning) {
                        String toastMessage = context.getString(R.string.overheating_warning_msg, context.getString(R.string.app_name));

                        // Show the overheating warning
                        runOnUiThread(()-> {
                            // Queues the same short toast three times in a row, so the warning
                            // stays on screen about three short-toast durations.
                            for (int counter = 0; counter < 3; counter++) {
                                Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }
    };


    @Override
    public void thisIsCameraError(int errorType) {
        Log.d(TAG, "thisIsErrorFinishActivity : " + errorType);
        String appName = mAppContext.getString(R.string.app_name);
        switch (errorType) {
            case 1:
                // With a video call in progress the activity is not finished here; it shows a
                // dialog and leaves only when the user presses close.
                if (CameraUtil.isVTCallOngoing(mAppContext) || CameraUtil.isOtherVTCallOngoing(mAppContext)) {
                    Log.e(TAG, "thisIsErrorFinishActivity : VTCALL");
                    runOnUiThread(()-> {
                        // Shows the dialog only when none is already showing and the activity is
                        // not finishing, because building a dialog on a finishing activity cannot
                        // be displayed.
                        if (ExitPopup == null || !ExitPopup.isShowing()) {
                            if (!isFinishing()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Scan3DCameraActivity.this);
                                builder.setTitle(getString(R.string.preview_error_message_fail_to_open_camera_title));
                                builder.setMessage(getString(R.string.preview_error_message_fail_to_open_camera_durinig_video_call));//set message
                                builder.setPositiveButton(getString(R.string.close_button), (dialog, which) -> {
                                    SALogUtil.sendSAEventLog("8300");
                                    // Calls the framework's onBackPressed directly, bypassing this
                                    // class's override, so the camera fragment cannot consume this
                                    // back press.
                                    super.onBackPressed();
                                });
                                ExitPopup = builder.create();
                                ExitPopup.show();
                                ExitPopup.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.colorPrimaryDark));
                            }
                        }
                    });
                } else {
                    // Checks the restriction in order: first CameraUtil's restriction check, then
                    // the device policy, then a generic message. All three messages replace "%s"
                    // with the app name before being shown.
                    if (CameraUtil.isCameraRestricted(getApplicationContext())) {
                        Log.e(TAG, "thisIsErrorFinishActivity : isCameraRestricted");
                        Toast.makeText(mAppContext, mAppContext.getString(R.string.preview_error_message_fail_to_open_camera_restricted_by_policy).replace("%s", appName), Toast.LENGTH_SHORT).show();
                    } else {
                        // Check Disable Camera using MDM
                        DevicePolicyManager dpm = (DevicePolicyManager) getBaseContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
                        // Passing null as the admin asks whether any active device admin has
                        // disabled the camera.
                        if (dpm != null && dpm.getCameraDisabled(null)) {
                            Log.d(TAG, "onResume CAMERA disable getCameraDisabled");
                            Toast.makeText(mAppContext, mAppContext.getString(R.string.preview_error_message_fail_to_open_camera_restricted_by_policy).replace("%s", appName), Toast.LENGTH_SHORT).show();
                        }  else {
                            Toast.makeText(mAppContext, mAppContext.getString(R.string.preview_error_message_fail_to_open_camera).replace("%s", appName), Toast.LENGTH_SHORT).show();
                        }
                    }
                    Log.e(TAG, "END END END END END END END END ");
                    // Every non-video-call branch of error 1 ends here, after whichever toast was
                    // chosen above.
                    finish();
                }
                break;
            case 2: {
                // Error type 2 always ends the activity after its toast, with no further checks.
                Toast.makeText(mAppContext, mAppContext.getString(R.string.tof_camera_error_message), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "END END END END END END END END ");
                finish();
                break;
            }
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // An empty title keeps the framework from showing the activity label.
        setTitle(""); // Android Lint Check.
        mAppContext = this.getApplicationContext();
        Scan3DUtil.setDisplayCutoutModeIfNeeded(getWindow());
        Scan3DUtil.doBoostCPU(mAppContext, 3000);
        Scan3DUtil.checkCoveredKeyboard(this);
        Scan3DUtil.checkKeyGuardLock(this);
        Scan3DUtil.setNavigationbarTransParent(this);
        View decorView = getWindow().getDecorView();
        // Insets are dispatched to onApplyWindowInsets, which records cutout rectangles and then
        // lays out the UI margin.
        decorView.setOnApplyWindowInsetsListener(this);

        // Android Lint Check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }

        // Adds the hide-navigation layout flag to the existing flags rather than replacing them,
        // so flags set by the helper calls above are kept.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        AppFeature.init(mAppContext);
        Configuration config = getResources().getConfiguration();
        // Desktop mode is read through a vendor configuration field; a value of 1 is treated the
        // same as multi-window.
        boolean isMultiWindowMode = isInMultiWindowMode() || (SemMembers.field(config, "semDesktopModeEnabled") == 1);
        if (isMultiWindowMode) {
            Log.d(TAG, "Multi window and Desktop mode");
            // Any pending finish message is removed first so exactly one immediate finish is
            // queued.
            if (mHandler.hasMessages(HANDLER_APPLICATION_FINISH)) {
                mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
            }
            mHandler.sendEmptyMessage(HANDLER_APPLICATION_FINISH);
            // Returning here skips sound creation, intent parsing and view setup, so mActionBar,
            // the sound players and the preview cover all stay null; every later use of them
            // checks for null.
            return;
        }

        /*
           PreCondition Check
         */
        if (!PreConditionUtil.checkCondtions(this, getIntent(), false)) {
            Log.d(TAG, "PreCondition : false");
            return;
        }

        /*
           Create SoundManager
         */
        createSoundManager();

        /*
            Parse the Intent and apply the settig of ARfragment
         */
        parseIntent();

        /*
           Remove the existing CameraFragment, if any
         */
        initARFragment();

        /*
            Create UI view
         */
        setUIView();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        CameraOrientationEventManager.getInstance(this).registerListener(mCameraOrientationListener);
        // The listener is registered before the manager is enabled, so the first reading after
        // enabling is not lost.
        CameraOrientationEventManager.getInstance(this).enable();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Teardown runs in the reverse order of onStart: disable the sensor first, then drop the
        // listener.
        CameraOrientationEventManager.getInstance(this).disable();
        CameraOrientationEventManager.getInstance(this).unregisterListener(mCameraOrientationListener);

    }

    /**
     * Parsing Intent Method Added by Bixby
     */
    private void parseIntent() {
        String params[] = null;
        String uri = "";

        Intent intent = getIntent();
        if (getIntent() != null) {
            Uri intetntUri = getIntent().getData();

            if (intetntUri != null && intetntUri.getPath() != null) {
                uri = intetntUri.getPath();
                Log.d(TAG, "Bixby URI : " + uri);
                // Because the path begins with "/", splitting "/a/b" gives ["", "a", "b"]; the
                // parts are only logged and do not affect the mode or model.
                params = uri.split("/");

                if (params.length > 1) {
                    for (int i = 0; i < params.length; i++) {
                        Log.d(TAG, i + "th **** Params : " + params[i]);
                    }
                    Log.d(TAG, "**** Params : " + params[0] + " | " + params[1]);
                }

                // getQueryParameter returns null when the key is absent, which is why both fields
                // are null-checked below.
                bixbyCaptureType = intetntUri.getQueryParameter("captureMode");
                bixbyModelId = intetntUri.getQueryParameter("model_id");
                Log.d(TAG, bixbyCaptureType + "/" + bixbyModelId + "/");

            } else {
                uri = "";
            }
        }

        Log.d(TAG, "URI : " + uri);
        if (params != null && params.length > 1) {
            Log.d(TAG, "params : " + params[1]);
        } else {
            Log.d(TAG, "params : null | ");
        }


        /*
         * intent explicitly start.
         */
        if (intent != null) {
            // Without the extra, mModelID is -1, which startCameraActivity's documentation treats
            // as normal mode.
            mModelID = intent.getIntExtra("MODEL_ID", -1); // MODEL_ID default is "-1"
            Log.d(TAG, "MODEL_ID : " + mModelID);

        }

        // If launch camera from Bixby Vision --Start--
        if (bixbyCaptureType != null && !bixbyCaptureType.isEmpty()) {
            // Video mode
            if (bixbyCaptureType.contains("video")) {
                requestModeType = CameraFragment.ModeType.VIDEO;
            } else {
                requestModeType = CameraFragment.ModeType.PHOTO;
            }
        } else {
            // Photo mode
            requestModeType = CameraFragment.ModeType.PHOTO;
        }

        if (bixbyModelId != null && !bixbyModelId.isEmpty()) {
                // Integer.valueOf throws NumberFormatException for a non-numeric model_id, and
                // that exception would leave onCreate.
                mModelID = Integer.valueOf(bixbyModelId);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged " + hasFocus);

        // When focus returns and the cover is still up, the cover is hidden and the fragment
        // reopens its camera. This happens once for each focus loss, because the cover's
        // visibility is the flag.
        if (hasFocus) {
            if (mPreviewOverlapCover != null) {
                if (mPreviewOverlapCover.getVisibility() == View.VISIBLE) {
                    mPreviewOverlapCover.setVisibility(View.GONE);
                    Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
                    if (f instanceof CameraFragment) {
                        ((CameraFragment) f).reopenCamera();
                    }
                }
            }
        } else {
            if (mPreviewOverlapCover != null) {
                // Losing focus only raises the cover; the camera is not closed here.
                mPreviewOverlapCover.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Multi-window configuration changes are ignored; onResume and onCreate handle that case
        // by finishing.
        boolean isMultiWindowMode = isInMultiWindowMode();
        if (isMultiWindowMode) {
            Log.d(TAG, "onConfigurationChanged : isInMultiWindowMode");
            return;
        }
        // A covering keyboard accessory, reported through a vendor configuration field, ends the
        // activity after a long toast.
        if (SemMembers.field(newConfig, "semMobileKeyboardCovered") == 1) {
            Log.d(TAG, "Set keyBoard Cover");
            Toast.makeText(mAppContext, mAppContext.getString(R.string.keyborad_cover_popup).replace("%s", getString(R.string.app_name)), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Log.d(TAG, "config : " + newConfig.orientation + ", newConfig.screenLayout : " + newConfig.screenLayout);

        Log.e(TAG, "newConfig.densityDpi : " + newConfig.densityDpi);
        Log.i(TAG, "uiMode : " + newConfig.uiMode);
        Log.i(TAG, "smallestScreenWidthDp : " + newConfig.smallestScreenWidthDp);
        Log.i(TAG, "screenWidthDp : " + newConfig.screenWidthDp + ", " + "screenHeightDp : " + newConfig.screenHeightDp);

        DisplayInfo.displayMetric displayMetric = DisplayInfo.getDisplayMetric(mAppContext);
        Log.d(TAG, "onConfigurationChanged : Device Orientation : " + rotation + ", " + ScreenRotation);
        if (displayMetric != null) {
            // Normalized to short and long side whatever the current rotation; a raw 2400x1080
            // metric gives wd 1080 and ht 2400.
            wd = Math.min(displayMetric.rawWidth, displayMetric.rawHeight);
            ht = Math.max(displayMetric.rawWidth, displayMetric.rawHeight);
        }

        // The cutout margin and the help overlay are both rebuilt because either may have moved
        // with the new configuration.
        applyCutoutDisplayLayout();
        refreshHelpScreen();
    }

    private void releaseViews() {
        if (mActionBar != null) {
            // Detaches this activity's listener so the action bar view no longer holds a reference
            // back to it.
            mActionBar.setActionBarListener(null, null);
            mActionBar = null;
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        Log.d(TAG, "removeCallbacksAndMessages::viPreviewActivity::onDestroy");
        // Clears every pending handler message, including a queued finish, so nothing reaches the
        // activity after destruction.
        mHandler.removeCallbacksAndMessages(null);
        destroySoundManager();
        releaseViews();
        // Must stay after destroySoundManager, which still reads nothing from mAppContext but
        // follows the sound players' own teardown; later callbacks must not rely on mAppContext.
        mAppContext = null;

        Log.d(TAG, "onDestroy End");
        try {
            super.onDestroy();
        } catch (NullPointerException e) {
            // Bug workaround...
            Log.e(TAG, "NPE: Bug workaround");
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        try {
            // onResume can return early in multi-window mode before registering the receiver, so
            // unregistering may throw IllegalArgumentException, which is caught and logged.
            unregisterReceiver(mCameraTemperatureReceiver);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "IllegalArgumentException : not register receiver");
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stops the inactivity timer while paused; onResume re-arms it through restartFinishTimer.
        mHandler.removeMessages(HANDLER_APPLICATION_FINISH);

        // Release camera sounds
        // - When activity is finishing
        if (isFinishing()) {
            releaseSoundManager();
        }
        super.onPause();
        stopFinishTimer();
        Log.d(TAG, "onPause END");
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        Scan3DUtil.getAppVersion(mAppContext);
        Scan3DLog.PrintVersion(TAG, mAppContext);
        super.onResume();
        // Keeps the screen on while resumed; onPause clears the flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Configuration config = getResources().getConfiguration();
        boolean isMultiWindowMode = isInMultiWindowMode() || (SemMembers.field(config, "semDesktopModeEnabled") == 1);

        if (isMultiWindowMode) {
            if (mHandler.hasMessages(HANDLER_APPLICATION_FINISH)) {
                mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
            }
            // As in onCreate, a single immediate finish is queued and the rest of resume setup is
            // skipped.
            mHandler.sendEmptyMessage(HANDLER_APPLICATION_FINISH);
            return;
        }

        /*
           PreCondition Check
         */
        if (!PreConditionUtil.checkCondtions(this, getIntent())) {
            // finish() does not leave onResume, so the setup steps below still run after a failed
            // check.
            finish();
            Log.d(TAG, "PreCondition : false");
        }

        /*
            Create and initialize Scan3DInfo
         */
        Scan3DInfo.createInstance(mAppContext).Init();
        // Marks the screen rotation as unknown until the orientation listener reports again.
        ScreenRotation = -1;

        /*
            Restart Activity finish Timer
         */
        restartFinishTimer();

        /*
            Load camera sounds
         */
        initSoundManager();

        /*
            Register Bixby state handler
         */
        Sbixby.getStateHandler().updateStateChange(mStateHandler);
        // Registered last, after every early return, so onPause's unregister only succeeds on
        // resumes that reached this point.
        registerReceiver(this.mCameraTemperatureReceiver, this.mCameraTemperatureIntentFilter);
        Log.d(TAG, "onResume END");


    }

    @Override
    public void finish() {
        Log.d(TAG, "finish");
        super.finish();
        if (SemMembers.field(getResources().getConfiguration(), "semDesktopModeEnabled") == 1) {
            // The desktop-mode message differs by device type: phones get one string and every
            // other type gets the tablet string.
            if (FloatingFeature.DeviceType.PHONE == FloatingFeature.getFloatingFeatureDeviceType()) {
                Toast.makeText(mAppContext, getString(R.string.dex_not_supported).replace("%s", getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mAppContext, getString(R.string.dex_not_supported_tablet).replace("%s", getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
            }
            Log.d(TAG, "finish : in Dex Mode");
            return;
        }
        if (isInMultiWindowMode()) {
            Toast.makeText(this, getString(R.string.multiwindow_not_supported), Toast.LENGTH_SHORT).show();
            Log.d(TAG, "finish : isInMultiWindowMode");
            return;
        }

        Log.d(TAG, "finish END");
    }

    /**
     * Remove the existing AR fragment, if any
     */
    private void initARFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = manager.findFragmentByTag(TAG_FRAGMENT);

        if (fragment != null) {
            Log.i(TAG, "AR Fragment is removed");
            transaction.remove(fragment);
        } else {
            Log.e(TAG, "AR Fragment is null");
        }
        // Allows state loss so the commit does not throw when onCreate runs after state was saved.
        transaction.commitAllowingStateLoss();
    }


    /**
     * Create UI view for Camera Preview
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setUIView() {
        Log.d(TAG, "setUIView");
        // Inflate the layout for this activity
        setContentView(R.layout.activity_preview);

        DisplayInfo.displayMetric displayMetric = DisplayInfo.getDisplayMetric(mAppContext);
        // Returning here leaves the action bar listener, the camera fragment and the cover touch
        // handler unset, although the layout is already inflated.
        if (displayMetric == null) {
            Log.e(TAG, "null display metric");
            return;
        }
        int deviceOrientation = displayMetric.rotation;
        Log.d(TAG, "setPreview : Device Orientation : " + rotation + ", " + ScreenRotation + ", " + deviceOrientation);
        wd = Math.min(displayMetric.rawWidth, displayMetric.rawHeight);
        ht = Math.max(displayMetric.rawWidth, displayMetric.rawHeight);

        // The screen is locked to portrait, so rotation is fixed at 0 and wd stays the horizontal
        // extent used by the cutout checks.
        rotation = 0;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Log.d(TAG, "setPreview : Device Orientation : " + rotation + ", " + ScreenRotation + ", " + deviceOrientation);

        if (mActionBar == null) {
            mActionBar = findViewById(R.id.preview_actionbar_layout);
        }

        // set action bar listener
        mActionBar.setActionBarListener(mActionBarListener, this);
        mActionBar.setVisibleMoreButton(false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Adding under TAG_FRAGMENT is what lets the back, volume-key, capture and focus handlers
        // find the camera fragment later.
        transaction.replace(R.id.fragment_layout, CameraFragment.newInstance(mModelID, requestModeType), TAG_FRAGMENT);
        transaction.commitAllowingStateLoss();

        //prevent transparent preview area from touch event.
        mPreviewOverlapCover = findViewById(R.id.preview_overlap_cover);
        mPreviewOverlapCover.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so nothing under the cover receives it
                // while it is visible.
                return true;
            }
        });
        Log.d(TAG, "setUIView END");
    }

    /**
     * After elapse 2minutes(120000MS), application will be closed
     */
    public void startFinishTimer() {
        Log.i(TAG, "Start Finish Timer");
        if(mIsDestroying) return;
        // A finish after 120000 ms of inactivity.
        mHandler.sendEmptyMessageDelayed(HANDLER_APPLICATION_FINISH, Scan3DConstant.FINISH_TIMEOUT);
    }

    /**
     * Stop Finish timer of Activity
     */
    public void stopFinishTimer() {
        Log.i(TAG, "Stop Finish Timer");
        if(mIsDestroying) return;
        mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
    }

    /**
     * Restart Finish timer of Activity
     */
    public void restartFinishTimer() {
        Log.i(TAG, "Restart Finish Timer");
        stopFinishTimer();
        startFinishTimer();
    }


    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        Log.i(TAG, "onApplyWindowInsets");
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout != null) {
            // The safe insets are built only for logging; the layout uses the bounding rectangles
            // instead.
            int safeTop = cutout.getSafeInsetTop();
            int safeBottom = cutout.getSafeInsetBottom();
            int safeLeft = cutout.getSafeInsetLeft();
            int safeRight = cutout.getSafeInsetRight();
            Rect safeInsets = new Rect(safeLeft, safeTop, safeRight, safeBottom);
            boundingRects = cutout.getBoundingRects();
            Log.d(TAG, "safeInsets rect : " + safeInsets);
            for (Rect rct : boundingRects) {
                Log.d(TAG, "Bound rect : " + rct);
            }
        } else {
            boundingRects = null;
        }
        applyCutoutDisplayLayout();
        // Insets are returned unchanged, so child views still receive them.
        return insets;
    }

    /**
     * Sets the top margin of the UI overlay: the status bar height by default, or the bottom of
     * the first cutout rectangle when a cutout exists and the hidden-cutout preference is off. For
     * a cutout rect (0, 0, 120, 90) the log reads "left hole" and the margin becomes 90. The hole
     * classification and the navigation bar height are only logged.
     */
    private void applyCutoutDisplayLayout() {

        Log.d(TAG, "applyCutoutDisplayLayout ");
        boolean hideCutout = Scan3DGlobalPreference.getHiddenCutout(mAppContext);
        int statusHeight = DisplayInfo.getStatusBarHeightPrimitive(mAppContext);
        int navigationBarHeight = DisplayInfo.getNavigationBarHeight(mAppContext);
        RelativeLayout uiViewLayout = findViewById(R.id.preview_uiviewlayout);
        if (hideCutout || boundingRects == null || boundingRects.size() <= 0) {
            Log.d(TAG, "Default setting");
            // The layout may not be inflated yet when insets arrive before setUIView, so the view
            // is null-checked in both branches.
            if (uiViewLayout != null) {
                ((ViewGroup.MarginLayoutParams) uiViewLayout.getLayoutParams()).setMargins(0, statusHeight, 0, 0);
            }
        } else {
            Log.d(TAG, "apply cutout : " + statusHeight + " | " + navigationBarHeight);
            Rect rct = boundingRects.get(0);
            if (rct.left == 0 && rct.right > 0) {
                Log.d(TAG, "left hole");
            } else if (rct.right == wd) {
                Log.d(TAG, "right hole");
            } else if (rct.left != 0) {
                Log.d(TAG, "U cut, V cut");
            }
            if (uiViewLayout != null) {
                ((ViewGroup.MarginLayoutParams) uiViewLayout.getLayoutParams()).setMargins(0, rct.bottom, 0, 0);
            }
        }
    }


    /**
     * Handle Handler Method
     *
     * @param msg : message to check
     */
    private void handleMessage(Message msg) {
        // Only the finish message is acted on; any other message is ignored.
        switch (msg.what) {
            case HANDLER_APPLICATION_FINISH:
                Log.i(TAG, "Application finish timeout");
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onUserInteraction() {
        // Call Normal onUserInteraction method
        // And restart our finish timer
        restartFinishTimer();
        super.onUserInteraction();
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d(TAG, "onUserLeaveHint");
        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        if (f instanceof CameraFragment) {
            // The fragment returns true when it handled back itself, for example to close its own
            // UI; then the activity stays open.
            boolean isConsumed = ((CameraFragment) f).onBackPressed();
            if (isConsumed) {
                return;
            }
        }
        super.onBackPressed();
    }


    /**
     * Hide or show actionbar
     *
     * @param visibility : true to show, false to hide
     */
    public void setVisibilityActionbarLayout(boolean visibility) {
        if (mActionBar == null) {
            Log.d(TAG, "mActionBar is null");
            return;
        }
        // Visibility is changed only when it differs from the current state, so repeated calls do
        // not relayout.
        if (visibility && mActionBar.getVisibility() != View.VISIBLE) {
            Log.d(TAG, "mActionBar is set VISIBLE");
            mActionBar.setVisibility(View.VISIBLE);
        } else if (!visibility && mActionBar.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "mActionBar is set GONE");
            mActionBar.setVisibility(View.GONE);
        }
    }


    /**
     * start up the camera activity to take 3Dscan
     *
     * @param activity : source activity which starts the camera activity from
     * @param modelID  : model id to start
     *                 - if this value < 0 , camera will start as normal mode
     */
    public static void startCameraActivity(Activity activity, int modelID) {
        Intent i = new Intent(activity, Scan3DCameraActivity.class);
        // The model id travels as the MODEL_ID int extra that parseIntent reads.
        i.putExtra("MODEL_ID", modelID);
        activity.startActivity(i);
    }

    // ----------------------------------------------------------
    // ----------------------------------------------------------
    // CaptureCallback implements
    // ----------------------------------------------------------
    /*
        Play ShutterSound at capture
     */
    @Override
    public void onClickShutter() {
        if (mShutter != null) {
            // Each player is null while onCreate returned early, so sounds are skipped rather than
            // failing.
            mShutter.playShutterSound(mAppContext);
        }
    }


    @Override
    public void onClickRecordStart() {
        if (mRecordingStart != null) {
            mRecordingStart.playShutterSound(mAppContext);
        }
        if (mActionBar != null) {
            // The up button is hidden while recording and restored by onclickRecordStop.
            mActionBar.setVisibleNavigateup(false);
        }

    }

    /**
     * Replaces any pending finish with an immediate one, so the activity finishes on the main
     * looper's next turn.
     */
    private void requestFinish() {
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
            mHandler.sendEmptyMessage(HANDLER_APPLICATION_FINISH);
        }
    }


    @Override
    public void onclickRecordStop() {
        if (mRecordingStop != null) {
            mRecordingStop.playShutterSound(mAppContext);
        }
        if (mActionBar != null) {
            mActionBar.setVisibleNavigateup(true);
        }

    }

    /**
     * Scan Selected Media and update quick view thumbnail
     *
     * @param uri     :  selected media's uri
     * @param type    :  image type, Image or Recored
     * @param groupID :  group ID of image
     */
    @Override
    public void onCaptured(String uri, int type, int groupID) {
        // Forwards capture results to the camera fragment by tag; if it is absent, the result is
        // dropped.
        FragmentManager manager = getSupportFragmentManager();
        Fragment f = manager.findFragmentByTag(TAG_FRAGMENT);
        if (f instanceof CameraFragment) {
            ((CameraFragment)f).scanAndUpdateQuickViewThumbnail(uri, type, groupID);
        }
    }



    /**
     * Get current camera capture resolution
     *
     * @param previewIndex : preview index to get resolution
     * @return camera resolution mathcing to index
     */
    @Override
    public Size getPreviewResolution(int previewIndex) {

        CameraSetting cs = CameraSetting.createInstance();

        // The stored preview size index and the caller's preview index together select the size;
        // the result is returned as a plain Size.
        int previewSizeInd = cs.getPreviewSizeIndex(this);

        previewSize p = cs.getOptimalPreviewSize(previewSizeInd, this, previewIndex);

        return new Size(p.width, p.height);

    }

    // ----------------------------------------------------------
    // ----------------------------------------------------------
    // CameraSound
    // ----------------------------------------------------------
    public void releaseSoundManager() {
        if (mShutter != null) {
            mShutter.soundRelease();
        }
        if (mRecordingStart != null) {
            mRecordingStart.soundRelease();
        }
        if (mRecordingStop != null) {
            mRecordingStop.soundRelease();
        }
    }

    /**
     * Creates each player only when missing, so repeated calls keep the existing players.
     */
    public void createSoundManager() {
        if (mShutter == null) {
            mShutter = new CameraSoundManager(mAppContext);
        }
        if (mRecordingStart == null) {
            mRecordingStart = new CameraSoundManager(mAppContext);
        }
        if (mRecordingStop == null) {
            mRecordingStop = new CameraSoundManager(mAppContext);
        }
    }

    /**
     * Loads shutter, record-start and record-stop sounds into their players; called on every
     * resume.
     */
    public void initSoundManager() {
        if (mShutter != null) {
            mShutter.soundInit(mAppContext, R.raw.shutter_sound);
        }
        if (mRecordingStart != null) {
            mRecordingStart.soundInit(mAppContext, R.raw.videorecord);
        }
        if (mRecordingStop != null) {
            mRecordingStop.soundInit(mAppContext, R.raw.videostop);
        }
    }

    /**
     * Destroys the players and nulls the fields, so later sound calls find null and do nothing
     * until createSoundManager runs again.
     */
    public void destroySoundManager() {
        if (mShutter != null) {
            mShutter.destroy();
        }
        mShutter = null;
        if (mRecordingStart != null) {
            mRecordingStart.destroy();
        }
        mRecordingStart = null;
        if (mRecordingStop != null) {
            mRecordingStop.destroy();
        }
        mRecordingStop = null;
    }

    //KeyDown Handling
    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN: // fall through
            case KeyEvent.KEYCODE_VOLUME_UP:

                // The shutter is pressed once per key press, on ACTION_DOWN only; the matching
                // ACTION_UP does nothing.
                if (action == KeyEvent.ACTION_DOWN) {
                    Log.d(TAG, "KEYCODE_VOLUME_DOWN | KEYCODE_VOLUME_UP");
                    FragmentManager manager = getSupportFragmentManager();
                    Fragment f = manager.findFragmentByTag(TAG_FRAGMENT);
                    if (f instanceof CameraFragment) {
                        ((CameraFragment) f).performClickOnShutterButton();
                    }
                }
                // Both down and up are consumed, so the volume keys never change the system volume
                // while this activity has focus.
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     *  To remove all the remaining views on the helloFragment,
     *  Detach and attach again.
     *  When screen orientation changes,
     *  the view in the fragment will be broken.
     *  In helloFragment, remaining views need to be the exact place
     *  which is shot by action camera.
     *  Orientation change breaks views on position
     *  and this doesn't match to the photo.
     *
     *  If orientation changes, current fragment will be
     *  detached and attached again to fix the problem this.
     *  Need commitNowAllowingStateLoss() to prevent showing the
     *  leftist view before actual screen change(rotation).
     */
    private void refreshHelpScreen() {
        // Skipped while finishing, when fragment transactions are no longer useful.
        if (Scan3DCameraActivity.this.isFinishing()) {
            return;
        }
        Log.d(TAG, "refreshHelpScreen");
        Fragment hello = getSupportFragmentManager().findFragmentByTag(TAG_HELLO_FRAGMENT);
        if (hello != null) {
            try {
                // The detach is committed synchronously and the attach asynchronously, so the
                // re-attach runs on a later pass of the fragment manager; any exception is only
                // logged.
                getSupportFragmentManager().beginTransaction().detach(hello).commitNowAllowingStateLoss();
                getSupportFragmentManager().beginTransaction().attach(hello).commitAllowingStateLoss();
            } catch (Exception e) {
                Log.e(TAG, "Failed to refreshHelpScreen", e);
            }
        }
    }

    public void requestToShowHelpScreen() {
        Log.d(TAG, "requestToShowHelpScreen");
        boolean remove_old_fragment = false;
        Fragment hello = getSupportFragmentManager().findFragmentByTag(TAG_HELLO_FRAGMENT);
        if (hello != null) {
            Log.d(TAG, "remove_old_fragment");
            remove_old_fragment = true;
            // popBackStack is queued asynchronously, ahead of the add below, so the old overlay is
            // removed before the new one is added.
            getSupportFragmentManager().popBackStack();
        }
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_layout, new HelloFragment(), TAG_HELLO_FRAGMENT).addToBackStack(TAG_HELLO_FRAGMENT).commit();
        // The help-screen-done preference is written only on a first display, not when an existing
        // overlay is replaced.
        if (!remove_old_fragment) {
            SharedPreferenceUtil.setHelpScreenDone(this);
        }
    }

    public void requestToDismissHelpScreen() {
        Log.d(TAG, "requestToDismissHelpScreen");
        Fragment hello = getSupportFragmentManager().findFragmentByTag(TAG_HELLO_FRAGMENT);
        if (hello != null) {
            // The pop is asynchronous, so the overlay may still be found by tag until the fragment
            // manager runs its pending actions.
            getSupportFragmentManager().popBackStack();
        }
        Fragment camera = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        if (camera instanceof CameraFragment) {
            ((CameraFragment)camera).onHelpScreenClosed();
        }
    }

    boolean isHelpScreenShowing() {
        Fragment hello = getSupportFragmentManager().findFragmentByTag(TAG_HELLO_FRAGMENT);
        // Also false when no fragment has the tag, since instanceof is false for null.
        return hello instanceof HelloFragment;
    }
}
