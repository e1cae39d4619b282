/*
 * Robolectric tests of the heater features, driven through the app's screens and the DeviceManager
 * message callbacks: binding and listing heaters, the ad banner, the control screen's commands and
 * replies, renaming, deleting, firmware upgrade, sharing, and the parsing and sending of device
 * messages. Devices binds, lists, taps and deletes heaters, while Host gives toasts, shown text,
 * the next started activity and idle waits. Several tests set the system property heater.nearby to
 * steer what the app finds. A value of 0 makes a scan fail. A heater's MAC digits after the sixth,
 * read as hex, make a scan find it, and one less makes it offline. After each test the property is
 * reset to 200 before Host.settle.
 */
package com.bradavan.heater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.heater.activity.AddDeviceActivity;
import com.bradavan.heater.activity.DeviceMainActivity;
import com.bradavan.heater.activity.LoginActivity;
import com.bradavan.heater.activity.MainActivity;
import com.bradavan.heater.activity.MainSettingActivity;
import com.bradavan.heater.activity.ShareActivity;
import com.bradavan.heater.activity.SplashActivity;
import com.bradavan.heater.bean.DeviceStatus;
import com.bradavan.heater.device.AnalysisMsg;
import com.bradavan.heater.device.SendMsg;
import com.bradavan.heater.fragment.DeviceFragment;
import com.bradavan.heater.utils.BinaryUtils;
import com.bradavan.heater.utils.Sp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bradavan.heater.Accounts.click;
import static com.bradavan.heater.Accounts.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    @After
    public void settle() {
        System.setProperty("heater.nearby", "200");
        Host.settle();
    }

    /**
     * Finds the device tab among the main screen's fragments and fails the test if none is
     * attached.
     */
    private static DeviceFragment devices(Activity main) {
        for (Fragment fragment : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeviceFragment) {
                return (DeviceFragment) fragment;
            }
        }
        throw new AssertionError("no device tab");
    }

    /**
     * A new account on its main screen with one heater bound and listed.
     */
    private static Activity mainWithHeater() {
        Activity main = Accounts.loggedIn();
        Devices.bind(main);
        // The refresh reloads the list, which must then show the heater under its default name.
        devices(main).onRefresh();
        assertNotNull(Host.text(Devices.list(main), "燃气取暖器"));
        return main;
    }

    private static DeviceMainActivity open(Activity main) {
        return open(main, 0);
    }

    /**
     * Requires the list to be loaded, taps the row and expects the control screen; the 250 ms idle
     * lets that screen settle before the test reads it.
     */
    private static DeviceMainActivity open(Activity main, int position) {
        assertNotNull(Host.text(Devices.list(main), "燃气取暖器"));
        Devices.tap(main, position);
        Activity control = Host.next();
        assertTrue(control instanceof DeviceMainActivity);
        Host.idle(250);
        return (DeviceMainActivity) control;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits 250 ms before clicking, because two controls pressed without a pause are refused as
     * too frequent, as fastTapsVibrationGasAlarmAndTheSavedStatus shows.
     */
    private static void tap(Activity activity, int id) {
        Host.idle(250);
        click(activity, id);
    }

    /**
     * Waits up to the time for the banner, which moves every 5 s, to leave the page.
     */
    private static int pageAfter(ViewPager banner, int page, long millis) {
        // Polls in 100 ms idles until the page changes or the deadline passes, then returns the
        // current page either way; 7000 ms becomes 7,000,000,000 ns.
        long end = System.nanoTime() + millis * 1000000L;
        while (banner.getCurrentItem() == page && System.nanoTime() < end) {
            Host.idle(100);
        }
        return banner.getCurrentItem();
    }

    /**
     * Counts live threads whose class name ends in DeviceFragment$PageChangeThread, so the test
     * can tell whether any outlived the logout.
     */
    private static int bannerThreads() {
        int alive = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getClass().getName().endsWith("DeviceFragment$PageChangeThread")) {
                alive++;
            }
        }
        return alive;
    }

    /**
     * A new account shows the no-device text, and the three banner pages turn 0, 1, 2 and back to
     * 1 without any input; the first wait allows 12 s.
     */
    @Test
    public void theListIsEmptyThenTheBannerShowsTheAdsPagesByItselfTurnsAtTheLastAndStopsAfterALogout() {
        Activity main = Accounts.loggedIn();
        View empty = main.findViewById(R.id.tv_no_device);
        Host.idle(300);
        assertEquals(View.VISIBLE, empty.getVisibility());
        ViewPager banner = (ViewPager) devices(main).getView().findViewById(R.id.viewPager);
        Host.idle(300);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(1, pageAfter(banner, 0, 12000));
        assertEquals(2, pageAfter(banner, 1, 7000));
        assertEquals(1, pageAfter(banner, 2, 7000));

        Activity profile = Accounts.profile(main);
        click(profile, R.id.btn_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.next() instanceof LoginActivity);
        Host.idle(300);
        // After logout and a 300 ms idle, no such thread may be left alive.
        assertEquals(0, bannerThreads());
    }

    /**
     * Starts the app again as a new process does: the logged-in user and the device SDK's session
     * are no longer in memory.
     */
    private static Activity restart() throws Exception {
        App.getInstance().setCurrentUser(null);
        // Cloud keeps uid and token in static fields, so they are cleared by reflection, with null
        // as the receiver, to match a fresh process.
        for (String name : new String[]{"uid", "token"}) {
            Field field = Class.forName("com.bradavan.dtcloud.Cloud").getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Host.next();
    }

    @Test
    public void aScannedHeaterIsBoundListedAfterARefreshAndARestartAndNoneFoundFails() throws Exception {
        Activity main = mainWithHeater();
        assertEquals(View.GONE, main.findViewById(R.id.tv_no_device).getVisibility());
        Activity again = restart();
        assertTrue(again instanceof MainActivity);
        assertNotNull(Host.text(Devices.list(again), "燃气取暖器"));
        Host.idle(300);
        assertEquals(View.GONE, again.findViewById(R.id.tv_no_device).getVisibility());
        // Setting heater.nearby to 0 makes the next scan find nothing: the state shows the
        // scan-failure string and the connect button stays hidden.
        System.setProperty("heater.nearby", "0");
        Activity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        click(add, R.id.btn_scan);
        assertNotNull(Host.text(add.findViewById(R.id.tv_state), add.getString(R.string.scan_failure)));
        assertEquals(View.GONE, add.findViewById(R.id.btn_connect).getVisibility());
    }

    @Test
    public void anOnlineHeaterOpensUnderItsNameIsPolledAfterAnotherAndAnOfflineOneDoesNot() {
        Activity main = Accounts.loggedIn();
        String first = Devices.bind(main);
        final String second = Devices.bind(main);
        devices(main).onRefresh();
        DeviceMainActivity control = open(main, 0);
        assertEquals("燃气取暖器", text(control, R.id.tv_title));
        final List<String> polled = new ArrayList<>();
        // Counts only type-1801 messages from the second heater; after leaving the first heater's
        // screen and opening the second, two such messages must arrive within 12 s.
        DTIDeviceMessageCallback heard = new DTIDeviceMessageCallback() {
            @Override
            public void onMessageReceive(String mac, String msgType, byte[] bytes) {
                if (mac.equals(second) && msgType.equals("1801")) {
                    polled.add(mac);
                }
            }
        };
        DeviceManager.registerDeviceMessageCallback(heard);
        tap(control, R.id.iv_left);
        open(main, 1);
        long end = System.nanoTime() + 12000000000L;
        while (polled.size() < 2 && System.nanoTime() < end) {
            Host.idle(100);
        }
        DeviceManager.unregisterDeviceMessageCallback(heard);
        assertEquals(2, polled.size());

        // A MAC ending in 000123 gives 0x123, which is 291, so the property becomes 290; tapping
        // that heater then shows the offline toast and opens nothing.
        System.setProperty("heater.nearby", String.valueOf(Integer.parseInt(first.substring(6), 16) - 1));
        Devices.tap(main, 0);
        assertEquals("设备离线", Host.toast("设备离线"));
        assertNull(Host.next());
    }

    private static boolean checked(Activity activity, int id) {
        return ((android.widget.CheckBox) activity.findViewById(id)).isChecked();
    }

    /**
     * Calls the start and stop tracking callbacks around setProgress, as a finger drag does, so
     * code that runs only when tracking stops is reached.
     */
    private static void drag(Activity activity, int id, int progress) {
        SeekBar bar = (SeekBar) activity.findViewById(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        Host.idle(100);
    }

    @Test
    public void theControlScreenSendsEachCommandShowsTheReplyAndTheSavedStatusOnReopening() {
        Activity main = mainWithHeater();
        DeviceMainActivity control = open(main);
        // A freshly bound heater reads 18 degrees, no set time and safe gas, and the top panel
        // stays hidden until the switch is turned on.
        assertEquals("18", text(control, R.id.tv_degrees));
        assertEquals("--", text(control, R.id.tv_set_time));
        assertEquals("天然气: 安全", text(control, R.id.tv_natural_gas));
        assertEquals(View.INVISIBLE, control.findViewById(R.id.ll_top).getVisibility());
        tap(control, R.id.ck_switch);
        assertEquals(View.VISIBLE, control.findViewById(R.id.ll_top).getVisibility());
        tap(control, R.id.tv_degrees_add);
        assertEquals("23℃", text(control, R.id.tv_set_degrees));
        tap(control, R.id.tv_time_add);
        assertEquals("1h", text(control, R.id.tv_set_time));
        tap(control, R.id.ck_sleep);
        Host.idle(600);
        assertTrue(checked(control, R.id.ck_sleep));
        tap(control, R.id.ck_light);
        assertFalse(checked(control, R.id.ck_light));
        // A long press, not a click, toggles the lock, which shows as tv_lock's activated state.
        control.findViewById(R.id.tv_lock).performLongClick();
        Host.idle(100);
        assertTrue(control.findViewById(R.id.tv_lock).isActivated());

        drag(control, R.id.sb_degress, 28);
        assertEquals("23℃", text(control, R.id.tv_set_degrees));
        drag(control, R.id.sb_degress, 26);
        drag(control, R.id.sb_time, 4);
        drag(control, R.id.sb_time, 3);
        tap(control, R.id.ck_sleep);
        Host.idle(600);
        // After the later drags and a second sleep tap, the screen shows the last values dragged,
        // 26 and 3 h, and sleep is off again.
        assertEquals("26℃", text(control, R.id.tv_set_degrees));
        assertEquals("3h", text(control, R.id.tv_set_time));
        assertEquals(26, ((SeekBar) control.findViewById(R.id.sb_degress)).getProgress());
        assertFalse(checked(control, R.id.ck_sleep));

        drag(control, R.id.sb_time, 0);
        tap(control, R.id.iv_left);
        DeviceMainActivity again = open(main);
        // A set time of 0 shows as --, and on reopening, the screen restores 26℃, the visible
        // panel and the lock from the saved status.
        assertEquals("26℃", text(again, R.id.tv_set_degrees));
        assertEquals("--", text(again, R.id.tv_set_time));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_top).getVisibility());
        assertTrue(again.findViewById(R.id.tv_lock).isActivated());
        again.findViewById(R.id.tv_lock).performLongClick();
        Host.idle(100);
        // A second long press releases the lock.
        assertFalse(again.findViewById(R.id.tv_lock).isActivated());
    }

    @Test
    public void fastTapsVibrationGasAlarmAndTheSavedStatus() {
        Activity main = mainWithHeater();
        DeviceMainActivity control = open(main);
        // Two clicks with no 250 ms pause: the second is refused as too frequent, so only one step
        // is applied and the value reads 23℃.
        click(control, R.id.tv_degrees_add);
        click(control, R.id.tv_degrees_add);
        assertEquals("您的操作过于频繁", Host.toast("您的操作过于频繁"));
        assertEquals("23℃", text(control, R.id.tv_set_degrees));
        android.os.Vibrator vibrator = (android.os.Vibrator) control.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        // There is no vibration while the shock preference is unset; with it true a tap vibrates
        // for 50 ms, and it is set back to false so later steps run without it.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        Sp.getSpInstance().putBoolean("shock", true);
        tap(control, R.id.tv_degrees_add);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        Sp.getSpInstance().putBoolean("shock", false);

        String mac = App.getCurrentDevice().mac;
        // A 15-byte frame sent as type 1801; byte 2 holds the current temperature in tenths, so
        // 200 shows as 20, and its gas field reports the alarm, which turns the toolbar and root
        // backgrounds the accent color.
        byte[] alarm = {24, 0, (byte) 200, 0, 0, 0, 0, 0, 1, 2, 1, 1, 2, 2, 0};
        control.onMessageReceive(mac, "1801", alarm);
        int accent = control.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, ((ColorDrawable) control.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(accent, ((ColorDrawable) control.findViewById(R.id.rootview).getBackground()).getColor());
        assertEquals("天然气: 报警", text(control, R.id.tv_natural_gas));

        tap(control, R.id.iv_left);
        // With heater.nearby one below this heater's number the heater is offline, so a control
        // screen created directly first shows the saved status, 20 and the alarm, then finishes
        // itself within 100 ms.
        System.setProperty("heater.nearby", String.valueOf(Integer.parseInt(mac.substring(6), 16) - 1));
        Activity again = Robolectric.buildActivity(DeviceMainActivity.class).create().get();
        assertEquals("20", text(again, R.id.tv_degrees));
        assertEquals("天然气: 报警", text(again, R.id.tv_natural_gas));
        Host.idle(100);
        assertTrue(again.isFinishing());
    }

    /**
     * Idles 50 ms so that a dialog opened by the last action is showing, then returns the newest
     * one.
     */
    private static Dialog dialog() {
        Host.idle(50);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void renameShowsTheNewNameAndRefusesAnEmptyOne() {
        Activity main = mainWithHeater();
        // Menu action 1 on row 0 opens the rename dialog; a name of only spaces is trimmed to
        // empty and refused.
        Devices.menu(Devices.list(main), 0, 1);
        Dialog rename = dialog();
        ((TextView) rename.findViewById(R.id.et_device_name)).setText("  ");
        rename.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("请输入设备名称", Host.toast("请输入设备名称"));
        Devices.menu(Devices.list(main), 0, 1);
        rename = dialog();
        ((TextView) rename.findViewById(R.id.et_device_name)).setText("客厅");
        rename.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("修改成功", Host.toast("修改成功"));
        assertNotNull(Host.text(Devices.list(main), "客厅"));
    }

    @Test
    public void aDeletedHeaterStaysGoneTheListAnswersAtOnceAndAScanFindsItAgain() throws Exception {
        Activity main = Accounts.loggedIn();
        String deleted = Devices.bind(main);
        Devices.bind(main);
        devices(main).onRefresh();
        Host.idle(300);
        assertEquals(2, Devices.list(main).getAdapter().getItemCount());
        // After deleteFirstTwice the app reports with a toast that the device does not exist, and
        // the list drops to one row.
        Devices.deleteFirstTwice(Devices.list(main));
        assertEquals("设备不存在", Host.toast("设备不存在"));
        Host.idle(100);
        assertEquals(1, Devices.list(main).getAdapter().getItemCount());

        Devices.menu(Devices.list(main), 0, 1);
        Dialog rename = dialog();
        ((TextView) rename.findViewById(R.id.et_device_name)).setText("卧室");
        rename.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("修改成功", Host.toast("修改成功"));
        assertNotNull(Host.text(Devices.list(main), "卧室"));
        Devices.tap(main, 0);
        Activity control = Host.next();
        assertEquals("卧室", text(control, R.id.tv_title));
        // A refresh after renaming and opening still lists one row, so the deleted heater does not
        // come back.
        devices(main).onRefresh();
        Host.idle(500);
        assertEquals(1, Devices.list(main).getAdapter().getItemCount());

        // Here the property equals the deleted heater's number exactly, and a scan from the add
        // screen finds it again by MAC.
        System.setProperty("heater.nearby", String.valueOf(Integer.parseInt(deleted.substring(6), 16)));
        click(main, R.id.iv_right);
        Activity add = Host.next();
        click(add, R.id.btn_scan);
        assertNotNull(Host.text(add.findViewById(R.id.tv_state), "发现设备 " + deleted));
    }

    @Test
    public void theFirmwareIsUpgradedOnceThenTheLatest() {
        DeviceMainActivity control = open(mainWithHeater());
        tap(control, R.id.iv_right);
        Activity settings = Host.next();
        assertTrue(settings instanceof MainSettingActivity);
        // The first update check offers a new version, accepting it reports success, and a second
        // check finds the firmware already current.
        click(settings, R.id.ll_update);
        android.support.v7.app.AlertDialog offer = (android.support.v7.app.AlertDialog) dialog();
        assertEquals("发现新版本,是否更新?", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("升级成功", Host.toast("升级成功"));
        click(settings, R.id.ll_update);
        assertEquals("当前版本已是最新版本", Host.toast("当前版本已是最新版本"));
    }

    @Test
    public void shareAddsAMemberAndTheAdminRemovesIt() {
        String friend = Accounts.newPhone();
        Accounts.register(friend, "secret1");
        DeviceMainActivity control = open(mainWithHeater());
        tap(control, R.id.iv_right);
        Activity settings = Host.next();
        click(settings, R.id.ll_share);
        Activity share = Host.next();
        assertTrue(share instanceof ShareActivity);
        ListView members = (ListView) share.findViewById(R.id.lv);
        Host.idle(300);
        // Before sharing, the member list holds only the owner.
        assertEquals(1, members.getAdapter().getCount());
        click(share, R.id.btn_share);
        assertEquals("请输入手机号", Host.toast("请输入手机号"));
        set(share, R.id.et_phone, "12345");
        // An empty field and the malformed 12345 each get their own toast.
        click(share, R.id.btn_share);
        assertEquals("手机号有误,请重新输入", Host.toast("手机号有误,请重新输入"));
        set(share, R.id.et_phone, friend);
        click(share, R.id.btn_share);
        assertEquals("分享成功", Host.toast("分享成功"));
        Host.idle(300);
        assertEquals(2, members.getAdapter().getCount());
        // populateItems builds the row views so the children can be inspected: the owner's row
        // shows the admin mark and the friend's row shows the friend's phone.
        shadowOf(members).populateItems();
        View adminRow = members.getChildAt(0);
        View friendRow = members.getChildAt(1);
        assertEquals(View.VISIBLE, adminRow.findViewById(R.id.tv_admin).getVisibility());
        assertEquals(friend, ((TextView) friendRow.findViewById(R.id.tv_member_name)).getText().toString());
        // Deleting the friend's row brings the list back to one member.
        friendRow.findViewById(R.id.tv_delete).performClick();
        Host.idle(300);
        assertEquals(1, members.getAdapter().getCount());
    }

    @Test
    public void analysisMsgReadsEachFieldFromItsPosition() {
        ArrayList<String> frame = new ArrayList<>(Arrays.asList(
                "1e", "00", "fa", "05", "00", "00", "00", "00", "01", "01", "02", "01", "02", "01", "03"));
        // Hex strings, one per byte: 1e is 30 set degrees, fa is 250 read in tenths as 25, 05 is
        // the time left of 5, and 03 is the set time of 3.
        DeviceStatus status = new AnalysisMsg(frame).getDeviceStarus();
        assertEquals(30, status.setDegree);
        assertEquals(25, status.currentDegree);
        assertEquals(5, status.timeLeft);
        assertTrue(status.isBackLightMode);
        assertTrue(status.isLock);
        assertTrue(status.isSleepMode);
        assertEquals("优", status.air);
        assertEquals("报警", status.naturalGas);
        assertTrue(status.swicth);
        assertEquals(3, status.setTime);
        // Dropping the last entry leaves 14, and a frame that short parses to null.
        frame.remove(14);
        assertNull(new AnalysisMsg(frame).getDeviceStarus());
    }

    @Test
    public void singleFieldMessagesUpdateTheirControlOnly() {
        DeviceMainActivity control = open(mainWithHeater());
        String mac = App.getCurrentDevice().mac;
        // Each of these types carries one byte for one control: 1802 sets the degrees, 0x1e giving
        // 30℃, and 1803 sets the time, 4 giving 4h set and 4h left.
        control.onMessageReceive(mac, "1802", new byte[]{0x1e});
        control.onMessageReceive(mac, "1803", new byte[]{4});
        control.onMessageReceive(mac, "1805", new byte[]{1});
        control.onMessageReceive(mac, "1804", new byte[]{2});
        control.onMessageReceive(mac, "1806", new byte[]{1});
        control.onMessageReceive(mac, "1809", new byte[]{2});
        // A message from another MAC is ignored, so the degrees stay at 30℃ rather than 16.
        control.onMessageReceive("ACCF23FFFFFF", "1802", new byte[]{0x10});
        assertEquals("30℃", text(control, R.id.tv_set_degrees));
        assertEquals("4h", text(control, R.id.tv_set_time));
        assertEquals("剩余时间: 4h", text(control, R.id.tv_time_left));
        assertTrue(control.findViewById(R.id.tv_lock).isActivated());
        assertTrue(checked(control, R.id.ck_sleep));
        assertTrue(checked(control, R.id.ck_switch));
        assertFalse(checked(control, R.id.ck_light));
    }

    @Test
    public void sendMsgWritesOneByteOfTwoHexDigits() {
        mainWithHeater();
        App.setCurrentDevice(0);
        final List<String> replies = new ArrayList<>();
        DTIDeviceMessageCallback heard = new DTIDeviceMessageCallback() {
            @Override
            public void onMessageReceive(String mac, String msgType, byte[] bytes) {
                replies.add(msgType + ":" + BinaryUtils.bytesToHexString(bytes));
            }
        };
        DeviceManager.registerDeviceMessageCallback(heard);
        // Each setter sends one message whose payload is a single byte written as two hex digits:
        // 5 becomes 05, 20 becomes 14, true becomes 01 and false 02, and the replies come back in
        // call order.
        SendMsg send = new SendMsg();
        send.setDegree(5);
        send.setTime(20);
        send.setLock(true);
        send.setLock(false);
        send.setMode(true);
        send.setMode(false);
        send.setBacklight(false);
        send.setSwitch(true);
        Host.idle(100);
        DeviceManager.unregisterDeviceMessageCallback(heard);
        assertEquals(Arrays.asList("1802:05", "1803:14", "1805:01", "1805:02", "1804:02", "1804:01",
                "1809:02", "1806:01"), replies);
    }
}
