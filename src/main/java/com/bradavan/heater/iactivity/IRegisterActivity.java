/*
 * View contract for registration: supplies phone, code and password, and shows code-request,
 * countdown, loading and result states.
 */
package com.bradavan.heater.iactivity;

public interface IRegisterActivity {

    String getPhone();

    String getCode();

    String getPassword();

    void registerSuccess();

    void registerError();

    void codeCountdown();

    void getCodeSuccess();

    void getCodeError();

    void showLoading();

    void hideLoading();
}
