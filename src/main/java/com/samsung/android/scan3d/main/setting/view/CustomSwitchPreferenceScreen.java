/*
 * AndroidX switch preference whose only change is making the title's text direction follow the
 * locale each time the row is bound.
 */
package com.samsung.android.scan3d.main.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

public class CustomSwitchPreferenceScreen extends SwitchPreferenceCompat {
    public CustomSwitchPreferenceScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomSwitchPreferenceScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSwitchPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitchPreferenceScreen(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        TextView title = (TextView) holder.findViewById(android.R.id.title);
        // With TEXT_DIRECTION_LOCALE the direction comes from the current locale, not from the
        // title's first strong character, so a Latin title under a right-to-left locale still lays
        // out right to left.
        title.setTextDirection(View.TEXT_DIRECTION_LOCALE);
    }
}
