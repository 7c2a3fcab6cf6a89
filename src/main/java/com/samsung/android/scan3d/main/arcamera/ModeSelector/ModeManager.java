/*
 * Connects a SnapRecyclerView of mode items to a ModeManagerListener. setSnapRecyclerView must run
 * first, because every other call uses the view and adapter it creates. A tap on an item reaches
 * mSnapItemSelectListener, which only starts a smooth scroll to that position; the view later
 * reports the settled position through onFinish. onFinish then maps that position to the item's
 * mode through mItemList, which is the same list the adapter shows, and passes the mode to the
 * owner.
 */
package com.samsung.android.scan3d.main.arcamera.ModeSelector;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.arcamera.ModeSelector.util.SnapItemInfo;
import com.samsung.android.scan3d.main.arcamera.ModeSelector.util.SnapItemSelectListener;
import com.samsung.android.scan3d.main.arcamera.ModeSelector.util.SnapRecyclerAdapter;
import com.samsung.android.scan3d.main.arcamera.ModeSelector.util.SnapRecyclerViewListener;
import com.samsung.android.scan3d.main.arcamera.ModeSelector.view.SnapRecyclerView;

import java.util.ArrayList;

public class ModeManager implements SnapRecyclerViewListener {
    private final String TAG = getClass().getSimpleName();
    private LinearLayoutManager mLinearLayoutManager;
    private Context mContext;

    private SnapRecyclerAdapter mSnapRecyclerAdapter;
    private ArrayList<SnapItemInfo> mItemList;
    private SnapRecyclerView mSnapRecyclerView = null;

    private SnapRecyclerViewListener mSnapListener;
    private ModeManagerListener mModeManagerListener;
    /**
     * Given to the adapter; a tap does not select directly but scrolls, so selection always
     * arrives through the view's scroll callbacks.
     */
    private SnapItemSelectListener mSnapItemSelectListener = new SnapItemSelectListener() {
        @Override
        public void onItemClicked(int position) {
            Log.d(TAG, "onItemClicked : " + position);
            mSnapRecyclerView.setSnap(position);
        }
    };


    /**
     * onChanging is forwarded from the view's onChange, and onFinish receives the SnapItemInfo
     * mode value rather than a list position.
     */
    public interface ModeManagerListener {
        void onChanging();

        void onFinish(int mode);
    }


    public ModeManager(Context context, ModeManagerListener listener) {
        mContext = context;
        mModeManagerListener = listener;
    }

    @Override
    public void onChange() {
        mModeManagerListener.onChanging();
    }

    @Override
    public void onFinish(int position) {
        Log.d(TAG, "onFinish : " + position);
        // Position to mode, e.g. a settled position 2 reports mItemList.get(2).getMode().
        mModeManagerListener.onFinish(mItemList.get(position).getMode());
    }

    /**
     * Returns the view's tracked list position, not the getMode value, so callers must map it
     * themselves if they need the mode.
     */
    public int getCurrentMode(){
        return mSnapRecyclerView.getSnap();
    }

    public void setPreviousMode() {
        int position = mSnapRecyclerView.getSnap();
        // Clamps at the first item: at position 0 nothing scrolls.
        if (position > 0)
            mSnapRecyclerView.setSnap(position - 1);
    }

    public void setNextMode() {
        int position = mSnapRecyclerView.getSnap();
        // With 4 items the limit is 3, so at the last item nothing scrolls.
        if (position < mSnapRecyclerAdapter.getItemCount() - 1)
            mSnapRecyclerView.setSnap(position + 1);
    }

    /**
     * The layout must contain the snap_recylerview view; orientation goes unreversed to
     * LinearLayoutManager.
     */
    public void setSnapRecyclerView(RelativeLayout layout, int orientation, ArrayList<SnapItemInfo> itemList) {
        mSnapRecyclerView = layout.findViewById(R.id.snap_recylerview);
        mItemList = itemList;

        mLinearLayoutManager = new LinearLayoutManager(mContext, orientation, false);
        mSnapRecyclerAdapter = new SnapRecyclerAdapter(mItemList, mSnapItemSelectListener);
        // Registers this object so the view's onFinish calls reach onFinish here.
        mSnapRecyclerView.setListener(this);
        mSnapRecyclerView.setLayoutManager(mLinearLayoutManager);
        mSnapRecyclerView.setAdapter(mSnapRecyclerAdapter);
    }

}
