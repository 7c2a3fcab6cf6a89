/*
 * Checks whether the app holds its runtime permissions and builds a dialog view listing the denied
 * ones. getDialogView walks the permission list alongside the parallel group list by index. It
 * resolves each denied permission to a permission group through PackageManager, and adds one
 * icon-and-label row per distinct group label. checkPermission and hasPermissions only report the
 * granted state; they request nothing.
 */
package com.samsung.android.scan3d.main.precondition.IntroPage.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.scan3d.R;

import java.util.ArrayList;

public class PermissionUtil {
    public static final String TAG = "PermissionUtil";

    public static final String PREVIOUS_ACTIVITY_INTENT = "previous_intent";
    public static final String PREVIOUS_ACTIVITY_WINDOW_FLAG = "previous_window_flag";
    public static final String REQ_TYPE = "permission_req_type";
    public static final int REQ_TYPE_ACTIVITY = 0;
    public static final int REQ_TYPE_SERVICE = 1;

    /**
     * Checked in this order by hasPermissions, which reports the first one not granted.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Parallel to REQUIRED_PERMISSIONS, so entry i gives the group lookup for permission i from
     * API 29 on. Both arrays need the same length, since getDialogView reads index i from each.
     * Both storage permissions map to the same group, and the dialog shows it only once.
     */
    private static final String[] REQUIRED_PERMISSIONS_GROUP = {
            Manifest.permission_group.CAMERA,
            Manifest.permission_group.STORAGE,
            Manifest.permission_group.STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission_group.MICROPHONE
    };

    public static boolean checkPermission(Context context) {
        Log.d(TAG, "startPermissionActivity");

        // Runtime permissions do not exist before API 23, so everything counts as granted there.
        if (Build.VERSION.SDK_INT < 23) {
            Log.e(TAG, "startPermissionActivity fail : " + Build.VERSION.SDK_INT);
            return true;
        }

        if (!hasPermissions(context, PermissionUtil.getRequiredPermissions())) {
            return false;
        }
        return true;
    }

    public static boolean hasPermissions(Context context, String[] requiredPermissions) {
        // Stops at the first permission not granted. An empty array has nothing to fail, so it
        // returns true.
        for (int i = 0; i < requiredPermissions.length; i++) {
            if (context.checkSelfPermission(requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "[" + requiredPermissions[i] + "] permission is not granted");
                return false;
            }
        }

        return true;
    }

    public static String[] getRequiredPermissions() {
        // Returns a copy, so callers cannot alter the shared static array.
        return REQUIRED_PERMISSIONS.clone();
    }

    public static String[] getRequiredPermissionGroups() {
        return REQUIRED_PERMISSIONS_GROUP.clone();
    }

    public static View getDialogView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View permissionDialogLayout = inflater.inflate(R.layout.permission_dialog, null);
        String permissionDialogSentence = context.getString(R.string.perm_dialog_msg);
        String appName = context.getString(R.string.app_name);

        // Every literal "%s" is replaced with the app name. The bold span then covers only the
        // first place the name occurs.
        permissionDialogSentence = permissionDialogSentence.replace("%s", appName);
        SpannableString spannableDialogSentence = new SpannableString(permissionDialogSentence);
        spannableDialogSentence.setSpan(
                new StyleSpan(Typeface.BOLD), permissionDialogSentence.indexOf(appName),
                permissionDialogSentence.indexOf(appName) + appName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        Log.d(TAG, "appname: " + permissionDialogSentence.indexOf(appName) + ", " + appName.length());

        TextView mPermDialogTextview = permissionDialogLayout.<TextView>findViewById(R.id.permission_dialog_msg);
        mPermDialogTextview.append(spannableDialogSentence);

        LinearLayout permissionDialogList = permissionDialogLayout.<LinearLayout>findViewById(R.id.permission_dialog_linearlayout_list);
        String[] requiredPermissions = PermissionUtil.getRequiredPermissions();
        String[] requiredPermissionGroups = PermissionUtil.getRequiredPermissionGroups();
        // Holds the group labels already shown, so each group gets a single row in the dialog.
        ArrayList<String> mPermissionGropInfo = new ArrayList<>();

        for (int i = 0; i < requiredPermissions.length; i++) {
            PackageManager pm = context.getPackageManager();
            Log.e(TAG, requiredPermissions[i] + " / " + requiredPermissionGroups[i] + ", State::" + context.checkSelfPermission(requiredPermissions[i]));
            // Granted permissions add no row; only denied ones are listed.
            if (context.checkSelfPermission(requiredPermissions[i]) == PackageManager.PERMISSION_DENIED) {
                try {
                    String permissionGroupName = null;
                    PermissionGroupInfo mPermissionGroupInfo = null;
                    // Below API 29 the group comes from the permission's own PermissionInfo. From
                    // API 29 on, the predefined entry at the same index in
                    // REQUIRED_PERMISSIONS_GROUP is used instead.
                    if (Build.VERSION.SDK_INT < 29) {
                        // below API 29, resolve the group through the permission's own info
                        Log.i(TAG, "getGroupInfo using getPermissionInfo");
                        PermissionInfo permitInfo = pm.getPermissionInfo(requiredPermissions[i], PackageManager.GET_META_DATA);
                        permissionGroupName = permitInfo.group;
                        mPermissionGroupInfo = pm.getPermissionGroupInfo(permissionGroupName, PackageManager.GET_META_DATA);
                    } else {
                        Log.i(TAG, "getGroupInfo using pre defined groupInfo");
                        mPermissionGroupInfo = pm.getPermissionGroupInfo(requiredPermissionGroups[i], PackageManager.GET_META_DATA);
                    }

                    // Duplicates are detected by the loaded label text. For example, if both
                    // storage permissions are denied, the second resolves to the same label
                    // already in the list and adds no second row.
                    boolean isNewGroup = true;
                    String group = (String) mPermissionGroupInfo.loadLabel(pm);
                    for (int j = 0; j < mPermissionGropInfo.size(); j++) {
                        Log.d(TAG, "mPermissionGropInfo: " + mPermissionGropInfo.get(j) + ", " + group);
                        if (group.equals(mPermissionGropInfo.get(j))) {
                            isNewGroup = false;
                            break;
                        }
                    }

                    if (isNewGroup) {
                        Log.d(TAG, "Add Permission Info: " + group);
                        mPermissionGropInfo.add(group);
                        RelativeLayout permissionDialogListItem = (RelativeLayout) inflater.inflate(R.layout.permission_dialog_list, null);
                        ImageView permissionDialogListImageviewThumb = permissionDialogListItem.<ImageView>findViewById(R.id.permission_dialog_list_imageview_thumb);
                        TextView permissionDialogListTextviewPermission = permissionDialogListItem.<TextView>findViewById(R.id.permission_dialog_list_textview_permission);
                        permissionDialogListImageviewThumb.setImageResource(mPermissionGroupInfo.icon);
                        permissionDialogListTextviewPermission.setText(mPermissionGroupInfo.loadLabel(pm));
                        permissionDialogList.addView(permissionDialogListItem);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.i(TAG, "No need to grant permission: " + e.toString());
                }
            }
        }
        return permissionDialogLayout;
    }
}
