/*
 * Viewer-specific smart tip that keeps a single flag under SCAN_3D_VIEWER through
 * SmartTipsPreference and delegates display to SmartTipsBase. Both popup methods set the flag to
 * true before showing. As a result, isSmartTips returns true once a tip has been requested, even
 * if a null parent meant nothing appeared. isSmartTips is static, so callers can check the flag
 * before constructing a popup.
 */
package com.samsung.android.scan3d.util.smarttips.service;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.samsung.android.scan3d.util.smarttips.SmartTipsBase;
import com.samsung.android.scan3d.util.smarttips.SmartTipsDefine;
import com.samsung.android.scan3d.util.smarttips.SmartTipsPreference;

public class SmartTips4Scan3DViewer extends SmartTipsBase {
    private static final String TAG = "SmartTips4Scan3DViewer";

    public SmartTips4Scan3DViewer(View parent) {
        super(parent);
    }

    public static boolean isSmartTips(Context context) {
        if(context == null) {
            Log.e(TAG, "isSmartTips: context is null");
            return false;
        }
        // true means a viewer tip was already requested; a null context or no stored record gives
        // false.
        boolean isvisit = SmartTipsPreference.createInstance(context).getIsVisit(context, SmartTipsDefine.pref.SCAN_3D_VIEWER);
        Log.d(TAG, "isServiceVisit is " + isvisit);
        return isvisit;
    }

    public void popupSmartTips(Context context, View parent, String msg) {
        Log.d(TAG, "popupSmartTips");
        SmartTipsPreference.createInstance(context).setIsVisit(context, SmartTipsDefine.pref.SCAN_3D_VIEWER, true);
        super.setPopup(parent, msg);
    }
    public void popupSmartTipsExpanded(Context context, View parent, String msg) {
        Log.d(TAG, "popupSmartTipsExpanded");
        SmartTipsPreference.createInstance(context).setIsVisit(context, SmartTipsDefine.pref.SCAN_3D_VIEWER, true);
        super.setPopupExpanded(parent, msg);
    }
    /**
     * The argument order is (String, View), the reverse of
     * SmartTipsBase.onConfigurationChanged(View, String), so this is an overload rather than an
     * override.
     */
    public void onConfigurationChanged(String msg, View view) {
        Log.d(TAG, "SmartTips4Shutter onConfigurationChanged");
        super.onConfigurationChanged(view,msg);
    }
}
