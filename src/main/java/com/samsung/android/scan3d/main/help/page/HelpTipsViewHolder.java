package com.samsung.android.scan3d.main.help.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.util.feature.CountryUtil;

public class HelpTipsViewHolder extends RecyclerView.ViewHolder {
    // Minimum thickness of the model.
    private static final int MODEL_MINIMUM_THICKNESS_INCH = 2;
    /**
     * Metric values are not conversions of the inch values: 2 in vs 4 cm, 10-30 in vs 20-80 cm.
     */
    private static final int MODEL_MINIMUM_THICKNESS_CM = 4;

    // Stay away distance from the model.
    private static final int STAY_AWAY_DIST_FROM_INCH = 10;
    private static final int STAY_AWAY_DIST_TO_INCH = 30;

    // Stay away distance from the model.
    private static final int STAY_AWAY_DIST_FROM_CM = 20;
    private static final int STAY_AWAY_DIST_TO_CM = 80;

    // Current page number
    private final int mPageNumber;

    // Callback for touch event
    private final HelpFragmentCallbackInterface mHelpCallback;

    /**
     * Constructor.
     * @param inflater inflater from caller function
     * @param parent  parent view
     * @param pageNumber current page number
     * @param helpCallback Callback for touch event
     */
    public HelpTipsViewHolder(LayoutInflater inflater, ViewGroup parent, int pageNumber,
                              HelpFragmentCallbackInterface helpCallback) {
        // The view must exist before super() runs, so inflation is done by a static helper that
        // cannot use instance fields.
        super(inflateView(inflater, parent, pageNumber));

        mPageNumber = pageNumber;
        mHelpCallback = helpCallback;
    }

    /**
     * Create HelpTipsViewHolder instance.
     * @param inflater inflater from caller function
     * @param parent parent view
     * @param pageNumber current page number
     * @param helpCallback Callback for touch event
     * @return HelpTipsViewHolder instance
     */
    public static HelpTipsViewHolder create(LayoutInflater inflater, ViewGroup parent, int pageNumber,
                                            HelpFragmentCallbackInterface helpCallback) {
        return new HelpTipsViewHolder(inflater, parent, pageNumber, helpCallback);
    }

    /**
     * Inflate view based on the page number.
     * @param inflater inflater from caller function
     * @param parent  parent view
     * @param pageNumber current page number
     * @return view instance
     */
    private static View inflateView(LayoutInflater inflater, ViewGroup parent, int pageNumber) {
        // Strings are formatted with the inflater's context so they follow that context's locale
        // and resources.
        final Context context = inflater.getContext();
        final ViewGroup account;

        if (pageNumber == 0) {
            account = (ViewGroup) inflater.inflate(R.layout.help_tips_1st_page_scanning_objects_scan,
                    parent, false);

            TextView accountLabel = (TextView) account.findViewById(R.id.text_sub_desc_3);

            // US models show a different guide image and distances in inches; others get
            // centimetres, e.g. "20" to "80".
            if (CountryUtil.isUSModel()) {
                ImageView image = (ImageView) account.findViewById(R.id.image_guide);
                image.setImageResource(R.drawable.tips_object_01_2);
                accountLabel.setText(context.getString(
                        R.string.help_tips_page_1_scanning_objects_desc_3_inch,
                        STAY_AWAY_DIST_FROM_INCH, STAY_AWAY_DIST_TO_INCH));
            } else {
                accountLabel.setText(context.getString(
                        R.string.help_tips_page_1_scanning_objects_desc_3,
                        STAY_AWAY_DIST_FROM_CM, STAY_AWAY_DIST_TO_CM));
            }
        } else if (pageNumber == 1) {
            account = (ViewGroup) inflater.inflate(R.layout.help_tips_2nd_page_scanning_people, parent, false);
        } else if (pageNumber == 2) {
            account = (ViewGroup) inflater.inflate(R.layout.help_tips_3rd_page_play_with_model, parent, false);

            TextView accountLabel = (TextView) account.findViewById(R.id.text_sub_desc_2);
            if (CountryUtil.isUSModel()) {
                // Plural form is chosen by the thickness value itself (2), which is also the
                // format argument.
                accountLabel.setText(context.getResources().getQuantityString(
                        R.plurals.help_tips_page_3_play_with_model_desc_2_inch,
                        MODEL_MINIMUM_THICKNESS_INCH, MODEL_MINIMUM_THICKNESS_INCH));
            } else {
                accountLabel.setText(context.getString(
                        R.string.help_tips_page_3_play_with_model_desc_2, MODEL_MINIMUM_THICKNESS_CM));
            }
        } else {
            // Only pages 0..2 have layouts; the activity's adapter reports exactly 3 items, so
            // other view types are not expected.
            throw new IllegalArgumentException("Unexpected pageNumber: " + pageNumber);
        }

        return account;
    }
}
