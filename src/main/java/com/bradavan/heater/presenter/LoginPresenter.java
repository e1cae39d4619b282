/*
 * Logs in with the view's phone and password and, on success, records the session locally: it
 * looks up or creates the User for the returned uid, makes it the app's current user, stores uid
 * and token, and saves it. Failures only update the view and toast the server message.
 */
package com.bradavan.heater.presenter;

import com.bradavan.heater.App;
import com.bradavan.heater.bean.LoginBean;
import com.bradavan.heater.db.User;
import com.bradavan.heater.iactivity.ILoginActivity;
import com.bradavan.heater.listener.OnRequestListener;
import com.bradavan.heater.retrofit.Request;
import com.bradavan.heater.utils.Init;

public class LoginPresenter {


    private ILoginActivity iLoginActivity;

    public LoginPresenter(ILoginActivity iLoginActivity) {
        this.iLoginActivity = iLoginActivity;
    }

    public void login() {

        iLoginActivity.showLoading();
        Request.login(iLoginActivity.getPhone(), iLoginActivity.getPassword(), new OnRequestListener<LoginBean, Throwable>() {
            @Override
            public void successful(LoginBean loginBean) {
                iLoginActivity.hideLoading();
                // loginSuccess is called before the user is stored, so the view's success handler
                // runs ahead of the token being saved.
                iLoginActivity.loginSuccess();
                // Reuses the stored user for this uid when one exists; otherwise a new one is
                // created.
                User user = User.getUserById(loginBean.data.uid);
                if (user == null) {
                    user = new User();
                }

                // The same object is registered as current user and then updated below, so the app
                // sees the new uid and token once these assignments run.
                App.getInstance().setCurrentUser(user);
                user.uid = loginBean.data.uid;
                user.token = loginBean.data.token;
                // type is set to 1 on every successful password login.
                user.type = 1;
                user.save();
                Init.showToast(loginBean.errmsg);
            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                iLoginActivity.hideLoading();
                iLoginActivity.loginError();
                Init.showToast(errorMsg);
            }

            @Override
            public void exception(Throwable throwable) {
                iLoginActivity.hideLoading();
                iLoginActivity.loginError();
            }
        });
    }
}
