/*
 * Robolectric tests that walk through the account screens the way a user does: splash routing,
 * registering with a sent code, login, password reset and change, logout, an expired session,
 * request signing and the order of input checks. Screens are driven with Accounts.set and
 * Accounts.click. Host supplies the sent codes, shown toasts and text, the activity started next,
 * and idle waits. Tests that register take fresh numbers from Accounts.newPhone, so saved accounts
 * do not clash between tests.
 */
package com.bradavan.heater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.bradavan.heater.activity.ChangePasswordActivity;
import com.bradavan.heater.activity.ClauseActivity;
import com.bradavan.heater.activity.ForgetPasswordActivity;
import com.bradavan.heater.activity.LoginActivity;
import com.bradavan.heater.activity.MainActivity;
import com.bradavan.heater.activity.RegisterActivity;
import com.bradavan.heater.activity.SplashActivity;
import com.bradavan.heater.db.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.bradavan.heater.Accounts.click;
import static com.bradavan.heater.Accounts.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @After
    public void settle() {
        Host.settle();
    }

    /**
     * Sets up the splash screen fresh and returns the activity it started; Host.server() is called
     * first, as Accounts.register also does before it touches the screens.
     */
    private static Activity splash() {
        Host.server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Host.next();
    }

    /**
     * With no saved user the splash leads to login; once a User with uid, token and type is saved,
     * it leads to the main screen.
     */
    @Test
    public void splashOpensLoginThenMainOnceAUserIsSaved() {
        assertTrue(splash() instanceof LoginActivity);
        User user = new User();
        user.uid = "1";
        user.token = "t";
        user.type = 1;
        user.save();
        // Clearing the in-memory user makes the second splash depend on the record that save()
        // stored.
        App.getInstance().setCurrentUser(null);
        assertTrue(splash() instanceof MainActivity);
    }

    @Test
    public void registerWithTheSentCodeThenLogin() {
        Activity login = splash();
        click(login, R.id.tv_register);
        Activity register = Host.next();
        assertTrue(register instanceof RegisterActivity);
        click(register, R.id.tv_clause);
        assertTrue(Host.next() instanceof ClauseActivity);
        String phone = Accounts.newPhone();
        TextView countdown = (TextView) register.findViewById(R.id.tv_get_v_code);
        // With the phone field still empty, the send is refused and the countdown button stays
        // enabled.
        click(register, R.id.tv_get_v_code);
        // Host.toast is given the expected text and its result is compared with that text, the
        // pattern every toast check in these tests follows.
        assertEquals("请输入正确的手机号码", Host.toast("请输入正确的手机号码"));
        assertTrue(countdown.isEnabled());
        set(register, R.id.et_phone, phone);
        click(register, R.id.tv_get_v_code);
        assertEquals("验证码已发送", Host.toast("验证码已发送"));
        // A sent code starts a 60-second countdown on the button and disables it.
        assertNotNull(Host.text(countdown, "(60)秒后重新发送"));
        assertFalse(countdown.isEnabled());
        // Type "1" fetches the registration code; the next line picks 111111 or 222222, whichever
        // differs from it, so the first attempt always has a wrong code.
        String code = Host.server().code(phone, "1");
        set(register, R.id.et_vcode, code.equals("111111") ? "222222" : "111111");
        set(register, R.id.et_password, "secret1");
        click(register, R.id.btn_register);
        assertEquals("验证码错误", Host.toast("验证码错误"));
        set(register, R.id.et_vcode, code);
        click(register, R.id.btn_register);
        assertEquals("注册成功", Host.toast("注册成功"));
        // Success finishes the register screen, and the new password then logs in.
        assertTrue(register.isFinishing());
        assertTrue(Accounts.login(phone, "secret1") instanceof MainActivity);
    }

    /**
     * Each case breaks exactly one rule, in the order the checks run: empty phone, malformed
     * phone, empty code, empty password. "1" counts as a nonempty code, so the password check is
     * reached.
     */
    @Test
    public void registerChecksItsInputInOrderAndSendsNothing() {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = Accounts.newPhone();
        String[][] cases = {
                {"", "1", "secret1", "号码不能为空"},
                {"2345", "1", "secret1", "请输入正确的手机号码"},
                {phone, "", "secret1", "验证码不能为空"},
                {phone, "1", "", "密码不能为空"},
        };
        for (String[] input : cases) {
            set(register, R.id.et_phone, input[0]);
            set(register, R.id.et_vcode, input[1]);
            set(register, R.id.et_password, input[2]);
            click(register, R.id.btn_register);
            assertEquals(input[3], Host.toast(input[3]));
        }
        assertFalse(register.isFinishing());
        // Registering the same phone afterwards still succeeds, so none of the refused attempts
        // used it up.
        Accounts.register(phone, "secret1");
    }

    @Test
    public void loginSavesTheUserAndAWrongPasswordStays() {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret1");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        set(login, R.id.et_phone, phone);
        set(login, R.id.et_password, "wrong12");
        click(login, R.id.btn_login);
        assertEquals("密码错误", Host.toast("密码错误"));
        assertFalse(login.isFinishing());
        set(login, R.id.et_phone, "");
        click(login, R.id.btn_login);
        assertEquals("号码不能为空", Host.toast("号码不能为空"));

        assertTrue(Accounts.login(phone, "secret1") instanceof MainActivity);
        // A successful login saves the user with type 1 and a token, and the in-memory current
        // user holds the same token.
        User saved = User.getLoggedInUser();
        assertEquals(1, saved.type);
        assertNotNull(saved.token);
        assertEquals(saved.token, App.getInstance().getCurrentUser().token);
    }

    @Test
    public void forgottenPasswordIsResetWithTheCode() {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret1");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget_password);
        Activity forget = Host.next();
        assertTrue(forget instanceof ForgetPasswordActivity);
        set(forget, R.id.et_phone, phone);
        click(forget, R.id.tv_get_v_code);
        assertEquals("验证码已发送", Host.toast("验证码已发送"));
        set(forget, R.id.et_vcode, Host.server().code(phone, "2"));
        set(forget, R.id.et_password, "12345");
        // Reset codes are fetched with type "2"; even with a valid code, a five-character password
        // is refused by the 6-to-18 length rule.
        click(forget, R.id.btn_confirm);
        assertEquals("密码长度为6-18位", Host.toast("密码长度为6-18位"));
        set(forget, R.id.et_password, "newpass1");
        click(forget, R.id.btn_confirm);
        assertEquals("密码已重置", Host.toast("密码已重置"));
        assertTrue(Accounts.login(phone, "newpass1") instanceof MainActivity);
    }

    @Test
    public void changePasswordLogsOutAndTheOldOneFails() {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret1");
        Activity profile = Accounts.profile(Accounts.login(phone, "secret1"));
        click(profile, R.id.ll_change_password);
        Activity change = Host.next();
        assertTrue(change instanceof ChangePasswordActivity);
        set(change, R.id.et_old_password, "secret1");
        set(change, R.id.et_new_password, "newpass1");
        set(change, R.id.et_confirm_password, "newpass2");
        click(change, R.id.btn_confirm);
        assertEquals("两次密码输入不一致", Host.toast("两次密码输入不一致"));
        set(change, R.id.et_confirm_password, "newpass1");
        click(change, R.id.btn_confirm);
        // A successful change logs the user out: the login screen opens and no logged-in user
        // remains stored.
        assertTrue(Host.next() instanceof LoginActivity);
        assertNull(User.getLoggedInUser());

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        set(login, R.id.et_phone, phone);
        set(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        assertEquals("密码错误", Host.toast("密码错误"));
        assertTrue(Accounts.login(phone, "newpass1") instanceof MainActivity);
    }

    @Test
    public void logoutAfterConfirmingThenARestartOpensLogin() {
        Activity profile = Accounts.profile(Accounts.loggedIn());
        click(profile, R.id.btn_logout);
        // Logout goes through a confirmation dialog, and its positive button leads to login.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.next() instanceof LoginActivity);
        App.getInstance().setCurrentUser(null);
        assertTrue(splash() instanceof LoginActivity);
    }

    @Test
    public void aTimedOutSessionShowsTheDialogAndLogsOut() {
        Activity main = Accounts.loggedIn();
        User user = App.getInstance().getCurrentUser();
        // Saved in place of the real token, so the profile's requests are expected to be refused.
        user.token = "expired";
        user.save();
        Activity profile = Accounts.profile(main);
        // Waits for the timeout dialog, a support-library AlertDialog unlike the logout one, to
        // appear.
        Host.idle(500);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("登录超时", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(20);
        assertTrue(Host.next() instanceof LoginActivity);
        assertNull(User.getLoggedInUser());
        // Confirming it clears the stored user, opens login and finishes the profile.
        assertTrue(profile.isFinishing());
    }

    /**
     * The sign is the MD5 of the fields sorted by key and joined as name=value with &, with a null
     * value written as null and &key= plus the key appended at the end; here that gives
     * a=1&b=2&token=null&key=YOUR_SIGN_KEY.
     */
    @Test
    public void theSignCoversTheSortedFieldsANullValueAndTheKey() throws Exception {
        java.util.Map<String, String> fields = new java.util.HashMap<>();
        fields.put("token", null);
        fields.put("b", "2");
        fields.put("a", "1");
        byte[] md5 = java.security.MessageDigest.getInstance("MD5")
                .digest("a=1&b=2&token=null&key=YOUR_SIGN_KEY".getBytes("UTF-8"));
        // BigInteger with signum 1 reads the digest as positive, and %032x pads leading zeros, so
        // a digest that starts with a zero byte still gives 32 hex characters.
        assertEquals(String.format("%032x", new java.math.BigInteger(1, md5)),
                com.bradavan.heater.retrofit.Params.getSign(fields));
    }

    /**
     * Login checks for an empty phone, then the format, then an empty password; 13900000000 passes
     * the format check, so the empty password is what fails.
     */
    @Test
    public void loginAndChangePasswordCheckTheirInputInOrder() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[][] cases = {
                {"", "", "号码不能为空"},
                {"2345", "", "请输入正确的手机号码"},
                {"13900000000", "", "密码不能为空"},
        };
        for (String[] input : cases) {
            set(login, R.id.et_phone, input[0]);
            set(login, R.id.et_password, input[1]);
            click(login, R.id.btn_login);
            assertEquals(input[2], Host.toast(input[2]));
        }
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        set(change, R.id.et_new_password, "12345");
        set(change, R.id.et_confirm_password, "123456");
        // Change password compares the two new fields before it checks their length: 12345 against
        // 123456 gives the mismatch toast, and only two matching 12345 entries give the length
        // toast.
        click(change, R.id.btn_confirm);
        assertEquals("两次密码输入不一致", Host.toast("两次密码输入不一致"));
        set(change, R.id.et_confirm_password, "12345");
        click(change, R.id.btn_confirm);
        assertEquals("密码长度为6-18位", Host.toast("密码长度为6-18位"));
        assertFalse(change.isFinishing());
        // None of the refused attempts started a screen.
        assertNull(Host.next());
    }
}
