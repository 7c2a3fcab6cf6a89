/*
 * Builds, without showing, the update prompts used by the update flow: two variants of the
 * update-available dialog, and one whose positive button opens a settings page through StubHelper
 * instead of a deep link. Each dialog reports the user's choice through the optional Consumer. It
 * passes true for the positive button, and false for the negative button or for a cancel by back
 * press or outside touch. The caller must call show() on the returned dialog and owns its
 * lifetime, and the helper keeps no state between calls.
 */
package com.samsung.android.scan3d.main.update.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.logging.SALogUtil;
import com.samsung.android.scan3d.main.update.util.stub.StubHelper;

import java.util.ArrayList;
import java.util.function.Consumer;

public class AppUpdateRequiredPopupHelper {
    private static final String TAG = "AppUpdateRequiredPopupHelper";

    /**
     * The flag only picks the message text, and the title takes the app name as a format argument.
     * linkInfoList is handed straight to the deep-link call, so what it must contain is decided by
     * StubHelper.
     */
    public static AlertDialog createPopupDialog(Context context,
                                                boolean isUpdateCheckActivity,
                                                ArrayList<String> linkInfoList,
                                                Consumer<Boolean> onUpdateListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        CharSequence appName = context.getText(R.string.app_name);

        builder.setTitle(context.getString(R.string.stub_update_dialog_title, appName));

        if (isUpdateCheckActivity) {
            builder.setMessage(context.getString(R.string.stub_update_check_activity_available_msg, appName));
        } else {
            builder.setMessage(context.getString(R.string.stub_update_dialog_available_msg, appName));
        }

        // The listener is told before the deep link is tried. A caller that reacts to true, for
        // example by dropping its reference to the dialog, still does so even when opening the
        // link fails and only a toast is shown.
        builder.setPositiveButton(R.string.stub_update_dialog_button_update, (dialog, which) -> {
            Log.d(TAG, "Selected Update button");

            if (onUpdateListener != null) {
                onUpdateListener.accept(true);
            }

            SALogUtil.sendSAEventLog("8182");

            // Any exception from the deep-link call is caught here so the click handler cannot
            // crash the host, and the dialog is dismissed either way.
            try {
                StubHelper.openGalaxyAppsDeepLink(context, linkInfoList);
            } catch (Exception e) {
                Toast.makeText(context, R.string.stub_update_failed_to_open_galaxy_apps, Toast.LENGTH_LONG).show();
                Log.e(TAG, "Failed to open galaxy apps", e);
            }
            dialog.dismiss();
        });

        // Dismissing through a button does not fire the cancel listener below, so on this path the
        // listener receives false once.
        builder.setNegativeButton(R.string.stub_update_dialog_button_later, (dialog, which) -> {
            Log.d(TAG, "Selected Cancel button");

            if (onUpdateListener != null) {
                onUpdateListener.accept(false);
            }

            SALogUtil.sendSAEventLog("8181");
            dialog.dismiss();
        });

        // Cancelable lets back press and outside touches close the dialog. Those go through the
        // cancel listener, which reports false but sends no event log, unlike the Later button.
        builder.setCancelable(true);

        builder.setOnCancelListener(dialog -> {
            Log.d(TAG, "OnCancel");

            if (onUpdateListener != null) {
                onUpdateListener.accept(false);
            }
        });

        return builder.create();
    }

    /**
     * Same dialog as the four-argument overload with the non-activity message, and the deep-link
     * call here takes no link list.
     */
    public static AlertDialog createPopupDialog(Context context,
                                                Consumer<Boolean> onUpdateListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        CharSequence appName = context.getText(R.string.app_name);

        builder.setTitle(context.getString(R.string.stub_update_dialog_title, appName));

        builder.setMessage(context.getString(R.string.stub_update_dialog_available_msg, appName));

        builder.setPositiveButton(R.string.stub_update_dialog_button_update, (dialog, which) -> {
            Log.d(TAG, "Selected Update button");

            if (onUpdateListener != null) {
                onUpdateListener.accept(true);
            }

            SALogUtil.sendSAEventLog("8182");

            try {
                StubHelper.openGalaxyAppsDeepLink(context);
            } catch (Exception e) {
                Toast.makeText(context, R.string.stub_update_failed_to_open_galaxy_apps, Toast.LENGTH_LONG).show();
                Log.e(TAG, "Failed to open galaxy apps", e);
            }
            dialog.dismiss();
        });

        builder.setNegativeButton(R.string.stub_update_dialog_button_later, (dialog, which) -> {
            Log.d(TAG, "Selected Cancel button");

            if (onUpdateListener != null) {
                onUpdateListener.accept(false);
            }

            SALogUtil.sendSAEventLog("8181");
            dialog.dismiss();
        });

        builder.setCancelable(true);

        builder.setOnCancelListener(dialog -> {
            Log.d(TAG, "OnCancel");

            if (onUpdateListener != null) {
                onUpdateListener.accept(false);
            }
        });

        return builder.create();
    }

    /**
     * The positive button opens a settings page rather than a deep link and sends no event log.
     * Only the Later button logs, with the same event id as in the other dialogs.
     */
    public static AlertDialog createGalaxyAppsDisabledPopupDialog(
            Context context,
            Consumer<Boolean> onSettingListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        CharSequence appName = context.getText(R.string.app_name);

        builder.setTitle(context.getString(R.string.stub_update_dialog_title, appName));

        builder.setMessage(context.getString(R.string.stub_update_dialog_available_msg_when_galaxy_apps_disabled));

        builder.setPositiveButton(R.string.stub_update_dialog_button_setting, (dialog, which) -> {
            Log.d(TAG, "Selected Setting button");

            if (onSettingListener != null) {
                onSettingListener.accept(true);
            }

            try {
                StubHelper.openGalaxyAppsSettingPage(context);
            } catch (Exception e) {
                Toast.makeText(context, R.string.stub_update_failed_to_open_galaxy_apps, Toast.LENGTH_LONG).show();
                Log.e(TAG, "Failed to open galaxy apps", e);
            }
            dialog.dismiss();
        });

        builder.setNegativeButton(R.string.stub_update_dialog_button_later, (dialog, which) -> {
            Log.d(TAG, "Selected Cancel button");

            if (onSettingListener != null) {
                onSettingListener.accept(false);
            }

            SALogUtil.sendSAEventLog("8181");

            dialog.dismiss();
        });

        builder.setCancelable(true);

        builder.setOnCancelListener(dialog -> {
            Log.d(TAG, "OnCancel");

            if (onSettingListener != null) {
                onSettingListener.accept(false);
            }
        });

        return builder.create();
    }

}
