/*
 * Checks whether the members app is installed and opens its contact-us view. isPackageInstalled
 * asks PackageUtil about the fixed package name. StartSamsungMembersApp sends a VIEW intent pinned
 * to that package, carrying this app's package name and display name. Callers should check
 * installation first, because startActivity throws when no activity resolves the intent.
 */
package com.samsung.android.scan3d.main.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.util.PackageUtil;

/**
 * Opens the contact-us page of the members app.
 */
public class ContactUsController {
    private static final String MEMBERS_PACKAGE_NAME = "com.samsung.android.voc";
    private final Context mContext;

    public ContactUsController(Context context) {
        mContext = context;
    }

    public boolean isPackageInstalled() {
        return PackageUtil.isPackageInstalled(mContext, MEMBERS_PACKAGE_NAME);
    }

    public void StartSamsungMembersApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("voc://view/contactUs"));
        intent.setPackage(MEMBERS_PACKAGE_NAME);
        intent.putExtra("packageName", mContext.getPackageName());
        intent.putExtra("appName", mContext.getString(R.string.app_name));
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
