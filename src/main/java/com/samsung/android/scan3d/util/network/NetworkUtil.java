/*
 * Checks connectivity and shows one settings-prompt dialog at a time. enableConnectedNetwork asks
 * ConnectivityManager for the active network and reports whether it is connected. popupAlertDialog
 * builds an AlertDialog whose positive button opens a system settings screen. Its negative button
 * either finishes the activity or cancels into the caller's cancel listener. The dialog is kept in
 * the static alert field, which blocks a second popup while it is showing.
 */
package com.samsung.android.scan3d.util.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.samsung.android.scan3d.R;

public class NetworkUtil {

    static private final String TAG = "NetworkUtil";
    /**
     * This field is shared by all callers. A reference left over after dismissal does not block
     * the next popup, because the guard also checks isShowing.
     */
    public static AlertDialog alert = null;


    /**
     * Returns false for a null context or when there is no active network. Otherwise it returns
     * that network's isConnected result.
     */
    public static boolean enableConnectedNetwork(Context context) {
        if (context == null)
            return false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null) {
            Log.e(TAG, "NetworkInfo is null");
            return false;
        } else {
            Log.d(TAG, "Active NetworkInfo: " + netInfo.getTypeName() + ", State: " + netInfo.getState());
            return netInfo.isConnected();
        }
    }

    public static void popupAlertDialog(final Activity activity, final int popupMessageType,
                                         OnCancelListener onCancelListener) {
        // No title and no click listener are passed, so the built-in positive listener that opens
        // settings is used.
        popupAlertDialog(activity, popupMessageType, null, null, onCancelListener);
    }

    public static void popupAlertDialog(final Activity activity, final int popupMessageType, String title,
                                        OnClickListener onExternalClickListener, final OnCancelListener onEnternalCancelListener) {

        if (alert != null && alert.isShowing()) {
            Log.d(TAG, "alert is showing");
            return;
        }

        final Activity mActivity = activity;
        if (mActivity == null) {
            return;
        }

        // the title passed in is not used; only the network popup sets one
        String dialogTitle = null;
        String message = null;
        // Button labels default to the GPS setting texts. Only type 0 sets a title and message and
        // replaces the positive label, so any other type shows buttons with no title or message.
        String positiveText = mActivity.getString(R.string.place_gps_setting_apply);
        String negativeText = mActivity.getString(R.string.place_gps_setting_cancel);

        if (popupMessageType == 0) {
            dialogTitle = mActivity.getString(R.string.perm_check_network_title);
            message = mActivity.getString(R.string.perm_check_network_message);
            positiveText = mActivity.getString(R.string.perm_ok);
        }

        OnClickListener onPositiveClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent intent = null;
                // Type 0 opens Wi-Fi settings and type 1 opens location settings.
                if (popupMessageType == 0)
                    intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                else if (popupMessageType == 1)
                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block clears alert even when startActivity throws, so a later
                    // popup is not blocked.
                    alert = null;
                }
            }
        };

        OnClickListener onNegativeClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a caller cancel listener the dialog is not cancelable, so this button
                // finishes the activity and clears alert. With one, cancel() reaches that listener
                // through setOnCancelListener.
                if (onEnternalCancelListener == null) {
                    if (mActivity != null) {
                        mActivity.runOnUiThread(() -> mActivity.finish());
                    }

                    alert = null;
                } else {
                    dialog.cancel();
                }
            }
        };

        // alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (dialogTitle != null) builder.setTitle(dialogTitle);
        if (message != null) builder.setMessage(message);
        // A caller's click listener fully replaces the built-in one, so the settings intent and
        // the reset of alert do not run on that path.
        builder.setPositiveButton(positiveText, onExternalClickListener == null ? onPositiveClickListener : onExternalClickListener);
        builder.setNegativeButton(negativeText, onNegativeClickListener);
        // Back presses and outside touches dismiss the dialog only when a cancel listener was
        // supplied to receive them.
        if (onEnternalCancelListener != null) {
            builder.setCancelable(true);
            builder.setOnCancelListener(onEnternalCancelListener);
        } else {
            builder.setCancelable(false);
        }
        alert = builder.create();

        if (alert != null) {
            alert.show();
            // Colors are set after show because getButton returns null until the dialog has been
            // shown.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getColor(R.color.colorPrimaryDark));
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getColor(R.color.colorPrimaryDark));
        }
    }
}
