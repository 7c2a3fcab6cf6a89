package com.samsung.android.scan3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.samsung.android.scan3d.main.precondition.IntroPage.permission.PermissionUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests do around the app as a user or the phone would: permissions, waiting, menus, dialogs. */
public final class TestApp {

    /** The gate's permissions, as a user who allowed them earlier. */
    public static void allowPermissions() {
        // Granted up front, so no permission dialog appears and the gate passes straight through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getRequiredPermissions());
    }

    public static void installMembersApp() {
        PackageInfo members = new PackageInfo();
        // Only the package name is set. It is the same name ContactUsController checks.
        members.packageName = "com.samsung.android.voc";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(members);
    }

    /** The intent that the call starts from a plain activity standing for the calling screen. */
    public static Intent startedBy(Consumer<Activity> call) {
        // A fresh, fully set-up activity. The result is null if the call started nothing.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        call.accept(caller);
        return shadowOf(caller).getNextStartedActivity();
    }

    /** Lets the main looper's clock run (frames, engine messages) and other threads work until done holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(within(done));
    }

    public static boolean within(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms looper time plus 10 ms real sleep. That is 5 s of simulated
        // time and about 1 s of wall time before giving up.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Checked once more, so a condition met during the last round still counts.
        return done.getAsBoolean();
    }

    /** Waits until a thread has run what its queue (a GL thread's, a handler's) holds now. */
    public static void drain(Consumer<Runnable> queue) {
        CountDownLatch done = new CountDownLatch(1);
        // The latch runs after everything already in an in-order queue, so its countdown marks
        // that work as done.
        queue.accept(done::countDown);
        try {
            // A 60 s cap makes a stalled thread fail the test instead of hanging it.
            assertTrue(done.await(60, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen's more menu. */
    public static Menu more(Activity screen) {
        screen.findViewById(R.id.button_setting).performClick();
        // Assumes the more button opens a PopupMenu and takes the latest one as this screen's.
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    /** Chooses the item, which must be showing, from the screen's more menu. */
    public static void choose(Activity screen, int item) {
        MenuItem chosen = more(screen).findItem(item);
        assertTrue(chosen.isVisible());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Invokes the item listener directly, as a tap on the item would, then runs whatever the
        // choice posted.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(chosen);
        shadowOf(getMainLooper()).idle();
    }

    public static AlertDialog dialog() {
        // The most recently shown dialog. Anything other than an AlertDialog throws
        // ClassCastException here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void dialogButton(int which) {
        // Idles afterwards so the button's posted work has finished when the caller checks.
        dialog().getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
