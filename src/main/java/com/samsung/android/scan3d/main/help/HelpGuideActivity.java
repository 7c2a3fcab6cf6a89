/*
 * Shows one help topic as a row of fragment pages in a ViewPager2. onCreate reads the topic from
 * the "page" extra, titles the action bar from it, and attaches an adapter whose page count and
 * fragment class both come from that same topic. Each page fragment gets this activity as its
 * callback, and its arrows call the onSet…Page methods to move the pager. mTopic has to be set
 * before the adapter is attached, because the adapter reads it for every count and page it builds.
 */
package com.samsung.android.scan3d.main.help;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.help.page.HelpFragmentCallbackInterface;
import com.samsung.android.scan3d.main.help.page.HelpFragmentPlayingWithModels;
import com.samsung.android.scan3d.main.help.page.HelpFragmentScanningPeople;
import com.samsung.android.scan3d.main.help.page.HelpFragmentScanningThings;

/**
 * Pages of one help topic, picked by the "page" extra from HelpIntroActivity: 1 scanning people,
 * 2 scanning things, 3 playing with models.
 */
public class HelpGuideActivity extends FragmentActivity implements HelpFragmentCallbackInterface {
    private static final String TAG = HelpGuideActivity.class.getSimpleName();

    /**
     * These values follow the numbering of the "page" extra. Any other value falls through every
     * branch below to scanning people: that title, three pages and the people fragments.
     */
    private static final int SCANNING_PEOPLE = 1;
    private static final int SCANNING_THINGS = 2;
    private static final int PLAYING_WITH_MODELS = 3;

    private ViewPager2 mViewPager;
    /**
     * Written once in onCreate and then read by refreshActionBar and by the adapter. Changing it
     * later would not re-count the pages that are already shown.
     */
    private int mTopic = SCANNING_PEOPLE;

    // The page arrows inside each fragment call back here to move the pager; pages that the
    // system restores find this activity as their host.
    @Override
    public void onSet1stPage() {
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onSet2ndPage() {
        mViewPager.setCurrentItem(1);
    }

    @Override
    public void onSet3rdPage() {
        mViewPager.setCurrentItem(2);
    }

    @Override
    public void onSet4thPage() {
        // Only the playing-with-models topic has a fourth page to move to.
        mViewPager.setCurrentItem(3);
    }

    /**
     * Treats Up like Back, so leaving goes to whatever started this screen. Returning true tells
     * the framework that Up was handled.
     */
    @Override
    public boolean onNavigateUp() {
        super.onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives scanning people, the same as the field's start value.
        mTopic = getIntent().getIntExtra("page", SCANNING_PEOPLE);
        Log.d(TAG, "onCreate: mTopic : " + mTopic);
        setContentView(R.layout.help_guide_layout);

        mViewPager = (ViewPager2) findViewById(R.id.view_pager);
        // The adapter reads mTopic, so this has to come after the extra is read.
        mViewPager.setAdapter(new PagerAdapter());

        refreshActionBar();
    }

    /**
     * Picks the title with the same topic rule as the adapter, so an unknown topic is labelled
     * scanning people. It relies on getActionBar() returning the platform action bar of this
     * FragmentActivity.
     */
    private void refreshActionBar() {
        int title = R.string.help_scanning_people;
        if (mTopic == SCANNING_THINGS) {
            title = R.string.help_scanning_things;
        } else if (mTopic == PLAYING_WITH_MODELS) {
            title = R.string.help_playing_with_models;
        }
        // Sets the activity title as well as the bar title, so getTitle() reports the topic too.
        setTitle(title);
        getActionBar().setTitle(title);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(getColor(R.color.help_image_BackgroundColor)));
    }

    /**
     * Scanning people and things have three pages each, playing with models four.
     */
    private class PagerAdapter extends FragmentStateAdapter {
        PagerAdapter() {
            // Binds the adapter to this activity's fragment manager and lifecycle. This lets the
            // pages be kept and restored across recreation.
            super(HelpGuideActivity.this);
        }

        @Override
        public int getItemCount() {
            // For example, topic 3 gives positions 0 to 3, and topics 1 and 2 give 0 to 2.
            return (mTopic == PLAYING_WITH_MODELS) ? 4 : 3;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // The position goes to each fragment's create method, which chooses that page's
            // content inside the topic.
            if (mTopic == SCANNING_THINGS) {
                return HelpFragmentScanningThings.create(position, HelpGuideActivity.this);
            } else if (mTopic == PLAYING_WITH_MODELS) {
                return HelpFragmentPlayingWithModels.create(position, HelpGuideActivity.this);
            }
            return HelpFragmentScanningPeople.create(position, HelpGuideActivity.this);
        }
    }
}
