/*
 * Part of the host, not of the app: makes Robolectric's paused clock behave like a device for
 * SystemClock.sleep. Off the main thread the caller really waits (the app's poll, banner and
 * countdown threads would otherwise spin); on the main thread the fake clock moves on.
 * Each test stands for a fresh start of the app, so a thread that sleeps across the end of a test
 * (Host.settle) ends with it, as a phone's threads end with their process.
 * Listed under shadows= in robolectric.properties.
 */
package com.bradavan.heater;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.time.Duration;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleep extends ShadowPausedSystemClock {
    private static volatile int run;

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.advanceBy(Duration.ofMillis(millis));
            return;
        }
        int started = run;
        try {
            // An interrupt ends this wait early, unlike Android, which keeps sleeping the full
            // time.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (run != started) {
            throw new ThreadDeath();
        }
    }

    /**
     * Ends the app's run: each thread asleep now ends when it wakes.
     */
    static void endRun() {
        run++;
    }
}
