/*
 * RecyclerView that snaps one item to the center with LinearSnapHelper, tracks the centered
 * adapter position and draws a rounded highlight behind it. On every scroll the listener finds the
 * snap view; when its position changes it saves it through CameraFragment.saveModeType, calls the
 * listener's onFinish and swaps the focused and unfocused text styles, and on idle it reports the
 * position again. onLayout restores the saved mode, scrolls to it on the first layout, recomputes
 * padding so end items can reach the center and sizes the highlight. setSnap drives programmatic
 * moves through one shared smooth scroller.
 */
package com.samsung.android.scan3d.main.arcamera.ModeSelector.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.arcamera.CameraFragment;
import com.samsung.android.scan3d.main.arcamera.ModeSelector.util.SnapRecyclerViewListener;

public class SnapRecyclerView extends RecyclerView {
    private final String TAG = getClass().getSimpleName();
    Context mContext;
    /**
     * Highlight bounds: top stays 0, bottom comes from onLayout, left and right from
     * updateRectHorizontal.
     */
    RectF mSelectedRect = null;
    TextView mSelectedTextView;
    RecyclerView.SmoothScroller smoothScroller;
    Paint mMultiplePaint;
    Paint mBackGroundPaint;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Starts at 1, so getSnap returns 1 before any scroll, and a first scroll that centers
     * position 1 counts as no change in onScrolled.
     */
    private int mSnapPosition = 1;
    private SnapHelper mSnapHelper;
    /**
     * Holds the shorter display side, not necessarily the width.
     */
    private int ScreenWidth;

    private SnapRecyclerViewListener mSnapListener;
    private ItemOffsetDecoration mItemOffsetDecoration;

    public SnapRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public SnapRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        //set and automatically handle snap to ViewCenter effect
        mSnapHelper = new LinearSnapHelper();
        mSnapHelper.attachToRecyclerView(this);

        ScreenWidth = getScreenWidth();
        mLayoutManager = getLayoutManager();
        mSelectedRect = new RectF(0, 0, 0, 0);
        //draws the rounded highlight behind the selected item
        mItemOffsetDecoration = new ItemOffsetDecoration();
        addItemDecoration(mItemOffsetDecoration);


        mMultiplePaint = new Paint();
        mMultiplePaint.setColor(Color.parseColor("#fcfcfc"));
        // setAlpha after setColor replaces the color's alpha, giving about 55% opacity (140/255)
        // for the outline.
        mMultiplePaint.setAlpha(140);
        mMultiplePaint.setStyle(Paint.Style.STROKE);
        mMultiplePaint.setAntiAlias(true);

        mBackGroundPaint = new Paint();
        mBackGroundPaint.setColor(Color.parseColor("#000000"));
        // About 15% opacity (38/255) for the fill drawn under the outline.
        mBackGroundPaint.setAlpha(38);
        mBackGroundPaint.setAntiAlias(true);
        mBackGroundPaint.setStyle(Paint.Style.FILL);

        addOnScrollListener(mScrollListener);
        // Start alignment is measured from the padded edge, so with the padding from
        // refreshPadding the target lands about centered.
        smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    public void setListener(SnapRecyclerViewListener listener) {
        mSnapListener = listener;
    }

    private int getScreenWidth() {
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Shorter side regardless of rotation, e.g. 1080x2340 gives 1080.
        return (size.x < size.y) ? size.x : size.y;
    }

    public void setSnap(int position) {
        Log.d(TAG, "setSnap::" + position);

        smoothScroller.setTargetPosition(position);
        // The scroll runs asynchronously; getSnap changes only once onScrolled sees a new centered
        // view.
        getLayoutManager().startSmoothScroll(smoothScroller);
    }

    public int getSnap() {
        return mSnapPosition;
    }

    //get scroll listener for update on scroll event
    private OnScrollListener mScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Log.d(TAG, "onScrollStateChanged : " + newState);
            // On idle, onFinish fires even when the centered position is unchanged.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                View centerView = mSnapHelper.findSnapView(getLayoutManager());
                int pos = getLayoutManager().getPosition(centerView);

                if (mSnapPosition != pos) {
                    mSnapPosition = pos;
                }
                if (mSnapListener != null) mSnapListener.onFinish(pos);
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // RecyclerView also reports onScrolled with no movement after a layout; those calls
            // are skipped.
            if (dx == 0 && dy == 0) return;
            View centerView = mSnapHelper.findSnapView(getLayoutManager());
            int pos = getLayoutManager().getPosition(centerView);

            // The listener is notified before mSnapPosition is updated, so getSnap inside onFinish
            // still returns the old position.
            if (pos != mSnapPosition) {
                Log.d(TAG, "FocusChanged : " + pos);
                CameraFragment.saveModeType(pos);

                if (mSnapListener != null) mSnapListener.onFinish(pos);
                mSnapPosition = pos;

                if (mSelectedTextView != null)
                    mSelectedTextView.setTextAppearance(R.style.mode_text_unfocused);

                mSelectedTextView = centerView.findViewById(R.id.item_name);
                mSelectedTextView.setTextAppearance(R.style.mode_text_focused);
            }
        }
    };

    /**
     * Padding lets the first and last attached children reach the center, e.g. screen 1080 with a
     * 200 wide first child gives left 440.
     */
    public void refreshPadding() {
        Log.d(TAG, "refreshPadding");

        View focused = getChildAt(0);
        View focusedEnd = getChildAt(getChildCount() - 1);

        int left = (getScreenWidth() - focused.getWidth()) / 2;
        int right = (getScreenWidth() - focusedEnd.getWidth()) / 2;

        Log.d(TAG, "left : " + left + " right : " + right);
        setPadding(left, 0, right, 0);
    }

    //update rect position and focus the saved mode's text
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d(TAG, "onLayout : " + changed + " ," + l + " ," + t + " ," + r + " ," + b);

        // The saved mode is used as a child index into the attached views.
        int selectedMode = CameraFragment.loadModeType();
        Log.d(TAG, "selectedMode : " + selectedMode);
        mSelectedRect.bottom = b;

        View mSelectedView = getChildAt(selectedMode);

        // Runs only until a text view has been focused, so later layouts do not restart the scroll
        // to the saved mode.
        if (mSelectedTextView == null) {
            Log.d(TAG, "mSelectedTextView is null");
            if (mSelectedView != null) {
                mSelectedTextView = mSelectedView.findViewById(R.id.item_name);
                mSelectedTextView.setTextAppearance(R.style.mode_text_focused);
            }
            setSnap(selectedMode);
        }

        refreshPadding();

        //update Rounded rect view pos
        if(mSelectedView != null)
            updateRectHorizontal(mSelectedView.getWidth());
    }

    public void updateRectHorizontal(float width) {
        // For ScreenWidth 1080 and width 200 this gives left 440 and right 640, matching the
        // padding that centers items.
        mSelectedRect.left = ScreenWidth / 2.0F - width / 2;
        mSelectedRect.right = ScreenWidth / 2.0F + width / 2;
    }

    public void updateRect(float x, float y, float width, float height) {
        mSelectedRect.left = x;
    }


    public class ItemOffsetDecoration extends ItemDecoration {
        // selected rect view
        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, State state) {
            super.onDrawOver(canvas, parent, state);
            // DST_OVER paints only behind pixels already drawn, so the highlight appears under the
            // items even though it is drawn in onDrawOver; the outline goes first so the fill
            // lands beneath it.
            mMultiplePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            canvas.drawRoundRect(mSelectedRect, getResources().getDimension(R.dimen.permission_dialog_image_size), getResources().getDimension(R.dimen.permission_dialog_image_size), mMultiplePaint);

            mBackGroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            canvas.drawRoundRect(mSelectedRect, getResources().getDimension(R.dimen.permission_dialog_image_size), getResources().getDimension(R.dimen.permission_dialog_image_size), mBackGroundPaint);
        }
    }

}
