/*
 * Shows one page of a help tips pager, chosen by the page number that create stores in the
 * fragment arguments and onCreate reads back. onCreateView inflates the layout for that page. For
 * pages 0 and 2 it also fills a description string with distance or thickness numbers, in inches
 * or centimetres depending on CountryUtil.isUSModel(). The callback passed to create goes into a
 * static field shared by all instances, so the most recent create call sets it for every page.
 */
package com.samsung.android.scan3d.main.help.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.util.feature.CountryUtil;

public class HelpTipsFragment extends Fragment {

    private static HelpFragmentCallbackInterface mHelpCallback;

    private static final int STAY_AWAY_DIST_FROM_CM = 20;
    private static final int STAY_AWAY_DIST_TO_CM = 80;
    private static final int MODEL_MINIMUM_THICKNESS_CM = 4;

    private static final int STAY_AWAY_DIST_FROM_INCH = 10;
    private static final int STAY_AWAY_DIST_TO_INCH = 30;
    private static final int MODEL_MINIMUM_THICKNESS_INCH = 2;

    private int mPageNumber;
    private ImageView mTipsImage;
    private TextView mTipsDesc;

    /**
     * The page number goes into the arguments Bundle rather than a plain field so that it survives
     * the framework recreating the fragment, when onCreate reads it back.
     */
    public static HelpTipsFragment create(int pageNumber, HelpFragmentCallbackInterface callback) {
        HelpTipsFragment.mHelpCallback = callback;
        HelpTipsFragment fragment = new HelpTipsFragment();

        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mPageNumber = args.getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = container;
        if (mPageNumber == 0) {
            rootView = (ViewGroup) inflater.inflate(R.layout.help_tips_1st_page_scanning_objects_scan, container, false);
            mTipsDesc = rootView.findViewById(R.id.text_sub_desc_3);
            // US models get inch values and a different guide image, so the description is
            // formatted with 10 and 30 instead of 20 and 80.
            if (CountryUtil.isUSModel()) {
                mTipsImage = rootView.findViewById(R.id.image_guide);
                mTipsImage.setImageResource(R.drawable.tips_object_01_2);
                mTipsDesc.setText(getString(R.string.help_tips_page_1_scanning_objects_desc_3_inch, STAY_AWAY_DIST_FROM_INCH, STAY_AWAY_DIST_TO_INCH));
            } else {
                mTipsDesc.setText(getString(R.string.help_tips_page_1_scanning_objects_desc_3, STAY_AWAY_DIST_FROM_CM, STAY_AWAY_DIST_TO_CM));
            }
        } else if (mPageNumber == 1) {
            rootView = (ViewGroup) inflater.inflate(R.layout.help_tips_2nd_page_scanning_people, container, false);
        } else if (mPageNumber == 2) {
            rootView = (ViewGroup) inflater.inflate(R.layout.help_tips_3rd_page_play_with_model, container, false);
            mTipsDesc = rootView.findViewById(R.id.text_sub_desc_2);
            if (CountryUtil.isUSModel()) {
                // The inch count is both the plural quantity, which picks the string form for 2,
                // and the format argument that puts the number into that form.
                mTipsDesc.setText(getResources().getQuantityString(R.plurals.help_tips_page_3_play_with_model_desc_2_inch, MODEL_MINIMUM_THICKNESS_INCH, MODEL_MINIMUM_THICKNESS_INCH));
            } else {
                mTipsDesc.setText(getString(R.string.help_tips_page_3_play_with_model_desc_2, MODEL_MINIMUM_THICKNESS_CM));
            }
        }

        return rootView;
    }
}
