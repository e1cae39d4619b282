/*
 * Runs a two-step flow on one screen. First, DeviceManager.scanDevices keeps the first MAC it
 * finds. Then connect binds that MAC through DeviceManager.bindDevice. Each phase calls one of the
 * IBleConnectActivity view methods, which set the state text and decide which of the scan and
 * connect buttons are enabled or visible. The connect button is visible only after a scan returns
 * a MAC, because the scanning state hides it and a failed scan leaves it hidden. A successful bind
 * shows a toast and closes the screen, while a failed bind re-enables both buttons.
 */
package com.bradavan.heater.activity;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.heater.R;
import com.bradavan.heater.iactivity.IBleConnectActivity;
import com.bradavan.heater.utils.Init;

import java.util.List;

/**
 * Finds a heater near the phone and binds it to this account through the device SDK.
 */
public class AddDeviceActivity extends BaseActivity implements IBleConnectActivity {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.btn_scan)
    Button btnScan;
    @BindView(R.id.btn_connect)
    Button btnConnect;

    /**
     * MAC of the first device the last successful scan returned; bindDevice uses it, and a later
     * empty or failed scan leaves it unchanged.
     */
    private String foundMac;

    @Override
    protected
    @LayoutRes
    int initLayout() {
        return R.layout.activity_add_device;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.add_device);
        defaultShowView();
    }

    @Override
    protected void setListener() {
    }

    @OnClick({R.id.iv_left, R.id.btn_scan, R.id.btn_connect})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_scan:
                scan();
                break;
            case R.id.btn_connect:
                connect();
                break;
        }
    }

    private void scan() {
        scanBleIngShowView();
        DeviceManager.scanDevices(new DTIOperateCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> macs, int code) {
                // An empty list is treated like onFail, so the connect button stays hidden as
                // scanBleIngShowView left it.
                if (macs.isEmpty()) {
                    ScanBleFailureShowView();
                } else {
                    // Only the first MAC is kept; with several heaters in range, the others are
                    // ignored.
                    foundMac = macs.get(0);
                    ScanBleSuccessShowView();
                }
            }

            @Override
            public void onFail(Object data, int code, String errmsg) {
                ScanBleFailureShowView();
            }
        });
    }

    private void connect() {
        connectIngShowView();
        DeviceManager.bindDevice(foundMac, new DTIOperateCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult data, int code) {
                connectSuccessShowView();
            }

            @Override
            public void onFail(Object data, int code, String errmsg) {
                // The failure payload's text is shown first, and then the buttons are restored for
                // another try.
                Init.showToast(data.toString());
                connectFailure();
            }
        });
    }

    @Override
    public void defaultShowView() {
        tvState.setText(R.string.scan_default);
        btnScan.setEnabled(true);
        btnConnect.setVisibility(View.GONE);
    }

    @Override
    public void scanBleIngShowView() {
        tvState.setText(R.string.scan_ing);
        // Scan is disabled while scanning so a second scan cannot start over the first.
        btnScan.setEnabled(false);
        btnConnect.setVisibility(View.GONE);
    }

    @Override
    public void ScanBleSuccessShowView() {
        tvState.setText(getString(R.string.scan_success, foundMac));
        btnScan.setEnabled(true);
        btnConnect.setVisibility(View.VISIBLE);
        btnConnect.setEnabled(true);
    }

    @Override
    public void ScanBleFailureShowView() {
        // The connect button is not touched here, so it stays hidden from the scanning state.
        tvState.setText(R.string.scan_failure);
        btnScan.setEnabled(true);
    }

    @Override
    public void connectIngShowView() {
        tvState.setText(R.string.connect_ing);
        // Both buttons are disabled so that neither a rescan nor a second bind starts while this
        // bind is pending.
        btnScan.setEnabled(false);
        btnConnect.setEnabled(false);
    }

    @Override
    public void connectSuccessShowView() {
        Init.showToast(getString(R.string.connect_success));
        finish();
    }

    @Override
    public void connectFailure() {
        tvState.setText(R.string.connect_failure);
        btnScan.setEnabled(true);
        // Both buttons are enabled again, so the user can retry the bind with the same MAC or scan
        // anew.
        btnConnect.setEnabled(true);
    }
}
