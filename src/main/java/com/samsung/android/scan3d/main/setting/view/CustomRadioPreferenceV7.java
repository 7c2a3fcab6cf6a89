/*
 * AndroidX check box preference that uses the radio_pref layout, set in both constructors. On each
 * bind it caches the row's title TextView and its RadioButton, found by the app's own R.id.title
 * and R.id.checkbox ids.
 */
package com.samsung.android.scan3d.main.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import com.samsung.android.scan3d.R;

public class CustomRadioPreferenceV7 extends CheckBoxPreference {

    View CustomView;
    Context mContext;
    TextView mTextView;
    RadioButton mRadioButton;

    public CustomRadioPreferenceV7(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.radio_pref);
    }

    public CustomRadioPreferenceV7(Context context) {
        super(context);
        setLayoutResource(R.layout.radio_pref);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Each bind overwrites both fields, so they refer to the most recently bound row.
        mTextView = (TextView) holder.findViewById(R.id.title);
        mRadioButton = (RadioButton) holder.findViewById(R.id.checkbox);
    }
}
