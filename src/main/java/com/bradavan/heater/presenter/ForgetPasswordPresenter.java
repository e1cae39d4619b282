/*
 * Handles the forgotten-password screen in two steps that the view triggers: getCode requests a
 * verification code for the entered phone, then confirm sends phone, new password and code to
 * reset the password. Both steps show a loading state, call the static Request API with an
 * OnRequestListener, and hide loading in every outcome before reporting success or error to the
 * view. Server messages become toasts, while thrown exceptions only flag an error.
 */
package com.bradavan.heater.presenter;

import com.bradavan.heater.bean.BaseBean;
import com.bradavan.heater.iactivity.IForgetPasswordActivity;
import com.bradavan.heater.listener.OnRequestListener;
import com.bradavan.heater.retrofit.Request;
import com.bradavan.heater.utils.Init;

public class ForgetPasswordPresenter {


    private IForgetPasswordActivity iForgetPasswordActivity;

    public ForgetPasswordPresenter(IForgetPasswordActivity iForgetPasswordActivity) {
        this.iForgetPasswordActivity = iForgetPasswordActivity;
    }

    public void confirm() {

        iForgetPasswordActivity.showLoading();
        // Request.forgetPassword receives the password before the code, unlike the view's getter
        // order; keep this argument order when changing the call.
        Request.forgetPassword(iForgetPasswordActivity.getPhone(), iForgetPasswordActivity.getPassword(),
                iForgetPasswordActivity.getCode(), new OnRequestListener<BaseBean, Throwable>() {
                    @Override
                    public void successful(BaseBean baseBean) {
                        iForgetPasswordActivity.hideLoading();
                        iForgetPasswordActivity.confirmSuccess();
                        Init.showToast(baseBean.errmsg);
                    }

                    @Override
                    public void failure(String errorMsg, int errorCode) {
                        iForgetPasswordActivity.hideLoading();
                        iForgetPasswordActivity.confirmError();
                        Init.showToast(errorMsg);
                    }

                    @Override
                    public void exception(Throwable throwable) {
                        iForgetPasswordActivity.hideLoading();
                        iForgetPasswordActivity.confirmError();
                    }
                });
    }

    public void getCode() {

        iForgetPasswordActivity.showLoading();
        // The second argument is "2" here, while RegisterPresenter passes "1"; otherwise both code
        // requests are built the same way.
        Request.getCode(iForgetPasswordActivity.getPhone(), "2", new OnRequestListener<BaseBean, Throwable>() {
            @Override
            public void successful(BaseBean baseBean) {
                iForgetPasswordActivity.hideLoading();
                // The countdown starts only after the server accepts the request, so failed or
                // exceptional requests never start it.
                iForgetPasswordActivity.codeCountdown();
                iForgetPasswordActivity.getCodeSuccess();
                Init.showToast(baseBean.errmsg);
            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                iForgetPasswordActivity.hideLoading();
                iForgetPasswordActivity.getCodeError();
                Init.showToast(errorMsg);
            }

            @Override
            public void exception(Throwable throwable) {
                iForgetPasswordActivity.hideLoading();
                iForgetPasswordActivity.getCodeError();
            }
        });
    }
}
