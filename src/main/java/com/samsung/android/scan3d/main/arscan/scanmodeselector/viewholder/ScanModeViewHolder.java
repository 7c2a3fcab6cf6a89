/*
 * Holds one mode icon in a horizontal selector list and animates it between a small, dimmer
 * unselected look and a larger, opaque selected look. createInstance inflates the row and builds
 * the holder, and onBindView attaches a ScanModeItemInfo. setScale maps a 0-to-1 value onto the
 * icon group's size, the background image's alpha and the icon's alpha. setSelect jumps to either
 * end of that range and swaps the spoken description, so onBindView must run before setSelect,
 * getSceneType or getData are used.
 */
package com.samsung.android.scan3d.main.arscan.scanmodeselector.viewholder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.arscan.scaninterface.ScanUICallback;
import com.samsung.android.scan3d.main.arscan.scanmodeselector.util.ScanModeItemInfo;

public class ScanModeViewHolder extends RecyclerView.ViewHolder
{
    private final String TAG = this.getClass().getSimpleName();
    private ScanModeItemInfo mInfo = null;
    private RelativeLayout mImageGroup = null;
    private ImageView mNormalView = null;
    private ImageView mBackgroundView = null;
    /**
     * Last value passed to setScale after clamping below at zero; getScale reads it back.
     */
    private float mScale = 1.f;
    private Context mContext = null;

    private static final float SCALE_START = 0.0f;
    private static final float SCALE_MAX = 1.0f;
    private static final float SCALE_MIN = 0.0f;
    private final int mMaxSize;
    private final int mMinSize;
    private final int mSizeDiffer;
    private final int mMaxBackgroundAlpha;
    private final int mMinBackgroundAlpha;
    private final float mBackgroundAlphaDiffer;
    private final int mMaxIconAlpha;
    private final int mMinIconAlpha;
    private final float mIconAlphaDiffer;

    private ScanModeViewHolder(Context context, View inflate)
    {
        super(inflate);
        mContext = context;

        mImageGroup = inflate.findViewById(R.id.mode_recycler_image_group);
        mNormalView = inflate.findViewById(R.id.mode_recycler_normal);
        mBackgroundView = inflate.findViewById(R.id.mode_recycler_background);

        // size
        mMaxSize = mContext.getResources().getDimensionPixelSize(R.dimen.mode_recycler_focus_size);
        mMinSize = mContext.getResources().getDimensionPixelSize(R.dimen.mode_recycler_normal_size);
        // The normal and focus sizes come from dimension resources, so their pixel values follow
        // the device density; setScale grows the group from mMinSize by a fraction of this
        // difference.
        mSizeDiffer = mMaxSize - mMinSize;

        // alpha
        mMaxBackgroundAlpha = 51;
        mMinBackgroundAlpha = 0;
        // The background is most visible when unselected and fades out as scale rises, while the
        // icon runs the other way, from 179 to 255. The differences are kept as floats, so the
        // products in setScale are not truncated early.
        mBackgroundAlphaDiffer = mMaxBackgroundAlpha - mMinBackgroundAlpha;

        mMaxIconAlpha = 255;
        mMinIconAlpha = 179;
        mIconAlphaDiffer = mMaxIconAlpha - mMinIconAlpha;

        // Starting at the minimum scale gives every new holder the unselected look before it is
        // bound.
        setScale(SCALE_MIN);
    }

    public static ScanModeViewHolder createInstance(Context context, ViewGroup parent)
    {
        // The parent is passed with attachToRoot false, so the layout params match the parent
        // while the RecyclerView itself adds the view.
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mode_recycler_item, parent, false);
        return new ScanModeViewHolder(context, inflate);
    }

    public void onBindView(ScanModeItemInfo info)
    {
        mInfo = info;
        if (mInfo.getNormalResource() != null)
        {
            mNormalView.setImageDrawable(info.getNormalResource());
        }
        else
        {
            // Clearing the drawable keeps a recycled holder from showing the previous item's icon
            // when the new item has none.
            mNormalView.setImageDrawable(null);
        }

        // When the description is null, the content description and tooltip from an earlier
        // binding stay as they are.
        if (mInfo.getDescription() != null)
        {
            this.itemView.setContentDescription(mInfo.getDescription());
            this.itemView.setTooltipText(mInfo.getDescription());
        }
    }

    public void setSelect(boolean isSelected)
    {
        // A selected item announces the start-scan action instead of its own name; deselecting
        // restores the name stored by onBindView, so mInfo must already be set.
        if (isSelected == true)
        {
            setScale(SCALE_MAX);
            this.itemView.setContentDescription(mContext.getString(R.string.voice_assistant_start_scan));
            this.itemView.setTooltipText(mContext.getString(R.string.voice_assistant_start_scan));
        }
        else
        {
            setScale(SCALE_MIN);
            this.itemView.setContentDescription(mInfo.getDescription());
            this.itemView.setTooltipText(mInfo.getDescription());
        }
    }

    public void setScale(float scale)
    {
        // Values below zero are raised to zero; scale itself has no upper clamp, only the
        // resulting size does.
        if (scale < SCALE_START)
        {
            scale = SCALE_START;
        }
        mScale = scale;

        // Example: scale 0.5 gives the normal size plus half of mSizeDiffer, a background alpha of
        // (int)(51 * 0.5) = 25 and an icon alpha of (int)(179 + 76 * 0.5) = 217.
        int newSize = (int) (mMinSize + (mSizeDiffer * scale));
        if (newSize > mMaxSize)
        {
            newSize = mMaxSize;
        }

        // change background size
        {
            ViewGroup.LayoutParams params = mImageGroup.getLayoutParams();
            params.width = newSize;
            params.height = newSize;
            // Setting the params back and requesting layout makes the new width and height take
            // effect.
            mImageGroup.setLayoutParams(params);

            mImageGroup.requestLayout();
        }

        // change alpha
        {
            int alpha = (int) (mMinBackgroundAlpha + (mBackgroundAlphaDiffer * (1.f-scale)));
            mBackgroundView.setImageAlpha(alpha);
        }

        {
            int alpha = (int) (mMinIconAlpha + (mIconAlphaDiffer * scale));
            mNormalView.setImageAlpha(alpha);
        }

        this.itemView.requestLayout();
    }

    public ScanUICallback.SceneType getSceneType()
    {
        // Needs a bound item, because mInfo is null until onBindView runs.
        return(mInfo.getSceneType());
    }

    public void setIconColor(int color)
    {
        // Tints through a ColorStateList built from one color, so every state of the icon uses the
        // same tint.
        mNormalView.setImageTintList(ColorStateList.valueOf(color));
    }

    public ScanModeItemInfo getData()
    {
        return(mInfo);
    }

    public float getScale()
    {
        return mScale;
    }
}
