/*
 * Shows settings for the current device: a firmware update check and upgrade through
 * DeviceManager, and a link to the sharing screen. The device mac and type are read when the
 * screen opens, and the activity stays registered for pushed firmware results until onDestroy. A
 * check sends upData(1), and the result code in onSuccess decides the prompt. Accepting sends
 * upData(2), and the final success or failure arrives later in onFirmwareData. A background timer
 * thread and the success callback communicate through the timeOut field.
 */
package com.bradavan.heater.activity;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIFirmwareUpgradeCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.heater.App;
import com.bradavan.heater.R;
import com.bradavan.heater.utils.Init;
import com.bradavan.heater.view.LoadingDialog;

public class MainSettingActivity extends BaseActivity implements DTIFirmwareUpgradeCallback {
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
    @BindView(R.id.ll_update)
    LinearLayout llUpdate;
    @BindView(R.id.ll_share)
    LinearLayout llShare;
    /**
     * Every firmwareUpgrade request identifies the device by this mac.
     */
    private String mac;
    private int type;
    private LoadingDialog loadingDialog;

    @Override
    protected int initLayout() {
        return R.layout.activity_main_setting;
    }

    @Override
    protected void init() {
        tvTitle.setText("设置");
        mac = App.getInstance().getCurrentDevice().mac;
        // The device type is stored as a string; parseInt throws NumberFormatException if it is
        // not numeric.
        type = Integer.parseInt(App.getInstance().getCurrentDevice().type);
        loadingDialog = new LoadingDialog(this);
        // Must stay paired with the unregister call in onDestroy, so that pushed upgrade results
        // reach only this screen while it exists.
        DeviceManager.registerFirmwareUpgradeCallback(this);
    }

    @Override
    protected void setListener() {

    }

    @OnClick({R.id.ll_update, R.id.ll_share, R.id.iv_left})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_update:
                // TODO: 并不正确的超时处理
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Waits 60 seconds off the UI thread. If no success reply has set timeOut
                        // by then, it closes the loading dialog and posts a retry toast.
                        SystemClock.sleep(60_000);
                        if (timeOut == -1) {
                            loadingDialog.dismiss();
                            Init.post(new Runnable() {
                                @Override
                                public void run() {
                                    Init.showToast("检测超时,请重试");
                                }
                            });
                        }
                    }
                }).start();
                // The dialog is shown after the timer starts and before the request is sent, so it
                // is already visible when the reply arrives.
                loadingDialog.show();
                loadingDialog.setProgressText("正在检测新版本...");
                // Type 1 asks whether a new version exists; type 2, sent after the user accepts,
                // starts the upgrade.
                upData(1);
                break;
            case R.id.ll_share:
                start(ShareActivity.class);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * The type parameter shadows the field of the same name, so it is this argument that is sent.
     */
    private void upData(int type) {
        DeviceManager.firmwareUpgrade(mac, type, new DTIOperateCallback<DTFirmwareUpgradeResult>() {
            @Override
            public void onSuccess(final DTFirmwareUpgradeResult dtFirmwareUpgradeResult, int code) {
                // Set on the callback thread before posting to the UI, so the timeout thread sees
                // that a reply arrived.
                timeOut = 1;
                Init.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the UI work if the activity was destroyed while waiting, so no
                        // dialog is shown on a window that no longer exists.
                        if (!isDestroyed()) {
                            loadingDialog.dismiss();
                            // Code 1 asks whether to update, 2 and any unlisted code report the
                            // version as current, 3 reopens a non-cancellable upgrading dialog, 4
                            // only logs, and -2 reports missing permission.
                            switch (dtFirmwareUpgradeResult.getResult()) {
                                case 1:
                                    new AlertDialog.Builder(MainSettingActivity.this)
                                            .setMessage("发现新版本,是否更新?")
                                            .setNegativeButton("不更新", null)
                                            .setPositiveButton("更新", new DialogInterface
                                                    .OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Accepting sends the upgrade request as type 2.
                                                    upData(2);
                                                }
                                            })
                                            .show();
                                    break;
                                case 2:
                                    Init.showToast("当前版本已是最新版本");
                                    break;
                                case 3:
                                    Init.showLog("下载", "开始下载");
                                    loadingDialog.show();
                                    // Made non-cancellable so it stays up until onFirmwareData
                                    // reports result 5 or 6.
                                    loadingDialog.setNoCancel(true);
                                    loadingDialog.setProgressText("正在升级...");
                                    break;
                                case 4:
                                    Init.showLog("下载", "下载中");
                                    break;
                                case -2:
                                    Init.showToast("此账号无此权限");
                                    break;
                                default:
                                    Init.showToast("当前版本已是最新版本");
                            }

                        }
                    }
                });
            }

            @Override
            public void onFail(final Object message, int code, final String errmsg) {
                // Failures dismiss the dialog and show the message text; message.toString throws
                // if message is null.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Init.showToast(message.toString());
                        Init.showLog(message, errmsg);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceManager.unregisterFirmwareUpgradeCallback(this);
    }

    /**
     * Starts at -1 and is set to 1 by the first success reply; the timeout thread acts only while
     * it is still -1.
     */
    private int timeOut = -1;

    @Override
    public void onFirmwareData(final DTFirmwareUpgradeResult dtFirmwareUpgradeResult) {
        // Pushed results arrive through the callback registered in init. Only 5 (success) and 6
        // (failure) close the upgrading dialog, and other codes are ignored.
        Init.post(new Runnable() {
            @Override
            public void run() {
                switch (dtFirmwareUpgradeResult.getResult()) {
                    case 5:
                        Init.showToast("升级成功");
                        loadingDialog.dismiss();
                        break;
                    case 6:
                        Init.showToast("升级失败,请重试");
                        loadingDialog.dismiss();
                        break;
                }
            }
        });
    }
}
