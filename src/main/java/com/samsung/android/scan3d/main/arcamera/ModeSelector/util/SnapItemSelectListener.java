/*
 * Callback that receives the adapter position of a tapped item.
 */
package com.samsung.android.scan3d.main.arcamera.ModeSelector.util;

public interface SnapItemSelectListener {
    void onItemClicked(int position);
}
