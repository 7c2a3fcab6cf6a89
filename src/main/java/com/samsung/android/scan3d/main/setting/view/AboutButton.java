/*
 * Wraps one round button, inflated from a layout, inside a LinearLayout. Every setter and the
 * click hook pass straight to that inner button, which init finds after either constructor runs.
 */
package com.samsung.android.scan3d.main.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;

import com.samsung.android.scan3d.R;

public class AboutButton extends LinearLayout {
    private Button mButton;

    private Context mContext;

    public AboutButton(Context context) {
        super(context);

        mContext = context;
        init();
    }

    public AboutButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated layout to this view is what lets findViewById on the next line
        // find the inner button.
        mInflater.inflate(R.layout.setting_round_button, this, true);
        mButton = (Button) findViewById(R.id.button);
    }

    public void setText(String str) {
        mButton.setText(str);
    }

    public void setButtonTextSize(int size) {
        mButton.setTextSize(size);
    }

    public void setColor(@ColorRes int colorId) {
        // Takes a color resource id rather than a color value, and resolves it through the stored
        // context into a background tint list.
        mButton.setBackgroundTintList(mContext.getResources().getColorStateList(colorId));
    }

    public void setButtonTextColor(@ColorInt int color) {
        mButton.setTextColor(color);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        mButton.setOnClickListener(l);
    }
}
