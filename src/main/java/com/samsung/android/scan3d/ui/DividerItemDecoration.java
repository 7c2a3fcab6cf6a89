/*
 * Draws divider lines between RecyclerView items, using the theme's listDivider drawable. In
 * getItemOffsets it reserves room after each item equal to the drawable's size. In onDrawOver it
 * draws the divider into that gap, after the children, so it sits on top of them. Vertical lists
 * get horizontal lines inset 5dp from each side; horizontal lists get vertical lines after each
 * item.
 */
package com.samsung.android.scan3d.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration{
    //List Orientation
    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    /**
     * Theme attribute read in the constructor to obtain the divider drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;  // 아이템 구분선으로 사용할 Drawable

    private int mOrientation; // 구분선의 orientation

    private Context mContext;

    /**
     *  DividerItemDecoration 생성자
     */
    public DividerItemDecoration(Context context, int orientation) {

        mContext = context;

        // Resolves the attribute against the context's theme; the TypedArray is recycled right
        // after the drawable is read.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    /**
     * orientaion 체크
     */
    public void setOrientation(int orientation) {
        // Accepts only the two list constants and throws for any other value, so mOrientation
        // always holds 0 or 1.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDrawOver runs after the children are drawn, so the divider appears above the item
        // views.
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    /**
     * 세로 방향 Drawer를 그려주는 소스, RecyclerView 위로 구분선을 출력해서 스크롤시에도 위치 유지
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        // Dividers span the parent's width minus its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        Log.d("DividerItemDecoration", "drawVertical");

        final int childCount = parent.getChildCount();
        // Stops before the last visible child, so no line is drawn below the final item shown.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            // 구분선을 View위로 그려줌
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // A 5dp inset applied to both ends of the line; at density 3.0 that is 15px on each
            // side.
            int forwardPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());
            // The line starts just below the child's bottom margin, in the gap that getItemOffsets
            // reserved.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left + forwardPixels, top, right - forwardPixels, bottom);
            mDivider.draw(c);
        }

    }


    /**
     * 가로 방향 Drawer를 그려주는 소스, RecyclerView 위로 구분선을 출력해서 스크롤시에도 위치 유지
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        Log.d("DividerItemDecoration", "drawHorizontal");
        final int childCount = parent.getChildCount();
        // Unlike the vertical case, this loop draws a line after every visible child, including
        // the last.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // 구분선을 View위로 그려줌
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }

    }


    /**
     * 각 아이템의 간격을 Drawable.getIntrinsicWidth(), Drawable.getIntrinsicHeight() 만큼 주면서
     * 공백이 생기는 부분에 dividerDrawable이 그려진다.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (mOrientation == VERTICAL_LIST) {
            // Reserves the drawable's height below each item for vertical lists, and its width to
            // the right for horizontal lists.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

}
