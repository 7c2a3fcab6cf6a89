/*
 * Backs the gallery grid with a list of model rows and keeps the checked rows as database ids in a
 * set. Holders report checkbox taps back through setChecked, which updates the set, redraws that
 * cell and reports the total and checked counts to the main listener. selectAll and uncheckAll
 * change the whole set, and setSelectMode switches how every holder draws. A rebind reads both the
 * mode and the checked state.
 */
package com.samsung.android.scan3d.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.gallery.db.scanModelDB;
import com.samsung.android.scan3d.gallery.db.scanModelDBData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The gallery grid: one cell per saved model, newest first. Checked models are kept by database id.
 */
public class GalleryRecyclerAdapter extends RecyclerView.Adapter<GalleryRecyclerViewHolder>
        implements GalleryRecyclerViewHolder.GalleryCheckedListener {
    private final Context mContext;
    private final Activity mActivity;
    private final GalleryMainListener mMainListener;
    private List<scanModelDBData> mData;
    /**
     * Ids rather than positions, so a check stays with its model when the list shifts; a set, so
     * checking the same model twice still counts once.
     */
    private final Set<Long> mCheckedIds = new HashSet<>();
    private boolean mSelectMode = false;

    public GalleryRecyclerAdapter(Context context, Activity activity, List<scanModelDBData> data,
                                  GalleryMainListener listener) {
        mContext = context;
        mActivity = activity;
        mData = data;
        mMainListener = listener;
    }

    @NonNull
    @Override
    public GalleryRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_recycler_item, parent, false);
        GalleryRecyclerViewHolder holder = new GalleryRecyclerViewHolder(view, mContext, mActivity, mMainListener);
        // Gives the holder a way to report checkbox taps back to this adapter.
        holder.setCheckedListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryRecyclerViewHolder holder, int position) {
        scanModelDBData data = mData.get(position);
        holder.setCheckMode(mSelectMode);
        // The last argument is true when the row has a rigging file.
        holder.bindItem(data, mCheckedIds.contains(data.getId()), data.getScanRiggingFileName() != null);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no cells instead of throwing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public long getItemId(int position) {
        // The database id serves as the item id.
        return mData.get(position).getId();
    }

    @Override
    public void setChecked(int position, boolean state) {
        // A stale position, such as -1 from a holder that has been unbound, is ignored and reports
        // nothing.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        if (state) {
            mCheckedIds.add(mData.get(position).getId());
        } else {
            mCheckedIds.remove(mData.get(position).getId());
        }
        notifyItemChanged(position);
        reportCount();
    }

    /**
     * Unchecking clears the selection only while every model is checked: the action bar's
     * select-all box also turns off when a single model is unchecked.
     */
    public void selectAll(boolean checked) {
        if (checked) {
            for (scanModelDBData data : mData) {
                mCheckedIds.add(data.getId());
            }
        } else if (mCheckedIds.size() == getItemCount()) {
            mCheckedIds.clear();
        }
        // Every cell is rebound because any of them may have changed. With 5 models and 4 checked,
        // selectAll(false) changes nothing, but the cells are still redrawn and the count is still
        // reported.
        notifyDataSetChanged();
        reportCount();
    }

    public void uncheckAll() {
        mCheckedIds.clear();
        notifyDataSetChanged();
        reportCount();
    }

    /**
     * Redraws every cell so each holder picks up the mode in onBindViewHolder.
     */
    public void setSelectMode(boolean selectMode) {
        mSelectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list without any notify call, so the caller has to refresh the grid; the
     * checked-id set is left as it is.
     */
    public void setData(List<scanModelDBData> data) {
        mData = data;
    }

    /**
     * Scans the list for the row whose id equals dbId and returns its position, or -1 when no row
     * matches.
     */
    public int getPositionDuplicateItem(int dbId) {
        for (int i = 0; i < getItemCount(); i++) {
            if (mData.get(i).getId() == dbId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Deletes the checked models: their database rows and their files.
     */
    public void deleteItems() {
        // Each checked id goes to dbDelete, which removes its files and its row. The list and grid
        // are not touched here, and no count is reported after the set is cleared.
        scanModelDB db = scanModelDB.createInstance(mContext);
        for (Long id : mCheckedIds) {
            db.dbDelete(id.intValue());
        }
        mCheckedIds.clear();
    }

    private void reportCount() {
        // The first argument is the number of rows shown and the second is the number of checked
        // ids.
        mMainListener.updateSelectedCount(getItemCount(), mCheckedIds.size());
    }
}
