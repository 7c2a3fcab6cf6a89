package com.samsung.android.widget;

import android.view.View;

/** Stands in for the platform's hover popup; a device without hover popups never hands one out. */
public class SemHoverPopupWindow {
    public void setContent(CharSequence text) {
    }

    public void setContent(View view) {
    }
}
