/*
 * Part of the host, not of the app: runs the app in Robolectric the way a phone does. It starts
 * the cloud stand-in server once and points the heater.api setting at it, builds each activity
 * the app starts, lets the main looper run while the background threads work, ends each activity
 * that finishes (pause, stop, destroy) as the system does, and prints a screen (the activity and
 * the texts it shows). Used by Start and by the tests.
 */
package com.bradavan.heater;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.heater.server.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    private static final long WAIT = 5000;
    private static CloudServer server;
    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();

    public static synchronized CloudServer server() {
        if (server == null) {
            try {
                server = CloudServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("heater.api", server.api());
        }
        return server;
    }

    /**
     * Lets the main looper run for the given time, its clock moving with real time, as a phone's
     * would.
     */
    public static void idle(long millis) {
        long end = System.nanoTime() + millis * 1000000L;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            end(false);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.nanoTime() < end);
    }

    /**
     * Ends a test as the app's process ends: what it started (replies, image loads) reaches its
     * screens, then its screens close and the threads that sleep end, so nothing of it reaches the
     * next test.
     */
    public static void settle() {
        idle(500);
        end(true);
        RealSleep.endRun();
    }

    /**
     * Ends the activities built here that finished, or all of them.
     */
    private static void end(boolean all) {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(OPEN)) {
            if (all || controller.get().isFinishing()) {
                OPEN.remove(controller);
                controller.close();
            }
        }
    }

    /**
     * Builds and shows the activity of the app's that it starts next (the system's own screens,
     * such as the permission dialog, are passed over); null when it starts none in time.
     */
    public static Activity next() {
        long end = System.nanoTime() + WAIT * 1000000L;
        while (System.nanoTime() < end) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                try {
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                    OPEN.add(controller);
                    return controller.get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            idle(10);
        }
        return null;
    }

    /**
     * Waits for a toast with the text; returns the latest toast's text.
     */
    public static String toast(String text) {
        long end = System.nanoTime() + WAIT * 1000000L;
        while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.nanoTime() < end) {
            idle(10);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits until a shown TextView under root holds the text; returns it, or null.
     */
    public static TextView text(View root, String text) {
        long end = System.nanoTime() + WAIT * 1000000L;
        do {
            TextView found = find(root, text);
            if (found != null) {
                return found;
            }
            idle(10);
        } while (System.nanoTime() < end);
        return null;
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Prints the activity's name and the texts it shows.
     */
    public static void print(Activity activity) {
        StringBuilder screen = new StringBuilder("== ").append(activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    private static void texts(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                screen.append("\n   ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), screen);
            }
        }
    }
}
