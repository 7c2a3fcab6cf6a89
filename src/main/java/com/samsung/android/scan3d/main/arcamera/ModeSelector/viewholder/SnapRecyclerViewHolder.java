/*
 * Holds one mode-selector row and shows the item's name in the row's item_name text view.
 */
package com.samsung.android.scan3d.main.arcamera.ModeSelector.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.arcamera.ModeSelector.util.SnapItemInfo;

public class SnapRecyclerViewHolder extends RecyclerView.ViewHolder {

    TextView mTitle;

    public SnapRecyclerViewHolder(View itemView) {
        super(itemView);
        mTitle = (TextView) itemView.findViewById(R.id.item_name);
    }

    public void bindItem(SnapItemInfo snapItemInfo) {
        mTitle.setText(snapItemInfo.getName());
    }

    /**
     * Returns only the title TextView, not the whole row view passed to the constructor.
     */
    public View getView() { return  mTitle; }
}
