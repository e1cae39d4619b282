/*
 * Callbacks that show loading and the outcome of nickname changes and head uploads.
 */
package com.bradavan.heater.iactivity;

/**
 * 个人信息 接口
 */
public interface IPersonInfoActivity {
    void changeNickNameSuccess();
    void changeNickNameError();
    void upLoadHeadSuccess();
    void upLoadHeadError();
    void showLoading();
    void hideLoading();
}
