package com.samsung.android.scan3d.main.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.ui.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAndContactTest {

    @Test
    public void aboutOpensTheAboutScreenWithTheVersion() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AboutActivity.startAboutactivity(caller);
        Intent started = shadowOf(caller).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        TextView summary = about.findViewById(R.id.summary);
        assertTrue(summary.getText().toString().contains("1.0.00"));
    }

    @Test
    public void contactUsIsHiddenWithoutTheMembersAppAndStartsItWhenInstalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(contactItemVisible(activity));

        PackageInfo members = new PackageInfo();
        members.packageName = "com.samsung.android.voc";
        shadowOf(activity.getPackageManager()).installPackage(members);
        assertTrue(contactItemVisible(activity));

        ActionBar.startContactUsactivity(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.samsung.android.voc", started.getPackage());
    }

    private static boolean contactItemVisible(Activity activity) {
        ActionBar bar = new ActionBar(activity);
        bar.setMenu(activity, R.menu.menu_scan);
        Menu menu = ((PopupMenu) ReflectionHelpers.getField(bar, "mPopupMenu")).getMenu();
        return menu.findItem(R.id.menu_contactus).isVisible();
    }
}
