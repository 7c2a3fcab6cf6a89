/*
 * A Fragment base class that puts the subclass's content view inside a touch-intercepting
 * FrameLayout and hands drag and expansion handling to an RclExpansionHelper. Subclasses supply
 * their content through onCreateView2, and the final onCreateView wraps it. The helper reports
 * back through onStart, onProgress, onFinish and onClose, which first run the protected
 * onExpansion* hooks and then forward to the listener found in onActivityCreated (the parent
 * fragment if it implements OnExpansionStatusListener, otherwise the activity). The enabled flag
 * and the helper's own state are saved to and restored from the instance-state Bundle.
 */
package com.samsung.android.sdk.rcl;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class RclExpansionFragment extends Fragment implements RclExpansionHelper.OnExpansionStatusListener {
    /**
     * Adjust modes; setExpansionMode accepts only these three values, 0 to 2.
     */
    public static final int EXPANSION_ADJUST_PAN = 2;
    public static final int EXPANSION_ADJUST_RESIZE = 1;
    public static final int EXPANSION_ADJUST_UNSPECIFIED = 0;
    /**
     * Height sentinels. enableExpansion accepts minHeight down to -2 but rejects a maxHeight below
     * -1.
     */
    public static final int EXPANSION_HEIGHT_AUTO = -1;
    public static final int EXPANSION_HEIGHT_MAX = -2;
    private OnExpansionStatusListener mExpansionStatusListener;
    /**
     * Last requested state; isExpanded reports it only while expansion is disabled, otherwise the
     * helper answers.
     */
    private boolean mIsExpanded;
    private RclExpansionHelper mExpansionHelper = new RclExpansionHelper();
    private boolean mExpansionEnabled = false;
    private int mMaxHeight = -1;

    public interface OnExpansionStatusListener {
        void onClose(Object obj);

        void onFinish(Object obj, boolean z);

        void onProgress(Object obj, int i);

        void onRequest(Object obj, boolean z);

        void onStart(Object obj, boolean z);
    }

    @Override // android.app.Fragment
    @Nullable
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The wrapper becomes getView(), which is why onStart and the intercept path can cast the
        // root to ViewGroup.
        FrameLayout frameLayout = new ExpansionFrameLayout(getActivity());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        View rootView = onCreateView2(inflater, container, savedInstanceState);
        if (rootView != null) {
            frameLayout.addView(rootView);
            // The helper is given the inner content view, not the wrapper; with a null content
            // view it never receives a root.
            this.mExpansionHelper.setRootView(rootView);
        }
        return frameLayout;
    }

    /* Root container that hands touch events to the expansion helper while expansion is enabled. */
    class ExpansionFrameLayout extends FrameLayout {
        ExpansionFrameLayout(Context context) {
            super(context);
        }

        @Override // android.view.ViewGroup
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // The gesture is stolen only when expansion is enabled and the helper claims it.
            // Returning true routes the rest of the gesture to onTouchEvent below, and
            // requestDisallowInterceptTouchEvent(true) stops ancestors from taking it back.
            if (RclExpansionFragment.this.mExpansionEnabled && RclExpansionFragment.this.mExpansionHelper.onInterceptTouchEvent(event)) {
                ((ViewGroup) RclExpansionFragment.this.getView()).requestDisallowInterceptTouchEvent(true);
                return true;
            }
            return super.onInterceptTouchEvent(event);
        }

        @Override // android.view.View
        public boolean onTouchEvent(MotionEvent event) {
            if (RclExpansionFragment.this.mExpansionEnabled && RclExpansionFragment.this.mExpansionHelper.onTouchEvent(event)) {
                return true;
            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * Override point for the real content. The default null leaves the wrapper empty.
     */
    public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override // android.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState; the helper restores its
            // own fields from the same Bundle.
            this.mExpansionEnabled = savedInstanceState.getBoolean("$expansionEnabled");
            if (this.mExpansionEnabled) {
                this.mExpansionHelper.enable(savedInstanceState);
                this.mExpansionHelper.setExpansionStatusListener(this);
            }
        }
        // Done on every creation so the helper has the activity even when expansion was enabled
        // before attach.
        this.mExpansionHelper.setActivity(getActivity());
        if (getParentFragment() instanceof OnExpansionStatusListener) {
            this.mExpansionStatusListener = (OnExpansionStatusListener) getParentFragment();
        } else if (getActivity() instanceof OnExpansionStatusListener) {
            this.mExpansionStatusListener = (OnExpansionStatusListener) getActivity();
        }
        // A missing listener is an error only when expansion is enabled; a fragment that never
        // enables expansion may have none.
        if (this.mExpansionEnabled && this.mExpansionStatusListener == null) {
            if (getParentFragment() == null) {
                throw new ClassCastException("Activity(" + getActivity() + ") must implement OnExpansionStatusListener.");
            }
            throw new ClassCastException("Either Activity(" + getActivity() + ") or ParentFragment(" + getParentFragment() + ") must implement OnExpansionStatusListener.");
        }
    }

    @Override // android.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mExpansionEnabled is not cleared by onDestroyView, so a recreated view comes back
        // enabled.
        outState.putBoolean("$expansionEnabled", this.mExpansionEnabled);
        this.mExpansionHelper.onSaveInstanceState(outState);
    }

    @Override // android.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Only the helper is disabled here. The flag stays set so saved state still records that
        // expansion was on.
        this.mExpansionHelper.disable();
    }

    public void enableExpansion(int adjustMode) {
        // Both heights default to -1, EXPANSION_HEIGHT_AUTO.
        enableExpansion(adjustMode, -1, -1);
    }

    public void enableExpansion(int adjustMode, int minHeight, int maxHeight) {
        // A null activity means the fragment is not attached yet; the listener check then happens
        // in onActivityCreated instead.
        if ((getParentFragment() instanceof OnExpansionStatusListener) || (getActivity() instanceof OnExpansionStatusListener) || getActivity() == null) {
            // Ordering is checked only when both are non-negative: min 300 with max 200 throws,
            // min 300 with max -1 passes.
            if (minHeight >= 0 && maxHeight >= 0 && maxHeight < minHeight) {
                throw new IllegalArgumentException("minHeight can not be bigger than maxHeight");
            }
            // For example, minHeight -3 throws and maxHeight -2 throws, while minHeight -2 passes.
            if (minHeight < -2 || maxHeight < -1) {
                throw new IllegalArgumentException("Do not allow negative numbers as height parameters");
            }
            this.mExpansionEnabled = true;
            this.mExpansionHelper.enable(adjustMode, minHeight, maxHeight);
            this.mExpansionHelper.setExpansionStatusListener(this);
            // When detached, onActivityCreated supplies the activity later.
            if (getActivity() != null) {
                this.mExpansionHelper.setActivity(getActivity());
                return;
            }
            return;
        }
        if (getParentFragment() == null) {
            throw new ClassCastException("Activity(" + getActivity() + ") must implement OnExpansionStatusListener.");
        }
        throw new ClassCastException("Either Activity(" + getActivity() + ") or ParentFragment(" + getParentFragment() + ") must implement OnExpansionStatusListener.");
    }

    public void setFixedHeight(int height) {
        this.mExpansionHelper.setFixedHeight(height);
    }

    public void disableExpansion() {
        this.mExpansionEnabled = false;
        this.mExpansionHelper.disable();
    }

    protected final RclExpansionHelper getExpansionHelper() {
        return this.mExpansionHelper;
    }

    /**
     * Without expansion the start and finish hooks run immediately and in that order, and the
     * outer listener is not called.
     */
    public boolean setExpansion(boolean isExpanded) {
        this.mIsExpanded = isExpanded;
        if (!this.mExpansionEnabled) {
            onExpansionStart(isExpanded);
            onExpansionFinish(isExpanded);
            return true;
        }
        return this.mExpansionHelper.setExpansion(isExpanded);
    }

    /**
     * The branches are reversed from setExpansion: when disabled, the request goes to
     * helper.requestExpansion and mIsExpanded is left unchanged.
     */
    protected boolean setExpansionInternal(boolean isExpanded) {
        if (!this.mExpansionEnabled) {
            this.mExpansionHelper.requestExpansion(isExpanded);
            return true;
        }
        this.mIsExpanded = isExpanded;
        return this.mExpansionHelper.setExpansion(isExpanded);
    }

    public void setExpansionMode(int expansionMode) {
        // Valid modes are 0, 1 and 2; the mode check runs before the enabled check.
        if (expansionMode != 0 && expansionMode != 1 && expansionMode != 2) {
            throw new IllegalArgumentException("Invalid expansion mode " + expansionMode);
        }
        if (!this.mExpansionEnabled) {
            throw new RuntimeException("Expansion is disabled.");
        }
        this.mExpansionHelper.setExpansionMode(expansionMode);
    }

    public boolean isLocked() {
        return this.mExpansionHelper.isLocked();
    }

    public void lock() {
        this.mExpansionHelper.lock();
    }

    public void unlock() {
        this.mExpansionHelper.unlock();
    }

    public boolean isExpanded() {
        if (!this.mExpansionEnabled) {
            return this.mIsExpanded;
        }
        return this.mExpansionHelper.isExpanded();
    }

    @Override // com.samsung.android.sdk.rcl.RclExpansionHelper.OnExpansionStatusListener
    public final void onStart(boolean toState) {
        if (getView() instanceof ViewGroup) {
            ((ViewGroup) getView()).requestDisallowInterceptTouchEvent(true);
        }
        onExpansionStart(toState);
        this.mExpansionStatusListener.onStart(this, toState);
    }

    @Override // com.samsung.android.sdk.rcl.RclExpansionHelper.OnExpansionStatusListener
    public final void onProgress(int progress) {
        onExpansionProgress(progress);
        this.mExpansionStatusListener.onProgress(this, progress);
    }

    @Override // com.samsung.android.sdk.rcl.RclExpansionHelper.OnExpansionStatusListener
    public final void onFinish(boolean toState) {
        onExpansionFinish(toState);
        this.mExpansionStatusListener.onFinish(this, toState);
    }

    /**
     * Only the hook runs here; the outer listener has no matching callback.
     */
    @Override // com.samsung.android.sdk.rcl.RclExpansionHelper.OnExpansionStatusListener
    public final void onMaxHeightChanged(int newHeight) {
        onExpansionMaxHeightChanged(newHeight);
    }

    @Override // com.samsung.android.sdk.rcl.RclExpansionHelper.OnExpansionStatusListener
    public final void onClose() {
        onExpansionClose();
        this.mExpansionStatusListener.onClose(this);
    }

    protected void onExpansionStart(boolean toState) {
    }

    protected void onExpansionProgress(int progress) {
    }

    protected void onExpansionFinish(boolean toState) {
    }

    protected void onExpansionMaxHeightChanged(int newHeight) {
    }

    protected void onExpansionClose() {
    }

    /**
     * Calls only the hook; the value does not reach the helper or any field.
     */
    public void setMaxHeight(int maxHeight) {
        onExpansionMaxHeightChanged(maxHeight);
    }

    /**
     * Both enable methods route to the same helper call.
     */
    public void enableFlickToClose(boolean enable) {
        this.mExpansionHelper.enableFlingToClose(enable);
    }

    public void enableFlingToClose(boolean enable) {
        this.mExpansionHelper.enableFlingToClose(enable);
    }
}
