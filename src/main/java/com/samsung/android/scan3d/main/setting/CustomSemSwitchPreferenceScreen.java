/*
 * Switch preference screen that lets links in its summary text respond to taps; every constructor
 * passes straight through to the superclass.
 */
package com.samsung.android.scan3d.main.setting;

import android.content.Context;
import android.preference.SemSwitchPreferenceScreen;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CustomSemSwitchPreferenceScreen extends SemSwitchPreferenceScreen {

    public CustomSemSwitchPreferenceScreen(Context context) {
        super(context);
    }

    public CustomSemSwitchPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSemSwitchPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomSemSwitchPreferenceScreen(Context context, AttributeSet attrs,
                                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        // LinkMovementMethod lets clickable spans in the summary react to touch; without it,
        // linked text in the summary would be shown but do nothing when tapped.
        summaryView.setMovementMethod(LinkMovementMethod.getInstance());
        super.onBindView(view);
    }
}
