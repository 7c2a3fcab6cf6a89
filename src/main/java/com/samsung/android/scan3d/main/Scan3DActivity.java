/*
 * Hosts the portrait-locked scan screen. In multi-window or desktop mode, onCreate only queues an
 * immediate finish. Otherwise it creates the sound managers, reads the launch URI, removes
 * leftover fragments and lays out a preview fragment and a scan UI fragment wired to each other.
 * onResume checks preconditions, starts an update check, arms an idle finish timer and registers a
 * thermal receiver, and onPause reverses those steps. Idle timeout, overheating and the mode check
 * all finish the activity through one weak-reference Handler message, while window insets and
 * focus changes resize the top margin view around a display cutout.
 */
package com.samsung.android.scan3d.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.compat.SemMembers;
import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.Service.SAConnectionService;
import com.samsung.android.scan3d.main.arscan.camera.scanPreviewFragment;
import com.samsung.android.scan3d.main.arscan.scanUIFragment;
import com.samsung.android.scan3d.main.arscan.scaninterface.PreferenceHelper;
import com.samsung.android.scan3d.main.arscan.scaninterface.ScanCallback;
import com.samsung.android.scan3d.main.bixby.BixbyActionHandler;
import com.samsung.android.scan3d.main.bixby.BixbyAppState;
import com.samsung.android.scan3d.main.camera.CameraSetting;
import com.samsung.android.scan3d.main.camera.CameraSoundManager;
import com.samsung.android.scan3d.main.camera.CameraUtil;
import com.samsung.android.scan3d.main.camera.CapturePictureCallback;
import com.samsung.android.scan3d.main.camera.IARCallback;
import com.samsung.android.scan3d.main.camera.previewSize;
import com.samsung.android.scan3d.main.help.HelpTipsActivity;
import com.samsung.android.scan3d.main.logging.SALogUtil;
import com.samsung.android.scan3d.main.precondition.PreConditionUtil;
import com.samsung.android.scan3d.main.setting.AboutActivity;
import com.samsung.android.scan3d.main.ui.ActionBar;
import com.samsung.android.scan3d.main.ui.IActionbarCallback;
import com.samsung.android.scan3d.main.update.interactor.AppVersionInteractor;
import com.samsung.android.scan3d.main.update.interactor.AppVersionInteractorImpl;
import com.samsung.android.scan3d.main.update.repository.AppVersionRepositoryImpl;
import com.samsung.android.scan3d.main.update.ui.AppUpdateRequiredPopupHelper;
import com.samsung.android.scan3d.main.update.util.stub.StubHelper;
import com.samsung.android.scan3d.struct.Scan3DInfo;
import com.samsung.android.scan3d.util.DisplayInfo;
import com.samsung.android.scan3d.util.Scan3DLog;
import com.samsung.android.scan3d.util.Scan3DUtil;
import com.samsung.android.scan3d.util.feature.AppFeature;
import com.samsung.android.scan3d.util.feature.FloatingFeature;
import com.samsung.android.scan3d.util.sensor.CameraOrientationEventManager;
import com.samsung.android.sdk.bixby2.Sbixby;
import com.samsung.android.sdk.bixby2.state.StateHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Scan3DActivity is the activity for Scan 3D
 * Operations with camara and Ui created and deleted here
 */
public class Scan3DActivity extends FragmentActivity
        implements View.OnApplyWindowInsetsListener,
        CapturePictureCallback, scanUIFragment.scanCallback {
    private static final String TAG = "Scan3DActivity";
    /**
     * Holds the application context from onCreate until onDestroy sets it to null; toasts,
     * preferences and the sound managers all read it, so code running after onDestroy sees null
     * here.
     */
    public Context mContext = null;
    /**
     * The only message code the handler acts on; delivering it calls finish().
     */
    private final static int HANDLER_APPLICATION_FINISH = 1;
    /**
     * Tag of the scanPreviewFragment placed in scan_previewlayout, despite the "fw" name.
     */
    private static final String TAG_FW_FRAGMENT = "fwFragment";
    /**
     * Tag of the scanUIFragment placed in scan_ui_fragment_layout; onKeyDown and initARFragment
     * look the fragment up by this tag.
     */
    private static final String TAG_AR_FRAGMENT = "arFragment";

    private scanPreviewFragment scanPreview;
    private FrameLayout rlayout = null;
    private AccessibilityManager mAccessibilityManager = null;
    private ActionBar mActionBar = null;
    /**
     * -1 means no orientation has been seen yet; the orientation listener sets 0 to 3 and onResume
     * resets it to -1. In this class it is only written and logged.
     */
    private int ScreenRotation = -1;

    /**
     * Set to 0 in setUIview, after the activity locks itself to portrait.
     */
    private int rotation;
    /**
     * Short and long sides of the raw display in pixels, taken in setUIview whatever the current
     * rotation is; wd is still 0 if the cutout layout runs before setUIview.
     */
    private int wd, ht;
    /**
     * Screen-to-preview scale, the short screen side divided by the preview's short side;
     * setUIview uses it to size the preview container.
     */
    private float ratio;
    /**
     * Preview size swapped into portrait terms: pWidth is the camera size's height and pHeight is
     * its width.
     */
    private int pWidth, pHeight;
    /**
     * Safe insets of the display cutout, stored as left, top, right and bottom distances; null
     * when the window has no cutout.
     */
    private Rect safeInsets;
    /**
     * Cutout bounding rectangles from the last insets pass, or null; applyCutoutDisplayLayout
     * reads only the first entry.
     */
    private List<Rect> boundingRects;

    /**
     * Kept so the video-call error dialog is not shown a second time while one is still visible.
     */
    private AlertDialog ExitPopup = null;

    /**
     * Set at the start of onDestroy, after which starting or stopping the finish timer does
     * nothing.
     */
    private boolean mIsDestroying = false;
    /**
     * Reset to false on each resume and set to true at the first window focus change after it.
     */
    private boolean mLaunchedActivity = false;
    /**
     * While true, onBackPressed ignores the back key; onResume clears it.
     */
    private boolean runTakeCapture = false;

    /**
     * The scanUIFragment created in setUIview; onBackPressed lets it consume the back key first.
     */
    private Fragment arFragment;
    /**
     * The "type" query parameter of the launch URI, saved as the scan mode in setUIview; it stays
     * empty without a URI and becomes null if the URI lacks that parameter.
     */
    private String bixbyScanType = "";

    /**
     * Created only on the normal onCreate path, so it stays null when onCreate queued an immediate
     * finish.
     */
    private AppVersionInteractor appVersionInteractor;
    /**
     * The currently shown update-required dialog, or null; onPause dismisses it and
     * onConfigurationChanged rebuilds it.
     */
    private AlertDialog updateRequiredDialog;
    /**
     * Holds the update-check subscription; onPause clears it, and onDestroy clears it and drops
     * it.
     */
    private CompositeDisposable allSubscriptions;

    /**
     * IARCallback implementation that speaks text through accessibility and pushes back the idle
     * finish timer.
     */
    private IARCallback mARcallback = new IARCallback() {
        @Override
        public void RunVoiceAssistant(String str) {
            Log.d("viVoiceAssistant", "mAccessibilityManager: " +
                    String.valueOf(mAccessibilityManager));
            if (mAccessibilityManager != null) {
                Log.d("viVoiceAssistant", "mAccessibilityManager Enable: " +
                        mAccessibilityManager.isEnabled());
            }

            // mAccessibilityManager is fetched in onResume, so before the first resume, or when
            // accessibility is off, nothing is announced.
            if (mAccessibilityManager != null && mAccessibilityManager.isEnabled()) {
                StringBuilder builder = new StringBuilder();
                AccessibilityEvent event =
                        AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                builder.append(str);
                // Text is cleared before the single entry is added, so the announcement holds
                // exactly the given string.
                event.getText().clear();
                event.getText().add(builder.toString());
                event.setPackageName(getPackageName());
                mAccessibilityManager.sendAccessibilityEvent(event);
            }
        }

        @Override
        public void RestartFinishTimer() {
            Log.d(TAG, "mARcallback: RestartFinishTimer");

            restartFinishTimer();
        }
    };

    /**
     * Turns device orientation in degrees into a rotation index stored in ScreenRotation; for
     * example a reading of 90 stores 3 and a reading of 270 stores 1.
     */
    private CameraOrientationEventManager.CameraOrientationEventListener mCameraOrientationListener =
            new CameraOrientationEventManager.CameraOrientationEventListener() {
                @Override
                public void onCameraOrientationChanged(int orientation) {

                    Log.d(TAG, "mCameraOrientationListener : Device Orientation : "
                            + orientation + ", " + ScreenRotation);

                    switch (orientation) {
                        case 0:
                            ScreenRotation = 0;
                            break;
                        case 90:
                            ScreenRotation = 3;
                            break;
                        case 180:
                            ScreenRotation = 2;
                            break;
                        case 270:
                            ScreenRotation = 1;
                            break;
                        // Any value other than the four right angles falls back to 0.
                        default:
                            ScreenRotation = 0;
                            break;
                    }
                    getSupportFragmentManager().findFragmentByTag(TAG_FW_FRAGMENT);
                }
            };

    /**
     * Returns true for every message, but only HANDLER_APPLICATION_FINISH has an effect: it
     * finishes the activity.
     */
    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_APPLICATION_FINISH:
                Log.i(TAG, "Application finish timeout");
                finish();
                break;
        }
        return true;
    }

    /**
     * Static Handler that holds the activity through a WeakReference, so a delayed finish message
     * still queued cannot keep a destroyed activity reachable; once the activity is collected,
     * messages are dropped.
     */
    private static class previewHandler extends Handler {
        private final WeakReference<Scan3DActivity> mActivity;

        public previewHandler(Scan3DActivity activity) {
            mActivity = new WeakReference<Scan3DActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Scan3DActivity activity = mActivity.get();

            if (activity != null) {
                try {
                    // Any exception thrown by the activity's handling is caught and printed, so a
                    // failing finish never propagates out of the Looper.
                    activity.handleMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared by the idle timer, requestFinish and the multi-window checks; every path queues the
     * same message code, so removing it cancels any of them.
     */
    private previewHandler mHandler = new previewHandler(this);

    /**
     * Menu items first log an analytics event with a fixed id and then open help, contact or about
     * screens; navigate-up goes through onBackPressed, so the capture and fragment checks there
     * still apply.
     */
    ActionBar.ActionBarListener mActionBarListener = new ActionBar.ActionBarListener() {
        @Override
        public void startActivityByMore(int id) {
            switch (id) {
                case R.id.menu_help:
                    SALogUtil.sendSAEventLog("1014");
                    startHelpActivity(Scan3DActivity.this);
                    break;
                case R.id.menu_contactus:
                    SALogUtil.sendSAEventLog("1015");
                    ActionBar.startContactUsactivity(Scan3DActivity.this);
                    break;
                case R.id.menu_aboutpage:
                    SALogUtil.sendSAEventLog("1016");
                    AboutActivity.startAboutactivity(Scan3DActivity.this);
                    break;
            }
        }

        @Override
        public void onClickNavigateUp() {
            onBackPressed();
        }
    };

    /**
     * Passed to the scan UI fragment in setUIview; most setters do nothing. Calls that touch
     * mActionBar without a null check need setUIview to have run first.
     */
    IActionbarCallback mActionBarCallback = new IActionbarCallback() {
        @Override
        public void setTitle(int resId) {
           // Do nothing
        }

        @Override
        public void setTitle(String str) {
            // Do nothing
        }

        @Override
        public void clearTitle() {
            // Do nothing
        }

        @Override
        public void setVisibleNavigateUpButtonGoneCloseButton(boolean visible) {
            mActionBar.setVisibleNavigateup(visible);
        }

        @Override
        public void setVisibleMore(boolean visible) {
            if (mActionBar != null) {
                mActionBar.setVisibleMoreButton(visible);
            }
        }

        @Override
        public boolean isTintColorLightText() {
            return mActionBar.isTintColorLightText();
        }

        @Override
        public void setTintColor(boolean isLightTheme) {
            // Do nothing
        }

        @Override
        public void setVisibleBadge(boolean show) {
            if (mActionBar != null) {
                mActionBar.setVisibilityBadge(show, 1);
            }
        }

        @Override
        public void setAlphaBaseButton(float alpha) {
            // Do nothing
        }

        @Override
        public void setAlphaCustomButton(float alpha) {
            // Do nothing
        }

        @Override
        public void setAlphaText(float alpha) {
            // Do nothing
        }

        @Override
        public void addActionButtonItem(int itemId, String titleText,
                                        View.OnClickListener listener) {
            // Exceptions from adding an action bar button are caught and printed, so a bad item
            // does not crash the caller.
            try {
                if (mActionBar != null) {
                    mActionBar.addButtonItem(itemId, titleText, listener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setEnabledCustomButton(boolean enable) {
            // Do nothing
        }

        @Override
        public void clearButtonItems() {
            if (mActionBar != null) {
                mActionBar.clearButtonItems();
            }
        }

        @Override
        public void setVisibilityCustoms(boolean state) {
            if (mActionBar != null) {
                mActionBar.setVisibilityCustoms(state);
            }
        }

        @Override
        public void setVisibilityPopupmenu(int id, boolean state) {
            // Do nothing
        }

        @Override
        public boolean isVisibleNavigateUp() {
            return mActionBar.isVisibleNavigateUp();
        }
    };

    /**
     * Returns the app state as JSON built from a BixbyActionHandler state named "Scan"; it is
     * registered with the state handler on every successful onResume.
     */
    private StateHandler.Callback mStateHandler = new StateHandler.Callback() {
        @Override
        public String onAppStateRequested() {
            Log.d(TAG, "onAppStateRequested");
            String appState = BixbyActionHandler.constructAppStateJsonData(
                    new BixbyAppState("Scan")).toString();
            return appState;
        }
    };

    /**
     * Matches the thermal level broadcast that the receiver below handles.
     */
    private IntentFilter mCameraTemperatureIntentFilter =
            new IntentFilter("com.samsung.intent.action.SIOP_LEVEL_CHANGED");

    /**
     * Reacts to thermal level changes by finishing the app or warning the user; registered in
     * onResume and unregistered in onPause.
     */
    private BroadcastReceiver mCameraTemperatureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle myExtras = intent.getExtras();
            Log.v(TAG, "onReceive [" + action + "]");

            // A broadcast without extras carries no flags, so it is ignored.
            if (myExtras == null) {
                Log.w(TAG, "skip_siop_myExtras==null");
                return;
            }

            if ("com.samsung.intent.action.SIOP_LEVEL_CHANGED".equals(action)) {
                // Each flag defaults to false when the extra is missing; for example, extras
                // holding only camera_ar_warning=true lead to the warning branch.
                boolean start_limit = myExtras.getBoolean(
                        "camera_start_disable", false);
                boolean warning = myExtras.getBoolean(
                        "camera_ar_warning", false);
                boolean disable = myExtras.getBoolean(
                        "camera_ar_disable", false);

                Log.d(TAG, "onReceive : limit : " + start_limit
                        + ", warn : " + warning
                        + ", disable : " + disable);

                // Either stop flag ends the app; camera_ar_disable picks the overheating-finish
                // text, otherwise the start-limit text is used.
                if (disable || start_limit) {
                    final String text = disable ?
                            context.getString(R.string.overheating_finish_app_msg,
                                    context.getString(R.string.app_name))
                            : context.getString(R.string.finish_application_dueto_overheating,
                            context.getString(R.string.app_name),
                            context.getString(R.string.app_name));

                    // The toast and the finish request run on the UI thread; requestFinish sends
                    // the finish through the handler.
                    Scan3DActivity.this.runOnUiThread(() -> {
                        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                        requestFinish();
                    });
                } else if (warning) {
                    final String text = context.getString(R.string.overheating_warning_msg,
                            context.getString(R.string.app_name));

                    Scan3DActivity.this.runOnUiThread(() -> {
                        // With only the warning flag set, three short toasts with the same text
                        // are queued back to back.
                        for (int i = 0; i < 3; i++) {
                            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    };

    /**
     * Hides the status bar and keeps the layout fullscreen and stable, in immersive mode.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Starts SAConnectionService when at least one account of the queried type exists and the
     * cached value is "FAIL" or "NONE" or is 24 hours old or more. With no such account it caches
     * "NONE".
     */
    private void getCountryCodeFromSA() {
        AccountManager gAccountMgr = AccountManager.get(getApplicationContext());
        Account[] accounts = gAccountMgr.getAccountsByType("com.osp.app.signin");
        Log.d(TAG, "getCountryCodeFromSA, accounts size : " + accounts.length);
        String cc = PreferenceHelper.loadSACc(mContext);
        Log.d(TAG, "request cc : " + cc + ", ");

        long ccTime = PreferenceHelper.loadSACcTime(mContext);
        if (accounts.length > 0) {
            if ("FAIL".equals(cc)) {
                Log.d(TAG, "do requestCc because cached result is FAIL");
                getApplicationContext().startService(
                        new Intent(getApplicationContext(), SAConnectionService.class));
            } else if ("NONE".equals(cc)) {
                Log.d(TAG, "do requestCc because cached result is NONE");
                getApplicationContext().startService(
                        new Intent(getApplicationContext(), SAConnectionService.class));
            } else {
                // For example, a value cached 25 hours ago gives 90,000,000 ms, which is at least
                // 86,400,000 ms, so the service is started again.
                if (System.currentTimeMillis() - ccTime >= 24 * 60 * 60 * 1000) { //period : 24 hours
                    Log.d(TAG, "do requestCc because cached result is 24 hours over");
                    getApplicationContext().startService(
                            new Intent(getApplicationContext(), SAConnectionService.class));
                } else {
                    Log.d(TAG, "requestCc do not execute");
                }
            }
        } else {
            PreferenceHelper.saveSACc(mContext, "NONE");
        }
    }

    /**
     * Reads the launch URI; only bixbyScanType is kept, and the path segments are just logged.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        Uri uri = null;

        if (intent != null) {
            uri = getIntent().getData();
        }
        String[] params = null;
        String uriPath = "";

        if (uri != null && uri.getPath() != null) {
            uriPath = uri.getPath().toString();
            Log.d(TAG, "Bixby URI : " + uriPath);
            // For example, the path "/scan/object" splits into "", "scan" and "object", so
            // params[1] is "scan".
            params = uriPath.split("/");

            if (params != null) {
                if (params.length > 1) {
                    for (int i = 0; i < params.length; i++) {
                        Log.d(TAG, i + "th " + "**** Params : " + params[i]);
                    }
                    Log.d(TAG, "**** Params : " + params[0] + " | " + params[1]);
                }
            }

            // getQueryParameter gives null when "type" is missing, and that null later reaches
            // setScanmode.
            bixbyScanType = uri.getQueryParameter("type");
            Log.d(TAG, bixbyScanType + "/");
        }

        Log.d(TAG, "URI : " + uriPath);
        if (params != null && params.length > 1) {
            Log.d(TAG, "params : " + params[1]);
        } else {
            Log.d(TAG, "params : null | ");
        }
    }

    /**
     * Window and system UI setup runs first; then either an immediate finish is queued
     * (multi-window or desktop mode) or the full scan screen is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();
        Scan3DUtil.setDisplayCutoutModeIfNeeded(getWindow());
        // Asks for a CPU boost of 3000 during startup.
        Scan3DUtil.doBoostCPU(mContext,3000);
        Scan3DUtil.checkCoveredKeyboard(Scan3DActivity.this);
        Scan3DUtil.checkKeyGuardLock(Scan3DActivity.this);
        Scan3DUtil.setNavigationbarTransParent(Scan3DActivity.this);
        View view = getWindow().getDecorView();
        view.setOnApplyWindowInsetsListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        // Adds layout-hide-navigation on top of the existing flags so content can extend under the
        // transparent navigation bar.
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        AppFeature.init(mContext);
        Configuration config = getResources().getConfiguration();
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (isInMultiWindowMode() || SemMembers.field(config, "semDesktopModeEnabled") == 1)) {
            Log.d(TAG, "Multi window and Desktop mode");
            // Any pending finish message is removed before sending a new one, so exactly one
            // finish message is queued.
            if (mHandler.hasMessages(HANDLER_APPLICATION_FINISH)) {
                mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
            }
            mHandler.sendEmptyMessage(HANDLER_APPLICATION_FINISH);
        } else {
            // Everything from here on is skipped in multi-window or desktop mode. onResume relies
            // on its own matching check to avoid touching these fields while they are still null.
            appVersionInteractor = new AppVersionInteractorImpl(AppVersionRepositoryImpl.getInstance(this));
            allSubscriptions = new CompositeDisposable();
            mIsDestroying = false;
            getCountryCodeFromSA();
            createSoundManager();
            parseIntent();
            // Stale fragments with the two tags are removed in their own transaction before
            // setUIview adds new ones.
            initARFragment();
            setUIview();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Scan3DActivity", "onStart");
        // The orientation listener is attached and the sensor enabled only while the activity is
        // started; onStop reverses both.
        CameraOrientationEventManager.getInstance(this).registerListener(mCameraOrientationListener);
        CameraOrientationEventManager.getInstance(this).enable();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("Scan3DActivity", "onStop");
        // Disabled before unregistering, which mirrors the registration order in onStart.
        CameraOrientationEventManager.getInstance(this).disable();
		CameraOrientationEventManager.getInstance(this).
			unregisterListener(mCameraOrientationListener);
    }

    /**
     * Reverses onResume: receiver, finish timer, keep-screen-on flag, sounds, subscriptions and
     * update dialog.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        try {
            unregisterReceiver(mCameraTemperatureReceiver);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "IllegalArgumentException : not register receiver");
        }
        mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sound resources are released here and reloaded by initSoundManager on the next resume.
        releaseSoundManager();
        super.onPause();
        stopFinishTimer();
        // allSubscriptions is null when onCreate took the multi-window path.
        if( allSubscriptions != null){
            allSubscriptions.clear();
        }
        if(updateRequiredDialog != null) {
            updateRequiredDialog.dismiss();
            updateRequiredDialog = null;
        }
        Log.d(TAG, "onPause END");
    }

    /**
     * Reloads sounds and accessibility, keeps the screen on, then either queues a finish or runs
     * the precondition check, update check, timer, state registration and receiver registration.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        Scan3DUtil.getAppVersion(mContext);

        mLaunchedActivity = false;
        runTakeCapture = false;
        Scan3DLog.PrintVersion(TAG, mContext);

        // setting accessibility
        mAccessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        initSoundManager();

        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Configuration config = getResources().getConfiguration();
        // Must stay ahead of the allSubscriptions use below, because in this mode onCreate never
        // created allSubscriptions or appVersionInteractor.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (isInMultiWindowMode() || SemMembers.field(config, "semDesktopModeEnabled") == 1)) {
            if (mHandler.hasMessages(HANDLER_APPLICATION_FINISH)) {
                mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
            }
            mHandler.sendEmptyMessage(HANDLER_APPLICATION_FINISH);
            return;
        } else {
            // When the precondition check on the launch intent fails, the activity finishes before
            // any timer or receiver is set up.
            if(!PreConditionUtil.checkCondtions(this, getIntent())){
                finish();
                Log.d(TAG, "PreCondition : false");
                return;
            }
            Scan3DInfo.createInstance(mContext).Init();
            ScreenRotation = -1;
            // The required-update check runs on the io scheduler and its result is delivered on
            // the main thread; a required update shows the blocking dialog.
            allSubscriptions.add(appVersionInteractor.isThereAnyUpdatesRequired()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(isUpdateRequired -> {
                        Log.i(TAG, "Update required: " + String.valueOf(isUpdateRequired));
                        if (isUpdateRequired) {
                            showUpdateRequiredDialog();
                        }
                        // Reads the cached update availability synchronously on the main thread to
                        // show or hide the menu badge.
                        boolean hasUpdates = appVersionInteractor
                                .isThereAnyUpdatesAvailable(AppVersionInteractor.CachePolicy.UseCacheOnly)
                                .blockingGet();
                        mActionBarCallback.setVisibleBadge(hasUpdates);
                    }));
            // Arms the idle finish timer, so the app finishes if the user does not interact within
            // the timeout.
            restartFinishTimer();
            Sbixby.getStateHandler().updateStateChange(mStateHandler);
            // Registered last; onPause unregisters it.
            registerReceiver(mCameraTemperatureReceiver, mCameraTemperatureIntentFilter);
        }
        Log.d(TAG, "onResume END");
    }

    /**
     * Each focus change re-applies the cutout margin and passes the focus state on to the preview
     * fragment, if one is attached.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged::" + hasFocus);
        if (!mLaunchedActivity) {
            mLaunchedActivity = true;
        }
        applyCutoutDisplayLayout();
        Fragment arFragment = getSupportFragmentManager().findFragmentByTag(TAG_FW_FRAGMENT);
        if (arFragment instanceof scanPreviewFragment) {
            ((scanPreviewFragment)arFragment).onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Logs the new configuration, then handles multi-window mode, keyboard cover, the update
     * dialog, the more popup and the cutout margin, in that order.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (newConfig != null) {
            Log.d(TAG, "config : " + newConfig.orientation + ", newConfig.screenLayout : " + newConfig.screenLayout);
            Log.e(TAG, "newConfig.densityDpi : " + newConfig.densityDpi);
            Log.i(TAG, "uiMode : " + newConfig.uiMode);
            Log.i(TAG, "smallestScreenWidthDp : " + newConfig.smallestScreenWidthDp);
            Log.i(TAG, "screenWidthDp : " + newConfig.screenWidthDp + ", screenHeightDp : " + newConfig.screenHeightDp);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // In multi-window mode nothing else is done here.
            if (isInMultiWindowMode()) {
                Log.d(TAG, "onConfigurationChanged : isInMultiWindowMode");
                return;
            }
        }
        // When a keyboard cover is attached, the user is told and the activity finishes.
        if (newConfig != null && SemMembers.field(newConfig, "semMobileKeyboardCovered") == 1) {
            Log.d(TAG, "Set keyBoard Cover");
            Toast.makeText(mContext, mContext.getString(R.string.keyborad_cover_popup).replace("%s",
                    this.getString(R.string.app_name)), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // A shown update dialog is rebuilt so it is laid out for the new configuration.
        if(updateRequiredDialog != null) {
            showUpdateRequiredDialog();
        }
        // An open more popup is shown again under the new configuration.
        if (mActionBar != null && mActionBar.isShowPopupMore()) {
            mActionBar.showPopupMore();
        }
        applyCutoutDisplayLayout();
    }

    /**
     * Detaches the action bar listeners and drops the reference; later action bar calls that check
     * for null become no-ops.
     */
    private void releaseVews() {
        if (mActionBar != null) {
            mActionBar.setActionBarListener(null, null);
            mActionBar = null;
        }
    }

    /**
     * Sets mIsDestroying first so timer calls from here on do nothing, then releases the handler
     * messages, sounds, update objects, accessibility and views.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        mIsDestroying = true;
        Log.d("Scan3DActivity", "removeCallbacksAndMessages::viPreviewActivity::onDestroy");
        // A null token removes every message and callback, including a pending finish.
        mHandler.removeCallbacksAndMessages(null);
        destroySoundManager();

        if (appVersionInteractor != null) {
            appVersionInteractor = null;
        }

        if (allSubscriptions != null) {
            allSubscriptions.clear();
            allSubscriptions = null;
        }

        if (mAccessibilityManager != null) {
            mAccessibilityManager = null;
        }
        releaseVews();
        mContext = null;
        Log.d(TAG, "onDestroy End");
        // A NullPointerException thrown by the framework's onDestroy is caught and logged.
        try {
            super.onDestroy();
        } catch (NullPointerException e) {
            Log.e(TAG, "NPE: Bug workaround");
        }
    }

    /**
     * super.finish() always runs first. In desktop or multi-window mode the method then shows a
     * not-supported toast (wording chosen by phone or tablet in desktop mode) and returns without
     * the exit animation.
     */
    @Override
    public void finish() {
        Log.d("Scan3DActivity", "finish");
        super.finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (SemMembers.field(getResources().getConfiguration(), "semDesktopModeEnabled") == 1) {
                if (FloatingFeature.DeviceType.PHONE == FloatingFeature.getFloatingFeatureDeviceType()) {
                    Toast.makeText(mContext,
                            getString(R.string.dex_not_supported).replace("%s",
                                    getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext,
                            getString(R.string.dex_not_supported_tablet).replace("%s",
                                    getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
                }
                Log.d(TAG, "finish : in Dex Mode");
                return;
            }
            if (isInMultiWindowMode()) {
                Toast.makeText(mContext, getString(R.string.multiwindow_not_supported), Toast.LENGTH_SHORT).show();
                Log.d(TAG, "finish : isInMultiWindowMode");
                return;
            }
        }
        // The fade-and-scale exit animation is applied only on a normal finish.
        overridePendingTransition(R.anim.alpha_in_scale, R.anim.alpha_out);
        Log.d(TAG, "finish END");
    }

    /**
     * Removes both tagged fragments, such as ones restored from saved state, in one transaction
     * committed even after state saving.
     */
    private void initARFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment arFragment = fragmentManager.findFragmentByTag(TAG_AR_FRAGMENT);
        Fragment fwFragment = fragmentManager.findFragmentByTag(TAG_FW_FRAGMENT);

        if (arFragment != null) {
            Log.i(TAG, "AR Fragment is removed");
            fragmentTransaction.remove(arFragment);
        } else {
            Log.e(TAG, "AR Fragment is null");
        }

        if (fwFragment != null) {
            Log.i(TAG, "FW Fragment is removed");
            fragmentTransaction.remove(fwFragment);
        } else {
            Log.e(TAG, "FW Fragment is null");
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Inflates the layout, sizes the preview container to the camera preview's aspect ratio, sets
     * up the action bar and adds the preview and scan UI fragments linked to each other.
     */
    private void setUIview() {
        Log.d("Scan3DActivity", "setUIview");
        previewSize pSize;
        CameraSetting setting;
        setContentView(R.layout.activity_scan);
        DisplayInfo.displayMetric disp_metric = DisplayInfo.getDisplayMetric(mContext);
        int orientation = disp_metric.rotation;
        Log.d("Scan3DActivity", "setPreview : Device Orientation : " + rotation + ", " + ScreenRotation + ", " + orientation);

        {
            // For example, a 1080 by 2400 display gives wd 1080 and ht 2400 whichever way it is
            // held.
            wd = Math.min(disp_metric.rawWidth, disp_metric.rawHeight);
            ht = Math.max(disp_metric.rawWidth, disp_metric.rawHeight);

            setting = CameraSetting.createInstance();
            int idx = setting.getPreviewSizeIndex(mContext);
            pSize = setting.getOptimalPreviewSize(idx, mContext, CameraSetting.CAMERA_MODE_REAR);

            // With a 960x720 preview size, pWidth is 720 and pHeight is 960, so ratio is 1080/720
            // = 1.5.
            pWidth = pSize.height;
            pHeight = pSize.width;

            ratio = (float) wd / (float) pWidth;
            
            Log.d("Scan3DActivity",
                    String.format("Screen / preview : %.3f - %d/%d, %d/%d",
                            ratio, wd, pWidth, ht, pHeight));

            rotation = 0;
            // The orientation is locked to portrait, so the short screen side always matches the
            // preview's short side.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.d("Scan3DActivity", "setPreview : Device Orientation : "
                    + rotation + ", " + ScreenRotation + ", " + orientation);
        }
        // The views are looked up only once, since the fields keep them until releaseVews.
        if (rlayout == null) {
            rlayout = findViewById(R.id.scan_previewlayout);
        }

        if (mActionBar == null) {
            mActionBar = findViewById(R.id.scan_actionbar_layout);
        }

        mActionBar.setActionBarListener(mActionBarListener, this);
        mActionBar.setVisibleNavigateup(false);
        mActionBar.setMenu(mContext, R.menu.menu_scan);

        ViewGroup.LayoutParams previewParams = rlayout.getLayoutParams();
        // Container height is the preview's long side scaled by ratio; in the example above 960 *
        // 1.5 gives 1440 pixels, leaving 960 of the 2400 for the rest of the UI.
        previewParams.height = (int) ((float) pHeight * ratio);
        rlayout.setLayoutParams(previewParams);
        Log.d("Scan3DActivity", "ht : " + ht + " previewParams.height : "
                + previewParams.height + " ht-height : " + (ht - previewParams.height));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // replace() drops whatever is in each container, and the tags let later lookups find the
        // new fragments.
        scanPreview = scanPreviewFragment.newInstance();
        fragmentTransaction.replace(R.id.scan_previewlayout, scanPreview, TAG_FW_FRAGMENT);

        arFragment = new scanUIFragment();
        // The scan mode preference is written before the transaction commits, so the new UI
        // fragment can read it.
        PreferenceHelper.setScanmode(mContext, bixbyScanType);
        fragmentTransaction.replace(R.id.scan_ui_fragment_layout, arFragment, TAG_AR_FRAGMENT);
        ((scanUIFragment) arFragment).setActionbarCallback(mActionBarCallback);
        ((scanUIFragment) arFragment).setCallback(scanPreview);
        // Two-way link: the UI fragment calls into the preview and the preview reports back to the
        // UI fragment as ScanCallback.
        scanPreview.setScanCallback((ScanCallback) arFragment);
        // Allowing state loss lets this commit run even if state has already been saved.
        fragmentTransaction.commitAllowingStateLoss();
        Log.d("Scan3DActivity", "setUIview END");
    }

    /**
     * Opens this activity with CLEAR_TOP, so activities above an existing instance are cleared,
     * and plays the same fade animation used on finish.
     */
    public static void startCameraActivity(Activity source) {
        Intent intent = new Intent(source, Scan3DActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        source.startActivity(intent);
        source.overridePendingTransition(R.anim.alpha_in_scale, R.anim.alpha_out);
    }

    public static void startHelpActivity(Activity source) {
        Intent intent = new Intent(source, HelpTipsActivity.class);
        source.startActivity(intent);
    }

    /**
     * Queues a delayed finish after Scan3DConstant.FINISH_TIMEOUT; skipped once destruction has
     * begun.
     */
    public void startFinishTimer() {
        Log.i(TAG, "Start Finish Timer");
        if (mIsDestroying) {
            return;
        }
        mHandler.sendEmptyMessageDelayed(HANDLER_APPLICATION_FINISH, Scan3DConstant.FINISH_TIMEOUT);
    }

    /**
     * Cancels any pending finish, whether it was queued by the timer or for an immediate exit.
     */
    public void stopFinishTimer() {
        Log.i(TAG, "Stop Finish Timer");
        if (mIsDestroying) {
            return;
        }
        mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
    }

    /**
     * Stopping first keeps at most one delayed finish queued, so each call pushes the deadline to
     * a full timeout from now.
     */
    public void restartFinishTimer() {
        Log.i(TAG, "Restart Finish Timer");
        stopFinishTimer();
        startFinishTimer();
    }

    /**
     * Stores the cutout safe insets and bounding rectangles (or clears both when there is no
     * cutout), recomputes the top margin and returns the insets unchanged.
     */
    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        Log.i(TAG, "onApplyWindowInsets");
        DisplayCutout displayCutout = insets.getDisplayCutout();
        if (displayCutout != null) {
            int safeInsetTop = displayCutout.getSafeInsetTop();
            int safeInsetBottom = displayCutout.getSafeInsetBottom();
            int safeInsetLeft = displayCutout.getSafeInsetLeft();
            int safeInsetRight = displayCutout.getSafeInsetRight();
            safeInsets = new Rect(safeInsetLeft, safeInsetTop, safeInsetRight, safeInsetBottom);
            boundingRects = displayCutout.getBoundingRects();
            Log.d(TAG, "safeInsets rect : " + safeInsets);
            for (Rect r : boundingRects) {
                Log.d(TAG, "Bound rect : " + r);
            }
        } else {
            safeInsets = null;
            boundingRects = null;
        }
        applyCutoutDisplayLayout();
        return insets;
    }

    /**
     * Sets the height of the upper-left margin view: the bottom of the first cutout rectangle when
     * cutouts exist and are not hidden by preference, otherwise the status bar height.
     */
    private void applyCutoutDisplayLayout() {
        Log.d("Scan3DActivity", "applyCutoutDisplayLayout ");
        boolean hiddenCutout = Scan3DGlobalPreference.getHiddenCutout(mContext);
        int statusBarHeight = DisplayInfo.getStatusBarHeightPrimitive(mContext);
        int navigationBarHeight = DisplayInfo.getNavigationBarHeight(mContext);
        RelativeLayout leftCutTop = findViewById(R.id.scan_uiviewlayout_upper_left_margin);

        //if hiddenCutout is enable, then set default status bar height
        if (!hiddenCutout && boundingRects != null && boundingRects.size() > 0) {
            Log.d("Scan3DActivity", "apply cutout : " + statusBarHeight + " | " + navigationBarHeight);
            // Consisting of nonempty rectangles each bounding the physical display area corresponding to the bounds of a cutout.
            Rect r = boundingRects.get(0);
            // The left, right and notch cases are only logged; all three then use the same margin
            // rule.
            if (r.left == 0 && r.right > 0) {
                // left hole
                Log.d("Scan3DActivity", "left hole");
            } else if (r.right == wd) {
                // right hole
                Log.d("Scan3DActivity", "right hole");
            } else if (!(r.left == 0 || r.right == wd)) {
                // U cut, V cut
                Log.d("Scan3DActivity", "U cut, V cut");
            }
            if (leftCutTop != null) {
                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)leftCutTop.getLayoutParams();
                // For example, a punch hole bounded from y=0 to y=90 gives a margin height of 90.
                param.height = r.bottom;
            }

        } else {
            Log.d("Scan3DActivity", "Default setting");
            if (leftCutTop != null) {
                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)leftCutTop.getLayoutParams();
                param.height = statusBarHeight;
            }
        }
    }

    /**
     * Plays the recording-start sound if the sound manager exists; it is null in multi-window mode
     * and after onDestroy.
     */
    @Override
    public void onClickRecordStart() {
        if (mScanStart != null)
            mScanStart.playShutterSound(mContext);

    }

    /**
     * Index 1 means the camera failed to open and index 2 a ToF camera error; both end the
     * activity except during a video call, where a dialog waits for the user. Any other index is
     * ignored.
     */
    @Override
    public void thisIsCameraError(int cameraIndex) {
        Log.d(TAG, "thisIsCameraError : " + cameraIndex);
        String appName = mContext.getString(R.string.app_name);
        switch (cameraIndex) {
            case 1:
                if (CameraUtil.isVTCallOngoing(mContext) ||
                        CameraUtil.isOtherVTCallOngoing(mContext)) {
                    Log.e(TAG, "thisIsErrorFinishActivity : VTCALL");
                    runOnUiThread(() -> {
                        // The dialog is built only if none is showing and the activity is not
                        // already finishing.
                        if (ExitPopup == null || !ExitPopup.isShowing()) {
                            if (!this.isFinishing()) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(Scan3DActivity.this);
                                builder.setTitle(getString(R.string.preview_error_message_fail_to_open_camera_title));
                                builder.setMessage(getString(R.string.preview_error_message_fail_to_open_camera_durinig_video_call));
                                builder.setPositiveButton(getString(R.string.close_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        SALogUtil.sendSAEventLog("8300");
                                        // Calls the framework's back handling directly, skipping
                                        // this class's onBackPressed and its fragment and capture
                                        // checks.
                                        Scan3DActivity.super.onBackPressed();
                                    }
                                });
                                ExitPopup = builder.create();
                                ExitPopup.show();
                                ExitPopup.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.colorPrimaryDark));
                            }
                        }
                    });
                } else if(CameraUtil.isCameraRestricted(getApplicationContext())) {         //CAMERA Restricted
                    Log.e(TAG, "thisIsErrorFinishActivity : isCameraRestricted");
                    Toast.makeText(mContext, mContext.getString(R.string.preview_error_message_fail_to_open_camera_restricted_by_policy).replace("%s", appName), Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "END END END END END END END END ");
                    finish();
                } else {
                    // With a null admin, getCameraDisabled reports whether any device admin has
                    // disabled the camera, which picks the policy message over the generic one.
                    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getBaseContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
                    boolean isCameraDisabled = devicePolicyManager.getCameraDisabled(null);
                    if (isCameraDisabled) {
                        Log.d(TAG, "onResume CAMERA disable getCameraDisabled");
                        Toast.makeText(mContext, mContext.getString(R.string.preview_error_message_fail_to_open_camera_restricted_by_policy).replace("%s", appName), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.preview_error_message_fail_to_open_camera).replace("%s", appName), Toast.LENGTH_SHORT).show();
                    }
                    Log.e(TAG, "END END END END END END END END ");
                    finish();
                }
                break;
            // A ToF camera error shows its own message and finishes.
            case 2:
                Toast.makeText(mContext,
                        mContext.getString(R.string.tof_camera_error_message), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "END END END END END END END END ");
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Plays the recording-stop sound, with the same null guard as the start sound.
     */
    @Override
    public void onclickRecordStop() {
        if (mScanStop != null)
            mScanStop.playShutterSound(mContext);
    }

    /**
     * Either volume key presses the scan UI's shutter button and consumes the event; without that
     * fragment the key falls through to default volume handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("Scan3DActivity", "onKeyDown : " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                Log.d("Scan3DActivity", "KEYCODE_VOLUME_DOWN | KEYCODE_VOLUME_UP");
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_AR_FRAGMENT);
                if (fragment instanceof scanUIFragment) {
                    ((scanUIFragment) fragment).performClickOnShutterButton();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any touch or key input pushes back the idle finish deadline.
     */
    @Override
    public void onUserInteraction() {
        restartFinishTimer();
        super.onUserInteraction();
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d(TAG, "onUserLeaveHint");
        super.onUserLeaveHint();
    }

    /**
     * Back is ignored while runTakeCapture is set; otherwise the scan UI fragment may consume it
     * before the default behaviour runs.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        if (runTakeCapture) {
            Log.d(TAG, "onBackPressed : runTakeCapture : " + runTakeCapture);
            return;
        }
        if (arFragment instanceof scanUIFragment) {
            if (((scanUIFragment) arFragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Changes visibility only when the requested state differs, and does nothing before the action
     * bar exists or after releaseVews.
     */
    public void setVisibilityActionbarLayout(boolean visibility) {
        if (mActionBar == null) {
            Log.d(TAG, "mActionBar is null");
            return;
        }

        if (visibility && mActionBar.getVisibility() != View.VISIBLE) {
            Log.d(TAG, "mActionBar is set VISIBLE");
            mActionBar.setVisibility(View.VISIBLE);
        } else if (!visibility && mActionBar.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "mActionBar is set GONE");
            mActionBar.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any shown dialog with a new one, chosen by whether the app store helper is enabled;
     * either answer clears the field and finishes the activity.
     */
    private void showUpdateRequiredDialog() {
        Log.v(TAG, "showUpdateRequiredDialog");
        if(updateRequiredDialog != null) {
            updateRequiredDialog.dismiss();
            updateRequiredDialog = null;
        }
        if (StubHelper.isGalaxyAppsEnabled(this)) {
            updateRequiredDialog = AppUpdateRequiredPopupHelper.createPopupDialog(this, result -> {
                updateRequiredDialog = null;
                if (result.booleanValue()) {
                    Scan3DActivity.this.finish();
                } else {
                    Scan3DActivity.this.finish();
                }
            });
        } else {
            updateRequiredDialog = AppUpdateRequiredPopupHelper.createGalaxyAppsDisabledPopupDialog(this, result -> {
                updateRequiredDialog = null;
                if (result.booleanValue()) {
                    Scan3DActivity.this.finish();
                } else {
                    Scan3DActivity.this.finish();
                }
            });
        }
        updateRequiredDialog.show();
    }

    /**
     * Releases the loaded sounds but keeps the managers, so initSoundManager can load them again
     * on resume.
     */
    public void releaseSoundManager() {
        if (mScanStart != null) {
            mScanStart.soundRelease();
        }

        if (mScanStop != null) {
            mScanStop.soundRelease();
        }
    }

    /**
     * Created in onCreate, loaded in onResume, released in onPause and destroyed in onDestroy;
     * both stay null in multi-window mode.
     */
    private CameraSoundManager mScanStart = null;
    private CameraSoundManager mScanStop = null;

    /**
     * Creates each manager only if it is missing, so calling this again does nothing.
     */
    public void createSoundManager() {
        if (mScanStart == null) {
            mScanStart = new CameraSoundManager(mContext);
        }
        if (mScanStop == null) {
            mScanStop = new CameraSoundManager(mContext);
        }
    }

    /**
     * Loads the record-start sound into one manager and the record-stop sound into the other.
     */
    public void initSoundManager() {
        if (mScanStart != null) {
            mScanStart.soundInit(mContext, R.raw.videorecord);
        }
        if (mScanStop != null) {
            mScanStop.soundInit(mContext, R.raw.videostop);
        }
    }

    /**
     * Destroys and drops both managers; later play or release calls are skipped by their null
     * checks.
     */
    public void destroySoundManager() {
        if (mScanStart != null) {
            mScanStart.destroy();
        }
        mScanStart = null;

        if (mScanStop != null) {
            mScanStop.destroy();
        }
        mScanStop = null;
    }

    /**
     * Replaces any pending delayed finish with an immediate one, so exactly one finish message is
     * queued.
     */
    private void requestFinish() {
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
            mHandler.sendEmptyMessage(HANDLER_APPLICATION_FINISH);
        }
    }
}
