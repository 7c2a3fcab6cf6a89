/*
 * Copies chosen properties from an old view onto a new view of the same type, in builder style.
 * Each copy method adds a handler to a set and returns this for chaining. Nothing is written until
 * apply runs every collected handler on the pair and returns the new view; cancel returns the new
 * view without copying. The old view may be null, in which case every built-in handler does
 * nothing, so apply leaves the new view as it was inflated.
 */
package com.samsung.android.scan3d.main.ui;

import android.util.ArraySet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;
import java.util.Set;

public class ViewPropertyCloner<T extends View> {
    private final T oldView, newView;
    /**
     * An ArraySet, so adding one handler twice keeps a single entry, and apply runs handlers in
     * the set's iteration order, which need not match the order they were added.
     */
    private final Set<PropertyHandler> handlerSet;

    public interface PropertyHandler {
        void copy(@Nullable View oldView, @NonNull View newView);
    }

    public interface CastedPropertyHandler<T extends View> extends PropertyHandler {
        @Override
        default void copy(@Nullable View oldView, @NonNull View newView) {
            // These are unchecked casts, so views of a different type than the handler's T fail
            // with a ClassCastException only when the typed body runs.
            copyCasted((T) oldView, (T) Objects.requireNonNull(newView));
        }

        void copyCasted(@Nullable T oldView, @NonNull T newView);
    }

    public static final PropertyHandler VISIBILITY = (oldView, newView) -> {
        if(oldView != null) newView.setVisibility(oldView.getVisibility());
    };
    public static final PropertyHandler ALPHA = (oldView, newView) -> {
        if(oldView != null) newView.setAlpha(oldView.getAlpha());
    };
    public static final PropertyHandler TEXT = (oldView, newView) -> {
        if(oldView != null) ((TextView) newView).setText(((TextView) oldView).getText());
    };
    public static final PropertyHandler MARGINS = (oldView, newView) -> {
        if(oldView != null) {
            // Both views' layout params must be MarginLayoutParams or the cast throws;
            // setLayoutParams is called again so that the changed margins trigger a layout pass.
            ViewGroup.MarginLayoutParams src = (ViewGroup.MarginLayoutParams) oldView.getLayoutParams();
            ViewGroup.MarginLayoutParams dst = (ViewGroup.MarginLayoutParams) newView.getLayoutParams();
            dst.topMargin = src.topMargin;
            dst.bottomMargin = src.bottomMargin;
            dst.leftMargin = src.leftMargin;
            dst.rightMargin = src.rightMargin;
            newView.setLayoutParams(dst);
        }
    };
    public static final PropertyHandler PADDINGS = (oldView, newView) -> {
        // Paddings are copied only when both views are ViewGroups; for any other view this handler
        // leaves the new view alone.
        if(oldView != null && oldView instanceof ViewGroup && newView instanceof ViewGroup) {
            ViewGroup oldGroup = (ViewGroup) oldView, newGroup = (ViewGroup) newView;
            newGroup.setPadding(
                    oldGroup.getPaddingLeft(),
                    oldGroup.getPaddingTop(),
                    oldGroup.getPaddingRight(),
                    oldGroup.getPaddingBottom()
            );
        }
    };
    public static final PropertyHandler BACKGROUND = (oldView, newView) -> {
        if(oldView != null) newView.setBackground(oldView.getBackground());
    };
    public static final PropertyHandler SELECTED = (oldView, newView) -> {
        if(oldView != null) newView.setSelected(oldView.isSelected());
    };
    public static final CastedPropertyHandler<SeekBar> SEEK_BAR_PROGRESS = (oldView, newView) -> {
        if(oldView != null) {
            newView.setMax(oldView.getMax());
            newView.setMin(oldView.getMin());
            // setMax runs again after setMin because each setter can be clamped by the other
            // bound's current value: copying 0 to 50 onto a bar at 60 to 100 first clamps the max
            // to 60, then the second call sets 50.
            newView.setMax(oldView.getMax());
            newView.setProgress(oldView.getProgress());
        }
    };

    public ViewPropertyCloner(@Nullable T oldView, @NonNull T newView) {
        if(newView == null) {
            throw new IllegalArgumentException("New view is null");
        }

        this.handlerSet = new ArraySet<>();
        this.oldView = oldView;
        this.newView = newView;
    }

    public ViewPropertyCloner<T> copy(PropertyHandler handler) {
        handlerSet.add(handler);
        return this;
    }

    public ViewPropertyCloner<T> copyVisibility() {
        return copy(VISIBILITY);
    }

    public ViewPropertyCloner<T> copyAlpha() {
        return copy(ALPHA);
    }

    public ViewPropertyCloner<T> copyText() {
        return copy(TEXT);
    }

    public ViewPropertyCloner<T> copyMargins() {
        return copy(MARGINS);
    }

    public ViewPropertyCloner<T> copyPaddings() {
        return copy(PADDINGS);
    }

    public ViewPropertyCloner<T> copyBackground() {
        return copy(BACKGROUND);
    }

    public ViewPropertyCloner<T> copySelected() {
        return copy(SELECTED);
    }

    public ViewPropertyCloner<T> copySeekBarProgress() {
        return copy(SEEK_BAR_PROGRESS);
    }

    public T apply() {
        handlerSet.forEach(handler -> handler.copy(oldView, newView));
        return newView;
    }

    public T cancel() {
        return newView;
    }

    public T getOldView() {
        return oldView;
    }

    public T getNewView() {
        return newView;
    }
}
