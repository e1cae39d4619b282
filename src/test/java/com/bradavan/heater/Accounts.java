package com.bradavan.heater;

import android.app.Activity;
import android.widget.TextView;

import com.bradavan.heater.activity.LoginActivity;
import com.bradavan.heater.activity.RegisterActivity;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/**
 * Test helper: new accounts made and logged in through the app's own screens.
 */
public class Accounts {
    /**
     * Seeded from the clock so separate runs start at different numbers.
     */
    private static int next = (int) (System.nanoTime() % 10000000);

    /**
     * 1234567 gives "13901234567", 11 digits that isMobilePhone accepts; synchronized so callers
     * never get the same number.
     */
    public static synchronized String newPhone() {
        return String.format("139%08d", next++);
    }

    public static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Each click is followed by Host.idle(20) before the next step reads the screen.
        Host.idle(20);
    }

    /**
     * Registers the phone on RegisterActivity with the code the stand-in server sent.
     */
    public static void register(String phone, String password) {
        // Host.server() is called before the screen is built, as splash() does.
        Host.server();
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        set(register, R.id.et_phone, phone);
        click(register, R.id.tv_get_v_code);
        assertEquals("验证码已发送", Host.toast("验证码已发送"));
        set(register, R.id.et_vcode, Host.server().code(phone, "1"));
        set(register, R.id.et_password, password);
        click(register, R.id.btn_register);
        assertEquals("注册成功", Host.toast("注册成功"));
    }

    /**
     * Logs in on LoginActivity; returns the next screen.
     */
    public static Activity login(String phone, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        set(login, R.id.et_phone, phone);
        set(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        // The screen login opened, or whatever Host.next() returns when none opened.
        return Host.next();
    }

    /**
     * Opens the profile from the main screen's my tab.
     */
    public static Activity profile(Activity main) {
        // The my tab is selected first so the edit button is there to click.
        click(main, R.id.rb_my);
        click(main, R.id.iv_edit);
        return Host.next();
    }

    /**
     * A new account, registered and logged in; returns its main screen.
     */
    public static Activity loggedIn() {
        String phone = newPhone();
        register(phone, "secret1");
        return login(phone, "secret1");
    }
}
