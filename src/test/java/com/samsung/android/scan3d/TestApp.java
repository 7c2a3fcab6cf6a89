package com.samsung.android.scan3d;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests do around the app: waiting on the main looper and the app's threads. */
public final class TestApp {

    /** Lets the main looper's clock run (frames, engine messages) and other threads work until done holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(within(done));
    }

    public static boolean within(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /** Waits until a thread has run what its queue (a GL thread's, a handler's) holds now. */
    public static void drain(Consumer<Runnable> queue) {
        CountDownLatch done = new CountDownLatch(1);
        queue.accept(done::countDown);
        try {
            assertTrue(done.await(60, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
