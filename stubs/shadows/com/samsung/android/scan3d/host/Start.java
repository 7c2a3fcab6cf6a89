package com.samsung.android.scan3d.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.samsung.android.scan3d.main.update.util.stub.StubStoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The host's part of starting the app, as a phone does it: starts the manifest's launcher
 * activity, answers a permission request as a user who allows, follows every activity the app
 * starts, then prints the screen it reaches (texts, and [descriptions] of views without text) and
 * writes a screenshot to target/start-screen.png. The update check asks the local store stand-in.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubStoreServer.start();
        Activity activity = run(launchIntent());
        System.out.println("Screen: " + activity.getClass().getName());
        if (activity.getActionBar() != null) {
            System.out.println("Action bar: " + activity.getActionBar().getTitle());
        }
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        visibleTexts(root, texts);
        System.out.println("Texts: " + texts);
        System.out.println("Screenshot: " + screenshot(root, new File("target/start-screen.png")));
    }

    /** The launcher intent from the manifest. */
    public static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Starts the activity the intent names and follows what it starts; returns the last one. */
    public static Activity run(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = null;
        // Follows at most 10 activity starts in a row, while a phone starts every activity the app
        // asks for.
        for (int step = 0; step < 10 && intent != null; step++) {
            String cls = intent.getComponent().getClassName();
            System.out.println("Start: " + cls);
            activity = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent)
                    .setup().windowFocusChanged(true).get();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            allowPermissions(activity);
            intent = null;
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().startsWith(context.getPackageName())) {
                    intent = next;
                } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    System.out.println("Started outside the app: " + next);
                }
            }
        }
        return activity;
    }

    /** Answers the activity's last permission request as a user who allows them all. */
    public static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(getMainLooper()).idle();
    }

    private static void visibleTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
            out.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static File screenshot(View root, File file) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
