/*
 * Checks when the scan screen asks a service for the account's country code. startScanScreen
 * clears the list of started services, creates Scan3DActivity and returns the first service it
 * requested. With an account, the test runs that service on the main looper and reads the stored
 * code and its time through PreferenceHelper. Without an account nothing is requested and the
 * stored code becomes NONE.
 */
package com.samsung.android.scan3d.main.Service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.msc.sa.service.RequestService;
import com.samsung.android.scan3d.main.Scan3DActivity;
import com.samsung.android.scan3d.main.arscan.scaninterface.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CountryCodeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the scan screen; returns the service it asked to start, or null. */
    private Intent startScanScreen() {
        // Clearing first makes a null result mean that this start asked for nothing.
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(Scan3DActivity.class).create();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void withAnAccountTheScanScreenSavesTheAccountsCountryCodeAndItsTime() {
        // The account type is the one the screen looks for; any name will do.
        shadowOf(AccountManager.get(app)).addAccount(new Account("a", "com.osp.app.signin"));
        long before = System.currentTimeMillis();
        Intent service = startScanScreen();
        assertEquals(SAConnectionService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SAConnectionService.class, service).create();
        shadowOf(getMainLooper()).idle();

        // The saved code must equal what RequestService reports, and its time must fall between
        // the start and now.
        assertEquals(RequestService.countryCode(), PreferenceHelper.loadSACc(app));
        long time = PreferenceHelper.loadSACcTime(app);
        assertTrue(time >= before && time <= System.currentTimeMillis());

        // a code younger than a day is not asked again
        assertNull(startScanScreen());
    }

    @Test
    public void withoutAnAccountNoneIsSavedAndNothingAsked() {
        // A code saved earlier is replaced by NONE when there is no account.
        PreferenceHelper.saveSACc(app, "US");
        assertNull(startScanScreen());
        assertEquals("NONE", PreferenceHelper.loadSACc(app));
    }
}
