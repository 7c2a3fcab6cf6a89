/*
 * Turns the dimming behind a window on or off and pushes the changed attributes to the window. A
 * dimAmount of 0 clears the dim flag and the extension flag; any other value sets both flags and
 * stores the amount. The updated parameters go to the window, and to the window manager when the
 * decor view is attached, and a new layout is always requested.
 */
package com.samsung.android.scan3d.ui.window;

import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import com.samsung.android.compat.SemMembers;

public class BlurWindow {
    private static final String TAG = "BlurWindow";

    public static void requestUpdateWindowBlur(Window mWindow, float dimAmount) {
        // A null window or null attributes leave everything unchanged.
        if (mWindow != null) {
            WindowManager.LayoutParams attr = mWindow.getAttributes();
            if (attr != null) {
                // Exact comparison with 0: only a value of exactly 0 takes the off branch, and any
                // other value, even a tiny one, turns dimming on.
                if (dimAmount == 0f) {
                    attr.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    // Clears the same extension flag value 64 that the else branch adds, through
                    // the named Sem method.
                    SemMembers.with(attr, "semClearExtensionFlags", 64);
                    attr.dimAmount = 0f;
                } else {
                    attr.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    SemMembers.with(attr, "semAddExtensionFlags", 64);
                    attr.dimAmount = dimAmount;
                }
                updateWindowParam(attr, mWindow);
            }
        }
    }

    private static void updateWindowParam(WindowManager.LayoutParams attr, Window mWindow) {
        mWindow.setAttributes(attr);
        WindowManager wm = mWindow.getWindowManager();
        if (wm != null) {
            View decorView = mWindow.getDecorView();
            // The window manager is updated only when the decor view is already attached;
            // otherwise setAttributes alone applies the change.
            if (decorView != null && decorView.isAttachedToWindow()) {
                wm.updateViewLayout(mWindow.getDecorView(), attr);
            } else {
                Log.d(TAG, "handleUpdateWindowParam: decorview is not attached yet");
            }
        }
        // Requests a new layout in every case, including when the decor view is not yet attached.
        mWindow.getDecorView().requestLayout();
    }
}
