/*
 * Shows the three tips pages in a ViewPager2, with previous and next arrows and a page indicator
 * kept in step with the current page. The starting page comes from the intent extra "position", or
 * from saved state when the activity is recreated. It is held in mPositionOfPage, which
 * onPageSelected updates and onSaveInstanceState writes back. Swipes reach onPageSelected, which
 * logs the direction and refreshes the arrows, the screen id and the title; arrow clicks go
 * through mHelpCallback, which moves the pager. PagerAdapter builds each page by passing its
 * position to HelpTipsViewHolder as the view type.
 */
package com.samsung.android.scan3d.main.help;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.samsung.android.compat.SemMembers;
import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.help.page.HelpFragmentCallbackInterface;
import com.samsung.android.scan3d.main.help.page.HelpTipsViewHolder;
import com.samsung.android.scan3d.main.logging.SALogUtil;

public class HelpTipsActivity extends FragmentActivity {
    // Tag for the class name
    private static final String TAG = HelpTipsActivity.class.getSimpleName();
    private static final int HANDLER_APPLICATION_FINISH = 1;

    private ViewPager2 mViewPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Zero-based index of the page on screen. onPageSelected compares it with the new position
     * before overwriting it, and setSALoggingScreenId reads it.
     */
    private int mPositionOfPage = 0;
    /**
     * Starts at 1 and is replaced with 3 by the PagerAdapter constructor in getViewID. It sets the
     * adapter's item count and the "page N of M" accessibility text.
     */
    private int mCountOfPage = 1;
    private TextView mTVNavigationPage;
    private ImageView mIVNavigationPreviousButton;
    private ImageView mIVNavigationNextButton;

    /**
     * OnPageChangeCallback().
     * Call from ViewPager2#mCallbacks when ViewPager2 page is changing
     */
    private ViewPager2.OnPageChangeCallback mPagerCallback = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageSelected(int position) {
            // The old index must be compared before it is overwritten below. Moving from page 2 to
            // 1 sends "1002", moving from 0 to 1 sends "1001", and an unchanged index sends
            // neither.
            if (mPositionOfPage > position) {
                SALogUtil.sendSAEventLog("1002");
            } else if (mPositionOfPage < position) {
                SALogUtil.sendSAEventLog("1001");
            }
            mPositionOfPage = position;
            Log.d(TAG, "onPageSelected mPositionOfPage: " + mPositionOfPage);
            // The field is updated first because setSALoggingScreenId reads it rather than taking
            // an argument.
            setNavigatorButton(mPositionOfPage);
            setSALoggingScreenId();
            setPageTitle(mPositionOfPage);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    // Callback for touch event on the page
    private HelpFragmentCallbackInterface mHelpCallback = new HelpFragmentCallbackInterface() {
        /* This callback mean go to the 1st page */
        @Override
        public void onSet1stPage() {
            // When the page changes, setCurrentItem also triggers onPageSelected. The direct call
            // updates the arrows and indicator at once, even when the index stays the same.
            mViewPager.setCurrentItem(0);
            setNavigatorButton(0);
        }

        /* This callback mean go to the 2nd page */
        @Override
        public void onSet2ndPage() {
            mViewPager.setCurrentItem(1);
            setNavigatorButton(1);
        }

        /* This callback mean go to the 3rd page */
        @Override
        public void onSet3rdPage() {
            mViewPager.setCurrentItem(2);
            setNavigatorButton(2);
        }

        /* The tips have three pages only */
        @Override
        public void onSet4thPage() {
        }
    };

    /**
     * Previous moves from page 1 to 0 and from 2 to 1; next moves from 0 to 1 and from 1 to 2. A
     * press that would leave the range 0 to 2 does nothing.
     */
    View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mIVNavigationPreviousButton) {
                /* This callback mean go to previous page */
                if (mPositionOfPage == 1) {
                    mHelpCallback.onSet1stPage();
                } else if (mPositionOfPage == 2) {
                    mHelpCallback.onSet2ndPage();
                }
            } else if (v == mIVNavigationNextButton) {
                /* This callback mean go to next page */
                if (mPositionOfPage == 0) {
                    mHelpCallback.onSet2ndPage();
                } else if (mPositionOfPage == 1) {
                    mHelpCallback.onSet3rdPage();
                }
            }
        }
    };

    @Override
    public boolean onNavigateUp() {
        // Calls the superclass back handling directly, so this class's onBackPressed override and
        // its log line are skipped. It then logs "1050" and reports the up event as handled.
        super.onBackPressed();
        SALogUtil.sendSAEventLog("1050");
        return true;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent value is the default, and saved state wins on recreation. For example,
        // rotating after swiping to page 2 restores 2, whatever the intent held.
        mPositionOfPage = this.getIntent().getIntExtra("position", 0);
        if (savedInstanceState != null) {
            mPositionOfPage = savedInstanceState.getInt("position",
                    mPositionOfPage);
        }
        Log.d(TAG, "onCreate: mPositionOfPage : " + mPositionOfPage);
        // Must come before getViewID, because every view lookup there needs this layout.
        setContentView(R.layout.help_tips_layout);

        getViewID();

        refreshActionBar();

        // Only the title is set here; the arrows and indicator text are set by setNavigatorButton,
        // which runs from onPageSelected or the page callbacks.
        setPageTitle(mPositionOfPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Configuration config = getResources().getConfiguration();

        // isInMultiWindowMode needs API 24. The desktop check reads semDesktopModeEnabled from the
        // configuration through SemMembers and compares it with 1. In either mode the task's
        // activities are finished, and the return skips the screen-id update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode() || SemMembers.field(config, "semDesktopModeEnabled") == 1) {
                Log.d(TAG, "Multi window and Desktop mode");
                finishAffinity();
                return;
            }
        }

        setSALoggingScreenId();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.v(TAG, "onSaveInstanceState");

        outState.putInt("position", mPositionOfPage);
    }

    private void getViewID() {
        Log.d(TAG, "getViewID");

        mViewPager = (ViewPager2) findViewById(R.id.view_pager);
        // The constructor sets mCountOfPage to 3, which the content description below depends on.
        mPagerAdapter = new PagerAdapter(3);
        mViewPager.refreshDrawableState();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.registerOnPageChangeCallback(mPagerCallback);
        // Jumps to the starting page from onCreate, for example 1 when the intent asked for the
        // second page.
        mViewPager.setCurrentItem(mPositionOfPage);

        mViewPager.setAccessibilityDelegate(new View.AccessibilityDelegate(){
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event){
                // Scroll events are dropped so page swipes do not raise scroll announcements.
                if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED){
                    return false;
                }

                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        });

        mIVNavigationPreviousButton = (ImageView) findViewById(R.id.navigation_previous_image);
        mIVNavigationPreviousButton.setClickable(true);
        mIVNavigationPreviousButton.setOnClickListener(mButtonListener);

        mIVNavigationNextButton = (ImageView) findViewById(R.id.navigation_next_image);
        mIVNavigationNextButton.setClickable(true);
        mIVNavigationNextButton.setOnClickListener(mButtonListener);

        mTVNavigationPage = (TextView) findViewById(R.id.navigation_text);
        // The page index is zero-based, so page 1 of 3 passes 2 and 3 to the string.
        mTVNavigationPage.setContentDescription(getString(R.string.voice_assistant_page_indicator,
                mPositionOfPage + 1, mCountOfPage));
    }

    private void refreshActionBar() {
        String label_action_bar = getString(R.string.camera_default_label_tips);
        getActionBar().setTitle(label_action_bar + "  ");
        // The platform action bar's home-as-up button is handled by onNavigateUp above.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(getColor(R.color.help_image_BackgroundColor)));
    }

    /**
     * This function set indicator in help screen.
     * @param i position of pages.
     */
    private void setNavigatorButton(int i) {
        Log.d(TAG, "setNavigatorButton: " + i);
        // These lookups cover a call made before getViewID has stored the views. They attach the
        // same listener, so a click behaves the same either way.
        if (mIVNavigationPreviousButton == null) {
            mIVNavigationPreviousButton = (ImageView) findViewById(R.id.navigation_previous_image);
            mIVNavigationPreviousButton.setClickable(true);
            mIVNavigationPreviousButton.setOnClickListener(mButtonListener);
        }

        if (mIVNavigationNextButton == null) {
            mIVNavigationNextButton = (ImageView) findViewById(R.id.navigation_next_image);
            mIVNavigationNextButton.setClickable(true);
            mIVNavigationNextButton.setOnClickListener(mButtonListener);
        }

        if (mTVNavigationPage == null) {
            mTVNavigationPage = (TextView) findViewById(R.id.navigation_text);
        }

        // An index outside 0 to 2 leaves the visibility and text unchanged, but the content
        // description below is still rewritten with i + 1.
        if (i == 0) {
            mIVNavigationPreviousButton.setVisibility(View.INVISIBLE);
            mIVNavigationNextButton.setVisibility(View.VISIBLE);
            mTVNavigationPage.setText(R.string.help_guide_page_1_3);
        } else if (i == 1) {
            mIVNavigationPreviousButton.setVisibility(View.VISIBLE);
            mIVNavigationNextButton.setVisibility(View.VISIBLE);
            mTVNavigationPage.setText(R.string.help_guide_page_2_3);
        } else if (i == 2) {
            mIVNavigationPreviousButton.setVisibility(View.VISIBLE);
            mIVNavigationNextButton.setVisibility(View.INVISIBLE);
            mTVNavigationPage.setText(R.string.help_guide_page_3_3);
        }

        mTVNavigationPage.setContentDescription(getString(R.string.voice_assistant_page_indicator,
                    i + 1, mCountOfPage));
    }

    /**
     * Sets the activity title for a page. Any other index, such as an intent position of 5, falls
     * back to the general tips label.
     */
    private void setPageTitle(int pageNumber) {
        switch (pageNumber) {
            case 0:
                setTitle(R.string.help_tips_page_1_scanning_objects_label);
                break;
            case 1:
                setTitle(R.string.help_tips_page_2_scanning_person_label);
                break;
            case 2:
                setTitle(R.string.help_tips_page_3_play_with_model_label);
                break;
            default:
                setTitle(R.string.camera_default_label_tips);
                break;
        }
    }

    private void setSALoggingScreenId() {
        Log.v(TAG, "setSALoggingScreenId");

        // Uses the stored field rather than an argument, so callers must update mPositionOfPage
        // first. Any other value sets no screen id.
        switch (mPositionOfPage) {
            case 0:
                SALogUtil.setSAScreenId("116");
                break;
            case 1:
                SALogUtil.setSAScreenId("115");
                break;
            case 2:
                SALogUtil.setSAScreenId("117");
                break;
            default:
        }
    }

    /**
     * Provides one item per tips page. Page content is fixed when the view is inflated, so binding
     * has nothing to do.
     */
    private class PagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public PagerAdapter(int countOfPage) {
            // This sets the outer activity's field as well, so the item count and the indicator
            // text read the same value.
            mCountOfPage = countOfPage;
            Log.d(TAG, "PagerAdapter: " + mCountOfPage);
        }

        @Override
        public int getItemCount() {
            return mCountOfPage;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type equals the position, so it arrives here as the page index.
            // HelpTipsViewHolder uses it to pick the page layout and rejects any value other than
            // 0, 1 or 2.
            return HelpTipsViewHolder.create(LayoutInflater.from(HelpTipsActivity.this),
                    parent, viewType, mHelpCallback);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            /* Do nothing */
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position has its own view type, so a holder built for one page is never reused
            // for another. Position 2 gives type 2, which inflates the third page.
            return position;
        }
    }
}
