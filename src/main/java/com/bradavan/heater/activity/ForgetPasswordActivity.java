/*
 * Lets the user reset or change a password by collecting phone, verification code and new
 * password, and hands the work to ForgetPasswordPresenter, which calls back through the
 * IForgetPasswordActivity methods. The verification-code cooldown survives leaving and reopening
 * the screen because the request time is kept in the static Constants.getCodeTime, in epoch
 * seconds. A successful change logs the user out and returns to the login screen, while a
 * successful reset just closes the screen.
 */
package com.bradavan.heater.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradavan.heater.App;
import com.bradavan.heater.R;
import com.bradavan.heater.constant.Constants;
import com.bradavan.heater.db.User;
import com.bradavan.heater.iactivity.IForgetPasswordActivity;
import com.bradavan.heater.presenter.ForgetPasswordPresenter;
import com.bradavan.heater.utils.Activitystack;
import com.bradavan.heater.view.LimitInputEditText;
import com.bradavan.heater.view.VCodeTextView;

public class ForgetPasswordActivity extends BaseActivity implements IForgetPasswordActivity {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.et_phone)
    LimitInputEditText etPhone;
    @BindView(R.id.et_vcode)
    LimitInputEditText etVcode;
    @BindView(R.id.tv_get_v_code)
    VCodeTextView tvGetVCode;
    @BindView(R.id.et_password)
    LimitInputEditText etPassword;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    private ForgetPasswordPresenter forgetPasswordPresenter;

    @Override
    protected int initLayout() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void init() {
        // A missing extra reads as 0 and means reset mode, and any other value means change mode;
        // the title chosen here is what confirmSuccess later checks to pick its behaviour.
        int change = getIntent().getIntExtra("change", 0);
        if (change == 0) {
            tvTitle.setText(R.string.forget_password);
        } else {
            tvTitle.setText(R.string.change_password);
        }
        forgetPasswordPresenter = new ForgetPasswordPresenter(this);

        // Resumes a running cooldown. For example, if the code was requested at second 1000 and it
        // is now 1025, 25 seconds have passed, which is within 60, so the button is disabled and
        // counts down the remaining 35.
        if (System.currentTimeMillis() / 1000 - Constants.getCodeTime <= 60) {
            tvGetVCode.setEnabled(false);
            tvGetVCode.countDown((int) (60 - (System.currentTimeMillis() / 1000 - Constants.getCodeTime)));
        }

    }

    @Override
    protected void setListener() {

    }

    @OnClick({R.id.iv_left, R.id.tv_get_v_code, R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_get_v_code:
                // Disabled before the request goes out so repeated taps cannot send several
                // requests; only getCodeError turns it back on.
                tvGetVCode.setEnabled(false);
                forgetPasswordPresenter.getCode();
                break;
            case R.id.btn_confirm:
                forgetPasswordPresenter.confirm();
                break;
        }
    }


    /**
     * The presenter pulls the current field contents through these getters when getting a code or
     * confirming.
     */
    @Override
    public String getPhone() {
        return etPhone.getText().toString();
    }

    @Override
    public String getCode() {
        return etVcode.getText().toString();
    }

    @Override
    public String getPassword() {
        return etPassword.getText().toString();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void confirmSuccess() {

        // Change mode is recognised only by the title text set in init matching this literal.
        if ("修改密码".equals(tvTitle.getText().toString())) {
            /**
             * 修改密码后需要重新登录
             */
            User currentUser = App.getInstance().getCurrentUser();
            // Marks the stored user record with type 2 and persists it before the in-memory
            // current user is cleared.
            currentUser.type = 2;
            currentUser.save();
            App.getInstance().setCurrentUser(null);
            // Closing every activity first keeps Back from returning to screens that assumed a
            // logged-in user.
            Activitystack.finishAll();
            start(LoginActivity.class);
        } else {
            finish();
        }


    }

    @Override
    public void confirmError() {

    }

    @Override
    public void getCodeSuccess() {
        // Stored in seconds, the same unit init compares against, so a later visit can resume the
        // cooldown.
        Constants.getCodeTime = System.currentTimeMillis() / 1000;
    }

    @Override
    public void getCodeError() {
        tvGetVCode.setEnabled(true);
    }

    @Override
    public void codeCountdown() {
        // A fresh request always starts the full 60-second countdown.
        tvGetVCode.countDown(60);
    }

}
