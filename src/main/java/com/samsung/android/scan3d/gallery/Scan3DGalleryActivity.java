/*
 * Shows the saved 3D scan models from scanModelDB in a three-column grid, with a scan button and a
 * multi-select delete flow. initializeView builds the views and adapter once from onCreate, and
 * onResume reloads the database list each time the screen returns. GalleryMainListener callbacks
 * from the adapter switch the screen into select mode and report selection counts, which drive the
 * bottom delete bar and the action bar's select-all check. Deleting goes through a confirmation
 * dialog, then reloads the data and returns to normal mode. A weakly referenced Handler posts a
 * deferred finish when the window is in multi-window or desktop mode.
 */
package com.samsung.android.scan3d.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.samsung.android.compat.SemMembers;
import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.gallery.db.scanModelDB;
import com.samsung.android.scan3d.gallery.db.scanModelDBData;
import com.samsung.android.scan3d.load.Scan3DLoadActivity;
import com.samsung.android.scan3d.main.Scan3DActivity;
import com.samsung.android.scan3d.main.bixby.BixbyActionHandler;
import com.samsung.android.scan3d.main.bixby.BixbyAppState;
import com.samsung.android.scan3d.main.logging.SALogUtil;
import com.samsung.android.scan3d.main.precondition.PreConditionUtil;
import com.samsung.android.scan3d.main.setting.AboutActivity;
import com.samsung.android.scan3d.main.ui.ActionBar;
import com.samsung.android.scan3d.util.Scan3DLog;
import com.samsung.android.scan3d.util.Scan3DUtil;
import com.samsung.android.scan3d.util.ThemeHelper;
import com.samsung.android.scan3d.util.feature.FloatingFeature;
import com.samsung.android.sdk.bixby2.Sbixby;
import com.samsung.android.sdk.bixby2.state.StateHandler;

import java.lang.ref.WeakReference;
import java.util.List;

public class Scan3DGalleryActivity extends FragmentActivity implements View.OnApplyWindowInsetsListener
{
    /**
     * Message code posted from onResume and removed in onPause, so a pending finish is cancelled
     * if the activity pauses before the message is handled.
     */
    private static final int HANDLER_APPLICATION_FINISH = 1;

    private ActionBar mActionBar;
    public RecyclerView mGalleryRecyclerView = null;
    public GalleryRecyclerAdapter mGalleryRecyclerAdapter;

    private static final String TAG = Scan3DGalleryActivity.class.getSimpleName();
    public Context mContext = null;

    private ScanButton mScanButton;
    private RelativeLayout mBottomLayout;
    private Button mDeleteButton;
    private TextView mDeleteTextView;

    /**
     * True between setSelectMode and setNormalMode; onBackPressed and onResume branch on it, so
     * back leaves selection instead of closing, and resume does not reset the list mid-selection.
     */
    private boolean mIsSelectMode = false;
    private AlertDialog alertDialog = null;

    /**
     * Handles the action bar's up button and overflow items; each item sends its own logging event
     * before opening its screen.
     */
    ActionBar.ActionBarListener mActionBarListener = new ActionBar.ActionBarListener() {
        @Override
        public void onClickNavigateUp()
        {
            SALogUtil.sendSAEventLog("1050");
            onBackPressed();
        }

        @Override
        public void startActivityByMore(int menuItem)
        {
            switch (menuItem)
            {
            case R.id.menu_contactus:
                SALogUtil.sendSAEventLog("1015");
                ActionBar.startContactUsactivity(Scan3DGalleryActivity.this);
                break;
            case R.id.menu_aboutpage:
                SALogUtil.sendSAEventLog("1016");
                AboutActivity.startAboutactivity(Scan3DGalleryActivity.this);
                break;
            case R.id.menu_help:
                SALogUtil.sendSAEventLog("1014");
                Scan3DActivity.startHelpActivity(Scan3DGalleryActivity.this);
                break;
            case R.id.menu_import:
                SALogUtil.sendSAEventLog("1069");
                Scan3DLoadActivity.startScanLoadActivity(Scan3DGalleryActivity.this);
                break;
            }
        }
    };

    /**
     * Filled from the display cutout in onApplyWindowInsets, and null when the window reports no
     * cutout.
     */
    private Rect safeInsets;
    private List<Rect> boundingRects;

    /**
     * Database id of a model to scroll to, with -1 meaning none; set from the launch intent or an
     * activity result, then consumed and reset in onResume.
     */
    private int mSelectedDBId = -1;
    private RecyclerView.LayoutManager layoutManager = null;

    /**
     * Latest selected count reported by updateSelectedCount; used for the plural delete question
     * and the accessibility announcement, and zeroed before deleting.
     */
    private int mSelectedCount = 0;

    public static void startScanGalleryActivity(Activity activity)
    {
        Intent intent = new Intent(activity, Scan3DGalleryActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Passes a model id under Scan3DLoadActivity.INTENT_DATA_KEY; onCreate reads it into
     * mSelectedDBId so onResume can scroll to that model and show the duplicate warning.
     */
    public static void startScanGalleryActivity(Activity activity, int getID)
    {
        Intent intent = new Intent(activity, Scan3DGalleryActivity.class);
        intent.putExtra(Scan3DLoadActivity.INTENT_DATA_KEY, getID);
        activity.startActivity(intent);
    }

    @Override
    public void finish()
    {
        Log.d(TAG, "finish");

        // super.finish runs first, so the toasts below are shown while the activity is already
        // finishing; the early returns only skip the closing log line.
        super.finish();

        if(Build.VERSION.SDK_INT >= 24)
        {
            Configuration config = getResources().getConfiguration();
            // A value of 1 from SemMembers.field for semDesktopModeEnabled is treated as desktop
            // mode; the toast text then depends on whether FloatingFeature reports a phone, with
            // "%s" replaced by the app name.
            if(SemMembers.field(config, "semDesktopModeEnabled") == 1)
            {
                FloatingFeature.DeviceType deviceType = FloatingFeature.getFloatingFeatureDeviceType();
                if(FloatingFeature.DeviceType.PHONE == deviceType){
                    Toast.makeText(mContext, getString(R.string.dex_not_supported).replace("%s", getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(mContext, getString(R.string.dex_not_supported_tablet).replace("%s", getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
                }
                Log.d(TAG, "finish : in Dex Mode");
                return;
            }else if(isInMultiWindowMode())
            {
                String toastMsg = getString(R.string.multiwindow_not_supported);
                Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "finish : isInMultiWindowMode");
                return;
            }
        }
        Log.d(TAG, "finish END");
    }

    public void initializeView() {

        setContentView(R.layout.activity_gallery);

        mGalleryRecyclerView = (RecyclerView) findViewById(R.id.gallery_main_view);
        // setHasFixedSize tells RecyclerView that adapter content changes do not resize the view
        // itself, so it can skip a full layout pass on item updates.
        mGalleryRecyclerView.setHasFixedSize(true);

        final RecyclerView.ItemDecoration decoration = new GalleryRecyclerViewDeco();
        mGalleryRecyclerView.addItemDecoration(decoration);

        mScanButton = (ScanButton) findViewById(R.id.scan_button);
        mScanButton.setText(getString(R.string.scan_your_object));

        mScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Click fab");
                SALogUtil.sendSAEventLog("1060");
                Intent intent = new Intent(Scan3DGalleryActivity.this, Scan3DActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing Scan3DActivity in the task and closes
                // any activities above it, instead of stacking a new instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        mActionBar = (ActionBar) findViewById(R.id.viewer_actionbar_layout);
        mActionBar.setActionBarListener(mActionBarListener, this);
        // Tint and ripple take opposite arguments from the same night-mode check;
        // onConfigurationChanged repeats both calls so a theme switch updates them.
        mActionBar.setTintColor(!Scan3DUtil.isNightMode(mContext));
        mActionBar.setRippleColor(Scan3DUtil.isNightMode(mContext));

        mActionBar.setMenu(mContext, R.menu.menu_gallery);
        mActionBar.setVisibleMoreButton(true);
        mActionBar.setTitle(R.string.models);

        mActionBar.setVisibilityCustoms(true);

        // Only the delete button is added here; addButtons clears existing items first, so the
        // repeat call in onResume does not duplicate it.
        addButtons(false,true);
        mActionBar.setCheckedChangedListener((compoundButton, checked) -> {
            Log.d(TAG, "onCheckedChanged : " + checked);
            // The announcement reads mSelectedCount after selectAll, so it uses whatever count the
            // adapter has reported through updateSelectedCount by then.
            mGalleryRecyclerAdapter.selectAll(checked);
            mActionBar.announceForAccessibility(checked ?
                    getResources().getQuantityString(R.plurals.history_check_count, this.mSelectedCount, this.mSelectedCount) :
                    getString(R.string.voice_assistant_nothing_selected));
        });

        mActionBar.refreshMoreMenu(mContext);

         mDeleteTextView = (TextView)findViewById(R.id.gallery_delete_text);

        mScanButton.setContentDescription(getString(R.string.scan_your_object));


        scanModelDB db = scanModelDB.createInstance(mContext);

        mBottomLayout = (RelativeLayout) findViewById(R.id.gallery_bottombar);
        mDeleteButton = (Button)findViewById(R.id.gallery_delete_btn);

        // This first load also feeds the adapter; onResume reloads the same query, so the grid is
        // refreshed each time the screen returns.
        List<scanModelDBData> list = db.getDataAll();
        SALogUtil.sendSAEventLog("1065", list.size());

        // An empty database shows the scan button and hides the delete action; the non-empty case
        // leaves the scan button's visibility to the layout until onResume hides it.
        if(list.isEmpty()) {
            Log.d(TAG, "no files");
            setTitle(R.string.gallery_default_label_no_item);
            SALogUtil.setSAScreenId("113");

            mScanButton.setVisibility((mScanButton.VISIBLE));

            if(mActionBar != null) {
                mActionBar.setVisibilityCustomButton(R.drawable.ic_preview_delete, false);
            }

        }

        mGalleryRecyclerAdapter = new GalleryRecyclerAdapter(mContext, this, list, mGalleryListener);

        // Stable ids must be enabled before setAdapter, because RecyclerView rejects this call
        // once the adapter has registered observers.
        mGalleryRecyclerAdapter.setHasStableIds(true);
        Log.d(TAG, "Initialize View ");

        ((SimpleItemAnimator) mGalleryRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        Log.d(TAG, "Initialize View 2");
       // layoutManager of mGalleryRecyclerView, 3 items in a row
        layoutManager = new GridLayoutManager(mContext,3);
        mGalleryRecyclerView.setLayoutManager(layoutManager);
        // The adapter is attached only after the layout manager and item animator are configured,
        // so the first layout uses the grid.
        mGalleryRecyclerView.setAdapter(mGalleryRecyclerAdapter);

        mBottomLayout.setContentDescription( getString(R.string.delete) + ", " + getString(R.string.button));
        // The whole bottom bar acts as the delete control; it is visible only while at least one
        // item is selected (see updateSelectedCount), and it asks for confirmation before
        // deleting.
        mBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "delete button onClick");
                SALogUtil.sendSAEventLog("1061");

                // The plural form is chosen from mSelectedCount, which is both the quantity and
                // the formatted argument.
                String msg = getResources().getQuantityString(R.plurals.delete_question, mSelectedCount, mSelectedCount);
                deleteAlertDialog(getString(R.string.delete),msg,getString(R.string.delete),getString(R.string.cancel));
            }
        });
    }

    GalleryMainListener mGalleryListener = new GalleryMainListener() {
        @Override
        public void setSelectMode() {
            SALogUtil.setSAScreenId("107");
            // Activity.setTitle sets the window title, while the visible action bar title is
            // cleared just below.
            setTitle(R.string.gallery_default_label_viewer_selection);

            mIsSelectMode = true;
            mGalleryRecyclerAdapter.setSelectMode(true);

            if(mActionBar != null) {
                mActionBar.changeDeleteMode(true);
                mActionBar.clearTitle();
            }
        }

        @Override
        public void updateSelectedCount(int max, int selected) {
            // Called by the adapter with the total item count and the selected count; it keeps the
            // bottom bar and the action bar's delete counter in step with the selection.
            mSelectedCount = selected;

            if(selected > 0) {
                mBottomLayout.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE keeps the bar's layout space while selecting, unlike setNormalMode,
                // which uses GONE.
                mBottomLayout.setVisibility(View.INVISIBLE);
            }

            if(mActionBar != null) {
                mActionBar.setDeleteCount(selected);

                // The max > 0 guard keeps select-all unchecked on an empty list: max 5 and
                // selected 5 checks it, max 0 and selected 0 does not.
                if(max > 0 && max == selected) {
                    mActionBar.setDeleteChecked(true);
                }else{
                    mActionBar.setDeleteChecked(false);
                }
            }
        }
    };

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

        Log.i(TAG, "onApplyWindowInsets");
        DisplayCutout cutout = insets.getDisplayCutout();

        if (cutout != null) {
            int top = cutout.getSafeInsetTop();
            int bottom = cutout.getSafeInsetBottom();
            int left = cutout.getSafeInsetLeft();
            int right = cutout.getSafeInsetRight();

            safeInsets = new Rect(left, top, right, bottom);
            boundingRects = cutout.getBoundingRects();

            Log.d(TAG, "safeInsets rect : " + safeInsets);
            for (Rect rect : boundingRects) {
                Log.d(TAG, "Bound rect : " + rect);
            }
        } else {
            safeInsets = null;
            boundingRects = null;
        }

        return insets;
    }

    @Override
    public void onBackPressed() {

        Log.d(TAG, "onBackPressed");

        // In select mode, back returns to the normal grid, re-counting the models from the
        // database for the title, instead of closing the activity.
        if(this.mIsSelectMode){

            int numImportData = scanModelDB.createInstance(mContext).getDataAll().size();
            setNormalMode(numImportData);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Log.d(TAG,"onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // In multi-window mode the method returns before theme and colour updates, because
        // onResume already schedules finishing in that mode.
        if(Build.VERSION.SDK_INT >= 24) {
            if(isInMultiWindowMode())
            {
                Log.d(TAG,"onConfigurationChanged : isInMultiWindowMode");
                return;
            }
        }
        ThemeHelper.applyWindowTheme(this);

        if(newConfig != null) {
            // A value of 1 for semMobileKeyboardCovered closes the screen after a long toast, with
            // "%s" replaced by the app name.
            if(SemMembers.field(newConfig, "semMobileKeyboardCovered") == 1){
                Log.d(TAG,"Set keyBoard Cover");
                Toast.makeText(mContext, mContext.getString(R.string.keyborad_cover_popup).replace("%s", getString(R.string.app_name)), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        if(newConfig != null) {
            Log.d(TAG, "config : " + newConfig.orientation + ", newConfig.screenLayout : " + newConfig.screenLayout);
            Log.e(TAG, "newConfig.densityDpi : " + newConfig.densityDpi);
            Log.i(TAG, "uiMode : " + newConfig.uiMode);
            Log.i(TAG, "smallestScreenWidthDp : " + newConfig.smallestScreenWidthDp);
            Log.i(TAG, "screenWidthDp : " + newConfig.screenWidthDp + ", screenHeightDp : " + newConfig.screenHeightDp);
        }

        if(mActionBar != null) {
            mActionBar.setTintColor(!Scan3DUtil.isNightMode(mContext));
            mActionBar.setRippleColor(Scan3DUtil.isNightMode(mContext));
            mActionBar.dismissMore();
        }

        // An open delete dialog is dismissed so it is not left showing after the configuration
        // change.
        if(alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        // Colours and drawables are fetched again so they resolve against the new configuration,
        // for example after a day/night switch, because the activity handles the change itself and
        // is not recreated.
        mDeleteButton.setBackgroundTintList(getResources().getColorStateList(R.color.gallery_delete_button_tint_color, null));
        mDeleteTextView.setTextColor(getColor(R.color.gallery_delete_button_text_color));
        mBottomLayout.setBackground(getDrawable(R.drawable.ripple_gallery_bottom));

        mScanButton.setButtonBackground(R.drawable.gallery_create_new_item);
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
    }

    /**
     * The parameter is the model count, not a mode flag; it selects the plural form of the title,
     * such as the form for 4 when four models remain.
     */
    public void setNormalMode(int mode){
        SALogUtil.setSAScreenId("106");

        String appname = getString(R.string.gallery_default_label_viewer);
        String nModelSub = getResources().getQuantityString(R.plurals.how_many_models, mode, mode);
        setTitle(appname + ", " + nModelSub);


        mIsSelectMode = false;
        if(mActionBar != null) {
            // Unchecking through the adapter happens before leaving select mode so no item stays
            // marked when checkboxes are hidden.
            mGalleryRecyclerAdapter.uncheckAll();
            mActionBar.setDeleteChecked(false);
            mActionBar.changeDeleteMode(false);
            mActionBar.setTitle(R.string.models);
        }
        mGalleryRecyclerAdapter.setSelectMode(false);

        mBottomLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than INTENT_RESULT_CODE_DUPLICATION with data clears mSelectedDBId to
        // -1; onActivityResult runs just before onResume, so a duplicate id set here is still
        // present when onResume reads it.
        int selectedId = -1;
        if(resultCode == Scan3DLoadActivity.INTENT_RESULT_CODE_DUPLICATION){
            if(data != null) {
                selectedId = data.getExtras().getInt(Scan3DLoadActivity.INTENT_DATA_KEY);
            }
            Log.v(TAG, "onActivityResult::RequestCode::" + requestCode + ", ResultCode::" + resultCode + ", Data::" + selectedId);
        }
        mSelectedDBId = selectedId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The application context is kept so that toasts, the database and utility calls do not
        // hold the activity itself.
        mContext = this.getApplicationContext();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mSelectedDBId = bundle.getInt(Scan3DLoadActivity.INTENT_DATA_KEY);
        }

        Scan3DUtil.setDisplayCutoutModeIfNeeded(getWindow());
        Scan3DUtil.doBoostCPU(mContext, 3000);
        Scan3DUtil.checkCoveredKeyboard(this);
        Scan3DUtil.checkKeyGuardLock(this);
        // Inset callbacks come from the decor view so the display cutout of the whole window is
        // reported.
        getWindow().getDecorView().setOnApplyWindowInsetsListener(this);
        initializeView();
    }

    @Override
    protected void onDestroy() {

        Log.d(TAG, "onDestroy");

        Log.d(TAG,"removeCallbacksAndMessages::viPreviewActivity::onDestroy");
        // Dropping all pending messages stops a queued finish from running after destruction; the
        // handler holds the activity only weakly in any case.
        this.mHandler.removeCallbacksAndMessages(null);

        if(mActionBar != null) {
            mActionBar.setActionBarListener(null, null);
            mActionBar = null;
        }
        mContext = null;
        Log.d(TAG, "onDestroy End");
        try {
            // A NullPointerException from the framework's onDestroy is caught and logged so the
            // rest of teardown does not crash the process.
            super.onDestroy();
        } catch (NullPointerException e) {
            Log.e(TAG, "NPE: Bug workaround");
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // Clearing the pending scroll id means a plain return to this screen does not repeat an
        // old duplicate warning; onActivityResult may set it again before the next onResume.
        mSelectedDBId = -1;
        mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
        Log.d(TAG, "onPause END");
    }

    @Override
    protected void onResume() {

        Log.d(TAG, "onResume");

        Scan3DUtil.getAppVersion(mContext);
        Scan3DLog.PrintVersion(TAG, mContext);

        SALogUtil.setSAScreenId("106");
        super.onResume();

        Configuration config = getResources().getConfiguration();
        // Multi-window or desktop mode defers finish through the handler instead of calling it
        // here; any earlier pending finish is removed first so only one is queued.
        if(Build.VERSION.SDK_INT >= 24 && (isInMultiWindowMode() || SemMembers.field(config, "semDesktopModeEnabled") == 1)) {

            if(mHandler.hasMessages(HANDLER_APPLICATION_FINISH)){
                mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
            }
            mHandler.sendEmptyMessage(HANDLER_APPLICATION_FINISH);
            return;
        }
        // When preconditions fail, the screen finishes before the Bixby state, database reload or
        // logging steps run.
        if (!PreConditionUtil.checkCondtions(this, getIntent())) {
            finish();
            Log.d(TAG, "PreCondition : false");
            return;
        }
        // The Bixby state callback is registered on every resume, so state requests report this
        // gallery while it is in front.
        Sbixby.getStateHandler().updateStateChange(mStateHandler);
        scanModelDB db = scanModelDB.createInstance(mContext);
        List<scanModelDBData> list = db.getDataAll();
        String appname = getString(R.string.gallery_default_label_viewer);
        String nModelSub = getResources().getQuantityString(R.plurals.how_many_models, list.size(), list.size());
        setTitle(appname + ", " + nModelSub);

        // Total, rigging-file and human counts from the database are stored for status logging
        // before the logging registration below.
        GalleryPreferenceUtil.setStatusLoggingData(mContext, list.size(), db.getRiggingFileCount(), db.getHumanCount());
        SALogUtil.registerStatusLogging(mContext);

        int moveToPosition=0;
        if(list.isEmpty()) {
            Log.d(TAG, "no files");
            setTitle(R.string.gallery_default_label_no_item);
            SALogUtil.setSAScreenId("113");
            mScanButton.setVisibility((mScanButton.VISIBLE));
            mGalleryRecyclerAdapter.setData(list);
            mGalleryRecyclerAdapter.notifyDataSetChanged();

            if(mActionBar != null) {
                mActionBar.setVisibilityCustomButton(R.drawable.ic_preview_delete, false);
            }
        }else if(!mIsSelectMode) {
            Log.e(TAG, "Refresh");
            mScanButton.setVisibility((mScanButton.GONE));
            mGalleryRecyclerAdapter.setData(list);
            mGalleryRecyclerAdapter.notifyDataSetChanged();

            if(mSelectedDBId >= 0){
                Log.d(TAG,"duplicate : " + mSelectedDBId);
                // Example: with 10 items, a returned position of 4 shows the duplicate warning and
                // scrolls to item 4, while -1 or 12 fall back to position 0 with no toast.
                moveToPosition = mGalleryRecyclerAdapter.getPositionDuplicateItem(mSelectedDBId);
                // The id is consumed here so a later resume does not scroll or warn again.
                mSelectedDBId = -1;

                if(moveToPosition>=0 && moveToPosition < mGalleryRecyclerAdapter.getItemCount()){
                    Toast.makeText(mContext, getString(R.string.gallery_import_duplicate_warning), Toast.LENGTH_SHORT).show();
                }else{
                    moveToPosition = 0;
                }
            }
            mActionBar.setDeleteChecked(false);
            if(mActionBar != null) {
                mActionBar.setTitle(R.string.models);
                addButtons(false,true);
            }
            // The scroll runs on every non-empty, non-select resume, going to position 0 when
            // there is no duplicate to show.
            mGalleryRecyclerView.smoothScrollToPosition(moveToPosition);
        }

        Log.d(TAG, "onResume END");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onUserLeaveHint() {

        Log.d(TAG, "onUserLeaveHint");
        super.onUserLeaveHint();
    }

    /**
     * The buttons are rebuilt from scratch on each call, and isImport adds an import button that
     * opens Scan3DLoadActivity like the overflow item does.
     */
    private void addButtons(boolean isImport, boolean isDelete){

        if(mActionBar != null) {
            mActionBar.clearButtonItems();

            if (isDelete) {
                mActionBar.addButtonItem(R.drawable.ic_preview_delete, getString(R.string.delete), new View.OnClickListener() {
                    @Override public void onClick(View v) {

                        Log.d(TAG, "ic_gallery_ic_bt click");
                        // Select mode is entered only when the scan button is hidden; it is made
                        // visible on the empty-list paths, so the delete action does nothing when
                        // there are no models.
                        if(mScanButton.getVisibility() != View.VISIBLE) {
                            mGalleryListener.setSelectMode();

                            SALogUtil.sendSAEventLog("1061");
                        }
                    }
                });
            }

            if(isImport)
            {
                mActionBar.addButtonItem(R.drawable.tw_ic_ab_add_mtrl,
                        getString(R.string.importbutton),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d(TAG, "gallery_selection_ic_delete click");

                                SALogUtil.sendSAEventLog("1069");

                                Scan3DLoadActivity.startScanLoadActivity(Scan3DGalleryActivity.this);
                            }
                        });
            }
        }
    }

    /**
     * The title argument is not set on the builder; only the message and the two button labels are
     * shown.
     */
    private void deleteAlertDialog(String title,String message, String ok, String cancel) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(ok, (dialog, which) -> {
            Log.d(TAG, "PositiveButton Clicked");
            SALogUtil.sendSAEventLog("1072");
            // The count is zeroed before deleting, so the plural text for the next delete dialog
            // does not reuse the old selection.
            mSelectedCount = 0;
            deleteFiles();
        });
        builder.setNegativeButton(cancel, (dialog, which) -> {
            Log.d(TAG, "NegativeButton onClicked");
            SALogUtil.sendSAEventLog("1071");
            dialog.dismiss();
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void deleteFiles(){

        Log.d(TAG, "deleteFiles");

        scanModelDB db = scanModelDB.createInstance(mContext);
        // The adapter removes the selected items first; the database is re-read afterwards so the
        // grid and the model count reflect whatever that call removed.
        mGalleryRecyclerAdapter.deleteItems();
        Log.d(TAG, "GetAlldata");
        List<scanModelDBData> list = db.getDataAll();
        SALogUtil.sendSAEventLog("1065", list.size());
        mGalleryRecyclerAdapter.setData(list);

        // setNormalMode runs before the empty check, so an empty result first gets the count title
        // and is then retitled as having no items.
        setNormalMode(list.size());

        if(list.isEmpty()){

            setTitle(R.string.gallery_default_label_no_item);
            SALogUtil.setSAScreenId("113");

            if(mActionBar != null) {
                mActionBar.refreshMoreMenu(mContext);
                mActionBar.setVisibilityCustomButton(R.drawable.ic_preview_delete, false);
            }
            mScanButton.setVisibility((mScanButton.VISIBLE));
        }
    }

    private previewHandler mHandler = new previewHandler(this);
    /**
     * Static with a WeakReference so queued messages do not keep a destroyed activity reachable;
     * after collection, messages are ignored.
     */
    private static class previewHandler extends Handler {
        private final WeakReference<Scan3DGalleryActivity> mActivity;
        public previewHandler(Scan3DGalleryActivity activity) {
            mActivity = new WeakReference<Scan3DGalleryActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            Scan3DGalleryActivity activity = mActivity.get();
            if (activity != null) {
                try{
                    // Exceptions thrown while handling a message are printed and swallowed so they
                    // do not reach the main looper.
                    activity.handleMessage(msg);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }
    /**
     * Runs on the main thread; only HANDLER_APPLICATION_FINISH is acted on, and other codes are
     * ignored.
     */
    private void handleMessage(Message msg) {
        switch( msg.what ){
            case HANDLER_APPLICATION_FINISH:
                Log.i(TAG, "Application finish timeout");
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Answers Bixby app-state requests with JSON built from a BixbyAppState named "Gallery"; it is
     * registered in onResume.
     */
    private StateHandler.Callback mStateHandler = new StateHandler.Callback() {
        @Override
        public String onAppStateRequested() {
            Log.d(TAG, "onAppStateRequested");
            return BixbyActionHandler.constructAppStateJsonData(new BixbyAppState("Gallery")).toString();
        }
    };
}
