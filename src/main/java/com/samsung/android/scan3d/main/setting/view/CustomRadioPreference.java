/*
 * Check box preference drawn with the radio_pref layout, which adds a spoken description saying
 * whether the row is selected. onCreateView inflates the layout, then onBindView finds the title
 * and button by view tag and builds the content description from the title text and the button's
 * checked state.
 */
package com.samsung.android.scan3d.main.setting.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.scan3d.R;

public class CustomRadioPreference extends CheckBoxPreference {
    private static final String TAG = "CustomRadioPref";

    View CustomView;
    Context mContext;
    TextView mTextView;
    RadioButton mRadioButton;

    public CustomRadioPreference(Context context) {
        super(context);
    }

    public CustomRadioPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRadioPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomRadioPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        Log.d(TAG, "onCreateView");

        mContext = getContext();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CustomView = inflater.inflate(R.layout.radio_pref, parent, false);

        return CustomView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Lookup is by tag, not id, so radio_pref must tag its text view "radio_textview" and its
        // button "radio_button"; a missing tag leaves the field null and the check below throws.
        mTextView = view.findViewWithTag("radio_textview");
        mRadioButton = view.findViewWithTag("radio_button");
        // Read after super.onBindView has run, so a checked row titled "Low" gets the description
        // "Low, " followed by the selected string.
        if (mRadioButton.isChecked()) {
            view.setContentDescription(mTextView.getText() + ", " + getContext().getString(R.string.voice_assistant_selected));
        } else {
            view.setContentDescription(mTextView.getText() + ", " + getContext().getString(R.string.voice_assistant_not_selected));
        }

        Log.d(TAG, "Title : " + mTextView.getText());
    }

}
