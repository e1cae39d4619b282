package com.bradavan.heater;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bradavan.heater.activity.AddDeviceActivity;
import com.bradavan.heater.view.DTRecyclerView;

import java.lang.reflect.Field;

import static com.bradavan.heater.Accounts.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Test helper: heaters bound and their rows tapped through the app's own screens.
 */
public class Devices {

    /**
     * Binds the next heater in range from the main screen's add icon; returns its MAC.
     */
    public static String bind(Activity main) {
        System.setProperty("heater.nearby", "200");
        click(main, R.id.iv_right);
        Activity add = Host.next();
        assertTrue(add instanceof AddDeviceActivity);
        click(add, R.id.btn_scan);
        TextView state = (TextView) add.findViewById(R.id.tv_state);
        Host.idle(100);
        String mac = state.getText().toString().replace("发现设备 ", "");
        click(add, R.id.btn_connect);
        assertEquals("绑定成功", Host.toast("绑定成功"));
        assertTrue(add.isFinishing());
        return mac;
    }

    public static DTRecyclerView list(Activity main) {
        return (DTRecyclerView) main.findViewById(R.id.dtRecyclerView);
    }

    /**
     * Taps the row that shows the text, as a finger does.
     */
    public static void tap(Activity main, String text) {
        View row = Host.text(list(main), text);
        View item = (View) row.getParent().getParent().getParent();
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list(main).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
        list(main).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, y, 0));
        Host.idle(20);
    }

    /**
     * Presses a swipe-menu button of a row (0 delete, 1 rename).
     */
    public static void menu(Activity main, int position, int button) throws Exception {
        Field field = DTRecyclerView.class.getDeclaredField("onMenuClickListener");
        field.setAccessible(true);
        ((DTRecyclerView.OnMenuClickListener) field.get(list(main))).onMenuClick(position, button);
        Host.idle(20);
    }
}
