/*
 * Loads an image file off the main thread and, on completion, shows it in the given ImageView.
 * When the isAirView flag is set, it also attaches the same bitmap as a hover preview. Load
 * failures produce a null result, which leaves the view untouched.
 */
package com.samsung.android.scan3d.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

public class ImageLoader extends AsyncTask<String, Void, Bitmap> {
    private final String TAG = "ImageLoader";

    private Context mContext = null;
    private ImageView mImageView = null;
    /**
     * When true, onPostExecute also installs the hover preview through HoverUtil.
     */
    private boolean isAirView = true;

    public ImageLoader(Context context, ImageView mProductImage, boolean isAirView){
        this.mContext = context;
        this.mImageView = mProductImage;
        this.isAirView = isAirView;
    }

    @Override
    protected Bitmap doInBackground(String... mUrlStr) {
        try {
            // Only the first path is read, and any extra arguments are ignored. A null path or any
            // exception thrown while loading returns null instead of failing the task.
            if (mUrlStr[0] != null) {
                return ImgUtil.load(mUrlStr[0], HoverUtil.HOVER_LONG_SIZE);
            }else{
                Log.e(TAG, "File is no Exist");
                return null;
            }
        }catch (Exception e){
            Log.e(TAG, "Exception::" + e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Runs on the main thread after doInBackground; a null bitmap leaves both the image and
        // the hover popup unchanged.
        if(result != null) {
            mImageView.setImageBitmap(result);
            if(isAirView) {
                HoverUtil.setHoverImageView(mContext, mImageView, result);
            }
        }
    }

    @Override
    protected void onCancelled(){
        // A cancelled task skips onPostExecute, so the view is not updated.
        super.onCancelled();

        Log.e(TAG, "onCanceled");
    }
}
