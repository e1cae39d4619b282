/*
 * Part of the host, not of the app: makes Robolectric's paused clock behave like a device for
 * SystemClock.sleep. Off the main thread the caller really waits (the app's poll, banner and
 * countdown threads would otherwise spin); on the main thread the fake clock moves on.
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

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.advanceBy(Duration.ofMillis(millis));
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
