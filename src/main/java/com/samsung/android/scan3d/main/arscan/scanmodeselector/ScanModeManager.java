/*
 * Builds the fixed list of scan modes (object, then portrait) and binds it to a recycler view that
 * is looked up in a given layout. After that, it forwards mode queries and changes to that view.
 * setSnapRecyclerView must run before any other method except the constructor, because the view
 * field stays null until then. A mode is a position in the list: the view's snap position is read
 * as the current mode, and previous and next move it one step within the list's bounds. Item
 * clicks come back from the adapter through the private select listener.
 */
package com.samsung.android.scan3d.main.arscan.scanmodeselector;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.arcamera.ModeSelector.util.SnapItemSelectListener;
import com.samsung.android.scan3d.main.arscan.scaninterface.ScanUICallback;
import com.samsung.android.scan3d.main.arscan.scanmodeselector.util.ScanModeChangeListener;
import com.samsung.android.scan3d.main.arscan.scanmodeselector.util.ScanModeItemInfo;
import com.samsung.android.scan3d.main.arscan.scanmodeselector.view.ScanModeRecyclerAdapter;
import com.samsung.android.scan3d.main.arscan.scanmodeselector.view.ScanModeRecyclerView;

import java.util.ArrayList;

public class ScanModeManager {

    private final String TAG = getClass().getSimpleName();

    private Context mContext;

    private ScanModeRecyclerView mScanModeRecyclerView = null;
    private ScanModeRecyclerAdapter mScanModeRecyclerAdapter;

    private ArrayList<ScanModeItemInfo> mItemList;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Set through setScanModeChangeListener, which also hands the same listener to the view.
     */
    private ScanModeChangeListener mScanModeChangeListener = null;

    // Clicking the already selected mode reports a click; any other mode is scrolled into place.
    private SnapItemSelectListener mScanModeItemSelectListener = new SnapItemSelectListener() {
        @Override
        public void onItemClicked(int position) {
            Log.d(TAG, "onItemClicked : " + position);
            if (position == mScanModeRecyclerView.getSnap())
                mScanModeChangeListener.onClick();
            else
                mScanModeRecyclerView.startSnapScroll(position);
        }
    };

    public ScanModeManager(Context context) {
        mContext = context;

        mItemList = new ArrayList<ScanModeItemInfo>();
        // Insertion order fixes each mode's index: object is 0 and portrait is 1, and setSnap and
        // the previous and next steps work on these positions.
        mItemList.add(new ScanModeItemInfo(mContext, R.drawable.ic_object_mode_line_bt, R.string.voice_assistant_scan_switch_to_object_scanning, ScanUICallback.SceneType.OBJECT));
        mItemList.add(new ScanModeItemInfo(mContext, R.drawable.ic_person_mode_line_bt, R.string.voice_assistant_scan_switch_to_person_scanning, ScanUICallback.SceneType.PORTRAIT));
    }

    /**
     * The view field is read here, so setSnapRecyclerView has to have run first.
     */
    public void setScanModeChangeListener(ScanModeChangeListener listener) {
        mScanModeChangeListener = listener;
        mScanModeRecyclerView.setListener(mScanModeChangeListener);
    }

    public int getCurrentMode() {
        return mScanModeRecyclerView.getSnap();
    }

    /**
     * Example: with portrait snapped at index 1, this scrolls to 0; at index 0 nothing happens, so
     * there is no wrap-around.
     */
    public void setPreviousMode() {
        int previousMode = mScanModeRecyclerView.getSnap();
        if (previousMode > 0) mScanModeRecyclerView.startSnapScroll(previousMode - 1);
    }

    /**
     * With two items the last index is 1: from 0 this scrolls to 1, and from 1 it does nothing.
     */
    public void setNextMode() {
        int nextMode = mScanModeRecyclerView.getSnap();
        if (nextMode < mScanModeRecyclerAdapter.getItemCount() - 1)
            mScanModeRecyclerView.startSnapScroll(nextMode + 1);
    }

    public void setReady(boolean isReady) {
        mScanModeRecyclerView.setReady(isReady);
    }

    public void setVisibility(int state) {
        mScanModeRecyclerView.setVisibility(state);
    }

    /**
     * The adapter gets the same list object this class built, and the false flag keeps the
     * layout's item order unreversed.
     */
    public void setSnapRecyclerView(RelativeLayout relativeLayout, int recyclerViewId, int orientation) {
        mScanModeRecyclerView = relativeLayout.findViewById(recyclerViewId);
        mLinearLayoutManager = new LinearLayoutManager(mContext, orientation, false);
        mScanModeRecyclerAdapter = new ScanModeRecyclerAdapter(mContext, mItemList, mScanModeItemSelectListener);

        mScanModeRecyclerView.setLayoutManager(mLinearLayoutManager);
        mScanModeRecyclerView.setAdapter(mScanModeRecyclerAdapter);
    }

    /**
     * Linear search for the first item with this scene type; if none matches, the snap is left
     * unchanged.
     */
    public void setSnap(ScanUICallback.SceneType sceneType) {
        for (int index = 0; index < mItemList.size(); index++) {
            if (mItemList.get(index).getSceneType() == sceneType) {
                mScanModeRecyclerView.setSnap(index);
                break;
            }
        }
    }

    /**
     * Any scroll state other than idle counts as scrolling.
     */
    public boolean isScroll() {
        return mScanModeRecyclerView.getScrollState() != ScanModeRecyclerView.SCROLL_STATE_IDLE;
    }
}
