/*
 * Runs sign-up in two view-driven steps: getCode asks the server to send a verification code to
 * the entered phone, and register submits phone, password and that code. Each step shows loading,
 * calls the static Request API and, in every callback, hides loading before telling the view the
 * result. Server messages are shown as toasts, while exceptions report an error silently. The
 * presenter holds only the view reference, so it keeps no record of whether a code was requested.
 */
package com.bradavan.heater.presenter;

import com.bradavan.heater.bean.BaseBean;
import com.bradavan.heater.bean.RegisterBean;
import com.bradavan.heater.iactivity.IRegisterActivity;
import com.bradavan.heater.listener.OnRequestListener;
import com.bradavan.heater.retrofit.Request;
import com.bradavan.heater.utils.Init;

public class RegisterPresenter {


    private IRegisterActivity iRegisterActivity;

    public RegisterPresenter(IRegisterActivity iRegisterActivity) {
        this.iRegisterActivity = iRegisterActivity;
    }

    public void register() {

        iRegisterActivity.showLoading();
        // Password is passed before the code here, unlike the view's getter order; keep this order
        // when editing the call.
        Request.register(iRegisterActivity.getPhone(), iRegisterActivity.getPassword(), iRegisterActivity.getCode(),
                new OnRequestListener<RegisterBean, Throwable>() {
                    @Override
                    public void successful(RegisterBean registerBean) {
                        iRegisterActivity.hideLoading();
                        iRegisterActivity.registerSuccess();
                        // Only errmsg is read from the response, and nothing from it is stored.
                        Init.showToast(registerBean.errmsg);
                    }

                    @Override
                    public void failure(String errorMsg, int errorCode) {
                        iRegisterActivity.hideLoading();
                        iRegisterActivity.registerError();
                        Init.showToast(errorMsg);
                    }

                    @Override
                    public void exception(Throwable throwable) {
                        iRegisterActivity.hideLoading();
                        iRegisterActivity.registerError();
                    }
                });
    }

    public void getCode() {

        iRegisterActivity.showLoading();
        // Passes "1" as the second argument, where ForgetPasswordPresenter passes "2".
        Request.getCode(iRegisterActivity.getPhone(), "1", new OnRequestListener<BaseBean, Throwable>() {
            @Override
            public void successful(BaseBean baseBean) {
                iRegisterActivity.hideLoading();
                // codeCountdown comes before getCodeSuccess, and both run only when the server
                // accepts the request.
                iRegisterActivity.codeCountdown();
                iRegisterActivity.getCodeSuccess();
                Init.showToast(baseBean.errmsg);
            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                iRegisterActivity.hideLoading();
                iRegisterActivity.getCodeError();
                Init.showToast(errorMsg);
            }

            // The throwable is discarded, so the view cannot tell an exception from a server
            // failure except by the missing toast.
            @Override
            public void exception(Throwable throwable) {
                iRegisterActivity.hideLoading();
                iRegisterActivity.getCodeError();
            }
        });
    }
}
