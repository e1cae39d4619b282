/*
 * View contract supplying the old, new and confirmation passwords and showing loading and the
 * outcome.
 */
package com.bradavan.heater.iactivity;

public interface IChangePasswordActivity {

    String getOldPassword();

    String getNewPassword();

    String getConfirmPassword();

    void confirmSuccess();

    void confirmError();

    void showLoading();

    void hideLoading();
}
