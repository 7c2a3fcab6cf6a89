/*
 * Backs a RecyclerView list of mode names. setItems replaces the list, selects the first item,
 * marks it centered and rebinds every row. Each row is a ModeMenuItemView that shows the item
 * name, in bold when the item is centered. The selected index is kept apart from the centered
 * flags and changes through setSelectedItemIdx, which reports the new item to an optional
 * listener.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ModeMenuAdapter extends RecyclerView.Adapter<ModeMenuAdapter.MenuItemViewHolder> {
    private static final String TAG = ModeMenuAdapter.class.getSimpleName();

    /**
     * Holds its own list: setItems copies the caller's elements, so later changes to the caller's
     * list are not seen here.
     */
    private final List<ModeMenuItem> itemList = new ArrayList<>();
    /**
     * Either NO_ITEM_SELECTED or an index into itemList.
     */
    private int selectedItemIdx = NO_ITEM_SELECTED;
    private OnMenuItemSelectedListener onMenuItemSelectedListener;

    public static final int NO_ITEM_SELECTED = -1;

    public ModeMenuItem getItem(int position) {
        return itemList.get(position);
    }

    public void setItems(List<ModeMenuItem> itemList) {
        Log.v(TAG, "setItems(itemList=" + itemList + ") ");
        this.itemList.clear();
        this.itemList.addAll(itemList);

        // Empty input clears the selection; otherwise index 0 is selected. Only the first item's
        // centered flag is set, and flags already on other items are left as they are.
        if (itemList.isEmpty()) {
            selectedItemIdx = NO_ITEM_SELECTED;
        } else {
            selectedItemIdx = 0;
            this.itemList.get(selectedItemIdx).setCentered(true);
        }
        notifyDataSetChanged();
    }

    public int getSelectedItemIdx() {
        return selectedItemIdx;
    }

    /**
     * Returns null when nothing is selected.
     */
    public ModeMenuItem getSelectedItem() {
        return (selectedItemIdx == NO_ITEM_SELECTED) ? null : getItem(selectedItemIdx);
    }

    /**
     * The same index is ignored, so the listener fires only on a real change. When a listener is
     * set, position must be a valid index because it goes to getItem(position). Centered flags and
     * rebinding are not touched here.
     */
    public void setSelectedItemIdx(int position) {
        if (selectedItemIdx != position) {
            Log.v(TAG, "setSelectedItemIdx(position=" + position + ')');
            selectedItemIdx = position;

            if (onMenuItemSelectedListener != null) {
                onMenuItemSelectedListener.onMenuItemSelected(getItem(position));
            }
        }
    }

    public OnMenuItemSelectedListener getOnMenuItemSelectedListener() {
        return onMenuItemSelectedListener;
    }

    public void setOnMenuItemSelectedListener(
            OnMenuItemSelectedListener onMenuItemSelectedListener) {
        this.onMenuItemSelectedListener = onMenuItemSelectedListener;
    }

    @NonNull
    @Override
    public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.v(TAG, "onCreateViewHolder(type=" + viewType + ')');
        // All rows share one view type, so viewType is not used.
        return new MenuItemViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position) {
        Log.v(TAG, "onBindViewHolder(position=" + position + ')');
        holder.onBind(itemList.get(position));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(ModeMenuItem item);
    }


    /**
     * Each holder owns a new ModeMenuItemView that is as wide as its content and 100 pixels high.
     */
    public static class MenuItemViewHolder extends RecyclerView.ViewHolder {

        public MenuItemViewHolder(Context context) {
            super(new ModeMenuItemView(context));
            getView().setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, 100));
        }

        public ModeMenuItemView getView() {
            return (ModeMenuItemView) itemView;
        }

        /**
         * Each rebind shows the item's current centered flag as bold text.
         */
        public void onBind(ModeMenuItem item) {
            Log.v(TAG, "onBind(item=" + item + ')');
            ModeMenuItemView view = getView();
            view.setMenuName(item.getName());
            view.setBold(item.isCentered());
        }
    }
}
