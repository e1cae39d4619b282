/*
 * Lists the members of the current device and shares the device with another phone number. init
 * takes device_id for member lookups and id for share requests from App.getCurrentDevice, and
 * setListener starts the first member load. datas is emptied and refilled in place on each
 * successful load, and a successful share triggers a reload. A static deleteDevice helper calls
 * the service with RxJava and maps errcode to the listener callbacks.
 */
package com.bradavan.heater.activity;

import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.bradavan.heater.App;
import com.bradavan.heater.R;
import com.bradavan.heater.adapter.MemBerAdapter;
import com.bradavan.heater.bean.BaseBean;
import com.bradavan.heater.bean.DeviceBean;
import com.bradavan.heater.bean.DeviceMemberBean;
import com.bradavan.heater.listener.OnRequestListener;
import com.bradavan.heater.retrofit.Params;
import com.bradavan.heater.retrofit.Request;
import com.bradavan.heater.retrofit.ServiceInstance;
import com.bradavan.heater.utils.Init;
import com.bradavan.heater.utils.StringUtils;
import com.bradavan.heater.view.LimitInputEditText;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.et_phone)
    LimitInputEditText etPhone;
    @BindView(R.id.btn_share)
    Button btnShare;
    @BindView(R.id.lv)
    ListView lv;
    /**
     * Refilled in place on each load rather than reassigned, because the adapter was built with
     * this list.
     */
    private ArrayList<DeviceMemberBean.DataBean> datas;
    private MemBerAdapter memBerAdapter;

    /**
     * device_id is used for member lookups and dataId for share requests; they are two separate
     * fields of the device.
     */
    private String device_id;
    private String dataId;

    @Override
    protected
    @LayoutRes
    int initLayout() {
        return R.layout.activitty_share;
    }

    @Override
    protected void init() {
        datas = new ArrayList<>();

        DeviceBean.DataBean currentDevice = App.getCurrentDevice();
        device_id = currentDevice.device_id;
        dataId = currentDevice.id;
        tvTitle.setText(R.string.user_share);

        memBerAdapter = new MemBerAdapter(datas, this);
        lv.setAdapter(memBerAdapter);
    }

    @Override
    protected void setListener() {
        ivLeft.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        // The first load starts here, after init has built the adapter and read device_id.
        getMember();
    }

    private void getMember() {
        Request.getDeviceMember(device_id, new OnRequestListener<DeviceMemberBean, Throwable>() {
            @Override
            public void successful(DeviceMemberBean bean) {
                // Only errcode 0 replaces the list; other codes, failures and exceptions leave the
                // shown members as they are.
                if (bean.errcode == 0) {
                    datas.clear();
                    datas.addAll(bean.data);
                    // admin_uid from the response is passed to the adapter along with the
                    // refreshed rows.
                    memBerAdapter.setMainUid(bean.admin_uid);
                    memBerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(String errorMsg, int errorCode) {

            }

            @Override
            public void exception(Throwable throwable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_share:
                share();
                break;
        }
    }


    /**
     * Checks run in order, empty input first and then StringUtils.isMobilePhone; only a number
     * that passes both is sent with dataId.
     */
    private void share() {
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            Init.showToast("请输入手机号");
        } else if (!StringUtils.isMobilePhone(etPhone.getText().toString())) {
            Init.showToast("手机号有误,请重新输入");
        } else {
            Request.deviceShare(dataId, etPhone.getText().toString(), new OnRequestListener<BaseBean, Throwable>() {
                @Override
                public void successful(BaseBean bean) {
                    Init.showToast(bean.errmsg);
                    // A successful share reloads the members so the new one appears.
                    getMember();
                }

                @Override
                public void failure(String errorMsg, int errorCode) {
                    Init.showToast(errorMsg);
                }

                @Override
                public void exception(Throwable throwable) {
                    Init.showToast("网络错误");
                }
            });
        }
    }


    /**
     * Static, so it needs no activity instance. The request runs on the io scheduler and the
     * callbacks on the main thread. errcode 0 goes to successful, any other code to failure with
     * errmsg and errcode, and transport errors go to exception.
     */
    public static void deleteDevice(String dataId, final OnRequestListener<BaseBean, Throwable> onRequestListener) {
        ServiceInstance.createService()
                .deleteDevice(Params.deleteDevice(dataId))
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
                        if (baseBean.errcode == 0) {
                            onRequestListener.successful(baseBean);
                        } else {
                            onRequestListener.failure(baseBean.errmsg, baseBean.errcode);
                        }
                    }
                });
    }
}
