/*
 * Shows the help entry screen, where three tappable text items each open HelpGuideActivity with a
 * topic number in the "page" extra: 1 for scanning people, 2 for scanning things and 3 for playing
 * with models. The doPushGuide flag lets one tap start a guide, and onCreate and onStart clear it
 * again. The screen also caches whether night mode is on. When a configuration change flips that
 * state, setLayoutRefresh reapplies the action bar, starts this activity again with CLEAR_TOP and
 * NEW_TASK, and recolors the background and texts. Up navigation behaves like Back.
 */
package com.samsung.android.scan3d.main.help;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.samsung.android.scan3d.R;

public class HelpIntroActivity extends Activity {
    private static final String TAG = HelpIntroActivity.class.getSimpleName();

    /**
     * Night-mode state from the last check; onConfigurationChanged compares against it so the
     * refresh runs only when the mode actually flips.
     */
    private boolean isNightMode = false;

    private TextView mTVScanningPeople;
    private TextView mTVScanningSomething;
    private TextView mTVPlayingWithModels;
    private RelativeLayout mLayoutMain;

    /**
     * Topic numbers sent to HelpGuideActivity as the "page" extra, one per text item.
     */
    private int SCANNING_PEOPLE = 1;
    private int SCANNING_THINGS = 2;
    private int PLAYING_WITH_MODELS = 3;
    /**
     * Set when a topic is tapped, and cleared in onCreate and onStart, so further taps do nothing
     * until this activity starts again.
     */
    private boolean doPushGuide = false;

    public boolean isNightMode(Configuration newConfig) {
        // Keeps only the night bits of uiMode; UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
        // give false.
        final int mode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean isNightMode = isNightMode(getResources().getConfiguration());
        // Nothing is redrawn when the change does not touch night mode, for example a rotation
        // while staying in day mode.
        if (this.isNightMode != isNightMode) {
            this.isNightMode = isNightMode;

            setLayoutRefresh();
            refreshActionBar();
        }
    }

    @Override
    public boolean onNavigateUp() {
        // The action bar's up arrow acts exactly like Back; returning true marks the event as
        // handled.
        super.onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        setContentView(R.layout.help_intro_layout);

        // Records the starting mode so the first configuration change has something to compare
        // against.
        isNightMode = isNightMode(getResources().getConfiguration());

        setTheme(R.style.AppTheme);

        // Must follow setContentView, because it looks the views up in the inflated layout.
        getViewID();

        refreshActionBar();

        doPushGuide = false;

        setTitle(getString(R.string.actionbar_goto_help));
    }

    @Override
    protected void onStart() {
        super.onStart();

        doPushGuide = false;
    }

    /**
     * Called from onCreate and again after a night-mode flip, so the background color resource
     * resolves against the current configuration.
     */
    void refreshActionBar() {
        getActionBar().setTitle(R.string.actionbar_goto_help);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        getActionBar().setBackgroundDrawable(new ColorDrawable(getColor(R.color.help_image_BackgroundColor)));
    }

    void refreshStatusBar() {
        // Starts this activity anew; CLEAR_TOP removes any activities above an existing instance
        // in its task.
        Intent intent = new Intent(this, HelpIntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Binds the three topic views to the shared click listener. Each view's content description is
     * its topic string, a space, then the button string.
     */
    private void getViewID() {
        Log.d(TAG, "getViewID");

        mLayoutMain = findViewById(R.id.main_layout);

        mTVScanningPeople = (TextView) findViewById(R.id.scanning_people_text);
        mTVScanningPeople.setClickable(true);
        mTVScanningPeople.setOnClickListener(mButtonListener);
        mTVScanningPeople.setContentDescription(getString(R.string.help_scanning_people)
                + " "
                + getString(R.string.button));

        mTVScanningSomething = (TextView) findViewById(R.id.scanning_things_text);
        mTVScanningSomething.setClickable(true);
        mTVScanningSomething.setOnClickListener(mButtonListener);
        mTVScanningSomething.setContentDescription(getString(R.string.help_scanning_things)
                + " "
                + getString(R.string.button));

        mTVPlayingWithModels = (TextView) findViewById(R.id.playing_with_models_text);
        mTVPlayingWithModels.setClickable(true);
        mTVPlayingWithModels.setOnClickListener(mButtonListener);
        mTVPlayingWithModels.setContentDescription(getString(R.string.help_playing_with_models)
                + " "
                + getString(R.string.button));
    }

    private void setLayoutRefresh() {
        Log.d(TAG, "setLayoutRefresh");

        refreshActionBar();
        refreshStatusBar();

        setTheme(R.style.AppTheme);

        // The null checks cover a refresh that runs before getViewID has bound the views.
        if (mLayoutMain != null) {
            mLayoutMain.setBackgroundColor(getColor(R.color.help_image_BackgroundColor));
        }

        if (mTVScanningPeople != null) {
            mTVScanningPeople.setTextColor(getColor(R.color.help_text_color));
        }

        if (mTVScanningSomething != null) {
            mTVScanningSomething.setTextColor(getColor(R.color.help_text_color));
        }

        if (mTVPlayingWithModels != null) {
            mTVPlayingWithModels.setTextColor(getColor(R.color.help_text_color));
        }
    }

    View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped view is matched by reference; any other view is ignored.
            if (v == mTVScanningPeople) {
                if (doPushGuide == false) {
                    doPushGuide = true;

                    startHelpGuideActivity(HelpIntroActivity.this, SCANNING_PEOPLE);
                }
            } else if (v == mTVScanningSomething) {
                if (doPushGuide == false) {
                    doPushGuide = true;

                    startHelpGuideActivity(HelpIntroActivity.this, SCANNING_THINGS);
                }
            } else if (v == mTVPlayingWithModels) {
                if (doPushGuide == false) {
                    doPushGuide = true;

                    startHelpGuideActivity(HelpIntroActivity.this, PLAYING_WITH_MODELS);
                }
            }
        }
    };

    /**
     * pageNum arrives in HelpGuideActivity as the int extra "page".
     */
    public static void startHelpGuideActivity(Activity activity, int pageNum) {
        Intent intent = new Intent(activity, HelpGuideActivity.class);
        intent.putExtra("page", pageNum);
        activity.startActivity(intent);
    }
}
