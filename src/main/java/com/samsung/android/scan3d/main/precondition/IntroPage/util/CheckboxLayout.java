/*
 * Compound view that inflates a checkbox row and turns taps on either the checkbox or its label
 * into one toggle reported through CheckBoxChangeListener. The constructors inflate the layout and
 * find the checkbox and text view. init later stores an analytics id and the listener and attaches
 * the handlers, so nothing is reported before init. Each state change, whether from a tap or from
 * setChecked, logs 1 or 0 under the id and reports with isClick false. Taps then report again with
 * isClick true, so a listener gets two calls per tap: first the change, then the click.
 */
package com.samsung.android.scan3d.main.precondition.IntroPage.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.logging.SALogUtil;

public class CheckboxLayout extends LinearLayout {
    private Context mContext;
    private View mView;
    private CheckBox mCb;
    private TextView mTv;
    private String mSA_ID;
    private CheckBoxChangeListener mListener;
    /**
     * Self reference so the anonymous handlers below can pass this layout as the view argument.
     */
    private CheckboxLayout mCheckboxLayout = this;

    public CheckboxLayout(Context context) {
        super(context);
        mContext = context;
        setView();
    }

    public CheckboxLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setView();
    }

    private void setView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this layout, so mView is the layout itself and
        // the inflated children sit directly under it.
        mView = layoutInflater.inflate(R.layout.intro_checkbox_layout, this, true);

        mCb = findViewById(R.id.checkbox);
        mTv = findViewById(R.id.text);
    }

    public void init(String SA_ID, CheckBoxChangeListener listener) {
        mSA_ID = SA_ID;
        mListener = listener;
        setListener();
    }

    private void setListener() {
        // By the time onClick runs, the checkbox has already toggled itself, so isChecked is the
        // new state; the setChecked calls repeat that state and raise no second change event.
        mCb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCb.isChecked()) {
                    mCb.setChecked(true);
                    if (mListener != null)
                        mListener.onChanged(mCheckboxLayout, true, true);
                } else {
                    mCb.setChecked(false);
                    if (mListener != null)
                        mListener.onChanged(mCheckboxLayout, false, true);
                }
            }
        });

        // Fires for every real state change, including setChecked from the label handler or from
        // outside callers; it sends 1 for checked and 0 for unchecked, but only when an id was
        // given.
        mCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    if(mSA_ID != null)
                        SALogUtil.sendSAEventLog(mSA_ID, 1L);

                    if (mListener != null)
                        mListener.onChanged(mCheckboxLayout, true, false);
                } else {
                    if(mSA_ID != null)
                        SALogUtil.sendSAEventLog(mSA_ID, 0L);

                    if (mListener != null)
                        mListener.onChanged(mCheckboxLayout, false, false);
                }
            }
        });

        // The label has no built-in toggle, so it flips the checkbox by hand; setChecked runs the
        // change handler first, and the click report follows.
        mTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCb.isChecked()) {
                    mCb.setChecked(false);
                    if (mListener != null)
                        mListener.onChanged(mCheckboxLayout, false, true);
                } else {
                    mCb.setChecked(true);
                    if (mListener != null)
                        mListener.onChanged(mCheckboxLayout, true, true);
                }
            }
        });
    }

    /**
     * Makes link spans in the label respond to taps, which matters when a SpannableString with
     * clickable spans is set.
     */
    public void setMovementMethod() {
        mTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public boolean isChecked() {
        return mCb.isChecked();
    }

    public void setText(String text) {
        SpannableString content = new SpannableString(text);
        // Underlines the whole string, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mTv.setText(content);
        mCb.setContentDescription(text);
        // The row's description is the text immediately followed by the intro_mode_showroom
        // string, with no separator.
        mView.setContentDescription(text + mContext.getString(R.string.intro_mode_showroom));
    }

    /**
     * Unlike the String overload, this keeps the caller's spans as given and leaves both content
     * descriptions unchanged.
     */
    public void setText(SpannableString text) {
        mTv.setText(text);
    }

    /**
     * Goes through the change handler when the state differs, so after init it logs and reports
     * with isClick false.
     */
    public void setChecked(boolean isChecked) {
        mCb.setChecked(isChecked);
    }

    /**
     * resValue is a dimension resource id; the new params replace any existing ones with full
     * width, wrapped height and only a bottom margin.
     */
    public void setBottomMargin(int resValue) {
        LayoutParams params =  new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, (int)getResources().getDimension(resValue));
        mCheckboxLayout.setLayoutParams(params);
    }

    public interface CheckBoxChangeListener {
        /**
         * isClick is true for the report that follows a user tap and false for the report from the
         * state change itself.
         */
        void onChanged(View view, boolean isChecked, boolean isClick);
    }
}
