/*
 * Binds one scanned-model row of a gallery list and routes its taps either to opening the model or
 * to toggling its selection. bindItem stores the row's database record and rigging flag, shows or
 * hides the checkbox and rigging badge, and loads a thumbnail. Outside check mode, a tap logs an
 * event and starts the viewer for the record's id. A long press switches the holder into check
 * mode, tells the main listener to enter select mode and reports the row as checked. In check
 * mode, each tap toggles the checkbox and reports the new state through the checked listener.
 */
package com.samsung.android.scan3d.gallery;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.gallery.db.scanModelDBData;
import com.samsung.android.scan3d.main.logging.SALogUtil;
import com.samsung.android.scan3d.viewer.Scan3DViewerActivity;
import com.squareup.picasso.Picasso;

import java.io.File;

public class GalleryRecyclerViewHolder extends RecyclerView.ViewHolder {
    private View mView;
    private Context mContext;
    private Activity mActivity;
    private ImageView mGalleryImage;
    public CheckBox mCheckbox;
    private ImageView mRiggingImage;
    private final static String TAG = "GalleryRecyclerViewHolder";
    /**
     * False means a tap opens the viewer; true means a tap toggles the checkbox. bindItem also
     * reads it to show or hide the checkbox.
     */
    private boolean isCheckMode = false;
    GalleryMainListener mMainListener;
    /**
     * Set only through setCheckedListener, so it has to be set before the first long press or
     * check-mode tap.
     */
    GalleryCheckedListener mCheckedListener;

    View.OnLongClickListener mLongClick = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {
            int position = getAdapterPosition();
            Log.d(TAG, "onLongClick " + position);
            // Only the first long press enters check mode. Returning false afterwards leaves the
            // long press unconsumed, so Android treats the release as an ordinary click, which
            // toggles the checkbox.
            if (!isCheckMode) {
                isCheckMode = true;
                mMainListener.setSelectMode();
                mCheckedListener.setChecked(position, true);
                return true;
            }
            return false;
        }
    };
    private scanModelDBData mDbData;
    /**
     * Both come from the latest bindItem and are read when the row is tapped.
     */
    private boolean mIsRigging = false;
    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "onClick ");
            if (!isCheckMode) {
                // Scan mode 0 is logged as a person. Any other mode is logged as a thing, split by
                // the rigging flag.
                if (mDbData.getScanMode() == 0) {
                    SALogUtil.sendSAEventLog("1064", "Person");
                } else {
                    if (mIsRigging) {
                        SALogUtil.sendSAEventLog("1064", "Thing & Rigged");
                    } else {
                        SALogUtil.sendSAEventLog("1064", "Thing & Unrigged");
                    }
                }
                Scan3DViewerActivity.startViewerActivity(mActivity,
                        (int) mDbData.getId(), true);
            } else {
                // Flip the box first, then report its new state for this row's adapter position.
                mCheckbox.setChecked(!mCheckbox.isChecked());
                mCheckedListener.setChecked(getAdapterPosition(), mCheckbox.isChecked());
            }
        }
    };


    public GalleryRecyclerViewHolder(View itemView, Context context, Activity activity,
                                     GalleryMainListener listener) {
        super(itemView);
        mView = itemView;
        mContext = context;
        mActivity = activity;
        mGalleryImage = itemView.findViewById(R.id.gallery_image);
        mCheckbox = mView.findViewById(R.id.gallery_checkbox);
        mRiggingImage = mView.findViewById(R.id.gallery_rigging);
        mMainListener = listener;
        itemView.setOnClickListener(mClick);
        itemView.setOnLongClickListener(mLongClick);
    }


    public void bindItem(scanModelDBData data, boolean isChecked, boolean isRigging) {
        mDbData = data;
        mIsRigging = isRigging;

        if (!isCheckMode) {
            mCheckbox.setVisibility(View.GONE);
        } else {
            mCheckbox.setVisibility(View.VISIBLE);
        }
        // The checked state is applied even while the box is hidden, so it is already right when
        // check mode shows it.
        mCheckbox.setChecked(isChecked);
        if (isRigging) {
            mRiggingImage.setVisibility(View.VISIBLE);
        } else {
            mRiggingImage.setVisibility(View.GONE);
        }


        String thumbnail = data.getThumbnailFileName();
        // A missing or empty thumbnail name falls back to the texture file.
        if (thumbnail == null || thumbnail.isEmpty()) {
            thumbnail = data.getTextureFileName();
        }

        File thumbnailFile = new File(thumbnail);
        // Only an existing file is handed to Picasso, and any exception there is logged rather
        // than thrown.
        if (thumbnailFile.exists()) {
            try {
                Picasso.with(mContext).load(thumbnailFile).into(mGalleryImage);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
                e.printStackTrace();
            }
        }
    }

    public CheckBox getCheckbox() {
        return mCheckbox;
    }

    /**
     * Changes only the flag; the checkbox's visibility follows on the next bindItem.
     */
    public void setCheckMode(boolean checkMode) {
        this.isCheckMode = checkMode;
    }


    public interface GalleryCheckedListener {
        void setChecked(int position, boolean state);
    }

    public void setCheckedListener(GalleryCheckedListener listener) {
        this.mCheckedListener = listener;
    }
}
