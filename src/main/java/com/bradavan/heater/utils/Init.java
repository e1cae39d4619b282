/*
 * Holds app-wide static helpers for toasts, a short vibration, tagged error logging and posting
 * work to a Handler, all of which depend on init having first been called once with a Context.
 */
package com.bradavan.heater.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

public class Init {
    public static Context context;
    public static Handler handler;
    public static Vibrator vibrator;
    public static Toast toast;

    public static void init(Context context) {
        Init.context = context;
        // The Handler binds to the looper of the thread that calls init, so post and postDelayed
        // run their work on that thread.
        handler = new Handler();
        vibrator = (Vibrator) Init.context.getSystemService(Context.VIBRATOR_SERVICE);
    }



    public static void vibrate() {
        vibrator.vibrate(50L);
    }

    public static void showToast(String s) {
        // One Toast is reused, so a new message replaces the text of the current one instead of
        // queueing another.
        if (toast == null) {
            toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
        } else {
            toast.setText(s);
        }
        toast.show();
    }

    public static void showLog(Object c, String content) {

        if (c != null) {
            try {
                if (StringUtils.isEmpty(content))
                    content = "content is null";
                Log.e("heater" + c.getClass().getName(), content);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }


    public static void postDelayed(Runnable runnable, long time) {
        handler.postDelayed(runnable, time);
    }


}
