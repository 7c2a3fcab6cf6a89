/*
 * Serves as the abstract base for the AR overlay fragments. Subclasses implement the public
 * contract: init with a context and callback, uninit, result requests, ROI updates, view removal
 * and data export. The base class keeps the created root view and the layout offsets that the
 * margin helpers subtract from raw coordinates. It also dismisses a visible alert dialog when the
 * fragment detaches.
 */
package com.samsung.android.scan3d.ui.ARView;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.samsung.android.scan3d.main.camera.IARCallback;

import java.util.ArrayList;

public abstract class BaseSimpleARFragment extends Fragment {

    private final String TAG = BaseSimpleARFragment.class.getSimpleName();

    /**
     * Message codes that subclasses can use with their handlers; each value from 1 to 11 is
     * distinct.
     */
    protected static final int HANDLER_INIT_ARVIEW = 1;
    protected static final int HANDLER_REMOVE_ARVIEW = 2;
    protected static final int HANDLER_UPDATE_VIEW = 3;
    protected static final int HANDLER_TOAST_INTERRUPTED = 4;
    protected static final int HANDLER_TOAST_NOT_FOUND_URL = 5;
    protected static final int HANDLER_TOAST_NO_RESPONSE_FROM_SERVER = 6;
    protected static final int HANDLER_INIT_OBJECTVIEW = 7;
    protected static final int HANDLER_REMOVE_OBJECTVIEW = 8;
    protected static final int HANDLER_SHOW_ARVIEW = 9;
    protected static final int HANDLER_PROHIBITED_ITEM = 10;
    protected static final int HANDLER_SHOW_GUIDE_VIEW = 11;

    /**
     * Root view captured in onViewCreated, so it stays null until the view has been created.
     */
    private View mView = null;

    /**
     * Offset of the layout's origin, subtracted from raw x and y before scaling in the margin
     * helpers.
     */
    protected int layout_left = 0;
    protected int layout_top = 0;
    protected int layout_right = 0;
    protected int layout_bottom = 0;

    private boolean isViewBackward = false;

    private AlertDialog alert = null;

    /*
        Public Interface With ARView
     */
    public abstract void init(Context mContext, IARCallback callback);

    public abstract void uninit();

    public abstract void requestCPResult(String packageName, float unitWeight);

    public abstract void updateROI(int index);

    public abstract void handlerRemoveAllview();

    public abstract void setVisibleObjectView();

    public abstract ArrayList<Parcelable> getData();

    /*
        Implementations
     */

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        this.mView = view;

        Log.d(TAG, "root height :" + view.getHeight());
    }


    private int getLeftMargin(Context context, Rect rect, int w, int resText_w, float ratio_x) {

        int margin_left = 0;

        // Shifts x into layout space, scales it, then moves left by 8dp and half the text width.
        // With w=300, layout_left=100, ratio_x=1.5, 8dp=16px and resText_w=40, the result is
        // 300-16-20=264. Negative results are clamped to 0.
        margin_left = (int)((w - layout_left) * ratio_x - getDP(context, 8) - resText_w / 2.0f);
        if (margin_left < 0) {
            margin_left = 0;
        }

        return margin_left;
    }

    private int getTopMargin(Context context, Rect rect, int y, int resText_h, float ratio_y) {
        int margin_top = 0;
        // Places the label above the point, 20dp plus the full text height higher, and clamps it
        // at 0 so it never leaves the top edge.
        margin_top = (int)((y - layout_top) * ratio_y - getDP(context, 20) - resText_h);

        if (margin_top < 0) {
            margin_top = 0;
        }

        return margin_top;
    }

    /*
        TopMargin for reverse layout items
     */
    private int getTopMarginReverse(Context context, Rect rect, int y, int resText_h, float ratio_y) {

        int margin_top = 0;
        // The reverse variant places the item 20dp below the point instead of above, so the text
        // height is not subtracted.
        margin_top = (int)((y - layout_top) * ratio_y + getDP(context, 20));

        if (margin_top < 0) {
            margin_top = 0;
        }

        return margin_top;
    }

    public static int getDP(Context context, int dp) {
        // Converts dp to pixels with the application context's display metrics, truncating to int.
        // For example, 8dp at density 2.0 gives 16.
        Resources r = context.getApplicationContext().getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    protected void removeView(ViewGroup vg) {
        if (vg != null) {
            // Hides the view but keeps it in the layout; a null group is ignored.
            vg.setVisibility(View.INVISIBLE);
        }
    }

    protected boolean isViewBackward() {
        return isViewBackward;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dismisses the dialog only if it exists and is showing, so detaching with no dialog does
        // nothing.
        if (alert != null && alert.isShowing()) {
            Log.d(TAG, "Alert is showing");
            alert.dismiss();
        }
    }
}
