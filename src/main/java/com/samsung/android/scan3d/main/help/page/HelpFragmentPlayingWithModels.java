/*
 * Builds one page of the "playing with models" guide, choosing the layout and text by a page
 * number from 0 to 3. create() stores the number in the fragment arguments, which the framework
 * restores with the fragment. It also hands over a HelpFragmentCallbackInterface, and when that
 * field is null onCreate falls back to the host activity. onCreateView fills the description,
 * gives the guide image the screen width as its height, clips it to rounded corners and wires the
 * previous and next arrows. The arrows ask the callback to switch pages. Page 3 puts inline button
 * icons in place of two tokens in its text.
 */
package com.samsung.android.scan3d.main.help.page;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.samsung.android.scan3d.R;

public class HelpFragmentPlayingWithModels extends Fragment {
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
     * Zero-based page index from 0 to 3, read from the arguments in onCreate.
     */
    private int mPageNumber;

    /**
     * Only the page number travels in the arguments; the callback field is lost when the framework
     * rebuilds the fragment, hence the fallback in onCreate.
     */
    public static HelpFragmentPlayingWithModels create(int pageNumber, HelpFragmentCallbackInterface callback) {
        HelpFragmentPlayingWithModels fragment = new HelpFragmentPlayingWithModels();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);

        fragment.setArguments(args);

        fragment.mHelpCallback = callback;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is set only when something such as create() supplied arguments; if the
        // "page" key is missing, getInt returns 0.
        mPageNumber = getArguments().getInt("page");
        // Fills the callback only when create() did not, for example after the framework rebuilds
        // the fragment through its no-argument constructor.
        if (mHelpCallback == null && getActivity() instanceof HelpFragmentCallbackInterface)
            mHelpCallback = (HelpFragmentCallbackInterface) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        ViewGroup rootView = viewGroup;

        if (mPageNumber == 0) {
            rootView = (ViewGroup) layoutInflater.inflate(R.layout.help_guide_3rd_page_playing_with_models_1, viewGroup, false);

            mTVDesc = (TextView) rootView.findViewById(R.id.text_desc);
            mTVDesc.setText(getString(R.string.help_playing_with_models_1st_desc_1));
        } else if (mPageNumber == 1) {
            rootView = (ViewGroup) layoutInflater.inflate(R.layout.help_guide_3rd_page_playing_with_models_2, viewGroup, false);

            mTVDesc = (TextView) rootView.findViewById(R.id.text_desc);
            mTVDesc.setText(getString(R.string.help_playing_with_models_2nd_desc_1));
        } else if (mPageNumber == 2) {
            rootView = (ViewGroup) layoutInflater.inflate(R.layout.help_guide_3rd_page_playing_with_models_3, viewGroup, false);

            mTVDesc = (TextView) rootView.findViewById(R.id.text_desc);

            // Produces title, newline, "1" prefix plus step one, newline, "2" prefix plus step
            // two, newline, then the caution.
            String text = "";
            text += getString(R.string.help_guide_title_to_take_pictures_and_dance_with_your_model);
            text += "\n";

            text += getString(R.string.help_guide_number_1);
            text += getString(R.string.help_playing_with_models_3rd_desc_1);
            text += "\n";

            text += getString(R.string.help_guide_number_2);
            text += getString(R.string.help_playing_with_models_3rd_desc_2);
            text += "\n";

            text += getString(R.string.help_playing_with_models_caution);

            mTVDesc.setText(text);
        } else if (mPageNumber == 3) {
            rootView = (ViewGroup) layoutInflater.inflate(R.layout.help_guide_3rd_page_playing_with_models_4, viewGroup, false);

            mTVDesc = (TextView) rootView.findViewById(R.id.text_desc);

            String text = "";
            text += getString(R.string.help_playing_with_models_4th_desc_1);
            text += "\n";

            text += getString(R.string.help_playing_with_models_caution);

            mTVDesc.setText(text);

            // The line height is used as the icon's edge length so each icon fits within one line
            // of text.
            int iconSize = mTVDesc.getLineHeight();

            // Replace the placeholders with inline button icons
            SpannableString str = new SpannableString(text);
            // The icons are placed by searching for the literal tokens "%1$s" and "%2$s" in the
            // unformatted text. Each span covers the token's four characters, so the icon is drawn
            // in place of the token.
            Drawable dr = (Drawable) getResources().getDrawable(R.drawable.scanner_3d_shutter_record);
            dr.setBounds(0, 0, iconSize, iconSize);
            ImageSpan span = new ImageSpan(dr);
            int index = str.toString().indexOf("%1$s");
            str.setSpan(span, index, index + "%1$s".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            dr = (Drawable) getResources().getDrawable(R.drawable.scanner_viewer_btn_body_tracking);
            dr.setBounds(0, 0, iconSize, iconSize);
            span = new ImageSpan(dr);
            index = str.toString().indexOf("%2$s");
            str.setSpan(span, index, index + "%2$s".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // BufferType.SPANNABLE keeps the image spans, and this call replaces the plain text
            // set just above.
            mTVDesc.setText(str, TextView.BufferType.SPANNABLE);
        }

        int screenSizeX;

        // Rounded-border background; together with setClipToOutline the image is clipped to that
        // rounded outline.
        GradientDrawable d = (GradientDrawable) getContext().getDrawable(R.drawable.image_round_border_24dp_light_theme);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenSizeX = size.x;

        mIVImage = rootView.findViewById(R.id.image_guide);
        // Makes the image as tall as the display is wide, for example 1080 px tall on a 1080 px
        // wide display; FIT_XY then stretches the picture to fill it.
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
            // Without a callback the arrows do nothing.
            if (mHelpCallback == null)
                return;
            // Callback methods count from one while mPageNumber counts from zero, so Next on page
            // 1 calls onSet3rdPage. Previous on page 0 and Next on page 3 have no target.
            if (v == mIVNavigatorPreviousButton) {
                if (mPageNumber == 1)
                    mHelpCallback.onSet1stPage();
                else if (mPageNumber == 2)
                    mHelpCallback.onSet2ndPage();
                else if (mPageNumber == 3)
                    mHelpCallback.onSet3rdPage();
            } else if (v == mIVNavigatorNextButton) {
                if (mPageNumber == 0)
                    mHelpCallback.onSet2ndPage();
                else if (mPageNumber == 1)
                    mHelpCallback.onSet3rdPage();
                else if (mPageNumber == 2)
                    mHelpCallback.onSet4thPage();
            }
        }
    };
}
