/*
 * Attaches hover popups to views through Samsung's SemHoverPopupWindow, which is reached via
 * SemMembers calls. One path sets a text tooltip. The other builds an ImageView preview from a
 * bitmap, or from an image file loaded at most 512 pixels on the long side. Both paths log and do
 * nothing more when the view returns no popup.
 */
package com.samsung.android.scan3d.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.android.compat.SemMembers;
import com.samsung.android.widget.SemHoverPopupWindow;

public class HoverUtil {

    private static final String TAG = "HoverUtil";

    /**
     * Width of the hover preview, and the size bound passed to ImgUtil.load for images used here
     * and in ImageLoader.
     */
    public static final int HOVER_LONG_SIZE = 512;

    public static void setHoverTooltip(View view, String libName) {
        // Sets popup type 1 before fetching the popup, with creation allowed, and filling it with
        // the text.
        SemMembers.with(view, "semSetHoverPopupType", 1);
        SemHoverPopupWindow mHoverPopup = SemMembers.call(view, "semGetHoverPopup", null, true /* shouldCreate */);
        if (mHoverPopup != null) {
            CharSequence mTooltipText = libName;
            mHoverPopup.setContent(mTooltipText);
        } else {
            Log.d(TAG, "Not support tooltip");
        }
    }

    public static void setHoverImageView(Context context, View view, String ImgFilePath) {
        // Loads the file and hands the result to the bitmap overload, which handles a failed load
        // (null).
        setHoverImageView(context, view, ImgUtil.load(ImgFilePath, HOVER_LONG_SIZE));
    }

    public static void setHoverImageView(Context context, View view, Bitmap bitmap) {
        if (bitmap == null) {
            Log.d(TAG, "Decording file fail");
        } else {
            // The image path uses popup type 3, set before the popup is fetched.
            SemMembers.with(view, "semSetHoverPopupType", 3);
            SemHoverPopupWindow mHoverPopup = SemMembers.call(view, "semGetHoverPopup", null, true /* shouldCreate */);
            if (mHoverPopup != null) {
                ImageView mPreviewView = new ImageView(context);
                mPreviewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mPreviewView.setLayoutParams(new ViewGroup.LayoutParams(
                        HOVER_LONG_SIZE, (HOVER_LONG_SIZE*bitmap.getHeight()/bitmap.getWidth())));
                mPreviewView.setImageBitmap(bitmap);
                mHoverPopup.setContent(mPreviewView);
            } else {
                Log.d(TAG, "Not support tooltip");
            }
        }
    }
}
