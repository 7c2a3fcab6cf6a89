/*
 * Gives each grid cell a margin on all four sides of one density unit, rounded to whole pixels.
 * Density 2.625 rounds to 3 px, so neighbouring cells end up 6 px apart.
 */
package com.samsung.android.scan3d.gallery;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around each cell of the gallery grid.
 */
public class GalleryRecyclerViewDeco extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int space = Math.round(view.getResources().getDisplayMetrics().density);
        outRect.set(space, space, space, space);
    }
}
