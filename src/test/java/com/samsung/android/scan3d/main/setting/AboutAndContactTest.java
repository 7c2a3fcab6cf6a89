/*
 * Covers two settings entries under Robolectric. The About screen is built from the intent that
 * TestApp's startedBy gets from AboutActivity::startAboutactivity, and its summary must contain
 * the version. The gallery's contact-us menu item must be hidden until the members app is
 * installed. Once it is installed, choosing the item must start an activity in that app's package.
 */
package com.samsung.android.scan3d.main.setting;

import android.app.Activity;
import android.widget.TextView;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.gallery.Scan3DGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.samsung.android.scan3d.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAndContactTest {

    @Test
    public void aboutOpensTheAboutScreenWithTheVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, startedBy(AboutActivity::startAboutactivity)).setup().get();
        TextView summary = about.findViewById(R.id.summary);
        assertTrue(summary.getText().toString().contains("1.0.00"));
    }

    @Test
    public void contactUsIsHiddenWithoutTheMembersAppAndStartsItWhenInstalled() {
        allowPermissions();
        // This gallery is built before installMembersApp, so its menu is made for a device without
        // the members app.
        assertFalse(more(Robolectric.buildActivity(Scan3DGalleryActivity.class).setup().get()).findItem(R.id.menu_contactus).isVisible());

        installMembersApp();
        // A fresh gallery is built after the install, so its menu is created with the members app
        // present.
        Activity gallery = Robolectric.buildActivity(Scan3DGalleryActivity.class).setup().get();
        choose(gallery, R.id.menu_contactus);
        // The intent the gallery started is taken from its shadow, and its package must be the
        // members app's.
        assertEquals("com.samsung.android.voc", shadowOf(gallery).getNextStartedActivity().getPackage());
    }
}
