/*
 * Wraps one translucent SemTipPopup anchored to the parent view given at construction. The
 * constructor builds the popup and attaches a listener that remembers the last state other than
 * DISMISSED. The setPopup variants set the message and show the popup, while dismiss and release
 * detach the listener and drop the popup. The setPopup variants need a live popup, so call them
 * before dismiss or release. onConfigurationChanged rebuilds the popup only when one still exists,
 * and reopens it expanded if the previous popup was last expanded.
 */
package com.samsung.android.scan3d.util.smarttips;

import android.util.Log;
import android.view.View;

import com.samsung.android.widget.SemTipPopup;

public abstract class SmartTipsBase {
    private static final String TAG = "SmartTipsBase";
    private SemTipPopup mSmartTip = null;
    /**
     * Last state the popup reported other than DISMISSED, starting at 0; onConfigurationChanged
     * reads it to decide whether the rebuilt popup opens expanded.
     */
    private int prevState = 0;
    public SmartTipsBase(View parent) {
        // The check always passes here, because the field initializer has just set mSmartTip to
        // null.
        if (mSmartTip == null) mSmartTip = new SemTipPopup(parent, SmartTipsDefine.mode.TRANSLUCENT);
        // The listener field is declared further down, but all field initializers run before this
        // constructor body, so it is already set.
        mSmartTip.setOnStateChangeListener(smartTipsStateChangeListener);

    }

    public void release() {
        // Detaching the listener first means any late state callbacks from the old popup no longer
        // change prevState.
        if (mSmartTip != null) mSmartTip.setOnStateChangeListener(null);
        mSmartTip = null;
    }

    private SemTipPopup.OnStateChangeListener smartTipsStateChangeListener = new SemTipPopup.OnStateChangeListener() {
        @Override
        public void onStateChanged(int state) {
            Log.d(TAG, "onStateChanged : state : " + state);
            // DISMISSED is skipped so prevState keeps the state shown before the dismissal; for
            // example, EXPANDED (2) followed by DISMISSED (0) leaves prevState at 2.
            if(state != SmartTipsDefine.state.DISMISSED) prevState = state;
            Log.d(TAG, "onStateChanged : prevState : " + prevState);
        }
    };

    public void setPopup(View parent, String message) {
        Log.d(TAG, "setPopup");
        // parent is only null-checked; the popup stays anchored to the view passed to the
        // constructor.
        if(parent == null) {
            Log.d(TAG, "view is null");
            return;
        }
        mSmartTip.setMessage(message);
        mSmartTip.show(-1);
    }
    public void setPopupExpanded(View parent, String message) {
        Log.d(TAG, "setPopup");
        if(parent == null) {
            Log.d(TAG, "view is null");
            return;
        }
        mSmartTip.setMessage(message);
        mSmartTip.setExpanded(true);
        mSmartTip.show(-1);
    }
    public void setPopup(View parent, String message, int duration) {
        Log.d(TAG, "setPopup");
        if(parent == null) {
            Log.d(TAG, "view is null");
            return;
        }
        mSmartTip.setMessage(message);
        mSmartTip.show(duration);
    }

    public boolean isShowing() {
        // the popup is released after dismiss()
        return mSmartTip != null && mSmartTip.isShowing();
    }

    public void dismiss() {
        Log.d(TAG, "dismiss");
        if (mSmartTip != null && mSmartTip.isShowing()) {
            // Animated dismiss, then release, so this object cannot show a popup again; if the
            // popup is not showing, nothing is dismissed and it is kept.
            mSmartTip.dismiss(true);
            release();
        }
    }
    public void onConfigurationChanged(View view , String message) {
        Log.d(TAG, "onConfigurationChanged");
        if(mSmartTip != null) {
            if (mSmartTip.isShowing()) {
                // Dismissed without animation because it is replaced immediately below.
                mSmartTip.dismiss(false);
            }
            release();
            mSmartTip = new SemTipPopup(view, SmartTipsDefine.mode.TRANSLUCENT);
            mSmartTip.setOnStateChangeListener(smartTipsStateChangeListener);
            mSmartTip.setMessage(message);
            // For example, prevState 2 reopens expanded, while HINT (1) or 0 shows the plain tip.
            if(prevState == SmartTipsDefine.state.EXPANDED) {
                mSmartTip.setExpanded(true);
            }
            // The rebuilt popup is shown even when the old one was not showing at the time of the
            // change.
            mSmartTip.show(-1);
        }
    }

}
