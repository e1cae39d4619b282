/*
 * Sends profile edits for the person-info screen: changeNickName posts a nickname through
 * Request.setUserInfo, and upLoadHead sends a local file path through Request.upLoadHead. Each
 * call shows loading first and hides it in every callback before telling the view success or
 * error. Unlike the other presenters, it shows no toasts, so the view owns all user feedback.
 */
package com.bradavan.heater.presenter;

import com.bradavan.heater.bean.BaseBean;
import com.bradavan.heater.iactivity.IPersonInfoActivity;
import com.bradavan.heater.listener.OnRequestListener;
import com.bradavan.heater.retrofit.Request;

import java.util.HashMap;
import java.util.Map;

public class PersonInfoPresenter {


    private IPersonInfoActivity iPersonInfoActivity;

    public PersonInfoPresenter(IPersonInfoActivity iPersonInfoActivity) {
        this.iPersonInfoActivity = iPersonInfoActivity;
    }

    public void changeNickName(String nickName) {

        iPersonInfoActivity.showLoading();

        // setUserInfo takes a key-to-value map; this call puts only the "nickname" entry in it.
        Map<String, String> keyAndValue = new HashMap<>();
        keyAndValue.put("nickname", nickName);
        Request.setUserInfo(keyAndValue, new OnRequestListener<BaseBean, Throwable>() {
            @Override
            public void successful(BaseBean baseBean) {
                iPersonInfoActivity.hideLoading();
                iPersonInfoActivity.changeNickNameSuccess();
            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                // The server's error message and code are ignored; failure and exception lead to
                // the same view callback.
                iPersonInfoActivity.hideLoading();
                iPersonInfoActivity.changeNickNameError();
            }

            @Override
            public void exception(Throwable throwable) {
                iPersonInfoActivity.hideLoading();
                iPersonInfoActivity.changeNickNameError();

            }
        });
    }

    public void upLoadHead(String headPath) {
        iPersonInfoActivity.showLoading();
        // headPath is passed on unchanged; this method does not check that it is non-null or
        // points to a file.
        Request.upLoadHead(headPath, new OnRequestListener<BaseBean, Throwable>() {
            @Override
            public void successful(BaseBean baseBean) {
                iPersonInfoActivity.hideLoading();
                iPersonInfoActivity.upLoadHeadSuccess();
            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                iPersonInfoActivity.hideLoading();
                iPersonInfoActivity.upLoadHeadError();
            }

            @Override
            public void exception(Throwable throwable) {
                iPersonInfoActivity.hideLoading();
                iPersonInfoActivity.upLoadHeadError();
            }
        });
    }
}
