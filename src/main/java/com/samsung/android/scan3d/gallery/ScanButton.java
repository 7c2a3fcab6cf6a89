/*
 * Compound control that inflates a round-button layout into itself and forwards styling,
 * clickability and click listeners to the inner Button. setText writes the label to a separate
 * TextView and reuses the same text as the button's content description.
 */
package com.samsung.android.scan3d.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.samsung.android.scan3d.R;

public class ScanButton extends LinearLayout {
    private Context mContext;

    private TextView mTextView;
    private Button mButton;

    public ScanButton(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ScanButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public void setButtonBackground(int resId) {
        mButton.setBackgroundResource(resId);
    }

    public void setButtonTextColor(int color) {
        mButton.setTextColor(color);
    }

    public void setButtonTextSize(int size) {
        mButton.setTextSize(size);
    }

    /**
     * Only the inner button's clickable state changes; the layout's own state is left as it was.
     */
    public void setClickable(boolean clickable) {
        mButton.setClickable(clickable);
    }

    public void setColor(int color) {
        mButton.setBackgroundColor(color);
    }

    /**
     * The listener is attached to the inner Button rather than to this layout.
     */
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    public void setText(String str) {
        mTextView.setText(str);
        mButton.setContentDescription(str);
    }

    /**
     * Called from both constructors. It attaches the inflated layout as children of this view and
     * caches the two children that every setter uses.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.scan_round_button, this, true);
        mButton = findViewById(R.id.button);
        mTextView = findViewById(R.id.scanbutton_textview);
    }
}
