/*
 * Tracks the bottom stable window inset of a view, read from its root window insets, and passes it
 * to registered listeners. The height can only be read while the view is attached, so resolve runs
 * in the constructor and again on every attach. Listeners hear of the first successful read and of
 * each later change; a listener added after that read gets nothing until the height changes.
 */
package com.samsung.android.scan3d.main.ui;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class NavigationBarHeightResolver {
    private static final String TAG = "NavigationBarHeightResolver";
    private final View view;
    private int navigationBarHeight = 0;
    private boolean resolved = false;
    private final List<OnChangeNavigationBarHeightListener> listeners = new ArrayList<>();

    public interface OnChangeNavigationBarHeightListener {
        void onChangeNavigationBarHeight(int newNavigationBarHeight);
    }

    public NavigationBarHeightResolver(@NonNull View view) {
        this.view = view;
        this.view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                resolve();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {}
        });

        resolve();
    }

    public int getHeight() {
        if (!resolved) {
            resolve();
        }

        if (resolved) {
            return navigationBarHeight;
        }

        // Reached only while the view is still detached, since resolve then leaves resolved false.
        throw new IllegalStateException("The view is not attached to window");
    }

    public boolean resolve() {
        if (!view.isAttachedToWindow()) {
            Log.v(TAG, "The view is not attached to window yet");
            // A call while detached clears resolved, so the next attached resolve notifies
            // listeners even if the height equals the old value.
            resolved = false;
            return resolved;
        }

        // Update the height
        int prevHeight = navigationBarHeight;
        navigationBarHeight = view.getRootWindowInsets().getStableInsetBottom();

        // Notification
        boolean changed = prevHeight != navigationBarHeight;

        if (!resolved) {
            resolved = true;
            Log.v(TAG, "resolved navigation bar height");
            changed = true;
        }


        if (changed) {
            Log.v(TAG, "navigation bar height updated");
            listeners.forEach(listener -> listener.onChangeNavigationBarHeight(navigationBarHeight));
        }

        return resolved;
    }

    public void addOnChangeNavigationBarHeightListener(@NonNull OnChangeNavigationBarHeightListener listener) {
        listeners.add(listener);
    }

    public void removeOnChangeNavigationBarHeightListener(@NonNull OnChangeNavigationBarHeightListener listener) {
        listeners.remove(listener);
    }
}
