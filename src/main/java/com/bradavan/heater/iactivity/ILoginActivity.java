/*
 * View contract supplying phone and password and reflecting login loading and outcome.
 */
package com.bradavan.heater.iactivity;

/**
 * 登录 接口
 */
public interface ILoginActivity {

    String getPhone();

    String getPassword();

    void loginSuccess();

    void loginError();

    void showLoading();

    void hideLoading();
}
