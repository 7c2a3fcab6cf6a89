/*
 * Builds one page of the "scanning things" guide, choosing the layout and a numbered description
 * by a page number from 0 to 2 kept in the fragment arguments. On US models, as reported by
 * CountryUtil.isUSModel(), pages 0 and 1 show inch units and an inch-specific image; other models
 * show centimeters and keep the image from the layout. The guide image is as tall as the screen is
 * wide and clipped to rounded corners. The previous and next arrows look up a navigation callback
 * on each click through getCallback.
 */
package com.samsung.android.scan3d.main.help.page;

import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.util.feature.CountryUtil;

public class HelpFragmentScanningThings extends Fragment {
    private ImageView mIVImage;
    private ImageView mIVNavigatorPreviousButton;
    private ImageView mIVNavigatorNextButton;
    private TextView mTVDesc;
    /**
     * Per instance: set by create() for this fragment only.
     */
    private HelpFragmentCallbackInterface mHelpCallback;

    /**
     * Zero-based page index from 0 to 2, taken from the arguments in onCreate.
     */
    private int mPageNumber;

    public static HelpFragmentScanningThings create(int pageNumber, HelpFragmentCallbackInterface callback) {
        HelpFragmentScanningThings fragment = new HelpFragmentScanningThings();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);

        fragment.setArguments(args);

        fragment.mHelpCallback = callback;

        return fragment;
    }

    /**
     * Looks up the callback in this order: the field from create(), then the parent fragment, then
     * the host activity. It returns null when none of them implements the interface. Because the
     * lookup runs at click time, a fragment rebuilt without create() can still navigate.
     */
    private HelpFragmentCallbackInterface getCallback() {
        if (mHelpCallback != null)
            return mHelpCallback;
        if (getParentFragment() instanceof HelpFragmentCallbackInterface)
            return (HelpFragmentCallbackInterface) getParentFragment();
        if (getActivity() instanceof HelpFragmentCallbackInterface)
            return (HelpFragmentCallbackInterface) getActivity();
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the "page" key is missing, getInt returns 0.
        mPageNumber = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        ViewGroup rootView = viewGroup;

        if (mPageNumber == 0) {
            rootView = (ViewGroup) layoutInflater.inflate(R.layout.help_guide_2nd_page_scanning_things_1, viewGroup, false);

            mTVDesc = (TextView) rootView.findViewById(R.id.text_desc);

            // The image view is looked up inside each branch because the US branch replaces its
            // picture.
            mIVImage = (ImageView) rootView.findViewById(R.id.image_guide);

            String text = "";
            text += getString(R.string.help_guide_number_1);

            // US models get the inch picture and inch text; other models keep the layout's picture
            // and show centimeters.
            if (CountryUtil.isUSModel()) {
                mIVImage.setImageResource(R.drawable.scanner_help_img_01_in);
                // Every literal "%s" in the description is replaced by the distance string.
                text += getString(R.string.help_scanning_things_1st_page_desc).replace("%s", getString(R.string.help_unit_10inches));
            } else {
                text += getString(R.string.help_scanning_things_1st_page_desc).replace("%s", getString(R.string.help_unit_20cm));
            }
            text += "\n";

            text += getString(R.string.help_scanning_things_1st_page_note);

            mTVDesc.setText(text);
        } else if (mPageNumber == 1) {
            rootView = (ViewGroup) layoutInflater.inflate(R.layout.help_guide_2nd_page_scanning_things_2, viewGroup, false);

            mTVDesc = (TextView) rootView.findViewById(R.id.text_desc);

            mIVImage = (ImageView) rootView.findViewById(R.id.image_guide);

            String text = "";
            text += getString(R.string.help_guide_number_2);

            if (CountryUtil.isUSModel()) {
                mIVImage.setImageResource(R.drawable.scanner_help_img_05_in);
                // Here the replacement is a range string, in inches or centimeters.
                text += getString(R.string.help_scanning_things_2nd_page_desc).replace("%s", getString(R.string.help_unit_10inches_30inches));
            } else {
                text += getString(R.string.help_scanning_things_2nd_page_desc).replace("%s", getString(R.string.help_unit_20cm_80cm));
            }
            text += "\n";

            text += getString(R.string.help_scanning_things_2nd_page_note);

            mTVDesc.setText(text);
        } else if (mPageNumber == 2) {
            rootView = (ViewGroup) layoutInflater.inflate(R.layout.help_guide_2nd_page_scanning_things_3, viewGroup, false);

            mIVImage = (ImageView) rootView.findViewById(R.id.image_guide);

            mTVDesc = (TextView) rootView.findViewById(R.id.text_desc);

            String text = "";
            text += getString(R.string.help_guide_number_3);
            text += getString(R.string.help_scanning_things_3rd_page_desc);

            mTVDesc.setText(text);
        }

        int screenSizeX;

        // Rounded-border background; setClipToOutline below clips the picture to it.
        GradientDrawable d = (GradientDrawable) getContext().getDrawable(R.drawable.image_round_border_24dp_light_theme);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenSizeX = size.x;

        // The height equals the display width in pixels, so a 1080 px wide screen gives a 1080 px
        // tall image.
        mIVImage.getLayoutParams().height = screenSizeX;
        mIVImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mIVImage.setBackground(d);
        mIVImage.setClipToOutline(true);

        mIVNavigatorPreviousButton = rootView.findViewById(R.id.navigation_previous_image);
        mIVNavigatorPreviousButton.setClickable(true);
        mIVNavigatorPreviousButton.setOnClickListener(mButtonListener);

        mIVNavigatorNextButton = rootView.findViewById(R.id.navigation_next_image);
        mIVNavigatorNextButton.setClickable(true);
        mIVNavigatorNextButton.setOnClickListener(mButtonListener);

        return rootView;
    }

    View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The callback is looked up on every click instead of being cached.
            HelpFragmentCallbackInterface callback = getCallback();
            if (callback == null)
                return;
            // Callback methods count from one while pages count from zero, so Previous on page 2
            // calls onSet2ndPage. Previous on page 0 and Next on page 2 do nothing.
            if (v == mIVNavigatorPreviousButton) {
                if (mPageNumber == 1)
                    callback.onSet1stPage();
                else if (mPageNumber == 2)
                    callback.onSet2ndPage();
            } else if (v == mIVNavigatorNextButton) {
                if (mPageNumber == 0)
                    callback.onSet2ndPage();
                else if (mPageNumber == 1)
                    callback.onSet3rdPage();
            }
        }
    };
}
