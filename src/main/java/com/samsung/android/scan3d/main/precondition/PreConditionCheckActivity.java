/*
 * Activity that walks a launch through a fixed series of precondition steps before opening the
 * scanner. Boolean extras on the launch intent say which steps are pending, and checkPreConditions
 * handles only the first pending one, in this order: intro, network consent, permissions, update,
 * tutorial or help, and otherwise start the scanner. Each step clears its own flag and calls
 * checkPreConditions again, either from a dialog button, from the listener's onFinish, or from the
 * permission result. A refusal, a denied permission or a pending update finishes the activity
 * instead. In multi-window mode the activity finishes on resume and shows a toast.
 */
package com.samsung.android.scan3d.main.precondition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.Scan3DActivity;
import com.samsung.android.scan3d.main.logging.SALogUtil;
import com.samsung.android.scan3d.main.precondition.IntroPage.IntroBaseFragment;
import com.samsung.android.scan3d.main.precondition.IntroPage.IntroPermissionFragment;
import com.samsung.android.scan3d.main.precondition.IntroPage.permission.PermissionUtil;
import com.samsung.android.scan3d.main.precondition.IntroPage.util.PreconditionListener;
import com.samsung.android.scan3d.main.precondition.IntroPage.util.PreconditionState;
import com.samsung.android.scan3d.main.setting.rulerSettingPreference;
import com.samsung.android.scan3d.util.Scan3DUtil;
import com.samsung.android.scan3d.util.ThemeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PreConditionCheckActivity extends FragmentActivity {
    private static final String TAG = PreConditionCheckActivity.class.getSimpleName();
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_REQUEST = 1;

    private final int ACTIVITY_UPDATE = 3;

    /**
     * Pending-step flags filled from launch extras. checkPreConditions acts on the first true one,
     * and each finished step sets its own flag to false before re-entering.
     */
    private boolean mNEEDNetwork = false;
    private boolean mNEEDIntroState = false;
    private boolean mNEEDPermissionState = false;
    private boolean mNEEDUpdateState = false;
    private boolean mNEEDTutorial = false;
    /**
     * Never cleared, so it also decides whether finishing the tutorial closes the activity or
     * continues to the scanner.
     */
    private boolean mPushHelpButton = false;
    private boolean mSamsungAccountisRun = false;
    private FragmentManager mIntroFM;
    private FragmentTransaction mIntroFT;
    private IntroBaseFragment mIntroBase;
    private Intent mIntent;
    private int mLaunchMode;
    /**
     * Kept so the permission popup path can dismiss a settings dialog that is still showing.
     */
    private AlertDialog mPermitDialog = null;
    private AlertDialog NetworkDialog = null;
    public static int ACTIVITY_PERSONAL = 2;
    private final int ACTIVITY_SETUP_WIZARD = 10;


    /**
     * Listener handed to intro fragments. Their results come back here and drive the step
     * sequence.
     */
    PreconditionListener mPreconditionListener = new PreconditionListener() {
        @Override
        public void onFinish(final int state) {
            Log.d(TAG, "onFinish");
            // Intro done: clear its flag and move on to the next pending step.
            if (state == PreconditionState.RESULT.INTRO_OK) {
                Log.d(TAG, "INTRO_OK");
                mNEEDIntroState = false;
                checkPreConditions();
            } else if (state == PreconditionState.RESULT.SHOW_GOOGLE_PERMISSION_POPUP) {
                Log.d(TAG, "SHOW_GOOGLE_PERMISSION_POPUP");
                // Before asking for permissions, any open settings dialog is dismissed and the
                // intro fragment is removed so neither covers the system request.
                if (mPermitDialog != null) {
                    Log.d(TAG,"Dismiss mPermitDialog");
                    mPermitDialog.dismiss();
                    mPermitDialog = null;
                }

                if (mIntroBase != null && mIntroBase.isAdded()) {
                    mIntroFM = getSupportFragmentManager();
                    mIntroFM.beginTransaction().remove(mIntroBase).commit();
                }
                checkAllPermissionsAreGranted();
            } else if (state == PreconditionState.RESULT.UPDATE_OK) {
                Log.d(TAG, "UPDATE_OK");
                mNEEDUpdateState = false;
                checkPreConditions();
            } else if (state == PreconditionState.RESULT.SHOW_TUTORIAL) {
                // If the activity was opened from the help button, finishing the tutorial returns
                // to the caller; otherwise the checks continue toward the scanner.
                Log.d(TAG, "Finish SHOW_TUTORIAL");
                mNEEDTutorial = false;
                if (mPushHelpButton) {
                    Log.d(TAG, "onFinish: Push Help button");
                    finish();
                } else {
                    Log.d(TAG, "onFinish: Show Tutorial");
                    checkPreConditions();
                }
            }
        }

        @Override
        public void changePage(int state) {
            Log.d(TAG, "change State ");
            setPage(state);
        }

        @Override
        public void callSuperBackPressed() {
            Log.d(TAG, "callSuperBackPressed ");
            // Calls the inherited back handling directly; going through this class's onBackPressed
            // would forward to the fragment again.
            PreConditionCheckActivity.super.onBackPressed();
        }

        @Override
        public void startActivityResult(Intent intent, int updateTag) {
            // Lets fragments start activities for a result through this activity.
            startActivityForResult(intent, updateTag);
        }
    };

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.precondition_check);

        mIntent = getIntent();

        Scan3DUtil.setDisplayCutoutModeIfNeeded(getWindow());

        // Extras are read only when present. Otherwise every flag stays false and
        // checkPreConditions goes straight to start3DScanner.
        if ((mIntent != null) && (mIntent.getExtras() != null)) {
            mNEEDNetwork = mIntent.getBooleanExtra("NEED_NETWORK_POPUP", false);
            mNEEDIntroState = mIntent.getBooleanExtra("NEED_INTRO", false);
            mNEEDPermissionState = mIntent.getBooleanExtra("NEED_PERMISSION", false);
            mNEEDUpdateState = mIntent.getBooleanExtra("NEED_UPDATE", false);
            mNEEDTutorial = false;
            mPushHelpButton = mIntent.getBooleanExtra("PUSH_HELP_BUTTON", false);
            Log.d(TAG, "Network : " + mNEEDNetwork + " intro : " + mNEEDIntroState +
                    " permission : " + mNEEDPermissionState + " update : " +  mNEEDUpdateState);
            Log.d(TAG, "Tutorial : " + mNEEDTutorial + " push help button : " +  mPushHelpButton);
            // Bundle.getInt gives 0 when LAUNCH_MODE is absent.
            mLaunchMode = mIntent.getExtras().getInt("LAUNCH_MODE");
        }
        checkPreConditions();
    }

    void checkPreConditions() {
        Log.d(TAG, "startPreConditions E");

        // Only one step runs per call; later flags wait until this one is cleared and the method
        // is re-entered.
        if (mNEEDIntroState) {
            Log.d(TAG,"need Intro");
            setPage(0);
        } else if (mNEEDNetwork) {
            Log.d(TAG,"need Account");

            // A previous network dialog is closed first, because re-entry (for example from
            // onConfigurationChanged) would otherwise stack a second one.
            if (NetworkDialog != null && NetworkDialog.isShowing()) {
                NetworkDialog.dismiss();
                NetworkDialog = null;
            }

            AlertDialog.Builder networkAlertDialogBuilder = new AlertDialog.Builder(PreConditionCheckActivity.this);
            // Not cancelable, so the user must pick allow or deny; deny finishes the activity.
            networkAlertDialogBuilder.setCancelable(false);
            networkAlertDialogBuilder.setPositiveButton(getString(R.string.network_allow),
                    (dialogInterface, i) -> {
                        // Allowing stores the consent, so the network check in checkCondtions no
                        // longer flags it on later launches.
                        rulerSettingPreference.setNetworkEnabled(PreConditionCheckActivity.this, true);
                        mNEEDNetwork = false;
                        checkPreConditions();
                    });

            networkAlertDialogBuilder.setNegativeButton(getString(R.string.network_deny),
                    (dialogInterface, i) -> finish());

            // The app name replaces the "%s" placeholder in the popup text.
            networkAlertDialogBuilder.setMessage(getString(R.string.network_popup).replace("%s", getString(R.string.app_name)));

            NetworkDialog = networkAlertDialogBuilder.create();
            NetworkDialog.show();

        } else if (mNEEDPermissionState) {
            Log.d(TAG,"need permission");
            // The permission step goes through the listener so the dialog and fragment cleanup
            // runs before the grant check.
            mPreconditionListener.onFinish(PreconditionState.RESULT.SHOW_GOOGLE_PERMISSION_POPUP);
        } else if (mNEEDUpdateState) {
            Log.d(TAG,"need update");
            // The update step only finishes the activity (see startUpdateActivity).
            startUpdateActivity();
        } else if (mNEEDTutorial) {
            Log.d(TAG,"need tutorial");
            setPage(5);
        } else if (mPushHelpButton) {
            Log.d(TAG,"push help button");
            setPage(5);
        } else {
            start3DScanner();
        }
    }

    public void checkAllPermissionsAreGranted() {
        // Collects only the permissions still denied. An empty list means everything has been
        // granted, possibly from the settings app.
        List<String> requiredPermissions = new ArrayList<>();
        for (String item : PermissionUtil.getRequiredPermissions()) {
            if (checkSelfPermission(item) ==  PackageManager.PERMISSION_DENIED) {
                requiredPermissions.add(item);
            }
        }

        Log.d(TAG,"CheckAllPermission: "+ requiredPermissions.size());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true and is set to false at the end of every call, so the rationale test
        // below only counts once a request has been made.
        boolean firstShow = pref.getBoolean("first_show_dialog",true);

        // checking 1. is any permission still not granted ?
        if (requiredPermissions.size() > 0) {
            // checking 2. not first show dialog and at least one permission is PERMA_DENIED
            boolean flag2_AlwaysDenied = false;
            Iterator iter_check_ShouldShowRequestPermissionRationale = requiredPermissions.iterator();
            while(iter_check_ShouldShowRequestPermissionRationale.hasNext()){
                final String item = (String)iter_check_ShouldShowRequestPermissionRationale.next();
                Log.d(TAG,"ShouldShowRequestPermission: " + shouldShowRequestPermissionRationale(item));
                // After an earlier request, a false rationale means the user chose not to be asked
                // again. For example, the first call always requests, while a later call with
                // rationale false for any item switches to the settings dialog.
                if(firstShow == false && shouldShowRequestPermissionRationale(item) == false) {
                    // this permission is PERMA_DENIED
                    flag2_AlwaysDenied = true;
                    Log.e(TAG,"AlwaysDenied");
                    break;
                }
            }
            // Permanent denial leads to the settings dialog; otherwise the missing permissions are
            // requested and the result arrives in onRequestPermissionsResult.
            if(flag2_AlwaysDenied == true) {
                // [NOT FIRST SHOW] [PERMA DENIED, at least one permission is remained]
                showDialog();
            }
            else {
                // [FIRST SHOW or NOT PERMA DENIED] [at least one permission is remained]
                requestPermissions(requiredPermissions.toArray(new String[requiredPermissions.size()]),
                        PERMISSIONS_REQUEST);
            }
        }
        else {
            // when allowed permissions from settings app
            mNEEDPermissionState = false;
            // All granted: the permission flag is cleared and the checks continue.
            checkPreConditions();
            // Suppresses the transition animation.
            overridePendingTransition(0,0);
        }

        // update dialog first show
        Log.d(TAG,"UpdateFirstShow");
        // Runs in every branch, including right after requestPermissions is issued.
        final SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("first_show_dialog", false);
        editor.apply();

    }

    /**
     * Only page 2 builds a fragment (the permission page). Any other value, such as 0 or 5,
     * commits an empty transaction and leaves the current content in place.
     */
    private void setPage(int page) {
        Log.d(TAG, "setPage E : " + page);
        mIntroFM = getSupportFragmentManager();
        mIntroFT = mIntroFM.beginTransaction();

        // only the permission page is provided
        if (page == 2) {
            mIntroBase = new IntroPermissionFragment();
            mIntroBase.init(this, mPreconditionListener);
            mIntroFT.replace(R.id.intro_window, mIntroBase, "IntroFragment");
        }
        // commitAllowingStateLoss avoids an exception when this runs after the state has been
        // saved, for example from a dialog or listener callback.
        mIntroFT.commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.v(TAG, "onRequestPermissionsResult : " + requestCode + ","
                + (permissions != null ? permissions.length : 0));

        if (requestCode ==  PERMISSIONS_REQUEST) {
            // An empty result means the request was interrupted. The method returns without
            // finishing, and the permission flag stays set.
            if (grantResults == null || grantResults.length == 0) {
                Log.d(TAG, "Permission request interrupted");
                return;
            }
            // A single denied entry finishes the activity. Only when all entries are granted is
            // the flag cleared and the next step run.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Log.d(TAG, "At least one permission denied, can't continue: " + permissions[i]);
                    finish();
                    return;
                }
            }
            mNEEDPermissionState = false;
            checkPreConditions();
        }
    }

    @Override
   public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // While an intro fragment is attached, back goes to it; it can come back through
        // callSuperBackPressed.
        if(mIntroBase != null && mIntroBase.isAdded()) {
            mIntroBase.onBackPressed();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isInMultiWindowMode exists from API 24, hence the version check.
        if ( Build.VERSION.SDK_INT >= 24 ) {
            if ( isInMultiWindowMode() ) {
                Log.d(TAG, "isInMultiWindowMode");
                // The finish is posted to mHandler instead of being called directly from onResume.
                mHandler.sendEmptyMessage(HANDLER_APPLICATION_FINISH);
            } else {
                Log.d(TAG, "is not InMultiWindowMode");
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish while in multi-window mode shows the not-supported toast, including the one
        // posted from onResume.
        if ( Build.VERSION.SDK_INT >= 24 ) {
            if ( isInMultiWindowMode() ) {
                Toast.makeText(getApplicationContext(), R.string.multiwindow_not_supported, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "finish : isInMultiWindowMode");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeHelper.applyWindowTheme(this);
        // The checks re-run on every configuration change, which is why the network dialog is
        // dismissed before it is rebuilt.
        checkPreConditions();
    }

    /**
     * No update screen is opened here; the pending update only ends this activity.
     */
    void startUpdateActivity() {
        finish();
    }


    public void start3DScanner() {
        Log.d(TAG, "start3DScanner");
        // Logs event "8008" under the current screen id; SALogUtil drops it if no screen id has
        // been set yet.
        SALogUtil.sendSAEventLog("8008");
        // With a data URI, the launch is forwarded as ACTION_VIEW carrying the same extras and
        // data; otherwise Scan3DActivity is opened explicitly with the extras copied. Either way
        // this activity then finishes.
        if (mIntent != null && mIntent.getData() != null) {
            Log.d("SJY TEST", "getData() is not null");
            Intent launch = new Intent(Intent.ACTION_VIEW);
            Intent intent = getIntent();
            launch.putExtras(intent);
            launch.setData(intent.getData());
            startActivity(launch);
        } else {
            Log.d("SJY TEST", "getData() is null");
            Intent intent = new Intent(getApplicationContext(), Scan3DActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        }

        finish();
    }

    // [Request settings page] dialog when a permission is PERMA_DENIED
    public void showDialog()
    {
        // Dialog shown when a permission is permanently denied; its body view comes from
        // PermissionUtil.
        AlertDialog.Builder permitDialogBuilder = new AlertDialog.Builder( PreConditionCheckActivity.this );
        permitDialogBuilder.setView(PermissionUtil.getDialogView(PreConditionCheckActivity.this));
        permitDialogBuilder.setPositiveButton(getString(R.string.stub_update_dialog_button_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // While the activity is pinned, the dialog is shown again instead of leaving,
                    // so neither settings nor finish happens in that state.
                    if (Scan3DUtil.isPinnedActivity(getApplicationContext())) {
                        Log.d(TAG,"Pinned activity");
                        showDialog();
                        return;
                    }
                    Log.d(TAG,"Go to Setting Page");
                    Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                    // Opens the app-details settings page for this fixed package name.
                    intent.setData( Uri.parse( "package:" + "com.samsung.android.scan3d" ) );
                    intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    finish();
                    startActivity( intent );
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        permitDialogBuilder.setNegativeButton(getString(R.string.perm_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG,"Cancel go to setting");
                // Cancel follows the same pinned rule; otherwise the activity finishes.
                if (Scan3DUtil.isPinnedActivity(getApplicationContext())) {
                    Log.d(TAG,"Pinned activity");
                    showDialog();
                    return;
                }
                finish();
            }
        });
        // Not cancelable, so only the two buttons can close it.
        permitDialogBuilder.setCancelable(false);
        mPermitDialog = permitDialogBuilder.create();
        mPermitDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
    }

    private final int HANDLER_APPLICATION_FINISH = 101;
    /**
     * Handles only HANDLER_APPLICATION_FINISH (101) by finishing; other messages are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_APPLICATION_FINISH) {
                finish();
            }
        }
    };


    // entry point from Help button
    public static void startHelpPage(Activity activity) {
        // Only PUSH_HELP_BUTTON is set, so checkPreConditions skips straight to the help page
        // (page 5).
        final Intent intent = new Intent(activity, PreConditionCheckActivity.class);
        intent.putExtra("PUSH_HELP_BUTTON", true);
        activity.startActivity(intent);
    }
}
