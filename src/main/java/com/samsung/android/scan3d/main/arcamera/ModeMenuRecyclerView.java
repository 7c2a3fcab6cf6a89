/*
 * Horizontal mode menu whose items snap to the view's center: it tracks which item is centered and
 * selects it when scrolling comes to rest. The constructor wires a horizontal linear layout
 * manager, a snap helper, a focus-area decoration and an item touch listener whose taps
 * smooth-scroll the tapped item to the center. setAdapter accepts only a ModeMenuAdapter, pads
 * both ends so the first and last items can reach the center, then jumps to the adapter's selected
 * index. Each scroll step recomputes the focus rectangle, moves the centered flag from the old
 * center item to the new one, and plays haptics while a finger is down. onScrollStateChanged then
 * commits the center index to the adapter, and a touch allowance supplier can block all touch
 * input.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Extension of {@link RecyclerView} to support horizontal scrolling similar to
 * ViewPager.
 */
public class ModeMenuRecyclerView extends RecyclerView {

    private static final String TAG = ModeMenuRecyclerView.class.getSimpleName();

    private final LinearLayoutManager layoutManager;
    private final SnapHelper snapHelper;
    /**
     * Used for next, previous and tap-driven scrolls; each call resets its target before starting.
     */
    private final ModeMenuSmoothScroller smoothScroller;
    /**
     * Used only by setAdapter to bring the adapter's selected item to the center.
     */
    private final ModeMenuInstantScroller instantScroller;
    private final ModeMenuFocusAreaDecoration focusAreaDecoration;

    private ModeMenuAdapter adapter;

    /**
     * Last rectangle handed to the decoration, kept so unchanged areas skip redecoration.
     */
    private final RectF focusArea = new RectF();
    /**
     * Set on every scroll step when either horizontal direction is exhausted and read when
     * scrolling goes idle.
     */
    private boolean reachedToEdge = false;
    /**
     * Previous scroll state, so the idle transition can tell whether it came from settling.
     */
    private int lastScrollState = SCROLL_STATE_IDLE;
    /**
     * Adapter index whose item currently has its centered flag set; -1 until the first scroll step
     * finds one.
     */
    private int centerItemIdx = -1;
    /**
     * True between ACTION_DOWN and ACTION_UP/CANCEL; gates haptic playback.
     */
    private boolean pressed = false;
    private HapticManager hapticManager = null;
    /**
     * When null, touch is always allowed; otherwise it is queried on every dispatch, intercept and
     * touch event.
     */
    private Supplier<Boolean> touchAllowanceSupplier = null;

    public ModeMenuRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ModeMenuRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModeMenuRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setItemAnimator(new ModeMenuItemAnimator());
        snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(this);
        smoothScroller = new ModeMenuSmoothScroller(context);
        instantScroller = new ModeMenuInstantScroller(context);
        focusAreaDecoration = new ModeMenuFocusAreaDecoration(context);
        addItemDecoration(focusAreaDecoration);
        // Taps are routed to onClickItem, which centers the tapped item.
        addOnItemTouchListener(new ModeMenuItemTouchListener(this, this::onClickItem));
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Log.v(TAG, "setAdapter");
        // Null throws NullPointerException before the type check, so any non-ModeMenuAdapter fails
        // with IllegalArgumentException.
        Objects.requireNonNull(adapter, "Adapter must not be null");
        if (!(adapter instanceof ModeMenuAdapter)) {
            throw new IllegalArgumentException(adapter.getClass().getSimpleName() + " is not supported");
        }
        super.setAdapter(adapter);
        // Must be assigned before updatePadding, which reads this field for the item count and end
        // items.
        this.adapter = (ModeMenuAdapter) adapter;

        // Adjust padding
        updatePadding();

        // Initial scroll
        instantScroller.setTargetPosition(this.adapter.getSelectedItemIdx());
        // The selection itself is not written here; the adapter already holds it, and the scroll
        // only moves that item to the center.
        layoutManager.startSmoothScroll(instantScroller);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        Log.v(TAG, "onScrollStateChanged(state=" + state +")");
        // Selection is committed only on reaching IDLE after SETTLING (fling or snap) or when the
        // last scroll step hit an edge. A drag that stops exactly in place, away from an edge,
        // goes DRAGGING to IDLE and leaves the selection unchanged.
        if ((reachedToEdge || lastScrollState == SCROLL_STATE_SETTLING) && state == SCROLL_STATE_IDLE) {
            Log.v(TAG, "reachedToEdge=" + reachedToEdge + ", lastScrollState=" + lastScrollState);

            // Select the current center item
            adapter.setSelectedItemIdx(getCenterItemIdx());
        }
        // Recorded after the check so the condition above always sees the state before this
        // transition.
        lastScrollState = state;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        updateFocusArea();

        // Invalidate all children
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.invalidate();
        }

        // Track the center item from user's "dragging" motion
        int centerItemIdx = getCenterItemIdx();
        // The flag updates run only when the nearest item changes, not on every pixel of scroll.
        if (this.centerItemIdx != centerItemIdx) {
            Log.v(TAG, "onScrolled: " + this.centerItemIdx + " -> " + centerItemIdx
                    + ", pressed=" + pressed);
            // Skipped on the first change, when no item was centered yet.
            if (this.centerItemIdx >= 0) {
                int lastCenterItemIdx = this.centerItemIdx;
                ModeMenuItem lastCenterItem = adapter.getItem(lastCenterItemIdx);
                lastCenterItem.setCentered(false);
                // Adapter notifications are posted because RecyclerView rejects them while it is
                // scrolling or computing a layout.
                post(() -> adapter.notifyItemChanged(lastCenterItemIdx));
                // Haptics fire only while pressed, so programmatic scrolls and motion after the
                // finger lifts stay silent.
                if (hapticManager != null && pressed) {
                    hapticManager.play();
                }
            }

            ModeMenuItem centerItem = adapter.getItem(centerItemIdx);
            centerItem.setCentered(true);
            post(() -> adapter.notifyItemChanged(centerItemIdx));
            this.centerItemIdx = centerItemIdx;
        }

        // True when the list cannot move further toward the start or toward the end.
        reachedToEdge = !canScrollHorizontally(-1) || !canScrollHorizontally(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true claims the gesture so child views never receive it while touch is
        // disallowed.
        if (touchAllowanceSupplier != null && !touchAllowanceSupplier.get()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchAllowanceSupplier != null && !touchAllowanceSupplier.get()) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.v(TAG, "onTouchEvent: ACTION_DOWN");
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                Log.v(TAG, "onTouchEvent: ACTION_UP");
                pressed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.v(TAG, "onTouchEvent: ACTION_CANCEL");
                pressed = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Rejecting here stops the event before interception or touch handling runs at all.
        if (touchAllowanceSupplier != null && !touchAllowanceSupplier.get()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Scroll to the next item.
     */
    public void scrollToNextItem() {
        // -1 means no children are attached; in that case, and at the last item, the request is
        // only logged.
        int centerItemIdx = getCenterItemIdx();
        int nextItemIdx = centerItemIdx + 1;
        if (centerItemIdx != -1 && nextItemIdx < adapter.getItemCount()) {
            Log.v(TAG, "scrollToNextItem: starting to scroll to next item. centerItemIdx="
                    + centerItemIdx + ", nextItemIdx=" + nextItemIdx);
            smoothScroller.setTargetPosition(nextItemIdx);
            layoutManager.startSmoothScroll(smoothScroller);
        } else {
            Log.e(TAG, "scrollToNextItem: cannot scroll to next item. centerItemIdx=" + centerItemIdx
                    + ", nextItemIdx=" + nextItemIdx);
        }
    }

    /**
     * Scroll to the previous item.
     */
    public void scrollToPrevItem() {
        // Same bounds as scrollToNextItem, mirrored: fails at index 0 or when nothing is visible.
        int centerItemIdx = getCenterItemIdx();
        int prevItemIdx = centerItemIdx - 1;
        if (centerItemIdx != -1 && prevItemIdx >= 0) {
            Log.v(TAG, "scrollToPrevItem: starting to scroll to prev item. centerItemIdx="
                    + centerItemIdx + ", prevItemIdx=" + prevItemIdx);
            smoothScroller.setTargetPosition(prevItemIdx);
            layoutManager.startSmoothScroll(smoothScroller);
        } else {
            Log.e(TAG, "scrollToPrevItem: cannot scroll to prev item. centerItemIdx=" + centerItemIdx
                    + ", prevItemIdx=" + prevItemIdx);
        }
    }

    /**
     * Get the center item's adapter position.
     *
     * @return the adapter position of the center-most item.
     */
    public int getCenterItemIdx() {
        // Visible range comes from scanning attached children; any end missing means nothing is
        // laid out and -1 is returned.
        int firstItemIdx = findActualFirstVisibleItemPosition();
        int lastItemIdx = findActualLastVisibleItemPosition();
        if (firstItemIdx == NO_POSITION || lastItemIdx == NO_POSITION) {
            return -1;
        }
        // Linear search for the smallest distance; the strict comparison keeps the lower index on
        // ties, e.g. distances 40 and 40 keep the first. A child with no view scores getWidth(),
        // ranking it behind attached items.
        int centerItemIdx = firstItemIdx;
        float distanceFromCenter = getHorizontalDistanceFromCenter(centerItemIdx);
        for (int i = centerItemIdx + 1; i <= lastItemIdx; i++) {
            float newDistanceFromCenter = getHorizontalDistanceFromCenter(i);
            if (distanceFromCenter > newDistanceFromCenter) {
                distanceFromCenter = newDistanceFromCenter;
                centerItemIdx = i;
            }
        }
        return centerItemIdx;
    }

    /**
     * Set haptic manager.
     */
    public void setHapticManager(HapticManager hapticManager) {
        this.hapticManager = hapticManager;
    }

    /**
     * Set touch allowance supplier.
     */
    public void setTouchAllowanceSupplier(Supplier<Boolean> touchAllowanceSupplier) {
        this.touchAllowanceSupplier = touchAllowanceSupplier;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            Log.v(TAG, "onLayout(l=" + l + ", t=" + t + ", r=" + r + ", b=" + b + ")");
            // Layout has changed. Update padding of recycler view
            updatePadding();
        }
    }

    /**
     * Returns true to report the tap as handled. The selection is committed later by
     * onScrollStateChanged once the scroll settles.
     */
    protected boolean onClickItem(int itemPosition) {
        Log.v(TAG, "onClickItem(position=" + itemPosition + ")");
        smoothScroller.setTargetPosition(itemPosition);
        layoutManager.startSmoothScroll(smoothScroller);
        return true;
    }

    private void updatePadding() {
        // With no items, half the width on each side keeps the empty content centered.
        if (adapter == null || adapter.getItemCount() == 0) {
            Log.v(TAG, "updatePadding: no items");
            int padding = (int) (getWidth() / 2.0f);
            setPaddingRelative(padding, 0, padding, 0);
            return;
        }
        int width = getWidth();
        // Before the first layout the width is 0, so the display width is used; if no window
        // manager is available the width stays 0 and both paddings clamp to 0.
        if (width == 0) {
            // recycler view is not added to layout yet.
            Log.v(TAG, "updatePadding: recyclerview is not laid out yet");
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                width = point.x;
            }
        }
        ModeMenuItem firstItem = adapter.getItem(0);
        ModeMenuItem lastItem = adapter.getItem(adapter.getItemCount() - 1);
        Size firstItemSize = ModeMenuItemView.calculateMaxViewSize(getContext(), firstItem.getName());
        Size lastItemSize = ModeMenuItemView.calculateMaxViewSize(getContext(), lastItem.getName());
        // Padding puts an end item's center on the view's center, e.g. width 1080 and first item
        // 200 give 440 start padding; items wider than the view clamp to 0.
        int startPadding = Math.max((width - firstItemSize.getWidth()) / 2, 0);
        int endPadding = Math.max((width - lastItemSize.getWidth()) / 2, 0);
        Log.v(TAG, "updatePadding: width=" + width + ", startPadding=" + startPadding + ", endPadding=" + endPadding);
        setPaddingRelative(startPadding, 0, endPadding, 0);
        // Update focus area after padding update
        updateFocusArea();
    }

    /**
     * Update focus area.
     */
    private void updateFocusArea() {
        RectF newFocusArea = new RectF();
        int firstItemIdx = findActualFirstVisibleItemPosition();
        int lastItemIdx = findActualLastVisibleItemPosition();
        if (firstItemIdx == NO_POSITION || lastItemIdx == NO_POSITION) {
            // No items are visible; skipping...
            Log.v(TAG, "updateFocusArea: no visible items. skipping");
            newFocusArea.set(0.0f, 0.0f, 0.0f, 0.0f);
        } else {
            float itemWidth = 0.0f;
            float myCenterX = getExactCenterX(this);
            // Walks consecutive pairs of item centers to find the pair that brackets the view
            // center. Starting at firstItemIdx - 1 includes the gap from the start edge to the
            // first visible item, since index -1 resolves to the start edge.
            for (int itemIdx = firstItemIdx - 1; itemIdx <= lastItemIdx; itemIdx++) {
                int nextItemIdx = itemIdx + 1;
                float currentItemCenterX = getExactCenterXForItemView(itemIdx);
                float nextItemCenterX = getExactCenterXForItemView(nextItemIdx);
                if (isBetweenX(myCenterX, currentItemCenterX, nextItemCenterX)) {
                    // The center lies before the first item's center, so that item's width is used
                    // whole.
                    if (itemIdx < 0) {
                        ModeMenuItemView view = (ModeMenuItemView) layoutManager.findViewByPosition(nextItemIdx);
                        if (view != null) {
                            itemWidth = view.getMaxWidth();
                        }
                    } else {
                        // Between two items the width is interpolated, weighting the closer item
                        // more. Example: d1 = 30, d2 = 90, widths 200 and 120 give 200 × 0.75 +
                        // 120 × 0.25 = 180.
                        if (layoutManager.getItemCount() > nextItemIdx) {
                            ModeMenuItemView view1 = (ModeMenuItemView) layoutManager.findViewByPosition(itemIdx);
                            ModeMenuItemView view2 = (ModeMenuItemView) layoutManager.findViewByPosition(nextItemIdx);
                            float d1 = Math.abs(currentItemCenterX - myCenterX);
                            float d2 = Math.abs(nextItemCenterX - myCenterX);
                            float totalDist = d1 + d2;
                            float width1 = view1 != null ? view1.getMaxWidth() : 0;
                            float width2 = view2 != null ? view2.getMaxWidth() : 0;
                            itemWidth = width1 * (d2 / totalDist) + width2 * (d1 / totalDist);
                        } else {
                            ModeMenuItemView view = (ModeMenuItemView) layoutManager.findViewByPosition(itemIdx);
                            if (view != null) {
                                itemWidth = view.getMaxWidth();
                            }
                        }
                    }
                    // Only the first bracketing pair counts; if none matches, itemWidth stays 0
                    // and the rectangle collapses to a line at the center.
                    break;
                }
            }
            newFocusArea.top = 0.0f;
            newFocusArea.bottom = getHeight();
            // The rectangle spans the full height and is centered on the view's horizontal center.
            newFocusArea.left = getExactCenterX(this) - itemWidth / 2.0f;
            newFocusArea.right = newFocusArea.left + itemWidth;
        }

        // The decoration is updated and redrawn only when the rectangle changes; the redraw is
        // posted to run after the current pass.
        if (!focusArea.equals(newFocusArea)) {
            focusArea.set(newFocusArea);
            focusAreaDecoration.setFocusArea(newFocusArea);
            post(this::invalidateItemDecorations);
            Log.v(TAG, "updateFocusArea: " + newFocusArea.width() + ", focusArea=" + newFocusArea);
        }

        // Update focus area for each ViewHolder
        for (int idx = 0, count = getChildCount(); idx < count; idx++) {
            View child = layoutManager.getChildAt(idx);
            if (child instanceof ModeMenuItemView) {
                ModeMenuItemView itemView = (ModeMenuItemView) child;
                itemView.setFocusArea(newFocusArea);
            }
        }
    }

    /**
     * A wrapper to get layout-direction-aware left.
     */
    private int getStart() {
        // RTL swaps the edges, so the start is the right edge.
        return getLayoutDirection() != LAYOUT_DIRECTION_RTL ? getLeft() : getRight();
    }

    /**
     * A wrapper to get layout-direction-aware right.
     */
    private int getEnd() {
        // Mirror of getStart: in RTL the end is the left edge.
        return getLayoutDirection() != LAYOUT_DIRECTION_RTL ? getRight() : getLeft();
    }

    /**
     * Calculates horizontal distance (in pixels) from the given item to the view center.
     *
     * @param itemIdx The item index to calculate.
     * @return The absolute horizontal distance (in pixels) from the view center.
     */
    private float getHorizontalDistanceFromCenter(int itemIdx) {
        View view = layoutManager.findViewByPosition(itemIdx);
        if (view != null) {
            // Both centers come from getLeft/getRight midpoints.
            return Math.abs(getExactCenterX(view) - getExactCenterX(this));
        } else {
            Log.e(TAG, "getHorizontalDistanceFromCenter: no view found for idx=" + itemIdx);
            return getWidth();
        }
    }

    /**
     * Get exact center x of the given item. If the item index is beyond the end or after the
     * last visible item, return the layout-direction-aware end. If the item index is less than
     * zero or before the first visible item, return the layout-direction-aware start.
     *
     * @param itemIdx the item index to get exact center x.
     */
    private float getExactCenterXForItemView(int itemIdx) {
        // Out-of-range and off-screen indices resolve to an edge before any view lookup, e.g. -1
        // gives the start and getItemCount() gives the end. A visible index with no view also
        // falls back to the end.
        if (itemIdx < 0) {
            return getStart();
        } else if (itemIdx >= adapter.getItemCount()) {
            return getEnd();
        } else if (itemIdx < findActualFirstVisibleItemPosition()) {
            return getStart();
        } else if (findActualLastVisibleItemPosition() < itemIdx) {
            return getEnd();
        }

        View view = layoutManager.findViewByPosition(itemIdx);
        return view != null ? getExactCenterX(view) : getEnd();
    }

    /**
     * Core function to get exact center-x.
     */
    private float getExactCenterX(View view) {
        // Kept as a float so half-pixel midpoints, e.g. left 0 and right 101 giving 50.5, are not
        // truncated.
        return (view.getLeft() + view.getRight()) / 2.0f;
    }

    /**
     * Check the given x value is between (start, end). The direction of inequality can be reversed
     * w.r.t. the layout direction.
     */
    private boolean isBetweenX(float x, float start, float end) {
        int dir = getLayoutDirection();
        if (dir != LAYOUT_DIRECTION_RTL) {
            // LTR uses the half-open range [start, end) and RTL its mirror (end, start]. Example:
            // start 100, end 300 includes x = 100 but not x = 300.
            return start <= x && x < end;
        }
        return end < x && x <= start;
    }

    private int findActualFirstVisibleItemPosition() {
        // Takes the smallest adapter position over every attached child instead of trusting child
        // order; NO_POSITION when there are no children.
        int itemIdx = NO_POSITION;
        if (getChildCount() > 0) {
            itemIdx = getChildAdapterPosition(getChildAt(0));
            for (int childIdx = 1; childIdx < getChildCount(); childIdx++) {
                int currentItemIdx = getChildAdapterPosition(getChildAt(childIdx));
                if (itemIdx > currentItemIdx) {
                    itemIdx = currentItemIdx;
                }
            }
        }
        return itemIdx;
    }

    private int findActualLastVisibleItemPosition() {
        // Same scan as the first-position search, keeping the largest adapter position.
        int itemIdx = RecyclerView.NO_POSITION;
        if (getChildCount() > 0) {
            itemIdx = getChildAdapterPosition(getChildAt(0));
            for (int childIdx = 1; childIdx < getChildCount(); childIdx++) {
                int currentItemIdx = getChildAdapterPosition(getChildAt(childIdx));
                if (itemIdx < currentItemIdx) {
                    itemIdx = currentItemIdx;
                }
            }
        }
        return itemIdx;
    }
}
