/*
 * Registration screen that serves as the view for RegisterPresenter: the presenter reads phone,
 * code and password through the IRegisterActivity getters and reports back through the callbacks
 * here. Code requests are limited to one per 60 seconds through Constants.getCodeTime, a static
 * seconds timestamp. Because that timestamp is static, reopening the screen within the window
 * resumes the countdown instead of allowing a new request.
 */
package com.bradavan.heater.activity;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradavan.heater.R;
import com.bradavan.heater.constant.Constants;
import com.bradavan.heater.iactivity.IRegisterActivity;
import com.bradavan.heater.presenter.RegisterPresenter;
import com.bradavan.heater.view.LimitInputEditText;
import com.bradavan.heater.view.VCodeTextView;

public class RegisterActivity extends BaseActivity implements IRegisterActivity {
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
    @BindView(R.id.btn_register)
    Button btnRegister;
    @BindView(R.id.et_phone)
    LimitInputEditText etPhone;
    @BindView(R.id.et_vcode)
    LimitInputEditText etVcode;
    @BindView(R.id.tv_get_v_code)
    VCodeTextView tvGetVCode;
    @BindView(R.id.et_password)
    LimitInputEditText etPassword;
    @BindView(R.id.ck_hide_display)
    CheckBox ckHideDisplay;
    @BindView(R.id.tv_clause)
    TextView tvClause;

    /**
     * Created in init with this activity as its view.
     */
    private RegisterPresenter registerPresenter;

    @Override
    protected
    @LayoutRes
    int initLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.register);
        registerPresenter = new RegisterPresenter(this);

        /**
         * 将上次触发获取验证码的时间与当前时间做比较
         * 如果间隔不超过60秒,将按钮置为不可用,并开启计时
         */
        if (System.currentTimeMillis() / 1000 - Constants.getCodeTime <= 60) {
            tvGetVCode.setEnabled(false);
            // The countdown gets the seconds still left: a code requested 15 seconds ago gives 60
            // - 15 = 45.
            tvGetVCode.countDown((int) (60 - (System.currentTimeMillis() / 1000 - Constants.getCodeTime)));
        }
    }

    @Override
    protected void setListener() {
    }

    @OnClick({R.id.iv_left, R.id.tv_get_v_code, R.id.btn_register, R.id.tv_clause, R.id.ck_hide_display})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_get_v_code: {
                // The button is disabled at once so repeated taps don't send more requests;
                // getCodeError turns it back on.
                tvGetVCode.setEnabled(false);
                registerPresenter.getCode();
                break;
            }
            case R.id.btn_register: {
                registerPresenter.register();
                break;
            }
            case R.id.ck_hide_display: {
                // The check box toggles password visibility through disPlayOrHide.
                etPassword.disPlayOrHide();
                break;
            }
            case R.id.tv_clause: {
                start(ClauseActivity.class);
                break;
            }
        }
    }

    @Override
    public String getPhone() {
        // The getters return the raw field text with no trimming or checks.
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

    /**
     * showLoading and hideLoading do nothing here.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void registerSuccess() {
        // A successful registration closes this screen.
        finish();
    }

    @Override
    public void registerError() {
    }

    @Override
    public void getCodeSuccess() {
        /**
         * 获取请求验证码成功的时候,记录下来触发的时间,留着下次做比较
         */
        Constants.getCodeTime = System.currentTimeMillis() / 1000;
    }

    @Override
    public void getCodeError() {
        //获取验证码失败, 将按钮重新置为可用
        tvGetVCode.setEnabled(true);
    }

    @Override
    public void codeCountdown() {
        // A full 60-second countdown, the same window that init checks.
        tvGetVCode.countDown(60);
    }
}
