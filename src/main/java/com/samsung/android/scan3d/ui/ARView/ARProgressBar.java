/*
 * Overlay layout that inflates ar_dialog into itself and shows an optional message in that
 * layout's text view. show attaches it to one ViewGroup at a time, first removing it from any
 * earlier parent, and dismiss detaches it. While a parent is remembered, dispatchTouchEvent
 * swallows every touch.
 */
package com.samsung.android.scan3d.ui.ARView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.scan3d.R;

public class ARProgressBar extends RelativeLayout {
    private final String TAG = this.getClass().getSimpleName();

    TextView mChildTextView = null;
    ViewGroup mParent = null;

    public ARProgressBar(Context context) {
        super(context);
        Log.d(TAG,"ARProgressBar(Context context)");
        init();

        // Only code-created instances force match-parent size so the overlay covers its whole
        // parent.
        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        this.bringToFront();
    }

    public ARProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG,"ARProgressBar(Context context, AttributeSet attrs)");
        init();
    }

    public ARProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d(TAG,"ARProgressBar(Context context, AttributeSet attrs, int defStyleAttr");
        init();
    }

    public ARProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Log.d(TAG,"ARProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)");
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated views its children, which is what lets
        // findViewById below find the text view.
        inflater.inflate(R.layout.ar_dialog, this, true);
        mChildTextView = (TextView)findViewById(R.id.ar_dialog_textview);
    }

    public void setTextMessage(String msg) {
        this.mChildTextView.setText(msg);
        // An empty message hides the text view with GONE so it takes no space; a null message
        // fails here after setText.
        if (msg.length() > 0) this.mChildTextView.setVisibility(View.VISIBLE);
        else this.mChildTextView.setVisibility(View.GONE);
    }

    public void show (ViewGroup vg) {
        // A view can have only one parent, so showing it again in its current parent is just
        // logged.
        if (vg == this.mParent) {
            Log.e(TAG, "Already added to " + vg);
            return;
        }

        if (this.mParent != null) {
            this.mParent.removeView(this);
        }
        vg.addView(this);
        this.mParent = vg;

        Log.d(TAG, "Addview at " + vg);
    }

    public void dismiss() {
        if (this.mParent != null) {
            Log.d(TAG, "RemoveView at " + this.mParent);
            this.mParent.removeView(this);
            this.mParent = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d(TAG, "dispatchTouchEvent");
        // Returning true without calling super consumes each touch that reaches the overlay, so
        // neither its own children nor views beneath it get the event.
        if (this.mParent != null) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
