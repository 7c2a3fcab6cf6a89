/*
 * Turns single taps on mode menu rows into ModeMenuItemClickListener calls. Every touch event the
 * RecyclerView passes in is fed to a GestureDetector. The listener never intercepts, so the list
 * keeps its own scrolling, and of all the gestures only onSingleTapUp acts. The tapped row is
 * found from the event coordinates and passed on by its adapter position.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ModeMenuItemTouchListener
        implements RecyclerView.OnItemTouchListener, GestureDetector.OnGestureListener {
    private static final String TAG = ModeMenuItemTouchListener.class.getSimpleName();

    private final GestureDetector gestureDetector;
    private final RecyclerView recyclerView;
    private final ModeMenuItemClickListener itemClickListener;

    public ModeMenuItemTouchListener(RecyclerView recyclerView,
            ModeMenuItemClickListener itemClickListener) {
        this.recyclerView = recyclerView;
        this.gestureDetector =
                new GestureDetector(recyclerView.getContext(), this);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Returning false keeps the event going to the RecyclerView and its children while still
        // letting the detector track it.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Coordinates are relative to the RecyclerView because the events come from it; a tap
        // between or outside rows finds no child.
        View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (view != null) {
            // This can be RecyclerView.NO_POSITION for a row whose adapter position is not known,
            // and that value is passed on unchanged.
            int position = recyclerView.getChildAdapterPosition(view);
            Log.v(TAG, "onSingleTapUp: position=" + position);
            return itemClickListener.onClickItem(position);
        } else {
            Log.v(TAG, "onSingleTapUp: unexpected touch: " + e);
            return false;
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
