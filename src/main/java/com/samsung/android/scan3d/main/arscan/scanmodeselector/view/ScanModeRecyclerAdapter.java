/*
 * Shows the mode list in a recycler view. Each holder binds its item and gets a click listener
 * that reports the bound position to the select listener. Holder creation is handed to the view
 * holder's own factory.
 */
package com.samsung.android.scan3d.main.arscan.scanmodeselector.view;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.scan3d.main.arcamera.ModeSelector.util.SnapItemSelectListener;
import com.samsung.android.scan3d.main.arscan.scanmodeselector.util.ScanModeItemInfo;
import com.samsung.android.scan3d.main.arscan.scanmodeselector.viewholder.ScanModeViewHolder;

import java.util.ArrayList;

public class ScanModeRecyclerAdapter extends RecyclerView.Adapter<ScanModeViewHolder> {

    /**
     * This is the caller's list object itself, so getItemCount follows any later change made to
     * it.
     */
    ArrayList <ScanModeItemInfo> mList;
    Context mContext = null;
    SnapItemSelectListener mSnapItemSelectListener;

    public ScanModeRecyclerAdapter(Context context, ArrayList <ScanModeItemInfo> list, SnapItemSelectListener listener) {
        mContext = context;
        mList = list;
        mSnapItemSelectListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ScanModeViewHolder holder, int position) {
        holder.onBindView(mList.get(position));
        if (holder.itemView != null) {
            // The lambda captures the position at bind time, and each rebind replaces the
            // listener. The select listener decides whether that position is a click on the
            // current mode or a scroll target.
            holder.itemView.setOnClickListener(view -> mSnapItemSelectListener.onItemClicked(position));
        }
    }

    @NonNull
    @Override
    public ScanModeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ScanModeViewHolder.createInstance(mContext, parent);
    }
}
