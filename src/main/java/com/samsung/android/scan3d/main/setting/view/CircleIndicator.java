/*
 * Draws one dot image per ViewPager page as children of this layout and marks the dot for the
 * current page. setViewPager sizes the dot row from the adapter's count and registers a listener.
 * On each page selection, that listener moves the mark and updates the pager's spoken description.
 * createDot must run before selectDot, because selectDot walks the dot array.
 */
package com.samsung.android.scan3d.main.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.samsung.android.scan3d.R;

public class CircleIndicator extends LinearLayout {
    private ImageView[] imageDots;
    private ViewPager viewPager;
    Context mContext;

    public CircleIndicator(Context context) {
        super(context);
        mContext = context;
    }

    public CircleIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void initDot() {
        if (imageDots == null) {
            return;
        }
        for (int i = 0; i < imageDots.length; i++) {
            imageDots[i].setVisibility(GONE);
            imageDots[i] = null;
        }
    }

    public void createDot(int total) {
        int SIZE = total;
        // The array is replaced on each call. Each dot gets the same dimension as its left and
        // right margin, so the spacing stays even.
        imageDots = new ImageView[SIZE];
        for (int i = 0; i < SIZE; i++) {
            imageDots[i] = new ImageView(mContext);
            LayoutParams imageLayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            imageLayoutParams.setMargins(
                    getResources().getDimensionPixelSize(R.dimen.setting_circle_indicator_horizon),
                    0,
                    getResources().getDimensionPixelSize(R.dimen.setting_circle_indicator_horizon),
                    0);
            imageDots[i].setLayoutParams(imageLayoutParams);
            imageDots[i].setImageResource(R.drawable.home_page_indi_unselected);
            // Each dot starts tagged unselected, so selectDot will not reset its image needlessly.
            imageDots[i].setTag(imageDots[i].getId(), false);
            addView(imageDots[i]);
        }
        // Marks the first dot by default. With a total of 0, neither the loop nor the selection
        // touches any dot.
        selectDot(0);
    }

    public void setViewPager(final ViewPager viewPager) {
        this.viewPager = viewPager;

        if (viewPager != null) {
            // The pager must already have an adapter here, since its count sets how many dots are
            // made.
            createDot(viewPager.getAdapter().getCount());

            // Replaces the default first-dot mark with the pager's real page. For example, current
            // item 2 clears dot 0 and marks dot 2.
            selectDot(viewPager.getCurrentItem());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Page numbers in the announcement are one-based, so position 0 of 3 pages is
                    // formatted as 1 and 3.
                    viewPager.setContentDescription(String.format(mContext.getString(R.string.voice_assistant_page_indicator),
                            position + 1, viewPager.getAdapter().getCount()));
                    selectDot(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    public void selectDot(int idx) {
        // The tag keyed by each dot's id records whether that dot is currently drawn as selected.
        for (int i = 0; i < imageDots.length; i++) {
            // An idx outside the array matches no dot, which leaves every dot unmarked.
            if (i == idx) {
                imageDots[i].setImageResource(R.drawable.home_page_indi_selected);
                imageDots[i].setTag(imageDots[i].getId(), true);
            } else {
                int id = imageDots[i].getId();
                // Only a dot tagged true gets its image swapped back, so unchanged dots are left
                // alone.
                if (imageDots[i].getTag(id) != null && (boolean) imageDots[i].getTag(id)) {
                    imageDots[i].setImageResource(R.drawable.home_page_indi_unselected);
                    imageDots[i].setTag(imageDots[i].getId(), false);
                }

            }
        }
    }
}
