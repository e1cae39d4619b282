/*
 * View contract for password reset: supplies phone, code and new password, and shows code-request,
 * countdown, loading and result states.
 */
package com.bradavan.heater.iactivity;

public interface IForgetPasswordActivity {

    String getPhone();

    String getCode();

    String getPassword();

    void confirmSuccess();

    void confirmError();

    void codeCountdown();

    void getCodeSuccess();

    void getCodeError();

    void showLoading();

    void hideLoading();
}
