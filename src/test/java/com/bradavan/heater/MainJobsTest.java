/*
 * These are Robolectric tests that drive the main screen, the message list, the profile, the
 * avatar upload, settings, feedback, help and about screens by clicking through the real views.
 * Accounts registers users and logs them in, and Host.next returns each newly started activity.
 * Host.idle lets queued work run before a check, and Host.toast and Host.text find what the user
 * would see. Host.server exposes the state the app's requests left behind, so each test can check
 * both the screen and the server. Each test makes a fresh phone number, so users and messages from
 * one test do not reach another.
 */
package com.bradavan.heater;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bradavan.heater.activity.AboutUsActivity;
import com.bradavan.heater.bean.BaseBean;
import com.bradavan.heater.listener.OnRequestListener;
import com.bradavan.heater.activity.CropActivity;
import com.bradavan.heater.activity.FeedBackActivity;
import com.bradavan.heater.activity.HelpActivity;
import com.bradavan.heater.activity.LoginActivity;
import com.bradavan.heater.activity.MainActivity;
import com.bradavan.heater.activity.PersonalInfoActivity;
import com.bradavan.heater.activity.SettingActivity;
import com.bradavan.heater.fragment.MessageFragement;
import com.bradavan.heater.utils.Sp;
import com.bradavan.heater.view.DTRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import cn.jpush.android.api.JPushInterface;

import static com.bradavan.heater.Accounts.click;
import static com.bradavan.heater.Accounts.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * Host.settle is called after every test, so the next test does not start until it returns.
     */
    @After
    public void settle() {
        Host.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Every caller gets a logged-in MainActivity for a new user with the fixed password. The idle
     * of 300 lets the screen's startup requests finish before the caller asserts anything.
     */
    private static Activity main(String phone) {
        Accounts.register(phone, "secret1");
        Activity main = Accounts.login(phone, "secret1");
        assertTrue(main instanceof MainActivity);
        Host.idle(300);
        return main;
    }

    @Test
    public void theMainScreenOpensOnDevicesSwitchesTabsAndRegistersForPush() {
        String phone = Accounts.newPhone();
        Activity main = main(phone);
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) main.findViewById(R.id.viewPager);
        // The pager opens on page 1, the devices tab. The message tab is page 0 and the my tab is
        // page 2, and only the my tab hides the toolbar.
        assertEquals(1, pages.getCurrentItem());
        assertEquals("设备", text(main, R.id.tv_title));
        click(main, R.id.rb_message);
        assertEquals(0, pages.getCurrentItem());
        assertEquals("消息", text(main, R.id.tv_title));
        click(main, R.id.rb_my);
        assertEquals(2, pages.getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        click(main, R.id.rb_device);
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        // Logging in alone must have stored a push setting of "1" on the server, along with a push
        // token equal to the JPush registration ID on this device.
        assertEquals("1", Host.server().pushConfig(phone));
        assertEquals(JPushInterface.getRegistrationID(main), Host.server().pushToken(phone));
    }

    /**
     * The message tab is found by its fragment type, not by its position. If it is missing, the
     * AssertionError fails the test with a clear reason instead of a null pointer.
     */
    private static MessageFragement messages(Activity main) {
        for (Fragment fragment : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageFragement) {
                return (MessageFragement) fragment;
            }
        }
        throw new AssertionError("no message tab");
    }

    private static int count(Activity main) {
        // The idle comes first so that a load started just before is already in the adapter when
        // the rows are counted.
        Host.idle(300);
        return ((RecyclerView) messages(main).getView().findViewById(R.id.dtRecyclerView)).getAdapter().getItemCount();
    }

    /**
     * The helper scrolls to the last row and hands RecyclerView's private listener field an idle
     * scroll state by hand. scrollToPosition jumps without a drag, so the load-more logic would
     * not otherwise be told. It returns MessageFragement's private page counter, read after the
     * load has had time to finish.
     */
    private static int reachBottom(Activity main) throws Exception {
        RecyclerView list = (RecyclerView) messages(main).getView().findViewById(R.id.dtRecyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.idle(100);
        // Both fields are reached through reflection because neither is public. Renaming either
        // field breaks this helper at runtime, not at compile time.
        Field listener = RecyclerView.class.getDeclaredField("mScrollListener");
        listener.setAccessible(true);
        ((RecyclerView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        Host.idle(300);
        Field page = MessageFragement.class.getDeclaredField("page");
        page.setAccessible(true);
        return page.getInt(messages(main));
    }

    @Test
    public void messagesLoadByPageRefreshAndAskForAFailedPageAgain() throws Exception {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret1");
        // Fifteen messages are stored before login. A page of ten then leaves five for the second
        // page.
        for (int i = 1; i <= 15; i++) {
            Host.server().addMessage(phone, "通知" + i, "内容" + i);
        }
        Activity main = Accounts.login(phone, "secret1");
        click(main, R.id.rb_message);
        assertEquals(10, count(main));
        // The fifteenth title appears among the first ten rows. That shows the newest messages
        // come first.
        assertNotNull(Host.text(messages(main).getView().findViewById(R.id.dtRecyclerView), "通知15"));
        // Worked case: the first load shows 10 rows. Reaching the bottom asks for page 2 and
        // brings the count to 15. A second bottom finds nothing more, shows the toast, and leaves
        // the page at 2 instead of advancing to 3.
        assertEquals(2, reachBottom(main));
        assertEquals(15, count(main));
        assertEquals(2, reachBottom(main));
        assertEquals("没有更多消息了", Host.toast("没有更多消息了"));
        assertEquals(15, count(main));
        // Refreshing goes back to the first page of 10, and paging again reaches 15. Leaving the
        // tab and coming back also reloads only the first page.
        messages(main).onRefresh();
        assertEquals(10, count(main));
        assertEquals(2, reachBottom(main));
        assertEquals(15, count(main));
        click(main, R.id.rb_device);
        click(main, R.id.rb_message);
        assertEquals(10, count(main));
    }

    @Test
    public void noMessagesShowsTheEmptyTextAndDeleteRemovesOne() throws Exception {
        String phone = Accounts.newPhone();
        Activity main = main(phone);
        click(main, R.id.rb_message);
        Host.idle(300);
        // A new user has no messages, so the empty text must show.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_message).getVisibility());
        Host.server().addMessage(phone, "通知A", "内容A");
        Host.server().addMessage(phone, "通知B", "内容B");
        Host.server().addMessage(phone, "通知C", "内容C");
        // The messages are added on the server after the empty list was shown, so only this
        // refresh can bring in all three.
        messages(main).onRefresh();
        assertEquals(3, count(main));
        DTRecyclerView list = (DTRecyclerView) messages(main).getView().findViewById(R.id.dtRecyclerView);
        // Two deletes race on the same first row, and the second gets the server's answer that the
        // message no longer exists. Only one row goes away, leaving 2.
        Devices.deleteFirstTwice(list);
        assertEquals("消息不存在", Host.toast("消息不存在"));
        assertEquals(2, count(main));
        // With newest first the rows were C, B, A. Deleting C left B, A, so deleting row 1 removes
        // A and leaves B.
        Devices.menu(list, 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, count(main));
        assertNotNull(Host.text(list, "通知B"));
        Devices.menu(list, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, count(main));
        // The refresh after the last delete shows the server is empty too, and the empty text
        // comes back.
        messages(main).onRefresh();
        assertEquals(0, count(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_message).getVisibility());
    }

    @Test
    public void theMyTabShowsTheHeaderAndOpensEachEntry() {
        String phone = Accounts.newPhone();
        Activity main = main(phone);
        click(main, R.id.rb_my);
        // A new user's nickname starts as the phone number.
        assertNotNull(Host.text(main.findViewById(R.id.tv_nick_name), phone));
        assertTrue(draws((ImageView) main.findViewById(R.id.iv_head)));
        assertEquals("智能取暖器 V1.0.0", text(main, R.id.tv_version));
        int[] entries = {R.id.iv_edit, R.id.iv_set, R.id.ll_problem, R.id.ll_feed_back, R.id.ll_about_us};
        Class<?>[] screens = {PersonalInfoActivity.class, SettingActivity.class, HelpActivity.class,
                FeedBackActivity.class, AboutUsActivity.class};
        // Each entry must open its own screen, in the same order as the two arrays. The profile
        // screen must repeat the nickname and avatar from the header.
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            Activity screen = Host.next();
            assertEquals(screens[i], screen.getClass());
            if (screen instanceof PersonalInfoActivity) {
                assertNotNull(Host.text(screen.findViewById(R.id.tv_nick_name), phone));
                assertTrue(draws((ImageView) screen.findViewById(R.id.iv_head)));
            }
        }
    }

    /**
     * Whether the image view has something to draw: its image or its background.
     */
    private static boolean draws(ImageView view) {
        return view.getDrawable() != null || view.getBackground() != null;
    }

    /**
     * The chosen value's index in the displayed values is passed as the picker value. This relies
     * on the picker's minimum being 0 and on the value being one of the displayed strings.
     */
    private static Dialog pick(Activity profile, int row, String value) {
        click(profile, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.np_info);
        picker.setValue(java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(value));
        dialog.findViewById(R.id.tv_info_confirm).performClick();
        Host.idle(300);
        return dialog;
    }

    @Test
    public void theProfileChangesNicknameSexAndAgeThroughTheServer() {
        String phone = Accounts.newPhone();
        Activity main = main(phone);
        Activity profile = Accounts.profile(main);
        assertNotNull(Host.text(profile.findViewById(R.id.tv_nick_name), phone));
        assertEquals("男", text(profile, R.id.tv_sex));

        // The nickname changes through a text dialog and the server's success toast. Sex and age
        // change through the number picker dialog.
        click(profile, R.id.ll_nick_name);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.et_device_name)).setText("小明");
        rename.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("修改成功", Host.toast("修改成功"));
        pick(profile, R.id.ll_sex, "女");
        pick(profile, R.id.ll_age, "30");
        assertEquals("小明", text(profile, R.id.tv_nick_name));
        assertEquals("女", text(profile, R.id.tv_sex));
        assertEquals("30", text(profile, R.id.tv_age));

        // Closing the profile and opening it again must show the three new values.
        click(profile, R.id.iv_left);
        Activity again = Accounts.profile(main);
        assertNotNull(Host.text(again.findViewById(R.id.tv_nick_name), "小明"));
        assertEquals("女", text(again, R.id.tv_sex));
        assertEquals("30", text(again, R.id.tv_age));
    }

    /**
     * The helper writes a solid 120 by 80 PNG into the file. It serves both as the gallery pick
     * and as the camera's output.
     */
    private static File photo(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3b8ee5);
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Waits until the server holds an avatar other than the one given; returns its URL.
     */
    private static String newAvatar(String phone, String old) {
        // The loop polls for up to five seconds, 5,000,000,000 nanoseconds, idling 50 each round,
        // until the server's image URL differs from the old one. If time runs out the loop just
        // ends, and the assertions after it then fail.
        long end = System.nanoTime() + 5000000000L;
        while (Host.server().image(phone).equals(old) && System.nanoTime() < end) {
            Host.idle(50);
        }
        assertEquals("头像上传成功", Host.toast("头像上传成功"));
        assertTrue(Host.server().image(phone).endsWith(".jpg"));
        return Host.server().image(phone);
    }

    @Test
    public void theAvatarIsPickedOrTakenCroppedUploadedAndShownAgainAfterALogin() throws Exception {
        String phone = Accounts.newPhone();
        Activity main = main(phone);
        Activity profile = Accounts.profile(main);
        Host.idle(300);
        click(profile, R.id.ll_head);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sel_pic).performClick();
        // Choosing the gallery item must start a pick for a result. Returning a file URI as that
        // result opens CropActivity, and its right-hand button confirms the crop and starts the
        // upload.
        Intent picking = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picking.getAction());
        Uri picked = Uri.fromFile(photo(new File(profile.getCacheDir(), "picked.png")));
        shadowOf(profile).receiveResult(picking, Activity.RESULT_OK, new Intent().setData(picked));
        Activity crop = Host.next();
        assertTrue(crop instanceof CropActivity);
        click(crop, R.id.tv_right);
        // Passing an empty string as the old value makes the wait end on the first URL the server
        // stores.
        String fromGallery = newAvatar(phone, "");
        String uid = App.getInstance().getCurrentUser().uid;
        // Besides the server, the avatar URL is kept in Sp under "head" plus the user's uid.
        assertTrue(Sp.getSpInstance().getString("head" + uid).endsWith(".jpg"));
        click(profile, R.id.iv_left);
        Activity again = Accounts.profile(main);
        // The long idle gives the reopened profile time to load the stored avatar into its view.
        Host.idle(1000);
        assertNotNull(((ImageView) again.findViewById(R.id.iv_head)).getDrawable());

        // Logging out asks for confirmation and returns to LoginActivity. The camera path is then
        // tried for the user after a fresh login.
        click(again, R.id.btn_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.next() instanceof LoginActivity);
        Activity mainAgain = Accounts.login(phone, "secret1");
        Activity relogged = Accounts.profile(mainAgain);
        click(relogged, R.id.ll_head);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(relogged).getLastRequestedPermission().requestedPermissions[0]);
        // Empty arrays under request code 2 act as a refusal and must produce the refusal toast.
        // After the permissions are granted, the same code with a granted result must launch the
        // camera.
        relogged.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertEquals("权限被拒绝,无法启用相机存储照片", Host.toast("权限被拒绝,无法启用相机存储照片"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        relogged.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent taking = shadowOf(relogged).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, taking.getAction());
        // The camera is played by writing the PNG bytes into the URI the app passed as
        // EXTRA_OUTPUT. The result carries no data because the app reads the image from that URI.
        Uri output = taking.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File taken = photo(new File(relogged.getCacheDir(), "taken.png"));
        OutputStream out = relogged.getContentResolver().openOutputStream(output);
        out.write(java.nio.file.Files.readAllBytes(taken.toPath()));
        out.close();
        shadowOf(relogged).receiveResult(taking, Activity.RESULT_OK, null);
        click(Host.next(), R.id.tv_right);
        // Waiting for a URL other than the gallery one proves that a second upload replaced it.
        newAvatar(phone, fromGallery);
        click(relogged, R.id.iv_left);
        Activity last = Accounts.profile(mainAgain);
        Host.idle(1000);
        assertNotNull(((ImageView) last.findViewById(R.id.iv_head)).getDrawable());
    }

    @Test
    public void settingsSwitchesKeepTheirState() {
        main(Accounts.newPhone());
        // A second, newly built SettingActivity must show the two clicked boxes checked and the
        // untouched one unchecked. So the switches keep their state outside the activity instance.
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.ck_shengyin);
        click(settings, R.id.ck_jpush);
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.ck_shengyin)).isChecked());
        assertFalse(((android.widget.CheckBox) again.findViewById(R.id.ck_zhendong)).isChecked());
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.ck_jpush)).isChecked());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOrTooLongTextIsRefused() {
        String phone = Accounts.newPhone();
        main(phone);
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // An empty commit is refused with a prompt. The appended character after 100 characters is
        // dropped, so the field holds at most 100.
        click(feedback, R.id.btn_commit);
        assertEquals("请输入您的意见", Host.toast("请输入您的意见"));
        StringBuilder hundred = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            hundred.append('好');
        }
        set(feedback, R.id.et_body, hundred.toString());
        ((android.widget.EditText) feedback.findViewById(R.id.et_body)).append("!");
        assertEquals(hundred.toString(), text(feedback, R.id.et_body));
        set(feedback, R.id.et_body, "温度显示很准");
        click(feedback, R.id.btn_commit);
        // A valid commit shows the thanks toast and closes the screen. The text must be the first
        // feedback the server holds for this user.
        assertEquals("感谢您的反馈", Host.toast("感谢您的反馈"));
        assertTrue(feedback.isFinishing());
        assertEquals("温度显示很准", Host.server().feedback(phone).get(0));
    }

    @Test
    public void helpAndAboutUsShowTheirTexts() {
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(help.getString(R.string.help_content), text(help, R.id.tv_content));
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertTrue(text(about, R.id.tv_content).startsWith("智能取暖器 V1.0.0"));
    }

    @Test
    public void theAgeCountsYearsFromTheBirthYearOnly() {
        Activity main = main(Accounts.newPhone());
        // The current year comes from formatting the current time as a four-digit year in the
        // default time zone.
        int year = Integer.parseInt(new java.text.SimpleDateFormat("yyyy").format(new java.util.Date(System.currentTimeMillis())));
        java.util.Map<String, String> birth = new java.util.HashMap<>();
        // Worked case: in year Y the birth date is Y-40-12-31. A full date count would give 39 on
        // every day before December 31, so an age of 40 shows that only the years are subtracted.
        birth.put("birth", (year - 40) + "-12-31");
        // The birth date is sent straight through the app's request layer with an empty listener.
        // The idle then lets the request finish before the profile is opened.
        com.bradavan.heater.retrofit.Request.setUserInfo(birth, new OnRequestListener<BaseBean, Throwable>() {
            @Override
            public void successful(BaseBean bean) {
            }

            @Override
            public void failure(String errorMsg, int errorCode) {
            }

            @Override
            public void exception(Throwable throwable) {
            }
        });
        Host.idle(300);
        Activity profile = Accounts.profile(main);
        assertNotNull(Host.text(profile.findViewById(R.id.tv_age), "40"));
    }
}
