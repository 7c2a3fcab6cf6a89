/*
 * Compound control that inflates viewer_bottom_button into itself and forwards image, background,
 * tint, clickability, click listener and content description to the inner ImageView, and text to
 * the inner TextView. The overridden setClickable, setBackgroundResource and setOnClickListener
 * therefore act on the image rather than on this layout. Each constructor sets mContext before
 * calling init, because init and setColor read it.
 */
package com.samsung.android.scan3d.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.samsung.android.scan3d.R;

public class ViewerButton extends LinearLayout {

    private ImageView mButton;
    private TextView mTextView;
    private Context mContext;

    public ViewerButton(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ViewerButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    @Override
    public void setClickable(boolean clickable) { mButton.setClickable(clickable); }

    @Override
    public void setBackgroundResource(int resId){
        mButton.setBackgroundResource(resId);
    }

    public void setImageResource(int resId){
        mButton.setImageResource(resId);
    }

    /**
     * resId is a color state list resource id, not a color value, and it is applied as the image's
     * background tint.
     */
    public void setColor(int resId){
        mButton.setBackgroundTintList(mContext.getResources().getColorStateList(resId));
    }

    public void setContentDescription(String str){
        mButton.setContentDescription(str);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l){
        mButton.setOnClickListener(l);
    }

    public void setText(String text){
        mTextView.setText(text);
    }

    private void init() {
        final LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated children directly to this layout, so the
        // findViewById calls below can find them.
        layoutInflater.inflate(R.layout.viewer_bottom_button, this, true);
        mButton = findViewById(R.id.viewer_button);
        mTextView = findViewById(R.id.viewer_button_textview);
        // Text scaling needs mContext, which is why every constructor assigns it before init.
        ViewerUtil.applyUpToLargeLevel(mContext, mTextView, 10f);
    }
}
