package com.bradavan.heater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.heater.activity.AddDeviceActivity;
import com.bradavan.heater.view.DTRecyclerView;

import org.robolectric.shadows.ShadowDialog;

import static com.bradavan.heater.Accounts.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Test helper: heaters bound, and the rows of a list tapped and swiped, through the app's own
 * screens.
 */
public class Devices {

    /**
     * Binds the next heater in range from the main screen's add icon; returns its MAC.
     */
    public static String bind(Activity main) {
        // The scan reads this system property, so it is set before the add screen opens.
        System.setProperty("heater.nearby", "200");
        click(main, R.id.iv_right);
        Activity add = Host.next();
        assertTrue(add instanceof AddDeviceActivity);
        click(add, R.id.btn_scan);
        TextView state = (TextView) add.findViewById(R.id.tv_state);
        // Lets the scan finish so the state text names a found heater before it is read.
        Host.idle(100);
        // The MAC is the state text with its prefix cut off, so a change to that text breaks it.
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
     * Taps the row at the position, as a finger does.
     */
    public static void tap(Activity main, int position) {
        // getChildAt counts attached row views, not adapter positions, so the position must be a
        // row on screen.
        float y = middle(list(main).getChildAt(position));
        touch(list(main), MotionEvent.ACTION_DOWN, 100, y);
        touch(list(main), MotionEvent.ACTION_UP, 100, y);
        Host.idle(20);
    }

    /**
     * Swipes the row of the list at the position to the left until its menu is open, then taps a
     * button of the menu (0 delete, 1 rename), as a finger does.
     */
    public static void menu(DTRecyclerView list, int position, int button) {
        ViewGroup row = (ViewGroup) list.getChildAt(position);
        ViewGroup buttons = (ViewGroup) row.getChildAt(0);
        // The swipe must cover the full width of the menu buttons, or the menu does not open.
        int open = 0;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            open += buttons.getChildAt(i).getWidth();
        }
        float y = middle(row);
        int start = list.getWidth() - 10;
        touch(list, MotionEvent.ACTION_DOWN, start, y);
        // Moves in 60 px steps like a dragging finger. With open at 300, moves land at 60, 120,
        // 180 and 240.
        for (int moved = 60; moved < open; moved += 60) {
            touch(list, MotionEvent.ACTION_MOVE, start - moved, y);
        }
        // The last move lands exactly on the full width, whatever is left after the 60 px steps.
        touch(list, MotionEvent.ACTION_MOVE, start - open, y);
        touch(list, MotionEvent.ACTION_UP, start - open, y);
        Host.idle(20);
        // Button centres count from the right edge at 150 px each: 75 px in for button 0 and 225
        // px in for button 1.
        float x = list.getWidth() - 75 - 150 * button;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        Host.idle(20);
    }

    /**
     * Taps delete twice on the list's first row, confirming each, while the network (the stand-in
     * server) holds the first reply.
     */
    public static void deleteFirstTwice(DTRecyclerView list) throws InterruptedException {
        menu(list, 0, 0);
        // The second swipe happens inside the lock, so both deletes hit the same first row before
        // the first reply lands. The caller then expects the not-found toast.
        synchronized (Host.server()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle(100);
            menu(list, 0, 0);
        }
        // This real-time wait, outside the lock, lets the held reply through before the second
        // confirm.
        Thread.sleep(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static float middle(View row) {
        // getTop is relative to the list, so this is the row's vertical centre in list
        // coordinates.
        return row.getTop() + row.getHeight() / 2f;
    }

    private static void touch(View list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
