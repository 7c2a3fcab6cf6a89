package com.samsung.android.scan3d.main.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.util.Scan3DUtil;

/**
 * About screen: the app name and the version name from the package info.
 */
public class AboutActivity extends Activity {
    /**
     * No extras are needed; the screen reads everything it shows from resources and the package.
     */
    public static void startAboutactivity(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The up arrow behaves as back.
     */
    @Override
    public boolean onNavigateUp() {
        super.onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);

        // The literal "%s" in the about title is replaced with the app name, as in the menu item.
        String title = getString(R.string.setting_about_vision_title2).replace("%s", getString(R.string.app_name));
        setTitle(title);
        getActionBar().setTitle(title);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        TextView versionView = (TextView) findViewById(R.id.summary);
        // about_version is a format string with the version name as its one argument.
        versionView.setText(getString(R.string.about_version, Scan3DUtil.getAppVersion(this)));
    }
}
