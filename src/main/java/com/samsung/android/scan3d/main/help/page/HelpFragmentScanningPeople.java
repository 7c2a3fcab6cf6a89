/*
 * Builds one page of the "scanning people" guide, choosing the layout and a numbered description
 * by a page number from 0 to 2. The number goes into the fragment arguments through create(), and
 * the navigation callback comes from create() or else from the host activity in onCreate. On page
 * 1 the text uses inches on US models and centimeters elsewhere, according to
 * CountryUtil.isUSModel(). Every page gets an image as tall as the screen is wide with rounded
 * clipping, plus previous and next arrows that ask the callback to switch pages.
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

public class HelpFragmentScanningPeople extends Fragment {
    private ImageView mIVImage;
    private ImageView mIVNavigatorPreviousButton;
    private ImageView mIVNavigatorNextButton;
    private TextView mTVDesc;
    /**
     * Per instance: set by create(), or taken from the host activity when the system restores
     * this page.
     */
    private HelpFragmentCallbackInterface mHelpCallback;

    /**
     * Zero-based page index from 0 to 2, read from the arguments in onCreate.
     */
    private int mPageNumber;

    /**
     * The page number is stored in arguments so it survives the fragment being rebuilt; the
     * callback is only a plain field.
     */
    public static HelpFragmentScanningPeople create(int pageNumber, HelpFragmentCallbackInterface callback) {
        HelpFragmentScanningPeople fragment = new HelpFragmentScanningPeople();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);

        fragment.setArguments(args);

        fragment.mHelpCallback = callback;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "page" key reads as 0, which shows the first page.
        mPageNumber = getArguments().getInt("page");
        // Used when create() supplied no callback, for example after the framework rebuilds the
        // fragment without create().
        if (mHelpCallback == null && getActivity() instanceof HelpFragmentCallbackInterface)
            mHelpCallback = (HelpFragmentCallbackInterface) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        ViewGroup rootView = viewGroup;

        if (mPageNumber == 0) {
            rootView = (ViewGroup) layoutInflater.inflate(R.layout.help_guide_1st_page_scanning_people_1, viewGroup, false);

            mTVDesc = (TextView) rootView.findViewById(R.id.text_desc);

            // Produces the "1" prefix plus the description, a newline, then the note.
            String text = "";
            text += getString(R.string.help_guide_number_1);
            text += getString(R.string.help_scanning_people_1st_page_desc);
            text += "\n";

            text += getString(R.string.help_scanning_people_1st_page_note);

            mTVDesc.setText(text);
        } else if (mPageNumber == 1) {
            rootView = (ViewGroup) layoutInflater.inflate(R.layout.help_guide_1st_page_scanning_people_2, viewGroup, false);

            mTVDesc = (TextView) rootView.findViewById(R.id.text_desc);

            String text = "";
            text += getString(R.string.help_guide_number_2);

            // String.replace swaps every literal "%s" in the description for the unit text: the
            // inch string on US models, the centimeter string everywhere else.
            if (CountryUtil.isUSModel())
                text += getString(R.string.help_scanning_people_2nd_page_desc).replace("%s", getString(R.string.help_unit_30inches));

            else
                text += getString(R.string.help_scanning_people_2nd_page_desc).replace("%s", getString(R.string.help_unit_80cm));

            mTVDesc.setText(text);
        } else if (mPageNumber == 2) {
            rootView = (ViewGroup) layoutInflater.inflate(R.layout.help_guide_1st_page_scanning_people_3, viewGroup, false);

            mTVDesc = (TextView) rootView.findViewById(R.id.text_desc);

            String text = "";
            text += getString(R.string.help_guide_number_3);
            text += getString(R.string.help_scanning_people_3rd_page_desc);

            mTVDesc.setText(text);
        }

        mIVImage = (ImageView) rootView.findViewById(R.id.image_guide);

        int screenSizeX;

        // Rounded-border background; with setClipToOutline the picture is cut to the rounded
        // outline.
        GradientDrawable d = (GradientDrawable) getContext().getDrawable(R.drawable.image_round_border_24dp_light_theme);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenSizeX = size.x;

        // The height equals the display width in pixels, and FIT_XY stretches the picture into
        // that space.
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
            // With no callback the arrows are inert.
            if (mHelpCallback == null)
                return;
            // Callback methods count from one while pages count from zero, so Next on page 0 calls
            // onSet2ndPage. Previous on page 0 and Next on page 2 do nothing.
            if (v == mIVNavigatorPreviousButton) {
                if (mPageNumber == 1)
                    mHelpCallback.onSet1stPage();
                else if (mPageNumber == 2)
                    mHelpCallback.onSet2ndPage();
            } else if (v == mIVNavigatorNextButton) {
                if (mPageNumber == 0)
                    mHelpCallback.onSet2ndPage();
                else if (mPageNumber == 1)
                    mHelpCallback.onSet3rdPage();
            }
        }
    };
}
