/*
 * Provides one permission row, built by inflating the item layout into this LinearLayout. Both
 * constructors inflate, and init then sets the icon, title and summary.
 */
package com.samsung.android.scan3d.main.precondition.IntroPage.permission;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.samsung.android.scan3d.R;

public class PermissionView extends LinearLayout {
    private ImageView mImageView;
    private TextView mTitle, mSummary;

    public PermissionView(Context context) {
        super(context);
        setView();
    }

    public PermissionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setView();
    }

    private void setView() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this row and the
        // findViewById calls below find them.
        mInflater.inflate(R.layout.intro_permission_item, this, true);

        mImageView = (ImageView) findViewById(R.id.permission_item_image);
        mTitle = (TextView) findViewById(R.id.permission_item_title);
        mSummary = (TextView) findViewById(R.id.permission_item_summary);

    }

    public void init(String title, String summary, Drawable drawable) {

        // A null drawable leaves the existing background in place. The icon is applied as the
        // image view's background, not as its image source.
        if (drawable != null) {
            mImageView.setBackground(drawable);
        }

        mTitle.setText(title);
        mSummary.setText(summary);
    }

}
