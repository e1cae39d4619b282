/*
 * Change-password screen. ChangePasswordPresenter reads the three fields through the getters below
 * and answers through confirmSuccess or confirmError. On success, the saved user is marked logged
 * out, every open activity is finished and the login screen is started, so the user has to sign in
 * again.
 */
package com.bradavan.heater.activity;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradavan.heater.App;
import com.bradavan.heater.R;
import com.bradavan.heater.db.User;
import com.bradavan.heater.iactivity.IChangePasswordActivity;
import com.bradavan.heater.presenter.ChangePasswordPresenter;
import com.bradavan.heater.utils.Activitystack;
import com.bradavan.heater.view.LimitInputEditText;

public class ChangePasswordActivity extends BaseActivity implements IChangePasswordActivity {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_old_password)
    LimitInputEditText etOldPassword;
    @BindView(R.id.et_new_password)
    LimitInputEditText etNewPassword;
    @BindView(R.id.et_confirm_password)
    LimitInputEditText etConfirmPassword;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    private ChangePasswordPresenter changePasswordPresenter;

    @Override
    protected
    @LayoutRes
    int initLayout() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.change_password);
        changePasswordPresenter = new ChangePasswordPresenter(this);
    }

    @Override
    protected void setListener() {
    }

    @OnClick({R.id.iv_left, R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_confirm:
                // The presenter pulls the field values itself through getOldPassword,
                // getNewPassword and getConfirmPassword.
                changePasswordPresenter.confirm();
                break;
        }
    }

    @Override
    public String getOldPassword() {
        return etOldPassword.getText().toString();
    }

    @Override
    public String getNewPassword() {
        return etNewPassword.getText().toString();
    }

    @Override
    public String getConfirmPassword() {
        return etConfirmPassword.getText().toString();
    }

    /**
     * 修改密码后需要重新登录
     */
    @Override
    public void confirmSuccess() {
        User currentUser = App.getInstance().getCurrentUser();
        // Type 2 marks the row as logged out, so User.getLoggedInUser no longer finds it; save
        // updates the existing row by uid.
        currentUser.type = 2;
        currentUser.save();
        // Clearing the cache makes App.getCurrentUser query the database again, where this user is
        // no longer logged in.
        App.getInstance().setCurrentUser(null);
        // Every open activity is finished first, this one included, so the login screen started
        // next is the only one left open.
        Activitystack.finishAll();
        start(LoginActivity.class);
    }

    @Override
    public void confirmError() {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }
}
