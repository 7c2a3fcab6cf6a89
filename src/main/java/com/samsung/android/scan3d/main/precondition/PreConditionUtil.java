/*
 * Decides which launch preconditions fail and records each one as a boolean extra on the given
 * intent. The checks are: network consent (China models only), runtime permissions, and app
 * compatibility through a blocking call. If any check fails, it copies the extras and data into an
 * intent for PreConditionCheckActivity, starts it when autoStart is true, and returns false. It
 * returns true when nothing fails.
 */
package com.samsung.android.scan3d.main.precondition;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.scan3d.main.precondition.IntroPage.permission.PermissionUtil;
import com.samsung.android.scan3d.main.setting.rulerSettingPreference;
import com.samsung.android.scan3d.main.update.interactor.AppVersionInteractorImpl;
import com.samsung.android.scan3d.main.update.repository.AppVersionRepositoryImpl;
import com.samsung.android.scan3d.util.feature.CountryUtil;
import com.samsung.android.scan3d.util.network.NetworkUtil;

public class PreConditionUtil {
    public static final String TAG = "PreCondtionUtil";
    /**
     * Static flags that are only ever set to true here, so once missing permissions are found,
     * getAllCheckPermission keeps returning true for the rest of the process.
     */
    private static boolean mNeedPermission;
    private static boolean mNeedNetworkPermission;

    public static boolean checkCondtions(Context context, Intent intent) {
        return checkCondtions(context, intent, true);
    }

    public static boolean checkCondtions(Context context, Intent intent, boolean autoStart) {

        boolean fail = false;

        Log.d(TAG, "checkCondtions");

        // Reset to false first, so a reused intent does not carry an old true.
        intent.putExtra("NEED_NETWORK_POPUP", false);
        //check network
        if(CountryUtil.isChinaModel()) {
            // Fails only when consent is not stored and NetworkUtil.enableConnectedNetwork returns
            // true. For example, no stored consent with that call true adds NEED_NETWORK_POPUP and
            // fails.
            if ((!rulerSettingPreference.getNetworkEnabled(context, false))
                    && (NetworkUtil.enableConnectedNetwork(context))) {
                intent.putExtra("NEED_NETWORK_POPUP", true);
                mNeedNetworkPermission = true;
                fail = true;
            }
        }else{
            // On other models the network flag is set without failing.
            mNeedNetworkPermission = true;
        }

        //check permission
        if (!PermissionUtil.checkPermission(context)) {
            intent.putExtra("NEED_PERMISSION", true);
            mNeedPermission = true;
            fail = true;
        } else {
            Log.d(TAG, "Permission is allowed");
            intent.putExtra("NEED_PERMISSION", false);
        }

        if (getAllCheckPermission()) {
            Log.d(TAG, "checkCondtions: all check permission");
        }

        //check update state
        boolean isUpdated = new AppVersionInteractorImpl(AppVersionRepositoryImpl.getInstance(context))
                .areAllAppsCompatible().blockingGet();
        // areAllAppsCompatible is awaited with blockingGet, so this method blocks the calling
        // thread until the result arrives. A false result adds NEED_UPDATE and fails.
        if (!isUpdated) {
            intent.putExtra("NEED_UPDATE", true);
            fail = true;
        } else {
            intent.putExtra("NEED_UPDATE", false);
        }

        if (fail) {
            Intent i = new Intent(context, PreConditionCheckActivity.class);
            i.putExtras(intent);
            i.setData(intent.getData());
            // With autoStart false, the activity intent is built but not started, and the caller
            // only gets false.
            if (autoStart) {
                context.startActivity(i);
            }
            return false;
        }
        return true;
    }

    /**
     * Reports the static permission flag, which is never reset to false here.
     */
    public static boolean getAllCheckPermission() {
        return mNeedPermission;
    }

}
