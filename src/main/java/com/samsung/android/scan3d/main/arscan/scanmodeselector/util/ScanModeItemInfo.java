/*
 * Holds one selector entry: a tinted icon, a text description and the scene type the entry
 * selects. The three getters only return the fields set in the constructor.
 */
package com.samsung.android.scan3d.main.arscan.scanmodeselector.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.arscan.scaninterface.ScanUICallback;

public class ScanModeItemInfo {
    private Drawable mNormal = null;
    private String mDescription = null;
    private ScanUICallback.SceneType mSceneType;

    public ScanModeItemInfo(Context context, int normalResourceId, int description, ScanUICallback.SceneType sceneType) {
        mSceneType = sceneType;

        // A zero id means no icon, and getNormalResource then returns null.
        if (normalResourceId != 0) {
            mNormal = context.getResources().getDrawable(normalResourceId, null);
            // The icon is always tinted with the same fixed color resource, whatever the mode.
            mNormal.setTint(context.getResources().getColor(R.color.scanner_intro_scan_frame_error_color, null));
        }
        // A zero id leaves the description null.
        if (description != 0) {
            // The description is the mode text, then a comma and space, then the button label.
            mDescription = context.getResources().getString(description) + ", " + context.getResources().getString(R.string.button);
        }
    }

    public ScanUICallback.SceneType getSceneType() {
        return mSceneType;
    }

    public Drawable getNormalResource() {
        return mNormal;
    }

    public String getDescription() {
        return mDescription;
    }
}
