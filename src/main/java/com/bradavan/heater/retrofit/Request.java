/*
 * Wraps each backend call the heater app makes (account, verification code, feedback, avatar
 * upload, device sharing and listing, messages, push token and push switch) in a static method
 * that checks input locally, sends the request and routes the outcome to an OnRequestListener.
 * Input that fails a local check only shows a toast and sends nothing. The Retrofit-based calls
 * run on the IO scheduler and deliver their result on the main thread, where the bean's errcode
 * first goes through checkTimeout. Code 400006 opens a session-timeout dialog whose dismissal runs
 * logOut and returns the user to LoginActivity. login instead goes through UserManager, register
 * skips checkTimeout, and uploadToken and setPush have no listener and only log.
 */
package com.bradavan.heater.retrofit;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.dtcloud.result.LoginResult;
import com.bradavan.heater.App;
import com.bradavan.heater.activity.LoginActivity;
import com.bradavan.heater.bean.BaseBean;
import com.bradavan.heater.bean.DeviceBean;
import com.bradavan.heater.bean.DeviceMemberBean;
import com.bradavan.heater.bean.ImgBean;
import com.bradavan.heater.bean.LoginBean;
import com.bradavan.heater.bean.MsgBean;
import com.bradavan.heater.bean.RegisterBean;
import com.bradavan.heater.bean.UserInfoBean;
import com.bradavan.heater.db.User;
import com.bradavan.heater.listener.OnRequestListener;
import com.bradavan.heater.utils.Activitystack;
import com.bradavan.heater.utils.Init;
import com.bradavan.heater.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Request {

    /**
     * Invalid input only shows a toast, and the listener is never called, so a caller waiting for
     * a callback must not rely on one. The checks run in order, so the first failing rule is the
     * only one reported. This call goes through UserManager rather than the Retrofit service, so
     * neither checkTimeout nor the errcode check applies.
     */
    public static void login(String phone, String password, final OnRequestListener<LoginBean, Throwable> onRequestListener) {
        if (TextUtils.isEmpty(phone))
            Init.showToast("号码不能为空");
        else if (!StringUtils.isMobilePhone(phone))
            Init.showToast("请输入正确的手机号码");
        else if (TextUtils.isEmpty(password))
            Init.showToast("密码不能为空");
        else {
            // No observeOn is applied here, unlike the Retrofit methods, so the listener runs on
            // whatever thread UserManager invokes this callback on.
            UserManager.loginUser(phone, password, new DTIOperateCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult data, int operateIdentity) {
                    // The library's LoginResult is copied into the app's LoginBean so callers get
                    // the app bean type. Only time, uid, token and errmsg are copied; errcode is
                    // never set, so it keeps whatever value LoginBean starts with.
                    LoginBean bean = new LoginBean();
                    bean.data.time = data.getData().getTime();
                    bean.data.uid = data.getData().getUid();
                    bean.data.token = data.getData().getToken();
                    bean.errmsg = data.getErrmsg();
                    onRequestListener.successful(bean);
                }

                @Override
                public void onFail(Object data, int operateIdentity, String errorString) {
                    // The library's error string is passed through unchanged, and operateIdentity
                    // takes the place where the other methods pass errcode.
                    onRequestListener.failure(errorString, operateIdentity);
                }
            });
        }
    }

    /**
     * Fields are checked in the order empty number, number format, empty code, empty password. The
     * first rule that fails shows its toast, and then neither the request nor the listener runs.
     * Unlike forgetPassword, no minimum password length is checked here.
     */
    public static void register(String mobile, String pass, String vCode, final OnRequestListener<RegisterBean, Throwable> onRequestListener) {
        if (TextUtils.isEmpty(mobile))
            Init.showToast("号码不能为空");
        else if (!StringUtils.isMobilePhone(mobile))
            Init.showToast("请输入正确的手机号码");
        else if (TextUtils.isEmpty(vCode))
            Init.showToast("验证码不能为空");
        else if (TextUtils.isEmpty(pass))
            Init.showToast("密码不能为空");
        else
            ServiceInstance.createService()
                    .register(Params.register(mobile, pass, vCode))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<RegisterBean>() {
                        // A Retrofit observable emits one parsed bean and then completes, so each
                        // listener call happens in onNext or onError and nothing is left to do
                        // here.
                        @Override
                        public void onCompleted() {

                        }

                        // subscribeOn moves the request onto the IO scheduler and observeOn moves
                        // delivery onto the main thread. This callback and onNext therefore run on
                        // the main thread, so a listener may update views directly.
                        @Override
                        public void onError(Throwable e) {
                            onRequestListener.exception(e);
                        }

                        @Override
                        public void onNext(RegisterBean registerBean) {
                            // This is the only server call here that skips checkTimeout, so a
                            // 400006 during registration goes to failure as an ordinary error code.
                            if (registerBean.errcode == 0)
                                onRequestListener.successful(registerBean);
                            else
                                onRequestListener.failure(registerBean.errmsg, registerBean.errcode);
                        }
                    });
    }

    /**
     * Uses the same checks as register plus a minimum password length of 6, checked last. For
     * example, mobile valid, code "1234" and pass "abc12" pass every check up to the length rule,
     * and 5 < 6 shows the length toast.
     */
    public static void forgetPassword(String mobile, String pass, String vCode, final OnRequestListener<BaseBean, Throwable> onRequestListener) {
        if (TextUtils.isEmpty(mobile))
            Init.showToast("号码不能为空");
        else if (!StringUtils.isMobilePhone(mobile))
            Init.showToast("请输入正确的手机号码");
        else if (TextUtils.isEmpty(vCode))
            Init.showToast("验证码不能为空");
        else if (TextUtils.isEmpty(pass))
            Init.showToast("密码不能为空");
        else if (pass.length() < 6)
            Init.showToast("密码长度为6-18位");
        else
            ServiceInstance.createService()
                    .forgetPasword(Params.forgetPassword(mobile, pass, vCode))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<BaseBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            onRequestListener.exception(e);
                        }

                        @Override
                        public void onNext(BaseBean baseBean) {
                            // This is the shared result pattern: a session timeout is handled by
                            // checkTimeout and reaches neither callback. Otherwise errcode 0 means
                            // success and any other code goes to failure with the server message.
                            // Transport or parse errors reach exception through onError instead.
                            if (!checkTimeout(baseBean.errcode, baseBean.errmsg))
                                if (baseBean.errcode == 0)
                                    onRequestListener.successful(baseBean);
                                else
                                    onRequestListener.failure(baseBean.errmsg, baseBean.errcode);
                        }
                    });
    }

    /**
     * The match check runs before the length check, so mismatched short passwords report only the
     * mismatch. For example, "abc12" and "abc12" are equal, so the first branch is skipped, and
     * length 5 < 6 shows the length toast. Once they are equal, testing both lengths gives the
     * same answer as testing one. oldPass is sent without any local check.
     */
    public static void changePassword(String oldPass, String newPass, String reapetNewPass, final OnRequestListener<BaseBean, Throwable> onRequestListener) {
        if (!newPass.equals(reapetNewPass))
            Init.showToast("两次密码输入不一致");
        else if (newPass.length() < 6 || reapetNewPass.length() < 6)
            Init.showToast("密码长度为6-18位");
        else
            ServiceInstance.createService()
                    .changePassword(Params.changePassword(oldPass, newPass))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<BaseBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            onRequestListener.exception(e);
                        }

                        @Override
                        public void onNext(BaseBean baseBean) {
                            if (!checkTimeout(baseBean.errcode, baseBean.errmsg))
                                if (baseBean.errcode == 0)
                                    onRequestListener.successful(baseBean);
                                else
                                    onRequestListener.failure(baseBean.errmsg, baseBean.errcode);
                        }
                    });
    }

    /**
     * Takes no caller input, since Params.getUserInfo supplies every request parameter. With no
     * branch before the call, the request is sent on every call.
     */
    public static void getUserInfo(final OnRequestListener<UserInfoBean, Throwable> onRequestListener) {
        ServiceInstance.createService()
                .getUserInfo(Params.getUserInfo())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onRequestListener.exception(e);
                    }

                    @Override
                    public void onNext(UserInfoBean userInfoBean) {
                        // The whole UserInfoBean goes to successful, so callers read the profile
                        // fields from that bean rather than from a value returned here.
                        if (!checkTimeout(userInfoBean.errcode, userInfoBean.errmsg))
                            if (userInfoBean.errcode == 0)
                                onRequestListener.successful(userInfoBean);
                            else
                                onRequestListener.failure(userInfoBean.errmsg, userInfoBean.errcode);
                    }
                });
    }

    /**
     * keyAndValue is handed to Params.setUserInfo unchanged. An empty map is not rejected here and
     * is still sent.
     */
    public static void setUserInfo(Map<String, String> keyAndValue, final OnRequestListener<BaseBean, Throwable> onRequestListener) {
        ServiceInstance.createService()
                .setUserInfo(Params.setUserInfo(keyAndValue))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onRequestListener.exception(e);
                    }

                    @Override
                    public void onNext(BaseBean userInfoBean) {
                        if (!checkTimeout(userInfoBean.errcode, userInfoBean.errmsg))
                            if (userInfoBean.errcode == 0)
                                onRequestListener.successful(userInfoBean);
                            else
                                onRequestListener.failure(userInfoBean.errmsg, userInfoBean.errcode);
                    }
                });
    }

    /**
     * Unlike login and register, phone and type get no local check, so an empty or malformed
     * number is sent as given and any problem comes back as a non-zero errcode.
     */
    public static void getCode(String phone, String type, final OnRequestListener<BaseBean, Throwable> onRequestListener) {
        ServiceInstance.createService()
                .sendCode(Params.sendCode(phone, type))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onRequestListener.exception(e);
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        if (!checkTimeout(baseBean.errcode, baseBean.errmsg))
                            if (baseBean.errcode == 0)
                                onRequestListener.successful(baseBean);
                            else
                                onRequestListener.failure(baseBean.errmsg, baseBean.errcode);
                    }
                });
    }

    /**
     * Only emptiness is checked. TextUtils.isEmpty is false for whitespace, so content such as "
     * " is sent.
     */
    public static void feedBack(String content, final OnRequestListener<BaseBean, Throwable> onRequestListener) {
        if (TextUtils.isEmpty(content))
            Init.showToast("请输入您的意见");
        else
            ServiceInstance.createService()
                    .feedBack(Params.feedBack(content))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<BaseBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            onRequestListener.exception(e);
                        }

                        @Override
                        public void onNext(BaseBean baseBean) {
                            if (!checkTimeout(baseBean.errcode, baseBean.errmsg))
                                if (baseBean.errcode == 0)
                                    onRequestListener.successful(baseBean);
                                else
                                    onRequestListener.failure(baseBean.errmsg, baseBean.errcode);
                        }
                    });
    }

    /**
     * Builds the multipart request by hand. The image file becomes one part named "image", and
     * eight fields from Params.upLoadHead each become a text part. Both sets of parts are passed
     * to uploadHead.
     */
    public static void upLoadHead(String path, final OnRequestListener<BaseBean, Throwable> onRequestListener) {
        // The path is not checked before use. OkHttp reads the file only when it writes the
        // request body on the IO thread, so a missing file surfaces through onError and reaches
        // exception.
        File file = new File(path);
        // The part is declared as image/jpeg whatever the file's actual format, and it carries the
        // file's own name as its filename.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/jpeg"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        // Only the eight keys read below are sent from this map. Any other key that
        // Params.upLoadHead puts in it is dropped.
        Map<String, String> map;
        map = Params.upLoadHead();
        //为每个参数包装成 RequestBody
        RequestBody productId =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"), map.get("productId"));
        RequestBody mac =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"), map.get("mac"));
        RequestBody version =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"), map.get("version"));
        RequestBody rtime =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"), map.get("rtime"));
        RequestBody platform =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"), map.get("platform"));
        RequestBody uid =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"), map.get("uid"));
        RequestBody token =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"), map.get("token"));
        RequestBody sign =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"), map.get("sign"));

        //整合
        Map<String, RequestBody> params = new HashMap<>();
        // Each text part keeps the key it had in the Params map. params and the file part go to
        // uploadHead as separate arguments.
        params.put("productId", productId);
        params.put("mac", mac);
        params.put("version", version);
        params.put("rtime", rtime);
        params.put("platform", platform);
        params.put("uid", uid);
        params.put("token", token);
        params.put("sign", sign);
        ServiceInstance.createService()
                .uploadHead(params, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onRequestListener.exception(e);
                    }

                    @Override
                    public void onNext(BaseBean baseResult) {
                        if (!checkTimeout(baseResult.errcode, baseResult.errmsg))
                            if (baseResult.errcode == 0)
                                onRequestListener.successful(baseResult);
                            else
                                onRequestListener.failure(baseResult.errmsg, baseResult.errcode);
                    }
                });
    }

    /**
     * device_id and mobile are sent without a local check, so an unknown number or device is
     * reported only through failure with the server's code.
     */
    public static void deviceShare(String device_id, String mobile, final OnRequestListener<BaseBean, Throwable> onRequestListener) {
        ServiceInstance.createService()
                .deviceShare(Params.deviceShare(device_id, mobile))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onRequestListener.exception(e);
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        if (!checkTimeout(baseBean.errcode, baseBean.errmsg))
                            if (baseBean.errcode == 0)
                                onRequestListener.successful(baseBean);
                            else
                                onRequestListener.failure(baseBean.errmsg, baseBean.errcode);
                    }
                });
    }

    /**
     * The argument "0" is fixed here, so callers of this method cannot send a different value to
     * Params.getDeviceList.
     */
    public static void getDeviceList(final OnRequestListener<DeviceBean, Throwable> onRequestListener) {
        ServiceInstance.createService()
                .getDeviceList(Params.getDeviceList("0"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<DeviceBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onRequestListener.exception(e);
                    }

                    @Override
                    public void onNext(DeviceBean deviceBean) {
                        if (!checkTimeout(deviceBean.errcode, deviceBean.errmsg))
                            if (deviceBean.errcode == 0)
                                onRequestListener.successful(deviceBean);
                            else
                                onRequestListener.failure(deviceBean.errmsg, deviceBean.errcode);
                    }
                });
    }

    /**
     * id goes to Params.getDeviceMember unchecked. The resulting DeviceMemberBean reaches
     * successful only when errcode is 0 and the code was not a timeout.
     */
    public static void getDeviceMember(String id, final OnRequestListener<DeviceMemberBean, Throwable> onRequestListener) {
        ServiceInstance.createService()
                .getDeviceMember(Params.getDeviceMember(id))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<DeviceMemberBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onRequestListener.exception(e);
                    }

                    @Override
                    public void onNext(DeviceMemberBean deviceMemberBean) {
                        if (!checkTimeout(deviceMemberBean.errcode, deviceMemberBean.errmsg))
                            if (deviceMemberBean.errcode == 0)
                                onRequestListener.successful(deviceMemberBean);
                            else
                                onRequestListener.failure(deviceMemberBean.errmsg, deviceMemberBean.errcode);
                    }
                });
    }

    /**
     * categroy and page are strings passed through unchanged. Paging is driven entirely by the
     * caller, which must send the next page value itself.
     */
    public static void getMsgList(String categroy, String page, final OnRequestListener<MsgBean, Throwable> onRequestListener) {
        ServiceInstance.createService()
                .getMsgList(Params.getMsgList(categroy, page))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<MsgBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onRequestListener.exception(e);
                    }

                    @Override
                    public void onNext(MsgBean baseResult) {
                        if (!checkTimeout(baseResult.errcode, baseResult.errmsg))
                            if (baseResult.errcode == 0)
                                onRequestListener.successful(baseResult);
                            else
                                onRequestListener.failure(baseResult.errmsg, baseResult.errcode);
                    }
                });
    }

    /**
     * deviceId and userId are both passed to Params.deleteUser as given. The listener learns the
     * outcome only from errcode, and a timeout reaches no listener.
     */
    public static void deleteUser(String deviceId, String userId, final OnRequestListener<BaseBean, Throwable> onRequestListener) {
        ServiceInstance.createService()
                .deleteUser(Params.deleteUser(deviceId, userId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onRequestListener.exception(e);
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        if (!checkTimeout(baseBean.errcode, baseBean.errmsg))
                            if (baseBean.errcode == 0)
                                onRequestListener.successful(baseBean);
                            else
                                onRequestListener.failure(baseBean.errmsg, baseBean.errcode);
                    }
                });
    }

    /**
     * Sends only the id. Any local list the caller shows is not updated here and has to be changed
     * in successful.
     */
    public static void deleteDevice(String id, final OnRequestListener<BaseBean, Throwable> onRequestListener) {
        ServiceInstance.createService()
                .deleteDevice(Params.deleteDevice(id))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onRequestListener.exception(e);
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        if (!checkTimeout(baseBean.errcode, baseBean.errmsg))
                            if (baseBean.errcode == 0)
                                onRequestListener.successful(baseBean);
                            else
                                onRequestListener.failure(baseBean.errmsg, baseBean.errcode);
                    }
                });
    }

    /**
     * This call is fire-and-forget: there is no listener, network errors are swallowed in onError,
     * and the result is only logged. A timeout here still triggers the logout dialog through
     * checkTimeout.
     */
    public static void uploadToken(String token) {
        // The response parses into the library's BaseResult, read through getters, instead of the
        // app's BaseBean with public fields.
        ServiceInstance.createService()
                .uploadDeviceToken(Params.buildUploadDeviceTokenParams(token))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        // Any errcode other than 400006, success or not, only writes errmsg to the
                        // log and changes no app state.
                        if (!checkTimeout(baseResult.getErrcode(), baseResult.getErrmsg()))
                            Init.showLog("上传Token", baseResult.getErrmsg());
                    }
                });
    }

    /**
     * deviceId goes to Params.removeMsg as given. The result follows the same timeout and errcode
     * routing as the other listener-based calls.
     */
    public static void removerMsg(String deviceId, final OnRequestListener<BaseBean, Throwable> onRequestListener) {
        ServiceInstance.createService()
                .removeMsg(Params.removeMsg(deviceId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onRequestListener.exception(e);
                    }

                    @Override
                    public void onNext(BaseBean baseResult) {
                        if (!checkTimeout(baseResult.errcode, baseResult.errmsg))
                            if (baseResult.errcode == 0)
                                onRequestListener.successful(baseResult);
                            else
                                onRequestListener.failure(baseResult.errmsg, baseResult.errcode);
                    }
                });
    }

    /**
     * Takes no caller input. The ImgBean result follows the same timeout and errcode routing, so a
     * timeout reaches neither successful nor failure.
     */
    public static void getImg(final OnRequestListener<ImgBean, Throwable> onRequestListener) {
        ServiceInstance.createService()
                .getImg(Params.getImg())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ImgBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onRequestListener.exception(e);
                    }

                    @Override
                    public void onNext(ImgBean baseResult) {
                        if (!checkTimeout(baseResult.errcode, baseResult.errmsg))
                            if (baseResult.errcode == 0)
                                onRequestListener.successful(baseResult);
                            else
                                onRequestListener.failure(baseResult.errmsg, baseResult.errcode);
                    }
                });
    }

    /**
     * Like uploadToken, this call has no listener. Transport errors are dropped in onError and any
     * non-timeout result is only logged, so the caller gets no confirmation of the new push
     * setting.
     */
    public static void setPush() {
        ServiceInstance.createService()
                .setPush(Params.setPush())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        if (!checkTimeout(baseResult.getErrcode(), baseResult.getErrmsg()))
                            Init.showLog("推送开关", baseResult.getErrmsg());
                    }
                });
    }

    // Session timeout: show a dialog and log out once it is dismissed
    public static boolean checkTimeout(int errcode, String errmsg) {
        // 400006 is the only code treated as a timeout. Every other code, including 0, returns
        // false and is left to the caller. For example, errcode 0 returns false and the caller
        // then calls successful, while 400006 shows the dialog, returns true and skips the
        // listener.
        if (errcode == 400006) {
            // The dialog is built on Activitystack.getFirstActivity(), so an activity must still
            // be on that stack when the timeout arrives. Each caller in this class reaches this on
            // the main thread through observeOn, which showing a dialog requires. Each 400006
            // result shows its own dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(Activitystack.getFirstActivity());
            // The positive button has no listener of its own. AlertDialog dismisses itself when
            // the button is pressed, and that dismissal fires the listener set below.
            builder.setMessage("登录超时")
                    .setPositiveButton("确定", null);

            final AlertDialog dialog = builder.create();
            dialog.show();
            // Setting the listener after show() still works, because dismissal happens only later
            // on user action. Back press or cancelling the dialog also dismisses it and so also
            // runs logOut.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    logOut();
                }
            });
            // Returning true tells the caller to skip both successful and failure, so a timed-out
            // request reaches no listener.
            return true;
        } else
            return false;
    }

    /**
     * The User is read from App and saved with type 2 before setCurrentUser(null) clears the
     * reference. Reversing those steps would lose the object to be saved. Then
     * Activitystack.finishAll runs and LoginActivity is started.
     */
    private static void logOut() {
        User user = App.getInstance().getCurrentUser();
        user.type = 2;
        user.save();
        App.getInstance().setCurrentUser(null);
        Activitystack.finishAll();
        Intent intent = new Intent(Init.context, LoginActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity. Here the call goes through Init.context right after finishAll, not
        // through a running activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Init.context.startActivity(intent);
    }

}
