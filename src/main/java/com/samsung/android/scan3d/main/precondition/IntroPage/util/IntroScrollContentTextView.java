/*
 * Wrapper view that inflates a layout holding one text view and exposes setters for its text,
 * alignment and bottom margin. The constructors inflate the layout and look up the text view, so
 * every setter works right after construction. getTextView hands callers the view itself for
 * anything these setters do not cover.
 */
package com.samsung.android.scan3d.main.precondition.IntroPage.util;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.samsung.android.scan3d.R;

public class IntroScrollContentTextView extends LinearLayout {
    private TextView mTv;

    public IntroScrollContentTextView(Context context) {
        super(context);
        init();
    }

    public IntroScrollContentTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.intro_scroll_content_layout, this, true);

        mTv = findViewById(R.id.textview);
    }

    /**
     * True centres each line; false aligns text to the start edge, which follows the layout
     * direction.
     */
    public void setContentCenter(boolean isContentCenter) {
        if(isContentCenter) {
            mTv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            mTv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
    }

    /**
     * resValue is a dimension resource id; the margin goes on the inner text view, whose params
     * are replaced with full width, wrapped height and no other margins.
     */
    public void setBottomMargin(int resValue) {
        LayoutParams params =  new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, (int)getResources().getDimension(resValue));
        mTv.setLayoutParams(params);
    }

    public void setText(String text) {
        mTv.setText(text);
    }

    /**
     * Keeps any spans in the string, such as styles or links.
     */
    public void setText(SpannableString text) {
        mTv.setText(text);
    }

    public TextView getTextView() {
        return mTv;
    }
}
