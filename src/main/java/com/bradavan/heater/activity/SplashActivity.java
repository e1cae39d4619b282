/*
 * Splash screen that waits briefly, then opens MainActivity when App has a current user and
 * LoginActivity otherwise. It then finishes itself, so Back does not return to it.
 */
package com.bradavan.heater.activity;

import android.os.SystemClock;
import android.support.annotation.LayoutRes;

import com.bradavan.heater.App;
import com.bradavan.heater.R;
import com.bradavan.heater.db.User;
import com.bradavan.heater.utils.Init;

public class SplashActivity extends BaseActivity {
    @Override
    protected
    @LayoutRes
    int initLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void init() {
        // The runnable is posted with a 500 ms delay and then sleeps another 800 ms, so routing
        // happens at least 1.3 s after init.
        Init.postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(800);
                User currentUser = App.getInstance().getCurrentUser();
                if (currentUser != null) {
                    start(MainActivity.class);
                } else {
                    start(LoginActivity.class);
                }
                finish();
            }
        }, 500);
    }

    @Override
    protected void setListener() {
    }
}
