/*
 * The start command (see README): runs the app in Robolectric, its host here, as a phone starts
 * it: the cloud stand-in server running, the manifest's launcher activity built with the real
 * App, then each screen the app goes on to, printed with its texts.
 */
package com.bradavan.heater;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("Cloud stand-in server at " + Host.server().api());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        while (screen != null) {
            Host.print(screen);
            screen = Host.next();
        }
    }
}
