/*
 * Binds each SnapItemInfo of a list to an inflated snap_recycler_item row and reports taps with
 * that row's position. The list is held by reference, so getItemCount and binding follow whatever
 * the caller's list holds when the RecyclerView asks.
 */
package com.samsung.android.scan3d.main.arcamera.ModeSelector.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.arcamera.ModeSelector.viewholder.SnapRecyclerViewHolder;

import java.util.ArrayList;

public class SnapRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<SnapItemInfo> mList;
    SnapItemSelectListener mSnapItemSelectListener;

    public SnapRecyclerAdapter(ArrayList<SnapItemInfo> list, SnapItemSelectListener listener) {
        mList = list;
        mSnapItemSelectListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SnapRecyclerViewHolder viewHolder = (SnapRecyclerViewHolder) holder;
        // Filling the row from the item is left to the holder.
        viewHolder.bindItem(mList.get(position));
        final View v = viewHolder.getView();

        // A row whose holder exposes no view gets no click handling.
        if(v != null) {
            // The listener reports the position the row was bound with; each rebind replaces the
            // previous listener, so recycled rows report their new position.
            final int p = position;
            v.setOnClickListener(view -> mSnapItemSelectListener.onItemClicked(p));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.snap_recycler_item, parent, false);

        return new SnapRecyclerViewHolder(v);
    }
}
