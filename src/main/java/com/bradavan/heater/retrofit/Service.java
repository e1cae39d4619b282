/*
 * Declares the HTTP calls the app makes to its cloud backend as a Retrofit interface, with no
 * logic of its own. Every method but uploadHead sends its map entries as url-encoded form fields
 * in a POST. The path is resolved against the base URL the Retrofit builder was given, and the
 * method returns an rx Observable whose response body is converted into the named bean type.
 * Callers choose the keys each endpoint expects, since the interface fixes only the path and the
 * reply type.
 */
package com.bradavan.heater.retrofit;

import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.heater.bean.BaseBean;
import com.bradavan.heater.bean.DeviceBean;
import com.bradavan.heater.bean.DeviceMemberBean;
import com.bradavan.heater.bean.ImgBean;
import com.bradavan.heater.bean.LoginBean;
import com.bradavan.heater.bean.MsgBean;
import com.bradavan.heater.bean.RegisterBean;
import com.bradavan.heater.bean.UserInfoBean;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import rx.Observable;

public interface Service {



    /**
     * With the RxJava call adapter, the request is sent only when the returned Observable is
     * subscribed, and each new subscription sends it again.
     */
    @FormUrlEncoded
    @POST("new/user/login")
    Observable<LoginBean> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("new/user/register")
    Observable<RegisterBean> register(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("new/user/reset_pwd")
    Observable<BaseBean> forgetPasword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("new/user/send_vcode")
    Observable<BaseBean> sendCode(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("new/feedback/user_feedback")
    Observable<BaseBean> feedBack(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("new/user/set_user_info")
    Observable<BaseBean> setUserInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("new/user/get_user_info")
    Observable<UserInfoBean> getUserInfo(@FieldMap Map<String, String> params);

    /**
     * Posts to the same path as setUserInfo but as a multipart body: each map value becomes a part
     * named by its key, and file carries the image bytes with the part name and file name it was
     * built with.
     */
    @Multipart
    @POST("new/user/set_user_info")
    Observable<BaseBean> uploadHead(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("new/user/change_pwd")
    Observable<BaseBean> changePassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("device/get_user_device")
    Observable<DeviceBean> getDeviceList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("new/message/get_list2")
    Observable<MsgBean> getMsgList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("new/message/del")
    Observable<BaseBean> removeMsg(@FieldMap Map<String, String> params);



    @FormUrlEncoded
    @POST("device/share")
    Observable<BaseBean> deviceShare(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("device/del_user_device")
    Observable<BaseBean> deleteDevice(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("device/get_device_bind_user")
    Observable<DeviceMemberBean> getDeviceMember(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("device/del_device_bind_user")
    Observable<BaseBean> deleteUser(@FieldMap Map<String, String> params);

    /**
     * This call and the next one decode into BaseResult from the dtcloud package, not into the
     * BaseBean that the other status-only calls use.
     */
    @FormUrlEncoded
    @POST("jpush/upload_device_token")
    Observable<BaseResult> uploadDeviceToken(@FieldMap Map<String, String> parms);

    @FormUrlEncoded
    @POST("zkx/user/set_push_config")
    Observable<BaseResult> setPush(@FieldMap Map<String, String> parms);

    @FormUrlEncoded
    @POST("zkx/ad/get_list")
    Observable<ImgBean> getImg(@FieldMap Map<String, String> parms);

}
