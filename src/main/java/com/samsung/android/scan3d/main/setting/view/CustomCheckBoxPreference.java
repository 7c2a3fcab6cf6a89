/*
 * Check box preference that replaces the default row layout with the app's checkbox_pref layout
 * and logs each create and bind step under CustomCheckBoxPref; binding of the checked state and
 * title is left to the superclass onBindView.
 */
package com.samsung.android.scan3d.main.setting.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.scan3d.R;

public class CustomCheckBoxPreference extends CheckBoxPreference {
    private static final String TAG = "CustomCheckBoxPref";

    View CustomView;

    public CustomCheckBoxPreference(Context context) {
        super(context);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Log.d(TAG, "onBindView");
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        Log.d(TAG, "onCreateView");
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the preference framework adds the returned view to its
        // list itself; the inflated view is also kept in CustomView.
        CustomView = inflater.inflate(R.layout.checkbox_pref, parent, false);

        return CustomView;
    }
}
