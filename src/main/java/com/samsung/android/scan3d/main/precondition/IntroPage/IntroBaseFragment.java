/*
 * Builds the shared screen for the intro pages: a scrolling content area, a small or big title, a
 * down arrow and a bottom button, with the content supplied by each subclass. onCreateView finds
 * every view and wires the listeners. onViewCreated then calls fillScrollContent, so the setters
 * here only work once the view exists. The arrow and the button are shown in turn, never both. The
 * scroll view's bottom callbacks and a global layout check both flip between them, so the button
 * appears only once the end of the content is on screen or the content already fits.
 */
package com.samsung.android.scan3d.main.precondition.IntroPage;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.precondition.IntroPage.util.BottomReachedCallbackInterface;
import com.samsung.android.scan3d.main.precondition.IntroPage.util.CustomScrollView;
import com.samsung.android.scan3d.main.precondition.IntroPage.util.PreconditionListener;

public abstract class IntroBaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Taken from the runtime subclass, so log lines name the concrete page rather than this base
     * class.
     */
    private final String TAG = getClass().getSimpleName();

    private View mView;
    private CustomScrollView mCustomScrollView;
    private RelativeLayout mDownArrow, mBottomButton;
    private TextView mSmallTitle, mBigTitle, mBottomButtonText;
    private LinearLayout mContent;

    public abstract void init(Context context, PreconditionListener callback);


    public abstract void fillScrollContent();

    public abstract void onBottomButtonClicked();

    public abstract void onBackPressed();

    /**
     * Handed to the CustomScrollView in onCreateView. Reaching the bottom swaps the arrow for the
     * button, and leaving it swaps them back. The top callbacks are deliberately empty.
     */
    BottomReachedCallbackInterface mBottomReachListener = new BottomReachedCallbackInterface() {
        @Override
        public void onBottomReached() {
            Log.d(TAG, "Bottom Reached");
            mDownArrow.setVisibility(View.INVISIBLE);
            mBottomButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTopReached() {

        }

        @Override
        public void isNotBottom() {
            Log.d(TAG, "is not Bottom ");
            mDownArrow.setVisibility(View.VISIBLE);
            mBottomButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void isNotTop() {
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework attaches the
        // returned view itself.
        mView = inflater.inflate(R.layout.intro_scroll_layout, container, false);

        mCustomScrollView = (CustomScrollView) mView.findViewById(R.id.intro_custom_scroll);
        mDownArrow = (RelativeLayout) mView.findViewById(R.id.intro_down_arrow);
        mBottomButton = (RelativeLayout) mView.findViewById(R.id.intro_bottom_button);
        mSmallTitle = (TextView) mView.findViewById(R.id.title_small);
        mBigTitle = (TextView) mView.findViewById(R.id.title_big);
        mContent = (LinearLayout) mView.findViewById(R.id.content_layout);
        mBottomButtonText = (TextView) mView.findViewById(R.id.button_text);

        // The fragment itself is the click listener; onClick forwards only clicks whose source is
        // mBottomButton.
        mBottomButton.setOnClickListener(this);
        mCustomScrollView.setCallback(mBottomReachListener);

        mDownArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump to the end of the content runs after a 200 ms delay rather than
                // straight away in the click.
                mCustomScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "bottom arrow clicked");
                        mCustomScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 200);
            }
        });

        // Covers content that is short enough to need no scrolling, checked on every layout pass
        // because the listener is never removed. For example, with a bottom of 1800, a scrollY of
        // 0 and a child height of 1500, 1800 >= 1500 holds, so the button shows at once; a child
        // height of 3000 keeps the arrow instead.
        mCustomScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d(TAG, "bottom : " + mCustomScrollView.getBottom() + "Scroll Y : " + mCustomScrollView.getScrollY() + " height : " + mCustomScrollView.getChildAt(0).getHeight());
                if (mCustomScrollView.getBottom() + mCustomScrollView.getScrollY() >= mCustomScrollView.getChildAt(0).getHeight()) {
                    mDownArrow.setVisibility(View.INVISIBLE);
                    mBottomButton.setVisibility(View.VISIBLE);
                } else {
                    mDownArrow.setVisibility(View.VISIBLE);
                    mBottomButton.setVisibility(View.INVISIBLE);
                }
            }
        });


        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstantState) {

        super.onViewCreated(view, savedInstantState);
        // Runs after onCreateView has found mContent, so subclasses can call addView from
        // fillScrollContent. Overrides of this method must call super first, before touching
        // anything that fillScrollContent creates.
        fillScrollContent();
    }

    public void setBottomButtonText(String str) {

        mBottomButtonText.setText(str);
        // Appends the localized "button" word to the text, so screen readers announce the
        // control's role along with its label.
        mBottomButtonText.setContentDescription(str + ", " + getString(R.string.button));
    }

    /**
     * Disabling removes only the click listener; the button keeps its visibility and appearance.
     * Enabling re-registers this fragment.
     */
    public void setBottmButtonEnable(boolean enable) {
        Log.d(TAG, "Bottom is Enable : " + enable);
        if (enable) {
            mBottomButton.setOnClickListener(this);
        } else {
            mBottomButton.setOnClickListener(null);

        }
    }

    public void setTitleText(String str, boolean isBig) {

        // Only one title style is used per page: the unused view is set to GONE so it takes no
        // space.
        if (isBig) {
            mSmallTitle.setVisibility(View.GONE);
            mBigTitle.setText(str);

        } else {
            mBigTitle.setVisibility(View.GONE);
            mSmallTitle.setText(str);

        }
    }

    public void addView(View v) {
        mContent.addView(v);
    }

    /**
     * The value is passed to setAlpha, so it changes only opacity (0 to 1), not visibility or
     * whether the button is clickable.
     */
    public void setBottomButtonAlpha(float Visibility) {
        mBottomButton.setAlpha(Visibility);
    }

    public void runVoice(String message) {
        AccessibilityManager mAccessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        Log.d("viVoiceAssistant", "mAccessibilityManager: " + mAccessibilityManager);

        if (mAccessibilityManager != null)
            Log.d("viVoiceAssistant", "mAccessibilityManager Enable: " + mAccessibilityManager.isEnabled());

        // The announcement is only sent while an accessibility service is enabled; otherwise the
        // message is dropped silently.
        if (mAccessibilityManager != null && mAccessibilityManager.isEnabled()) {
            int eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT;
            final AccessibilityEvent event = AccessibilityEvent.obtain(eventType);


            event.getText().add(message);
            event.setPackageName(getContext().getPackageName());

            mAccessibilityManager.sendAccessibilityEvent(event);

        }
    }

    @Override
    public void onClick(View v) {

        Log.d(TAG, "onClick E");

        // Clicks from any other view registered with this listener are ignored.
        if (v == mBottomButton) {
            onBottomButtonClicked();
        }
    }
}
