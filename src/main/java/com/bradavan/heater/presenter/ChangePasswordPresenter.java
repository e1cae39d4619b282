/*
 * Drives the change-password screen: it reads the three passwords from the view, shows a loading
 * state, calls Request.changePassword and maps its three outcomes back onto the view. Every
 * outcome hides the loading state before reporting success or error. The presenter keeps no state
 * beyond the view reference, so each call to confirm starts an independent request.
 */
package com.bradavan.heater.presenter;

import com.bradavan.heater.bean.BaseBean;
import com.bradavan.heater.iactivity.IChangePasswordActivity;
import com.bradavan.heater.listener.OnRequestListener;
import com.bradavan.heater.retrofit.Request;
import com.bradavan.heater.utils.Init;

public class ChangePasswordPresenter {


    private IChangePasswordActivity iChangePasswordActivity;

    public ChangePasswordPresenter(IChangePasswordActivity iChangePasswordActivity) {
        this.iChangePasswordActivity = iChangePasswordActivity;
    }

    /**
     * Request.changePassword checks locally that the confirm password matches the new password;
     * only the old and new passwords are sent to the server.
     */
    public void confirm() {

        // Loading is shown before the request so that each of the three callbacks can hide it
        // again.
        iChangePasswordActivity.showLoading();
        Request.changePassword(iChangePasswordActivity.getOldPassword(), iChangePasswordActivity.getNewPassword(),
                iChangePasswordActivity.getConfirmPassword(), new OnRequestListener<BaseBean, Throwable>() {
                    @Override
                    public void successful(BaseBean baseBean) {
                        // The server's errmsg is shown as a toast even on success, before the view
                        // is told the change is done.
                        Init.showToast(baseBean.errmsg);
                        iChangePasswordActivity.hideLoading();
                        iChangePasswordActivity.confirmSuccess();
                    }

                    @Override
                    public void failure(String errorMsg, int errorCode) {
                        Init.showToast(errorMsg);
                        iChangePasswordActivity.hideLoading();
                        iChangePasswordActivity.confirmError();
                    }

                    @Override
                    public void exception(Throwable throwable) {
                        iChangePasswordActivity.hideLoading();
                        iChangePasswordActivity.confirmError();
                    }
                });
    }

}
