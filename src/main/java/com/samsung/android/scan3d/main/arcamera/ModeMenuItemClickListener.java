/*
 * Receives the adapter position of a tapped mode menu row; the returned boolean becomes the tap's
 * handled result.
 */
package com.samsung.android.scan3d.main.arcamera;

public interface ModeMenuItemClickListener {

    boolean onClickItem(int position);
}
