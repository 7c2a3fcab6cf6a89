/*
 * A RecyclerView that works as a snapping mode selector: a LinearSnapHelper centers one item, a
 * stroked circle drawn at the view's center marks the focus, and items are scaled by their
 * distance from that center while scrolling. The scroll callbacks keep the centered adapter
 * position in mSnapPosition, clear the selection on the previous holder, and report start, change,
 * finish and the selected item's scale to the ScanModeChangeListener. setReady animates the circle
 * paint and the centered holder's icon between the two colors. A changed layout recomputes the
 * padding so edge items can reach the center, then scrolls back to the saved position. After that,
 * setSnap scrolls instead of only storing the position.
 */
package com.samsung.android.scan3d.main.arscan.scanmodeselector.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.arscan.scaninterface.ScanUICallback;
import com.samsung.android.scan3d.main.arscan.scanmodeselector.util.ScanModeChangeListener;
import com.samsung.android.scan3d.main.arscan.scanmodeselector.viewholder.ScanModeViewHolder;

public class ScanModeRecyclerView extends RecyclerView {
    private final String TAG = this.getClass().getSimpleName();

    public final float FOCUS_WIDTH = getResources().getDimension(R.dimen.mode_recycler_focus_size);
    public final float NORMAL_WIDTH = getResources().getDimension(R.dimen.mode_recycler_normal_size);
    public final float MARGIN = getResources().getDimension(R.dimen.mode_recycler_margin_size);
    public final float CIRCLE_WIDTH = getResources().getDimension(R.dimen.mode_recycler_circle_size);

    public final int MODE_COLOR_NORMAL = getResources().getColor(R.color.scanner_intro_scan_frame_error_color, null);
    public final int MODE_COLOR_READY = getResources().getColor(R.color.scanner_intro_scan_frame_color, null);

    /**
     * Center-to-center distance between the focused item and its neighbour: half the focus width,
     * plus half the normal width, plus a margin on each side. For example, focus 80, normal 60 and
     * margin 10 give 70 + 20 = 90.
     */
    public final float ITEM_INTERVAL = (FOCUS_WIDTH + NORMAL_WIDTH) * 0.5f + MARGIN * 2;

    private RecyclerView.LayoutManager mLayoutManager;
    private LinearSnapHelper mSnapHelper;

    /**
     * Holds NO_POSITION until setSnap stores a position or a scroll lands on an item. Every lookup
     * of the current item goes through this value.
     */
    private int mSnapPosition = RecyclerView.NO_POSITION;
    private Paint mPaintCircle = null;

    ScanSmoothScroller mSmoothScroller;
    Context mContext;

    /**
     * Stays false until a changed onLayout has finished. It decides whether setSnap scrolls to a
     * position or only stores it for that layout to use.
     */
    boolean isViewUpdate = false;

    private AnimatorSet mColorAnimator = null;
    private PathInterpolator mPathInterpolator = new PathInterpolator(0f, 0f, 0.1f, 1f);

    private ScanModeChangeListener mScanModeChangeListener;

    /**
     * Redraws the view on every animation frame. Animating the Paint's color does not invalidate
     * the view, so onDraw would otherwise keep showing the old circle color.
     */
    private ValueAnimator.AnimatorUpdateListener mInvalidateUpdate = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
        }
    };

    public ScanModeRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public ScanModeRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mSnapHelper = new LinearSnapHelper();
        // The snap helper moves the child nearest the center onto the center when a scroll or
        // fling ends. The scroll listener below relies on this to pick the selected mode.
        mSnapHelper.attachToRecyclerView(this);
        mLayoutManager = getLayoutManager();

        addOnScrollListener(mScrollListener);

        mSmoothScroller = new ScanSmoothScroller(mContext);

        mPaintCircle = new Paint();
        mPaintCircle.setColor(MODE_COLOR_NORMAL);
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setAntiAlias(true);
        mPaintCircle.setStrokeWidth(CIRCLE_WIDTH);

        isViewUpdate = false;
    }

    public void setListener(ScanModeChangeListener listener) {
        mScanModeChangeListener = listener;
    }

    public void setReady(boolean isReady) {
        setReady(isReady, false);
    }

    /**
     * With isForce false, this acts only while the list is idle. The scroll and snap code passes
     * true so it can reset to not ready in the middle of a move. It also rewrites the
     * accessibility description of the centered item, adding the dimmed text when the item is not
     * ready.
     */
    private void setReady(boolean isReady, boolean isForce) {
        if (getScrollState() == SCROLL_STATE_IDLE || isForce) {
            // The view is found from mSnapPosition. When that position has no laid-out view, for
            // example NO_POSITION, nothing changes.
            View snapView = getLayoutManager().findViewByPosition(mSnapPosition);
            if (snapView != null) {
                String snapviewDesc = getResources().getString(R.string.voice_assistant_start_scan) + ", "
                        + getResources().getString(R.string.button);
                if (!isReady) {
                    snapviewDesc += ", " + getResources().getString(R.string.voice_assistant_dimmed);
                }
                snapView.setContentDescription(snapviewDesc);
                Log.i(TAG, "SnapView Description::" + snapviewDesc);

                RecyclerView.ViewHolder holder = getChildViewHolder(snapView);
                Log.w(TAG, "ScrollState::" + getScrollState());
                if (holder instanceof ScanModeViewHolder) {
                    startReadyAnimation((ScanModeViewHolder) holder, isReady);
                }
            }
        }
    }

    /**
     * Any running color animation is cancelled first so that two animators never write the paint
     * at once. Both animations run for 200 ms from the circle's current color. If the icon's color
     * differs from the circle's, the icon jumps to the circle color before moving to the target.
     */
    private void startReadyAnimation(ScanModeViewHolder holder, boolean isReady) {
        Log.e(TAG, "startReadyAnimation::" + isReady + ", Holder::" + holder.getSceneType());
        int colorTarget = isReady ? MODE_COLOR_READY : MODE_COLOR_NORMAL;

        if (mColorAnimator != null) {
            mColorAnimator.cancel();
            mColorAnimator = null;
        }
        mColorAnimator = new AnimatorSet();

        // ObjectAnimator resolves the property "Color" to Paint.setColor through reflection. The
        // paint itself is what changes, which is why the redraw listener is attached.
        ObjectAnimator circleAnimator = ObjectAnimator.ofArgb(mPaintCircle, "Color", mPaintCircle.getColor(),
                colorTarget);
        circleAnimator.setDuration(200);
        circleAnimator.setInterpolator(mPathInterpolator);
        circleAnimator.addUpdateListener(mInvalidateUpdate);
        mColorAnimator.playTogether(circleAnimator);

        ObjectAnimator iconAnimator = ObjectAnimator.ofArgb(holder, "IconColor", mPaintCircle.getColor(), colorTarget);
        iconAnimator.setDuration(200);
        iconAnimator.setInterpolator(mPathInterpolator);
        mColorAnimator.playTogether(iconAnimator);

        mColorAnimator.start();
    }

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int scrollState) {
            Log.d(TAG, "onScrollStateChanged : " + scrollState);
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // A view counts as the settled selection only if it is already exactly
                    // centered. A nonzero distance means the snap helper still has to move it.
                    View snapView = mSnapHelper.findSnapView(getLayoutManager());
                    if (null != snapView) {
                        int snapPosition = getChildAdapterPosition(snapView);
                        int[] snapDistance = mSnapHelper.calculateDistanceToFinalSnap(getLayoutManager(), snapView);

                        int distance = 0;
                        if (snapDistance != null) {
                            if (((LinearLayoutManager) getLayoutManager()).getOrientation() == HORIZONTAL) {
                                distance = snapDistance[0];
                            } else {
                                distance = snapDistance[1];
                            }
                        }
                        Log.d(TAG, "Distance: " + distance + ", Position::" + snapPosition);
                        if (distance == 0) {
                            RecyclerView.ViewHolder vh = getChildViewHolder(snapView);
                            ScanUICallback.SceneType sceneType = null;
                            if (vh instanceof ScanModeViewHolder) {
                                ScanModeViewHolder holder = (ScanModeViewHolder) vh;
                                holder.setSelect(true);
                                sceneType = holder.getSceneType();
                            }
                            if (sceneType != null) {
                                // onChange fires only when the centered position differs from the
                                // stored one. onFinish fires on every idle state that lands on a
                                // holder with a scene type.
                                if (mSnapPosition != snapPosition) {
                                    RecyclerView.ViewHolder prevHolder = findViewHolderForAdapterPosition(mSnapPosition);
                                    if (prevHolder instanceof ScanModeViewHolder) {
                                        ((ScanModeViewHolder) prevHolder).setSelect(false);
                                    }
                                    Log.i(TAG, "onScrollStateChanged::onChange::" + snapPosition + ", sceneType::"
                                            + sceneType);
                                    mSnapPosition = snapPosition;
                                    if (mScanModeChangeListener != null)
                                        mScanModeChangeListener.onChange(sceneType);
                                }
                                Log.w(TAG, "onScrollStateChanged::onFinish::" + snapPosition + ", sceneType::"
                                        + sceneType);
                                if (mScanModeChangeListener != null)
                                    mScanModeChangeListener.onFinish(sceneType);
                            }
                        }
                    }
                    // Every idle state resets the circle and icon to the not-ready color.
                    // Readiness therefore has to be set again after each scroll.
                    setReady(false, true);
                    break;
                // When a drag starts, the ready look is cleared and the listener is told a
                // selection is starting.
                case SCROLL_STATE_DRAGGING:
                    setReady(false, true);
                    if (mScanModeChangeListener != null)
                        mScanModeChangeListener.onStart();
                    break;
                case SCROLL_STATE_SETTLING:
                    // Ignore
                    break;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int i, int i1) {
            super.onScrolled(recyclerView, i, i1);

            Log.i(TAG, "onScrolled::" + i + ", " + i1);

            // Calls with no movement in either direction change nothing, so they skip the
            // rescaling and listener calls.
            if (i == 0 && i1 == 0)
                return;

            float orientationCenter = 0;
            float center = 0;
            float interval = 0;

            if (((LinearLayoutManager) getLayoutManager()).getOrientation() == HORIZONTAL)
                orientationCenter = getWidth() / 2.0f;
            else
                orientationCenter = getHeight() / 2.0f;

            for (int j = 0; j < getChildCount(); j++) {
                View child = getChildAt(j);

                if (((LinearLayoutManager) getLayoutManager()).getOrientation() == HORIZONTAL) {
                    center = (getLayoutManager().getDecoratedRight(child) + getLayoutManager().getDecoratedLeft(child))
                            / 2.0f;
                    interval = ITEM_INTERVAL;
                } else {
                    center = (getLayoutManager().getDecoratedTop(child) + getLayoutManager().getDecoratedBottom(child))
                            / 2.0f;

                    interval = ITEM_INTERVAL;
                }

                float d = Math.abs(orientationCenter - center);

                if (d <= interval) {
                    float focus = (interval - d) / interval;
                    if (getChildViewHolder(child) instanceof ScanModeViewHolder) {
                        ScanModeViewHolder holder = (ScanModeViewHolder) getChildViewHolder(child);
                        if (focus < 0) {
                            focus = 0;
                        } else if (focus > 1) {
                            focus = 1.0f;
                        }
                        holder.setScale(focus);
                    }
                } else {
                    float focus = (interval - d) / interval;
                    if (getChildViewHolder(child) instanceof ScanModeViewHolder) {
                        ScanModeViewHolder holder = (ScanModeViewHolder) getChildViewHolder(child);
                        holder.setScale(focus);
                    }
                }
            }
            // The centered item is tracked during the scroll as well as at idle. This makes
            // onChange fire as soon as a new item crosses the center. The new holder is marked
            // selected only when the scroll settles.
            View snapView = mSnapHelper.findSnapView(getLayoutManager());
            RecyclerView.ViewHolder vh = getChildViewHolder(snapView);

            int index = getChildAdapterPosition(snapView);

            Log.i(TAG, "onScrolled::SnapPosition" + index + ", " + mSnapPosition);
            if (index != mSnapPosition) {
                RecyclerView.ViewHolder prevHolder = findViewHolderForAdapterPosition(mSnapPosition);
                if (prevHolder instanceof ScanModeViewHolder) {
                    ((ScanModeViewHolder) prevHolder).setSelect(false);
                }

                mSnapPosition = index;

                ScanUICallback.SceneType sceneType = null;
                if (vh instanceof ScanModeViewHolder) {
                    ScanModeViewHolder holder = (ScanModeViewHolder) vh;
                    sceneType = holder.getSceneType();
                }
                if (sceneType != null) {
                    Log.i(TAG, "onScrolled::onChange::" + index + ", sceneType::" + sceneType);
                    if (mScanModeChangeListener != null)
                        mScanModeChangeListener.onChange(sceneType);
                }
            }

            // The centered holder's scale, set by the loop above, goes to the listener on every
            // scroll step.
            if (vh instanceof ScanModeViewHolder) {
                if (mScanModeChangeListener != null)
                    mScanModeChangeListener.updateSelectedScale(((ScanModeViewHolder) vh).getScale());
            }
        }
    };

    public void startSnapScroll(int position) {
        startSnapScroll(position, false);
    }

    /**
     * First resets the ready look and reports onStart, then posts the scroll so it runs after the
     * current pass. When called from layout, scrollToPosition jumps the target into the layout.
     * The second post runs after that layout, so the smooth scroller can find the target view and
     * center it.
     */
    public void startSnapScroll(final int position, boolean isFromViewLayout) {
        Log.d(TAG, "setSnap::" + position);
        setReady(false, true);
        if (mScanModeChangeListener != null)
            mScanModeChangeListener.onStart();
        if (isFromViewLayout) {
            post(new Runnable() {
                @Override
                public void run() {
                    Log.w(TAG, "scrollToPosition Runnable::" + position);
                    getLayoutManager().scrollToPosition(position);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            Log.w(TAG, "SmoothScroll After Scroll Runnable::" + position);
                            mSmoothScroller.setTargetPosition(position);
                            getLayoutManager().startSmoothScroll(mSmoothScroller);
                        }
                    });
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    Log.w(TAG, "SmoothScroll Runnable::" + position);
                    mSmoothScroller.setTargetPosition(position);
                    getLayoutManager().startSmoothScroll(mSmoothScroller);
                }
            });

        }
    }

    public int getSnap() {
        return mSnapPosition;
    }

    /**
     * The icon of the previously stored item goes back to the normal color. Before the first
     * changed layout, the position is only stored, and onLayout scrolls to it.
     */
    public void setSnap(int position) {
        if (mSnapPosition != position) {
            View snapView = getLayoutManager().findViewByPosition(mSnapPosition);
            if (snapView != null) {
                RecyclerView.ViewHolder holder = getChildViewHolder(snapView);
                if (holder instanceof ScanModeViewHolder) {
                    ((ScanModeViewHolder) holder).setIconColor(MODE_COLOR_NORMAL);
                }
            }
        }
        if (isViewUpdate)
            startSnapScroll(position);
        else
            mSnapPosition = position;
    }

    /**
     * Left and right padding let the first and last items reach the center. For example, a width
     * of 1080, a normal width of 60 and a margin of 10 give (1080 - 60 + 1) / 2 - 10 = 500.5, cast
     * to 500. The vertical padding is set to 0.
     */
    public int setPadding(int viewWidth, int viewHeight) {
        int padding = (int) ((viewWidth - NORMAL_WIDTH + 1.0f) / 2.0f - MARGIN);
        Log.d(TAG, "padding:: " + padding);
        setPadding(padding, 0, padding, 0);
        return padding;
    }

    /**
     * Runs only when the size or position changed. It clears isViewUpdate, recomputes the padding
     * from the new size, and re-centers the saved position. Once that is done, setSnap calls
     * scroll instead of only storing the position.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            isViewUpdate = false;
            Log.d(TAG, "onLayout : " + changed + " ," + left + " ," + top + " ," + right + " ," + bottom);
            setPadding(right - left, bottom - top);
            startSnapScroll(mSnapPosition, true);
            isViewUpdate = true;
        }
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        // The circle is drawn after the children, so it sits over the items. Its center is the
        // integer half of the canvas size and its diameter is FOCUS_WIDTH. It is stroked with the
        // animated paint.
        c.drawCircle(c.getWidth() / 2, c.getHeight() / 2, FOCUS_WIDTH / 2.0f, mPaintCircle);
    }

}
