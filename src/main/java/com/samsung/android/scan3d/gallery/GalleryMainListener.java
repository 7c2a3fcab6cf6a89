/*
 * Callbacks that the gallery grid uses to report select mode and selection counts.
 */
package com.samsung.android.scan3d.gallery;

public interface GalleryMainListener {
    void setSelectMode();

    void updateSelectedCount(int max, int selected);
}
