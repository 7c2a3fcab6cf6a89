package com.samsung.android.widget;

import android.view.View;

/** Stands in for the platform's tip popup: keeps its state (0 dismissed, 1 hint, 2 expanded) and reports changes. */
public class SemTipPopup {
    public interface OnStateChangeListener {
        void onStateChanged(int state);
    }

    private final View parent;
    private OnStateChangeListener listener;
    private boolean expanded;
    private int state;

    public SemTipPopup(View parent, int mode) {
        this.parent = parent;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setMessage(CharSequence message) {
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Only sets the state and notifies the listener; unlike the platform popup, no window is
     * shown.
     */
    public void show(int duration) {
        setState(expanded ? 2 : 1);
        if (duration > 0) parent.postDelayed(() -> dismiss(true), duration);
    }

    public boolean isShowing() {
        return state != 0;
    }

    public void dismiss(boolean withAnimation) {
        if (state != 0) setState(0);
    }

    private void setState(int state) {
        this.state = state;
        if (listener != null) listener.onStateChanged(state);
    }
}
