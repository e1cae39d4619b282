/*
 * Login screen. LoginPresenter reads the phone number and password through the getters and answers
 * through loginSuccess or loginError. Register and forgot-password open their own screens on top
 * of this one. A successful login opens the main screen and finishes this one, so back does not
 * return to it.
 */
package com.bradavan.heater.activity;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradavan.heater.R;
import com.bradavan.heater.iactivity.ILoginActivity;
import com.bradavan.heater.presenter.LoginPresenter;
import com.bradavan.heater.view.LimitInputEditText;

public class LoginActivity extends BaseActivity implements ILoginActivity {
    @BindView(R.id.et_phone)
    LimitInputEditText etPhone;
    @BindView(R.id.et_password)
    LimitInputEditText etPassword;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.tv_forget_password)
    TextView tvForgetPassword;

    private LoginPresenter loginPresenter;

    @Override
    protected
    @LayoutRes
    int initLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void init() {
        loginPresenter = new LoginPresenter(this);
    }

    @Override
    protected void setListener() {
    }

    @OnClick({R.id.btn_login, R.id.tv_register, R.id.tv_forget_password})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // The presenter pulls the field values itself through getPhone and getPassword.
                loginPresenter.login();
                break;
            case R.id.tv_register:
                start(RegisterActivity.class);
                break;
            case R.id.tv_forget_password:
                start(ForgetPasswordActivity.class);
                break;
        }
    }

    @Override
    public String getPhone() {
        // Returns the field text exactly as typed, without trimming.
        return etPhone.getText().toString();
    }

    @Override
    public String getPassword() {
        return etPassword.getText().toString();
    }

    @Override
    public void loginSuccess() {
        start(MainActivity.class);
        // Finished after start, so the main screen takes the place of login.
        finish();
    }

    @Override
    public void loginError() {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }
}
