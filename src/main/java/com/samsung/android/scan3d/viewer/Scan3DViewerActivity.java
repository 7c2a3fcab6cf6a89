/*
 * Displays one scanned 3D model: either a fresh scan awaiting confirmation, whose files sit at a
 * fixed default path, or a saved record opened from the gallery or load screens, which is read
 * from the model database. On creation the activity turns its launch intent into file-name,
 * scan-mode and model-id fields, drops any fragments the framework restored, and adds a render
 * fragment and a UI fragment built from those fields. The activity sits between the two fragments:
 * UI events arrive through mViewerUIcallback and go to the render fragment, and render events
 * arrive through mViewerRenderCallback and go to the UI fragment, the action bar and the database.
 * Confirming a scan copies the default files to a dated location and inserts a database row;
 * deleting switches to the next record and removes the old one. Multi-window and desktop modes end
 * the activity through a handler message, and window insets push the UI layout below a display
 * cutout.
 */
package com.samsung.android.scan3d.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.arcsoft.libarc3dbinding.parameters.ARC_DC3DM_JointList;
import com.samsung.android.compat.SemMembers;
import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.gallery.Scan3DGalleryActivity;
import com.samsung.android.scan3d.gallery.db.scanModelDB;
import com.samsung.android.scan3d.gallery.db.scanModelDBData;
import com.samsung.android.scan3d.load.Scan3DLoadActivity;
import com.samsung.android.scan3d.main.Scan3DActivity;
import com.samsung.android.scan3d.main.Scan3DGlobalPreference;
import com.samsung.android.scan3d.main.arcamera.Scan3DCameraActivity;
import com.samsung.android.scan3d.main.arscan.util.ScanLog;
import com.samsung.android.scan3d.main.camera.CameraSetting;
import com.samsung.android.scan3d.main.camera.previewSize;
import com.samsung.android.scan3d.main.logging.SALogUtil;
import com.samsung.android.scan3d.main.precondition.PreConditionUtil;
import com.samsung.android.scan3d.main.setting.AboutActivity;
import com.samsung.android.scan3d.main.ui.ActionBar;
import com.samsung.android.scan3d.main.ui.IActionbarCallback;
import com.samsung.android.scan3d.struct.Scan3DInfo;
import com.samsung.android.scan3d.util.DisplayInfo;
import com.samsung.android.scan3d.util.Scan3DLog;
import com.samsung.android.scan3d.util.Scan3DUtil;
import com.samsung.android.scan3d.util.feature.FloatingFeature;
import com.samsung.android.scan3d.util.files.Compress;
import com.samsung.android.scan3d.util.files.FilePath;
import com.samsung.android.scan3d.util.sensor.CameraOrientationEventManager;
import com.samsung.android.scan3d.util.smarttips.service.SmartTips4Scan3DViewer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * onCreate registers this activity as the insets listener on the decor view, so
 * onApplyWindowInsets runs whenever the window's insets are dispatched.
 */
public class Scan3DViewerActivity extends FragmentActivity implements View.OnApplyWindowInsetsListener {
    private static final String TAG = Scan3DViewerActivity.class.getSimpleName();

    /**
     * These tags must match the literals "uiFragment" and "viewFragment" passed to
     * transaction.replace in setUIView; initARFragment looks fragments up by these constants to
     * remove the copies restored after recreation.
     */
    private static final String TAG_UI_FRAGMENT = "uiFragment";
    private static final String TAG_VIEW_FRAGMENT = "viewFragment";
    /**
     * Sent with no delay when the window is in multi-window or desktop mode. onPause and onDestroy
     * remove it, so a message still queued at that point never reaches handleMessage.
     */
    private static final int HANDLER_APPLICATION_FINISH = 1;

    /**
     * Holds the application context from onCreate until onDestroy sets it to null; showSmartTips
     * fetches the application context again if it finds this null.
     */
    public Context mContext = null;
    /**
     * Created lazily by ScanFileSave, readDBData or the share path. Several callbacks skip their
     * database update while it is still null.
     */
    private scanModelDB mModelDB = null;
    /**
     * Holds the rows of the most recent lookup; the code reads only element 0 of it.
     */
    private List<scanModelDBData> dbData = null;
    /**
     * The UI fragment's rigging control, fetched in showSmartTips and used as the anchor for the
     * delayed tip popup.
     */
    protected ViewerButton mRiggingButton;

    private AccessibilityManager mAccessibilityManager = null;

    private ActionBar mActionBar = null;

    /**
     * Handed to the UI fragment in setUIView. Only setVisibilityPopupmenu reaches the real action
     * bar; every other method here does nothing, and the two boolean queries return false.
     */
    IActionbarCallback mActionBarCallback = new IActionbarCallback() {
        @Override
        public void setVisibilityCustoms(boolean isVisiblite) {

        }

        @Override
        public boolean isVisibleNavigateUp() {
            return false;
        }

        @Override
        public void setVisibleBadge(boolean isVisible) {

        }

        @Override
        public void setVisibleNavigateUpButtonGoneCloseButton(boolean isVisible) {

        }

        @Override
        public boolean isTintColorLightText() {
            return false;
        }

        @Override
        public void setVisibleMore(boolean isVisible) {

        }

        @Override
        public void setVisibilityPopupmenu(int id, boolean isVisible) {
            // The action bar is set to null by releaseViews in onDestroy, so a late call from the
            // UI fragment does nothing instead of throwing.
            if (mActionBar != null) {
                mActionBar.setVisibilityPopupmenu(id, isVisible);
            }
        }

        @Override
        public void setTitle(String title) {

        }

        @Override
        public void setTitle(int titleid) {

        }

        @Override
        public void clearTitle() {

        }

        @Override
        public void addActionButtonItem(int resId, String tag, View.OnClickListener listener) {

        }

        @Override
        public void clearButtonItems() {

        }

        @Override
        public void setTintColor(boolean isBlack) {

        }

        @Override
        public void setAlphaText(float alpha) {

        }

        @Override
        public void setAlphaBaseButton(float alpha) {

        }

        @Override
        public void setAlphaCustomButton(float alpha) {

        }

        @Override
        public void setEnabledCustomButton(boolean isEnable) {

        }
    };

    /**
     * Nothing in this file assigns this layout; releaseViews clears it.
     */
    private RelativeLayout mARviewFragment_layout = null;

    /**
     * Both fragment fields are filled by setUIView. They stay null when onCreate returns early in
     * multi-window mode, so most callbacks check them first.
     */
    private ViewerFragment mViewerFragment = null;
    private ViewerUIFragment mViewerUIFragment = null;

    /**
     * The current model's file names and scan mode. readDBData, readDefaultPathData and
     * UI2GLViewer_UI_DeleteModel rewrite them as a group, and setUIView or setNextModel passes
     * them on to the fragments.
     */
    private String ObjFilename;
    private String ObjRiggedFilename = null;
    private String TextureFilename;
    private String ThumbnailFilename;
    private String JWFilename;
    private int ScanMode;
    /**
     * -1 until a record id comes from the intent or from the row inserted by ScanFileSave.
     */
    private int mModelID = -1;
    /**
     * Id of the model being replaced after a delete. prevModelDelete removes that record only when
     * this is 0 or more, and cancelRigging sets it to -1 so nothing is deleted.
     */
    private int mPrevModelID;

    /**
     * Which screen opened the viewer. It stays SCANVIEW unless parseIntent finds the gallery or
     * load flag; setUIView, onClickNavigateUp and savedThumbnailFile branch on it.
     */
    private ViewerState.prevViewerMode mPrevMode = ViewerState.prevViewerMode.SCANVIEW;
    private boolean isRigging;

    /**
     * Screen and preview geometry recomputed by setUIView and onConfigurationChanged; wd is also
     * the screen edge that applyCutoutDisplayLayout compares cutout rects against.
     */
    private float ratio;
    private int wd;
    private int ht;
    private int pWidth;
    private int pHeight;
    private int rotation;
    /**
     * Last rotation reported by the orientation listener as a Surface constant; onResume resets it
     * to -1 until the next report.
     */
    private int ScreenRotation = -1;
    /**
     * Set from the display cutout in onApplyWindowInsets, and both become null when the insets
     * carry no cutout.
     */
    private Rect safeInsets;

    private List<Rect> boundingRects;

    /**
     * Stops the delayed smart-tip popup in showSmartTips. Menu actions, the rigging button and an
     * explicit cancel set it; confirming a model clears it.
     */
    private boolean cancelSmartTips = false;

    /**
     * Used after a scan. parseIntent takes the confirm/scan branch only when isExist_DB is true,
     * and scene_type becomes ScanMode through readDefaultPathData.
     */
    public static void startScanViewerActivity(Activity activity, Boolean isExist_DB, int scene_type) {
        Log.d(TAG, "startScanViewerActivity: ");
        Intent basic_intent = new Intent(activity, Scan3DViewerActivity.class);

        basic_intent.putExtra("STARTED_BY_SCANVIEW", isExist_DB);
        basic_intent.putExtra("SCENE_TYPE", scene_type);

        startViewerActivity(activity, basic_intent);
    }

    /**
     * Opens a stored record; parseIntent reads MODEL_ID and, because STARTED_BY_GALLERY is set,
     * loads the row and marks the previous mode as GALLERY.
     */
    public static void startViewerActivity(Activity activity, int modelID , boolean startedGallery) {
        Log.d(TAG, "startViewerActivity: startedGallery"+startedGallery);
        Intent basic_intent = new Intent(activity, Scan3DViewerActivity.class);

        basic_intent.putExtra("MODEL_ID", modelID);
        basic_intent.putExtra("STARTED_BY_GALLERY", startedGallery);

        startViewerActivity(activity, basic_intent);
    }

    /**
     * Same as the gallery entry point, but STARTED_BY_LOAD makes parseIntent record LOAD, which
     * later changes where savedThumbnailFile stores the thumbnail.
     */
    public static void startViewerActivityFromLoad(Activity activity, int modelID , boolean fromLoad) {
        Log.d(TAG, "startViewerActivity: fromLoad"+fromLoad);
        Intent basic_intent = new Intent(activity, Scan3DViewerActivity.class);

        basic_intent.putExtra("MODEL_ID", modelID);
        basic_intent.putExtra("STARTED_BY_LOAD", fromLoad);

        startViewerActivity(activity, basic_intent);
    }

    /**
     * The fade pair is applied right after startActivity so it replaces the default transition
     * into the viewer.
     */
    private static void startViewerActivity(Activity activity, Intent viewerIntent) {
        activity.startActivity(viewerIntent);
        activity.overridePendingTransition(R.anim.fadein_500_anim, R.anim.fadeout_500_anim);
    }

    /**
     * Copies the default-path model into permanent storage and records it. The base path is the
     * dated internal directory plus a time-based name, so for a name N in directory D/ the files
     * become D/N.png, D/N.gltf, D/N.bin and D/N_thumb.png, and a database row pointing at them is
     * inserted; the new row's id then becomes mModelID.
     */
    public void ScanFileSave(){
        String pathname;
        String textureFileName;
        String meshFileName;
        String thumbnailFileName;

        String ScanFileNameWithContext = FilePath.getSaveFileNameWithTime(mContext);
        String dir_internal_path = FilePath.getSavePathInternalWithToday(mContext);

        pathname =  dir_internal_path + ScanFileNameWithContext;
        String Savepathname = FilePath.getSavePathInternalDefault(mContext);
        String SaveFilename = "DefaultModel";
        Savepathname = Savepathname + SaveFilename;

        // Only for a rotated model with ScanMode 1 does the render fragment write the rotated
        // model, under the same name and directory, before the default files are copied.
        if (isObjRotated() && ScanMode == 1) {
            if (mViewerFragment != null) {
                mViewerFragment.saveRotatedObjFile(ScanFileNameWithContext, dir_internal_path);
            }
        }

        // The texture is copied from the .texture default file to a .png target. Each of the four
        // copies has its own try, so one IOException is only logged and the remaining copies and
        // the database insert still run.
        File original = new File(Savepathname + ".texture");
        File target = new File(pathname + ".png");
        try {
            ViewerUtil.copyDirectory(original, target);
        }catch(IOException e){
            Log.d(TAG, "UI2GLViewerCB_ConfirmModel: IOException"+e);
        }

        original = new File(Savepathname + ".gltf");
        target = new File(pathname + ".gltf");
        try {
            ViewerUtil.copyDirectory(original, target);
        }catch(IOException e){
            Log.d(TAG, "UI2GLViewerCB_ConfirmModel: IOException"+e);
        }

        original = new File(Savepathname + ".bin");
        target = new File(pathname + ".bin");
        try {
            ViewerUtil.copyDirectory(original, target);
        }catch(IOException e){
            Log.d(TAG, "UI2GLViewerCB_ConfirmModel: IOException"+e);
        }

        original = new File(Savepathname + "_thumb.png");
        target = new File(pathname + "_thumb.png");
        try {
            ViewerUtil.copyDirectory(original, target);
        }catch(IOException e){
            Log.d(TAG, "UI2GLViewerCB_ConfirmModel: IOException"+e);
        }

        // Writes the scan name into the copied glTF, so this must follow the .gltf copy.
        ViewerUtil.saveExtraInfo(pathname + ".gltf", ScanFileNameWithContext);

        mModelDB = scanModelDB.createInstance(mContext);
        textureFileName = pathname + ".png";
        meshFileName = pathname + ".gltf";
        thumbnailFileName = pathname + "_thumb.png";

        // Positional insert: the scan name, texture, thumbnail, ScanMode, mesh and .bin paths are
        // filled and the remaining columns are passed as null.
        mModelDB.dbInsert(ScanFileNameWithContext,
                null,
                null,
                textureFileName,
                thumbnailFileName,
                null,
                ScanMode,
                meshFileName,
                pathname+".bin",
                null,
                null
        );

        // Looks the row back up by the unique time-based name; the code expects exactly one match.
        List<Integer> id = mModelDB.getFileId(ScanFileNameWithContext);

        mModelID = id.get(0);
        ScanLog.i(TAG, "String ID:: - id : " + id + "id.get(0):"+id.get(0));
        // Outside the rotated ScanMode-1 case the method returns here with only mModelID updated;
        // in that case the saved record is read back and pushed into both fragments so they show
        // the rotated copy.
        if(id != null && id.size() == 1) {
            if (!isObjRotated || ScanMode != 1) {
                return;
            }
            readDBData(mModelID);
            if (mViewerFragment != null) {
                mViewerFragment.setNextModel(mModelID, ObjFilename, ObjRiggedFilename, isRigging, TextureFilename, ThumbnailFilename, JWFilename, ScanMode);
            }
            if (mViewerUIFragment != null) {
                mViewerUIFragment.updateViewerBaseMenu(ScanMode);
            }
        }else {
            ScanLog.e(TAG, "Error!!!! DB size is not 1::" + id );
        }
    }

    /**
     * super.finish runs first, so the activity ends in every branch; the early returns only skip
     * the exit animation after showing a toast.
     */
    @Override
    public void finish() {
        Log.d(TAG, "finish");
        super.finish();

        if (Build.VERSION.SDK_INT >= 24) {
            // The configuration field semDesktopModeEnabled equal to 1 means desktop mode; the
            // toast text picks the phone or tablet string by device type and puts the app name in
            // place of %s.
            if (SemMembers.field(this.getResources().getConfiguration(), "semDesktopModeEnabled") == 1) {

                if (FloatingFeature.DeviceType.PHONE == FloatingFeature.getFloatingFeatureDeviceType()) {
                    String desktop_not_support_msg = this.getString(R.string.dex_not_supported).replace("%s", this.getString(R.string.app_name));
                    Toast.makeText(mContext, desktop_not_support_msg, Toast.LENGTH_SHORT).show();
                } else {
                    String desktop_not_support_msg = this.getString(R.string.dex_not_supported_tablet).replace("%s", this.getString(R.string.app_name));
                    Toast.makeText(mContext, desktop_not_support_msg, Toast.LENGTH_SHORT).show();
                }

                Log.d(TAG, "finish : in Dex Mode");
                return;
            } else if (this.isInMultiWindowMode()) {
                CharSequence multiwindown_not_supported = this.getString(R.string.multiwindow_not_supported);
                Toast.makeText(this, multiwindown_not_supported, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "finish : isInMultiWindowMode");
                return;
            }
        }

        overridePendingTransition(R.anim.alpha_in_scale, R.anim.alpha_out);

        Log.d(TAG, "finish END");
    }

    /**
     * Set through UI2GLViewer_ShowResetButton when the user rotates the model; ScanFileSave reads
     * it to decide whether a rotated copy is saved.
     */
    private boolean isObjRotated = false;

    public boolean isObjRotated() {
        Log.d(TAG, "isObjRotated: " + isObjRotated);
        return isObjRotated;
    }

    public void setObjRotated(boolean isObjRotated) {
        this.isObjRotated = isObjRotated;
    }

    /**
     * Records the cutout from each insets dispatch and reapplies the layout margin. The Rect is
     * built from the four safe-inset widths, not from screen coordinates, and the insets are
     * returned unchanged so child views still receive them.
     */
    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        Log.i(TAG, "onApplyWindowInsets");
        int top, bottom, left, right;
        DisplayCutout cutout = windowInsets.getDisplayCutout();
        if (cutout != null) {
            top = cutout.getSafeInsetTop();
            bottom = cutout.getSafeInsetBottom();
            left = cutout.getSafeInsetLeft();
            right = cutout.getSafeInsetRight();
            safeInsets = new Rect(left, top, right, bottom);
            boundingRects = cutout.getBoundingRects();
            Log.d(TAG, "safeInsets rect : " + safeInsets);
            for (Rect re : boundingRects) {
                Log.d(TAG, "Bound rect : " + re);
            }
        } else {
            safeInsets = null;
            boundingRects = null;
        }
        applyCutoutDisplayLayout();

        return windowInsets;
    }

    /**
     * The UI fragment gets the first chance to handle back; the activity's default back behaviour
     * runs only when it returns false.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        if (mViewerUIFragment != null) {
            if (mViewerUIFragment.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Recomputes screen and preview geometry after a configuration change. Multi-window returns
     * before anything is recomputed, and a covering keyboard finishes the activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        if (Build.VERSION.SDK_INT >= 24) {
            if (this.isInMultiWindowMode()) {
                Log.d(TAG, "onConfigurationChanged : isInMultiWindowMode");
                return;
            }
        }

        if (newConfig != null) {
            // The configuration field semMobileKeyboardCovered equal to 1 means a keyboard cover
            // is attached; a long toast explains it and the activity finishes.
            int mobileKeyboardCovered_o = SemMembers.field(newConfig, "semMobileKeyboardCovered");
            if (mobileKeyboardCovered_o == 1) {
                Log.d(TAG, "Set keyBoard Cover");
                String keyborad_cover_msg = mContext.getString(R.string.keyborad_cover_popup).replace("%s", this.getString(R.string.app_name));
                Toast.makeText(mContext, keyborad_cover_msg, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }

        if (newConfig != null) {
            Log.d(TAG, "config : " + newConfig.orientation + ", newConfig.screenLayout : " + newConfig.screenLayout);
            Log.e(TAG, "newConfig.densityDpi : " + newConfig.densityDpi);
            Log.i(TAG, "uiMode : " + newConfig.uiMode);
            Log.i(TAG, "smallestScreenWidthDp : " + newConfig.smallestScreenWidthDp);
            Log.i(TAG, "screenWidthDp : " + newConfig.screenWidthDp + ", screenHeightDp : " + newConfig.screenHeightDp);
        }

        // check rotation
        DisplayInfo.displayMetric metrics = DisplayInfo.getDisplayMetric(mContext);
        // Logs the rotation values from before the recomputation below.
        Log.d(TAG, "onConfigurationChanged : Device Orientation : " + rotation + ", " + ScreenRotation);

		// screen sizes
		wd = Math.min(metrics.rawWidth, metrics.rawHeight);
		// Width and height are taken as the short and long sides, so the values do not swap with
		// orientation. For a raw 1080x2220 screen and a 1920x1080 preview size (width, height), wd
		// is 1080, ht is 2220, pWidth is 1080, pHeight is 1920 and ratio is 1.0.
		ht = Math.max(metrics.rawWidth, metrics.rawHeight);

		// preview size
		CameraSetting setting = CameraSetting.createInstance();
		previewSize size = setting.getOptimalPreviewSize(setting.getPreviewSizeIndex(mContext), mContext, CameraSetting.CAMERA_MODE_REAR);
		pWidth = size.height;
		pHeight = size.width;
		ratio = (float)wd / (float)pWidth;
		Log.d(TAG, String.format("onConfigurationChanged : Screen / preview : %.3f - %d/%d, %d/%d",
				ratio, wd, pWidth, ht, pHeight));

        // if actionbar is shown, reset action bar popup
        if(mActionBar != null){
            // If the overflow popup is open, it is shown again so it is laid out for the new
            // configuration.
            if(mActionBar.isShowPopupMore())
                mActionBar.showPopupMore();
        }
        // Cutout margins depend on the new geometry, so they are applied again last.
        applyCutoutDisplayLayout();
    }

    @Override
    public void onUserInteraction() {
        Log.d(TAG, "onUserInteraction");
        super.onUserInteraction();
    }

    /**
     * Each focus change reapplies the cutout margin; mLaunchedActivity turns true on the first
     * focus after onResume reset it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged");
        if (!mLaunchedActivity) {
            mLaunchedActivity = true;
        }
        applyCutoutDisplayLayout();
    }
    /**
     * Changes the action bar's visibility only when it differs from the requested state, and does
     * nothing before setUIView has found the action bar.
     */
    public void setVisibilityActionbarLayout(boolean visibility) {
        if(mActionBar == null){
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
     * The order matters: window flags and the insets listener are set up first, the multi-window
     * check may stop here before any fragment is made, and parseIntent must fill the model fields
     * before setUIView copies them into fragment arguments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            Log.d(TAG, "onCreate: " + savedInstanceState.getBoolean("$isViewerMode"));
            // After a recreation that followed a confirm, this restored flag makes parseIntent
            // open the scan in VIEWER mode instead of the confirm screen.
            isViewerDefaultMode = savedInstanceState.getBoolean("$isViewerMode");
        }

        mContext = getApplicationContext();

        Scan3DUtil.setDisplayCutoutModeIfNeeded(getWindow());
        Scan3DUtil.doBoostCPU(mContext, 3000);

        Scan3DUtil.checkCoveredKeyboard(this);
        Scan3DUtil.checkKeyGuardLock(this);
        Scan3DUtil.setNavigationbarTransParent(this);

        setTitle("");

        // Registered before setContentView so the first insets dispatch already reaches
        // onApplyWindowInsets.
        getWindow().getDecorView().setOnApplyWindowInsetsListener(this);

        Configuration config = getResources().getConfiguration();
        boolean isMultiWindow = false;
        if (Build.VERSION.SDK_INT >= 24) {
            if (this.isInMultiWindowMode() || SemMembers.field(config, "semDesktopModeEnabled") == 1) {
                isMultiWindow = true;
            }
        }
        if (isMultiWindow) {
            Log.d(TAG, "Multi window and Desktop mode");
            // Clearing any earlier copy first keeps at most one finish request queued; finish
            // itself runs later on the handler instead of inside onCreate.
            if (mHandler.hasMessages(HANDLER_APPLICATION_FINISH)) {
                mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
            }
            mHandler.sendEmptyMessage(HANDLER_APPLICATION_FINISH);
            return;
        }

        parseIntent();
        initARFragment();
        setUIView();
    }

    /**
     * Queued messages are removed first so a pending finish cannot run on a torn-down activity;
     * the view references and context are released before the render fragment is told to delete
     * the model.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        mHandler.removeCallbacksAndMessages(null);

        if (mAccessibilityManager != null) {
            mAccessibilityManager = null;
        }
        releaseViews();
        mContext = null;
        // The GL thread ends once the render view leaves the window, which happens before the
        // fragment's onDestroyView, so the renderer is stopped here while the thread still runs.
        if (mViewerFragment != null) {
            mViewerFragment.deleteModel(0);
        }

        Log.d(TAG, "onDestroy End");

        // Any NullPointerException thrown from the framework's onDestroy is caught and logged so
        // destruction completes.
        try {
            super.onDestroy();
        } catch (NullPointerException e) {
            Log.e(TAG, "NPE: Bug workaround");
        }
    }

    /**
     * Drops a finish request that was queued but not yet handled, so pausing before the handler
     * runs cancels it.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");

        mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
        super.onPause();

        Log.d(TAG, "onPause END");
    }

    /**
     * mAccessibilityManager is fetched again here because onDestroy clears it. Multi-window or
     * desktop mode queues a finish, failed preconditions finish at once, and only a passing resume
     * initialises the shared scan info and resets ScreenRotation.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");

        Scan3DUtil.getAppVersion(mContext);
        mLaunchedActivity = false;
        Scan3DLog.PrintVersion(TAG, mContext);
        mAccessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);

        super.onResume();

        Configuration config = getResources().getConfiguration();
        boolean isMultiWindow = false;
        if (Build.VERSION.SDK_INT >= 24) {
            if (this.isInMultiWindowMode() || SemMembers.field(config, "semDesktopModeEnabled") == 1) {
                isMultiWindow = true;
            }
        }
        if (isMultiWindow) {
            if (mHandler.hasMessages(HANDLER_APPLICATION_FINISH)) {
                mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
            }
            mHandler.sendEmptyMessage(HANDLER_APPLICATION_FINISH);
            return;
        }

        if (PreConditionUtil.checkCondtions(this, getIntent()) == false) {
            finish();
            Log.d(TAG, "PreCondition : false");
            return;
        }

        Scan3DInfo.createInstance(mContext).Init();

        ScreenRotation = -1;
        Log.d(TAG, "onResume END");
    }

    /**
     * Set to true once a scan is confirmed and saved under "$isViewerMode" so a recreated activity
     * reopens in viewer mode.
     */
    private boolean isViewerDefaultMode = false;
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        Log.d(TAG, "onSaveInstanceState: " + isViewerDefaultMode);
        outState.putBoolean("$isViewerMode", isViewerDefaultMode);

        super.onSaveInstanceState(outState);
    }
	/**
	 * Registration here is matched by disable and unregister in onStop, so orientation events
	 * arrive only while the activity is visible.
	 */
	@Override
	protected void onStart(){
		super.onStart();

		Log.d(TAG, "onStart");

        CameraOrientationEventManager.getInstance(this).registerListener(mCameraOrientationListener);
        CameraOrientationEventManager.getInstance(this).enable();
	}

    @Override
    protected void onStop()
    {
        super.onStop();

        Log.d(TAG, "onStop");

        CameraOrientationEventManager.getInstance(this).disable();
        CameraOrientationEventManager.getInstance(this).unregisterListener(mCameraOrientationListener);
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d(TAG, "onUserLeaveHint");
        super.onUserLeaveHint();
    }

    ///////////////////////////////////////////////////////////////
    // private functions

    private void applyCutoutDisplayLayout() {
        Log.d(TAG, "applyCutoutDisplayLayout ");

        boolean cutoutMode = Scan3DGlobalPreference.getHiddenCutout(mContext);

        int statusbarHeight = DisplayInfo.getStatusBarHeightPrimitive(mContext);
        int naviBarHeight = DisplayInfo.getNavigationBarHeight(mContext);

        RelativeLayout uiLayout = findViewById(R.id.viewer_uiviewlayout);
        if (cutoutMode || boundingRects == null || boundingRects.size() <= 0) {
            Log.d(TAG, "Default setting");
            if (uiLayout != null) {
                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) uiLayout.getLayoutParams();
                param.setMargins(0, statusbarHeight, 0, 0);
            }
            return;
        }

        Log.d(TAG, "apply cutout : "+ statusbarHeight + " | " + naviBarHeight);
        // only the first cutout rect is used
        for (Rect re : boundingRects) {
            if (re.left == 0 && re.right > 0) {
                Log.d(TAG, "left hole");
            } else if (re.right == wd) {
                Log.d(TAG, "right hole");
            } else if (re.left != 0 && re.right != wd){
                Log.d(TAG, "U cut, V cut");
            }

            if (uiLayout != null) {
                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) uiLayout.getLayoutParams();
                param.setMargins(0, re.bottom, 0, 0);
            }
            break;
        }
    }

    /**
     * Rebuilds the share archive name "3DScanner_" plus the record's date-time plus ".zip", the
     * same name UI2GLViewer_StartShare creates, and deletes it if present. This must run before
     * the row is deleted, because the date comes from the row; the parameter hides the field of
     * the same name.
     */
    private void deleteZipFile(int mModelID) {
        List<scanModelDBData> dbData = scanModelDB.createInstance(mContext).getDataFromId(mModelID);
        if(dbData.isEmpty()) {
            Log.e(TAG,"deleteZipFile : db data is empty");
            return;
        }

        String time = dbData.get(0).getDateTime();
        String zipPathname = FilePath.getSaveCompressFile(mContext);
        String zip = "3DScanner_" + time + ".zip";
        File zipfile = new File(zipPathname + zip );
        try {
            if (zipfile.exists())
                Files.delete(zipfile.toPath());
        } catch (Exception e) {
            Log.e(TAG, "Failed to delete");
        }
    }

    /**
     * Holds the activity only weakly so a queued message does not keep a destroyed activity alive;
     * a message that arrives after collection is dropped, and exceptions from the activity's
     * handler are printed rather than thrown.
     */
    private static class previewHandler extends Handler {
        private final WeakReference<Scan3DViewerActivity> mActivity;

        /**
         * Constructor
         *
         * @param activity The activity to use.
         */
        private previewHandler(Scan3DViewerActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Scan3DViewerActivity activity = mActivity.get();
            if (activity != null) {
                try {
                    activity.handleMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created with the activity, so its messages are handled on the thread that builds the
     * activity.
     */
    private previewHandler mHandler = new previewHandler(this);

    private void handleMessage(Message msg) {
        if (msg.what == HANDLER_APPLICATION_FINISH) {
            Log.i(TAG, "Application finish timeout");
            finish();
        }
    }

    /**
     * After a recreation the framework restores fragments under these tags; removing them now,
     * with a synchronous commit, makes sure they are gone before setUIView adds fresh instances
     * with their callbacks set.
     */
    private void initARFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Both removals share one transaction, committed once and at once.
        Fragment initFragment = manager.findFragmentByTag(TAG_VIEW_FRAGMENT);
        if (initFragment != null) {
            Log.i(TAG, "FW Fragment is removed");
            transaction.remove(initFragment);
        } else {
            Log.e(TAG, "FW Fragment is null");
        }

        Fragment uiFragment = manager.findFragmentByTag(TAG_UI_FRAGMENT);
        if (uiFragment != null) {
            Log.i(TAG, "FW UI Fragment is removed");
            transaction.remove(uiFragment);
        }
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * The data URI's path is split and logged only; the extras choose the mode. A path "/a/b"
     * splits into "", "a" and "b", so params[1] is "a". If no start flag is set, mPrevMode stays
     * SCANVIEW, the mode stays CONFIRM_VIEW_MODE and the file fields are not filled.
     */
    private void parseIntent() {
        Intent intent = getIntent();

        String params[] = null;
        String priParams = "";

        if (getIntent() != null) {
            Uri uri = getIntent().getData();

            if (uri != null) {
                String path = uri.getPath();
                if (path != null) {
                    Log.d(TAG, "Bixby URI : " + path);

                    params = path.split("/");
                    if (params != null && params.length > 1) {
                        for (int i = 0; i < params.length; i++) {
                            Log.d(TAG, i + "th **** Params : " + params[i]);
                        }
                        Log.d(TAG, "**** Params : " + params[0] + " | " + params[1]);
                    }
                    priParams = path;
                }
            }
        }
        Log.d(TAG, "URI : " + priParams);

        if (params != null && params.length > 1) {
            Log.d(TAG, "params : " + params[1]);
        } else {
            Log.d(TAG, "params : null | ");
        }

        // The scan flag is checked first, so it wins if several flags are present.
        if (getIntent().getBooleanExtra("STARTED_BY_SCANVIEW", false)) {
            mPrevMode = ViewerState.prevViewerMode.SCANVIEW;
            if(isViewerDefaultMode) {
                mCurViewMode = VIEWER;
            }else{
                mCurViewMode = CONFIRM_VIEW_MODE;
            }
            readDefaultPathData();
        } else if (getIntent().getBooleanExtra("STARTED_BY_GALLERY", false) ||
                getIntent().getBooleanExtra("STARTED_BY_LOAD", false)) {
            if(getIntent().getBooleanExtra("STARTED_BY_GALLERY", false)){
                mPrevMode = ViewerState.prevViewerMode.GALLERY;
            }else if(getIntent().getBooleanExtra("STARTED_BY_LOAD", false)){
                mPrevMode = ViewerState.prevViewerMode.LOAD;
            }
            mCurViewMode = VIEWER;
            // A missing MODEL_ID yields -1, and readDBData then looks up that id.
            mModelID = intent.getIntExtra("MODEL_ID" , -1);
            Log.d(TAG, "readDBData: INTENT_KEY_STARTED_BY_GALLERY=>" +mModelID);
            readDBData(mModelID);
        }
        Log.d(TAG, "parseIntent: mPrevMode=>"+mPrevMode + "mCurViewMode=>"+ mCurViewMode);
    }
    /**
     * Loads the model fields from the first row that the database returns for mModelID and takes
     * isRigging from the modelID argument; a non-empty result is expected, since element 0 is read
     * directly.
     */
    private void readDBData(int modelID) {
        Log.d(TAG, "readDBData: ModelID=>" +modelID + "");

        if (mModelDB == null) {
            mModelDB = scanModelDB.createInstance(mContext);
        }
        dbData = mModelDB.getDataFromId(mModelID);
        ObjFilename =dbData.get(0).getScanFileName();
        ObjRiggedFilename =dbData.get(0).getScanRiggingFileName();
        TextureFilename =dbData.get(0).getTextureFileName();
        ThumbnailFilename = dbData.get(0).getThumbnailFileName();
        JWFilename = dbData.get(0).getJwFileName();
        ScanMode = dbData.get(0).getScanMode();
        isRigging = mModelDB.isRiggingFileExist(modelID);
        Log.d(TAG, "[mModelID:"+ mModelID + "]\n[ObjFilename: " +ObjFilename + "]\n[ObjRiggedFilename:" +ObjRiggedFilename
                + "]\n[TextureFilename:" +TextureFilename + "]\n[ScanMode:" +ScanMode + "[JWFilename:" +JWFilename
                + "\n[isRigging:" +isRigging);
    }

    /**
     * The confirm path reads the unsaved scan from the fixed DefaultModel files; with no thumbnail
     * yet and SCENE_TYPE defaulting to 1, ScanMode is 1 when the extra is missing.
     */
    private void readDefaultPathData() {
        String savePathDefaultName = FilePath.getSavePathInternalDefault(mContext);
        ObjFilename = savePathDefaultName + "DefaultModel.gltf";
        TextureFilename = savePathDefaultName + "DefaultModel.texture";
        ThumbnailFilename = null;
        ScanMode= getIntent().getIntExtra("SCENE_TYPE", 1);
        Log.d(TAG, "[mModelID:"+ mModelID + "]\n[ObjFilename: " +ObjFilename +"]\n[TextureFilename:" +TextureFilename
                + "]\n[ScanMode:" +ScanMode );
    }

    /**
     * Clears the action bar's listener before dropping the reference, so the action bar no longer
     * calls back into this activity.
     */
    private void releaseViews() {
        if (mActionBar != null) {
            mActionBar.setActionBarListener(null,null);
            mActionBar = null;
        }

        if (mARviewFragment_layout != null) {
            mARviewFragment_layout = null;
        }
    }

    /**
     * Passed to both fragments as "curViewerMode"; CONFIRM_VIEW_MODE is the default until
     * parseIntent picks VIEWER.
     */
    private String mCurViewMode = CONFIRM_VIEW_MODE;
    final private static String VIEWER = "VIEWER";
    final private static String CONFIRM_VIEW_MODE = "CONFIRM_VIEW_MODE";
    /**
     * Builds the screen: the content view, geometry as in onConfigurationChanged, a portrait lock,
     * the action bar with its listener and menu, and the two fragments with argument bundles
     * copied from the model fields. The transaction is committed asynchronously, so the fragments
     * attach after this method returns.
     */
    private void setUIView() {
        Log.d(TAG, "setUIView");
        setContentView(R.layout.activity_viewer);
        DisplayInfo.displayMetric metrics = DisplayInfo.getDisplayMetric(mContext);
        // This local hides the rotation field and is only logged; the field is forced to
        // ROTATION_0 below to match the portrait lock.
        int rotation = metrics.rotation;
        Log.d(TAG, "setPreview : Device Orientation : " + this.rotation + ", " + ScreenRotation + ", " + rotation);

        // screen sizes
        wd = Math.min(metrics.rawWidth, metrics.rawHeight);
        ht = Math.max(metrics.rawWidth, metrics.rawHeight);

        // preview size
        CameraSetting setting = CameraSetting.createInstance();
        previewSize size = setting.getOptimalPreviewSize(setting.getPreviewSizeIndex(mContext), mContext, CameraSetting.CAMERA_MODE_REAR);
        pWidth = size.height;
        pHeight = size.width;
        ratio = (float)wd / (float)pWidth;
        Log.d(TAG, String.format("Screen / preview : %.3f - %d/%d, %d/%d",
                ratio, wd, pWidth, ht, pHeight));

        this.rotation = Surface.ROTATION_0;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Log.d(TAG, "setPreview : Device Orientation : " + this.rotation + ", " + ScreenRotation + ", " + rotation);

        if(mActionBar == null){
            mActionBar =  findViewById(R.id.viewer_actionbar_layout);
        }

        mActionBar.setActionBarListener(mActionBarListener, this);
        mActionBar.setMenu(mContext, R.menu.menu_viewer);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        mViewerFragment = ViewerFragment.newInstance();
        Bundle mViewerFragmentBundle = new Bundle();
        // Only stored records have an id; on the confirm path the render fragment gets no modelId
        // entry.
        if(mPrevMode == ViewerState.prevViewerMode.GALLERY ||
                mPrevMode == ViewerState.prevViewerMode.LOAD) {
            mViewerFragmentBundle.putInt("modelId", mModelID);
        }
        mViewerFragmentBundle.putString("curViewerMode",mCurViewMode);
        mViewerFragmentBundle.putString("TextureFilename", TextureFilename);
        mViewerFragmentBundle.putString("ObjFilename", ObjFilename);
        mViewerFragmentBundle.putString("ThumbnailFile", ThumbnailFilename);
        mViewerFragmentBundle.putString("ObjRiggedFilename", ObjRiggedFilename);
        mViewerFragmentBundle.putString("JWFilename", JWFilename);
        mViewerFragmentBundle.putInt("ScanMode", ScanMode);
        mViewerFragmentBundle.putBoolean("isRigging", isRigging);
        mViewerFragment.setArguments(mViewerFragmentBundle);

        transaction.replace(R.id.viewer_render_fragment_layout, mViewerFragment, "viewFragment");
        // The callbacks go on the new instances rather than into the bundle, so they are lost if
        // the framework recreates the fragment; initARFragment removes such restored copies for
        // this reason.
        mViewerFragment.setRenderCallback(mViewerRenderCallback);

        mViewerUIFragment = ViewerUIFragment.newInstance();
        mViewerUIFragment.setActionbarCallback(mActionBarCallback);
        mViewerUIFragment.setCallback(mViewerUIcallback);
        Bundle bundle = new Bundle();
        bundle.putString("curViewerMode",mCurViewMode);
        bundle.putInt("ScanMode", ScanMode);
        bundle.putString("ObjFilename", ObjFilename);
        Log.d(TAG, "setUIView END isRigging =>"+isRigging);
        bundle.putBoolean("isRigging", isRigging);
        mViewerUIFragment.setArguments(bundle);
        transaction.replace(R.id.viewer_ui_fragment_layout, mViewerUIFragment,"uiFragment");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Set true on the first window focus after each onResume and reset to false in onResume.
     */
    private boolean mLaunchedActivity = false;

    /**
     * Routes action bar events: navigate-up and the overflow menu items.
     */
    ActionBar.ActionBarListener mActionBarListener = new ActionBar.ActionBarListener() {
        @Override
        public void onClickNavigateUp() {
            SALogUtil.sendSAEventLog("1050");
            // Outside the gallery flow and with no rigging running, navigate-up closes the viewer
            // and first opens the gallery when the UI fragment reports a confirmed model and the
            // viewer was not opened from a scan; otherwise it behaves like back, so the UI
            // fragment can handle it.
            if(!getIntent().getBooleanExtra("STARTED_BY_GALLERY" , false) && !mViewerFragment.isRiggingStarted()) {
                if(mViewerUIFragment!=null){
                    if(mViewerUIFragment.isConfirmed() && mPrevMode != ViewerState.prevViewerMode.SCANVIEW){
                        Scan3DGalleryActivity.startScanGalleryActivity(Scan3DViewerActivity.this);
                    }
                }
                finish();
            }
            else
                onBackPressed();
        }

        @Override
        public void startActivityByMore(int ResourceID) {
            // Any overflow item stops the pending smart tip, since it opens another screen or
            // dialog.
            cancelSmartTips = true;
            SALogUtil.setSAScreenId("105");
            switch (ResourceID) {
                case R.id.menu_aboutpage:
                    SALogUtil.sendSAEventLog("1016");
                    AboutActivity.startAboutactivity(Scan3DViewerActivity.this);
                    break;
                case R.id.menu_contactus:
                    SALogUtil.sendSAEventLog("1015");
                    ActionBar.startContactUsactivity(Scan3DViewerActivity.this);
                    break;
                case R.id.menu_help:
                    SALogUtil.sendSAEventLog("1014");
                    Scan3DActivity.startHelpActivity(Scan3DViewerActivity.this);
                    break;
                case R.id.menu_delete:
                    SALogUtil.sendSAEventLog("1054");
                    if(mViewerUIFragment!=null) {
                        mViewerUIFragment.deleteAlertDialog("", getString(R.string.viewer_Delete_Dialog), getString(R.string.delete), getString(R.string.cancel));
                    }
                    break;
                case R.id.menu_create_gif:
                    SALogUtil.sendSAEventLog("1055");
                    if(mViewerUIFragment!=null) {
                        // For ScanMode 0 the view is reset and the reset button hidden before the
                        // GIF is rendered, so the GIF starts from the default pose.
                        if (ScanMode == 0) {
                            mViewerFragment.onReset();
                            mViewerUIFragment.hideResetButton();
                        }
                        mViewerFragment.MakeAgiftoRender(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives events from the render fragment and passes them on to the UI fragment, the action
     * bar and the database.
     */
    ViewerFragment.viewerRenderCallback mViewerRenderCallback = new ViewerFragment.viewerRenderCallback() {
        @Override
        public void endSaveAGIF(String filepath, int modelId) {
            Log.d(TAG, "endSaveAGIF: filepath:"+filepath);
            if(mViewerUIFragment != null){
                mViewerUIFragment.endSaveAGIF(filepath, modelId);
            }
            // A finished GIF is the point where the rigging smart tip may be scheduled.
            showSmartTips();
        }

        @Override
        public void cancelRigging(int modelId) {
            Log.d(TAG, "cancelRigging: modelId=>"+modelId);
            // Clearing mPrevModelID keeps a later prevModelDelete from removing any record; the
            // model is then reloaded without its rigging file and pushed back into the renderer.
            mPrevModelID = -1;
            if (mModelDB != null) {
                mModelDB.deleteRiggingFile(modelId);
            }
            if (mViewerFragment != null) {
                readDBData(modelId);
                mViewerFragment.setNextModel(mModelID, ObjFilename, ObjRiggedFilename, isRigging, TextureFilename, ThumbnailFilename, JWFilename, ScanMode);
            }
        }

        @Override
        public void failRigging() {
            Log.d(TAG, "failRigging: ");
            if (mViewerUIFragment != null) {
                mViewerUIFragment.failRigging();
            }
        }

        @Override
        public void manualRiggingBoundaryCheck(boolean result) {
            Log.d(TAG, "manualRiggingBoundaryCheck: result =>"+result);
            if (mViewerUIFragment != null) {
                mViewerUIFragment.manualRiggingBoundaryCheck(result);
            }
        }

        @Override
        public void manualRiggingInitDone(ARC_DC3DM_JointList joints, int highlightedIdx) {
            Log.d(TAG, "manualRiggingInitDone: ");
            if (mViewerUIFragment != null) {
                mViewerUIFragment.manualRiggingInitDone(joints, highlightedIdx);
            }
        }

        @Override
        public void prevModelDelete() {
            Log.d(TAG, "prevModelDelete: mPrevModelID->"+mPrevModelID);
            // Runs after the viewer has switched to the next model; the zip is deleted before the
            // row because its name is derived from the row's date.
            if(mPrevModelID >=0 ){
                deleteZipFile(mPrevModelID);
                mModelDB.dbDelete(mPrevModelID);
                if (mViewerUIFragment != null) {
                    mViewerUIFragment.updateRiggingButton(isRigging);
                }
            }
        }

        @Override
        public void saveJWFile(int modelId, String jwfilePath) {
            Log.d(TAG, "saveJWFile: modelid=>"+modelId + "filepath=>"+jwfilePath);
            if (mModelDB != null) {
                mModelDB.dbUpdateJwFile(modelId, jwfilePath);
            }
        }

        @Override
        public void saveSkeletonFile(int modelId, String sklfilePath) {
            Log.d(TAG, "saveSkeletonFile: modelId=>"+modelId + "filepath=>"+sklfilePath);
            if(mActionBar != null){
                // Saving the skeleton ends the rigging flow, so the overflow button, hidden by
                // UI2GLViewer_RiggingButton, is shown again.
                mActionBar.setVisibleMoreButton(true);
            }
            if (mModelDB != null) {
                mModelDB.dbUpdateSklFile(modelId, sklfilePath);
            }
        }

        @Override
        public void savedThumbnailFile(int modelId, String thumbnailPath) {
            Log.d(TAG, "savedThumbnailFile: mPrevMode"+ String.valueOf(mPrevMode));
            // In LOAD mode the thumbnail is copied to the path held in
            // Scan3DLoadActivity.thumbnilPath and that path is stored; in other modes the given
            // path is stored directly.
            if(mPrevMode == ViewerState.prevViewerMode.LOAD){
                String newThumbnailPath = Scan3DLoadActivity.thumbnilPath;
                File original = new File(thumbnailPath);
                File target = new File(newThumbnailPath);

                try {
                    ViewerUtil.copyDirectory(original, target);
                }catch(IOException e){
                    Log.d(TAG, "UI2GLViewerCB_ConfirmModel: IOException"+e);
                }

                if(mModelDB != null){
                    mModelDB.dbUpdateThumbnail(modelId, newThumbnailPath);
                }
            }else {
                if (mModelDB != null) {
                    Log.d(TAG, "dbUpdateThumbnail: mPrevMode" + String.valueOf(mPrevMode));
                    mModelDB.dbUpdateThumbnail(modelId, thumbnailPath);
                }
            }
        }

        @Override
        public void setManualRiggingInitPos(ARC_DC3DM_JointList joints) {
            Log.d(TAG, "setManualRiggingInitPos: ");
            if (mViewerUIFragment != null) {
                mViewerUIFragment.setManualRiggingUIInitPos(joints);
            }
        }

		@Override
		public void showResetButton(){
			Log.d(TAG, "showResetButton: ");
			if(mViewerUIFragment != null){
				mViewerUIFragment.showResetButton();
			}
		}
        @Override
        public void startAGIF() {
            Log.d(TAG, "startAGIF: ");
            if(mViewerUIFragment!=null){
                mViewerUIFragment.startAGIF();
            }
        }

        @Override
        public void successRigging() {
            Log.d(TAG, "successRigging: ");
            if(mActionBar != null){
                mActionBar.setVisibleNavigateup(true);
            }
            if(mViewerUIFragment!=null){
                mViewerUIFragment.successRigging();
            }
        }

        @Override
        public void updateRiggingRelatedFile(int modelId, String filePath) {
            Log.d(TAG, "updateRiggingRelatedFile: modelId=>"+modelId + "filepath=>"+filePath);

            // filePath is a base without extension: "/x/m" stores "/x/m.bin" and "/x/m.gltf".
            if (mModelDB != null) {
                mModelDB.dbUpdateBinRiggingFile(modelId, filePath+".bin");
                mModelDB.dbUpdateGltfRiggingFile(modelId, filePath+".gltf");
            }
        }

        @Override
        public void showSmartTips() {
            // Only when the tip has not been marked as shown and the UI fragment exists. The popup
            // waits 3500 ms and then checks the state again, so tapping rigging within that time
            // sets cancelSmartTips and the tip is skipped.
            if(!SmartTips4Scan3DViewer.isSmartTips(mContext) && mViewerUIFragment != null){
                mRiggingButton = mViewerUIFragment.getImageView4SmartTips();
                if(mContext == null){
                    Context applicationContext = getApplicationContext();
                    mContext = applicationContext;
                }
                if(mContext == null)
                    return;

                String smartTips = mContext.getString(R.string.smart_tips_viewer_rigfing);

                // An empty tip text is logged and nothing is scheduled.
                if (smartTips.isEmpty()) {
                    Log.e(TAG, "Error, smart tips : " + smartTips);
                    return;
                }

                final String tips = smartTips;
                // The tip object is created now but only shown inside the delayed task, after the
                // checks there pass.
                SmartTips4Scan3DViewer smartTipsViewer = new SmartTips4Scan3DViewer(mRiggingButton);

                mRiggingButton.postDelayed(() -> {
                    if (isDestroyed() || isFinishing() || cancelSmartTips || mRiggingButton.getVisibility() != View.VISIBLE) { return; }
                    Log.d(TAG, "Popup SmartTips");
                    smartTipsViewer.popupSmartTipsExpanded(mContext, mRiggingButton, tips);
                }, 3500);

            }
        }
    };

    /**
     * Receives events from the UI fragment. Most forward to the render fragment and only log when
     * it is null.
     */
    ViewerUIFragment.UItoGLViewerCB mViewerUIcallback = new ViewerUIFragment.UItoGLViewerCB() {

        public void UI2GLViewer_RiggingRecover() {
            Log.d(TAG, "UI2GLViewer_RiggingRecover: ");
            if (mViewerFragment != null) {
                mViewerFragment.recoverOriginalRigging(mModelID);
            } else {
                Log.d(TAG, "mViewerFragment is null : UI2GLViewer_RiggingRecover");
            }
        }

        public void UI2GLViewer_CheckBoundaryManualRigging(ARC_DC3DM_JointList joints, int pickedJointID) {
            if (mViewerFragment != null) {
                mViewerFragment.onCheckBoundaryManualBinding(joints, pickedJointID);
            } else {
                Log.d(TAG, "mViewerFragment is null : UI2GLViewer_CheckBoundaryManualRigging");
            }
        }

        public void UI2GLViewer_ManualRiggingProcessing() {
            if (mViewerFragment != null) {
                mViewerFragment.onManualBindingProcessing();
            } else {
                Log.d(TAG, "mViewerFragment is null : UI2GLViewer_ManualRiggingProcessing");
            }
        }

        public void UI2GLViewer_ManualRiggingInit() {
            Log.d(TAG, "UI2GLViewer_ManualRiggingInit: ");
            if (mViewerFragment != null) {
                mViewerFragment.onManualBindingInit();
            } else {
                Log.d(TAG, "mViewerFragment is null : UI2GLViewer_ManualRiggingInit");
            }
        }

        public void UI2GLViewer_RiggingButton(boolean isRigging) {
            Log.d(TAG, "UI2GLViewer_RiggingButton: isRigging=>" + isRigging);

            // Starting or stopping rigging cancels the pending tip; while rigging, the overflow
            // and navigate-up buttons are hidden so the user cannot leave mid-operation.
            cancelSmartTips = true;

            if (mActionBar != null) {
                mActionBar.setVisibleMoreButton(!isRigging);
                mActionBar.setVisibleNavigateup(!isRigging);
            }

            if (mViewerFragment != null) {
                mViewerFragment.onRiggingButtonPressed(isRigging);
            } else {
                Log.d(TAG, "mViewerFragment is null : onRiggingButtonPressed");
            }
        }

        public void UI2GLViewer_RiggingCancel() {
            Log.d(TAG, "UI2GLViewer_RiggingCancel: ");
            // Cancelling rigging brings back navigate-up, which UI2GLViewer_RiggingButton hid.
            if (mActionBar != null) {
                mActionBar.setVisibleNavigateup(true);
            }
            if (mViewerFragment != null) {
                mViewerFragment.riggingCancel(mModelID);
            } else {
                Log.d(TAG, "mViewerFragment is null : UI2GLViewer_RiggingCancel");
            }
        }

        public void UI2GLViewer_ConfirmModel() {
            // ScanFileSave must run first because it sets mModelID to the new row, which
            // readDBData and setModelId then use. The GIF is started before the file paths are
            // updated, and isViewerDefaultMode is set so a recreation reopens in viewer mode.
            cancelSmartTips = false;
            ScanFileSave();
            if (mViewerFragment != null) {
                readDBData(mModelID);
                mViewerFragment.setModelId(mModelID);
                mViewerFragment.onMakeAGIF();
                mViewerFragment.setModeFilePath(ObjFilename, ObjRiggedFilename, TextureFilename, ThumbnailFilename, isRigging, JWFilename, ScanMode);
            } else {
                Log.d(TAG, "mViewerFragment is null : autoMakefiles");
            }
            isViewerDefaultMode = true;
        }

        public void UI2GLViewer_AutoRiggingProcessing() {
            if (mViewerFragment != null) {
                mViewerFragment.onBindingStart();
            } else {
                Log.d(TAG, "mViewerFragment is null : UI2GLViewer_AutoRiggingProcessing");
            }
        }

        public void UI2GLViewer_ChangeCameraPreview() {
            Log.d(TAG, "UI2GLViewer_ChangeCameraPreview: mModelID" + mModelID);
            // Passes the current record's id to the camera activity.
            Scan3DCameraActivity.startCameraActivity(Scan3DViewerActivity.this, mModelID);
        }

        public void UI2GLViewer_ChangeScanView(boolean isConfirmScreen) {
            Log.d(TAG, "UI2GLViewer_ChangeScanView: mModelID->" + mModelID + "isConfirmScreen:" + isConfirmScreen);
            // The confirm screen only closes; otherwise a new scan is started and the viewer
            // closes behind it.
            if (isConfirmScreen) {
                finish();
            } else {
                Scan3DActivity.startCameraActivity(Scan3DViewerActivity.this);
                finish();
            }
        }

        // Mirrors the reset button's visibility into isObjRotated, which ScanFileSave checks when
        // confirming.
        public void UI2GLViewer_ShowResetButton(boolean isShow) {
            if (isShow) {
                setObjRotated(true);
            } else {
                setObjRotated(false);
            }
        }

        // Switches to the database's next record and remembers the current one in mPrevModelID;
        // that row is deleted later when the render fragment calls prevModelDelete. With no next
        // record, the zip and row are deleted at once and the viewer closes.
        public void UI2GLViewer_UI_DeleteModel() {
            if (mViewerFragment != null && mModelDB != null) {
                mPrevModelID = mModelID;
                dbData = mModelDB.getNextIdData(mModelID);

                if (dbData != null) {
                    mModelID = (int) mModelDB.getNextIdData(mModelID).get(0).getId();
                    Log.d(TAG, "UI2GLViewer_UI_DeleteModel: dbData=>" + dbData);
                    Log.d(TAG, "UI2GLViewer_UI_DeleteModel: mModelID=>"+mModelID);
                    Log.d(TAG, "UI2GLViewer_UI_DeleteModel: mPrevModelID=>"+mPrevModelID);
                    ObjFilename = dbData.get(0).getScanFileName();
                    ObjRiggedFilename = dbData.get(0).getScanRiggingFileName();
                    TextureFilename = dbData.get(0).getTextureFileName();
                    ThumbnailFilename = dbData.get(0).getThumbnailFileName();
                    JWFilename = dbData.get(0).getJwFileName();
                    ScanMode = dbData.get(0).getScanMode();
                    isRigging = mModelDB.isRiggingFileExist(mModelID);
                    mViewerFragment.setNextModel(mModelID, ObjFilename, ObjRiggedFilename, isRigging, TextureFilename, ThumbnailFilename, JWFilename, ScanMode);
                    mViewerUIFragment.updateViewerBaseMenu(ScanMode);
                }else{
                    Log.d(TAG, "UI2GLViewer_UI_DeleteModel: dbData is null:"+mPrevModelID);
                    deleteZipFile(mPrevModelID);
                    mModelDB.dbDelete(mPrevModelID);
                    finish();
                }
            } else {
                Log.d(TAG, "mViewerFragment is null : UI2GLViewer_UI_DeleteModel"+mPrevModelID);
                finish();
            }
        }

        public void UI2GLViewer_CancelSmartTips() {
            cancelSmartTips = true;
        }

        public void UI2GLViewer_Reset() {
            if (mViewerFragment != null) {
                mViewerFragment.onReset();
            } else {
                Log.d(TAG, "mViewerFragment is null : UI2GLViewer_Reset");
            }
        }

        // Shares a zip of the current record, reusing an existing archive with the same date-based
        // name. Otherwise a background thread zips the texture, mesh and mesh data and then
        // shares, while the media scan request and the guide toast run on the calling thread at
        // once.
        public void UI2GLViewer_StartShare() {
            Log.d(TAG, "UI2GLViewer_StartShare: ");
            SALogUtil.sendSAEventLog("1055");

            if (!isDestroyed() && !isFinishing()) {
                if (mModelDB == null) {
                    mModelDB = scanModelDB.createInstance(mContext);
                }
                Log.d(TAG, "readDBData: mModelDB=>" + mModelDB);
                dbData = mModelDB.getDataFromId(mModelID);
                String date = dbData.get(0).getDateTime();
                String texture = dbData.get(0).getTextureFileName();
                String meshFile = dbData.get(0).getScanFileName();
                String scanMesh = dbData.get(0).getScanMeshFileName();
                // The scan mesh file name is used when present; a null scan mesh falls back to the
                // .bin file.
                String meshData = scanMesh == null ? dbData.get(0).getBinFileName() : scanMesh;
                String filename = "3DScanner_" + date + ".zip";

                String dir = FilePath.getSaveCompressFile(mContext);
                File file = new File(dir + filename);
                if (file.exists()) {
                    Scan3DUtil.shareViaFile(Scan3DViewerActivity.this, file);
                } else {
                    new Thread(() -> {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(texture);
                        list.add(meshFile);
                        list.add(meshData);

                        Compress.createZipFile(list, dir, filename);
                        Scan3DUtil.shareViaFile(Scan3DViewerActivity.this, file);
                    }).start();

                    Context context = getApplicationContext();
                    if (context != null) {
                        String path = dir + filename;
                        String[] types = new String[1];
                        types[0] = "application/zip";
                        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path},
                                types, null);
                    }
                }
                CharSequence toast_msg = getString(R.string.share_guide);
                Toast.makeText(Scan3DViewerActivity.this, toast_msg, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Runs while the activity is between onStart and onStop and only updates ScreenRotation.
     */
    private CameraOrientationEventManager.CameraOrientationEventListener mCameraOrientationListener = deviceOrientation -> {
        Log.d(TAG, "mCameraOrientationListener : Device Orientation : " + deviceOrientation + ", " + ScreenRotation);
        // Maps device degrees to Surface rotation constants: 90 gives ROTATION_270 and 270 gives
        // ROTATION_90; any other value gives ROTATION_0.
        switch (deviceOrientation) {
            case 0:
                ScreenRotation = Surface.ROTATION_0;
                break;
            case 90:
                ScreenRotation = Surface.ROTATION_270;
                break;
            case 180:
                ScreenRotation = Surface.ROTATION_180;
                break;
            case 270:
                ScreenRotation = Surface.ROTATION_90;
                break;
            default:
                ScreenRotation = Surface.ROTATION_0;
                break;
        }
    };
}
