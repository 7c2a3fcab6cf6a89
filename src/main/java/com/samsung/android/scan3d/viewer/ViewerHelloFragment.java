/*
 * Shows the same hello layout as an embedded fragment instead of a dialog. onCreateView inflates
 * viewer_hello, then onViewCreated attaches the ViewerCardAnimation background and wires the OK
 * text view to onClick. onResume and onPause start and stop the animation, which is the only state
 * the callbacks share. Clicking OK records a screen id and an event through SALogUtil and removes
 * this fragment from its parent fragment manager.
 */
package com.samsung.android.scan3d.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.logging.SALogUtil;

import java.util.Objects;

public class ViewerHelloFragment extends Fragment
        implements ViewerCardAnimation.AnimationFinishListener, View.OnClickListener {

    private static final String TAG = "ViewerHelloFragment";
    private ViewerCardAnimation helloCardAnimation;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.viewer_hello, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        // getView returns the view passed in, since the fragment's view is assigned before
        // onViewCreated runs.
        View root = getView();

        if (context != null && root != null) {
            Drawable helloDrawable = context.getDrawable(R.drawable.card_animaion_hello);
            ImageView iv = root.findViewById(R.id.hello_animation_image_view);
            // Without the image view or an AnimationDrawable, helloCardAnimation stays null and
            // the lifecycle callbacks skip it.
            if (iv != null && helloDrawable instanceof AnimationDrawable) {
                helloCardAnimation = new ViewerCardAnimation((AnimationDrawable) helloDrawable);
                iv.setBackground(helloCardAnimation);
                helloCardAnimation.setAnimationFinishListener(this);
                Log.d(TAG, "SettingDone");
            } else {
                Log.e(TAG, "Failed to setBackground: iv=" + Objects.toString(iv, "null") + ", helloDrawable=" + Objects.toString(helloDrawable, "null"));
            }
            TextView helloText = root.findViewById(R.id.hello_text_view);
            if (helloText != null) {
                helloText.setMovementMethod(new ScrollingMovementMethod());
            }
            // This text view acts as the OK button; onClick below filters on its id.
            root.findViewById(R.id.hello_ok_button_text_view).setOnClickListener(this);

            // Consumes every touch that reaches the root, so it is not passed on to views behind
            // this layout.
            root.setOnTouchListener((v, event) -> true);
        } else {
            Log.e(TAG, "Failed to prepare: context=" + Objects.toString(context, "null") + ", root=" + Objects.toString(root, "null"));
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        if (helloCardAnimation != null) {
            helloCardAnimation.start();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        if (helloCardAnimation != null) {
            helloCardAnimation.stop();
        }
        super.onPause();
    }

    @Override
    public void onAnimationFinished() {
        Log.d(TAG, "onAnimationFinished");
        if (helloCardAnimation != null) {
            // Stops the animation when its run ends; the next onResume starts it again.
            helloCardAnimation.stop();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hello_ok_button_text_view) {
            SALogUtil.setSAScreenId("120");
            SALogUtil.sendSAEventLog("1160");
            // commit schedules the removal rather than running it at once; the removal then passes
            // through onPause, which stops the animation.
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
