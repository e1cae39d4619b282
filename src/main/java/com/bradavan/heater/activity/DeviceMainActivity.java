/*
 * Shows and controls one heater. On start and then every five seconds from a pooled background
 * loop, it asks the device for its status through SendMsg. Each reply that reaches
 * onMessageReceive becomes the shared deviceStatus field, and setUi copies that onto the widgets
 * on the UI thread. Taps, the long-pressed lock text and the two seek bars become SendMsg
 * commands, with an optional vibration. The isSetDegress and isSetTime flags let device-driven
 * progress skip the drag limit. The status is cached per MAC in onPause and read back in
 * setListener, so currentDevice must be set before setListener runs.
 */
package com.bradavan.heater.activity;

import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.heater.App;
import com.bradavan.heater.R;
import com.bradavan.heater.bean.DeviceBean;
import com.bradavan.heater.bean.DeviceStatus;
import com.bradavan.heater.constant.Constants;
import com.bradavan.heater.device.AnalysisMsg;
import com.bradavan.heater.device.SendMsg;
import com.bradavan.heater.utils.BinaryUtils;
import com.bradavan.heater.utils.Init;
import com.bradavan.heater.utils.ObjectSaveUtils;
import com.bradavan.heater.utils.Sp;
import com.bradavan.heater.utils.ThreadManager;

import java.util.ArrayList;

/**
 * Serves as its own click listener, as the device message callback registered in setListener, and
 * as the SendMsg result listener that receives onSuccess and onFail.
 */
public class DeviceMainActivity extends BaseActivity implements View.OnClickListener, DTIDeviceMessageCallback, SendMsg.OnSendMsgRequst {

    @BindView(R.id.iv_left)
    ImageView ivLeft;

    @BindView(R.id.tv_right)
    TextView tvRight;

    @BindView(R.id.iv_right)
    ImageView ivRight;

    @BindView(R.id.tv_lock)
    TextView tvLock;
    @BindView(R.id.ck_sleep)
    CheckBox ckSleep;
    @BindView(R.id.ck_light)
    CheckBox ckBackLightMode;
    @BindView(R.id.tv_degrees)
    TextView tvDegrees;

    @BindView(R.id.tv_degrees_less)
    TextView tvDegreesLess;
    @BindView(R.id.tv_degrees_add)
    TextView tvDegreesAdd;
    @BindView(R.id.tv_time_less)
    TextView tvTimeLess;
    @BindView(R.id.tv_time_add)
    TextView tvTimeAdd;
    @BindView(R.id.sb_degress)
    SeekBar sbDegress;
    @BindView(R.id.sb_time)
    SeekBar sbTime;
    @BindView(R.id.tv_set_degrees)
    TextView tvSetDegrees;
    @BindView(R.id.tv_set_time)
    TextView tvSetTime;
    @BindView(R.id.tv_time_left)
    TextView tvTimeLeft;
    @BindView(R.id.tv_natural_gas)
    TextView tvNaturalGas;
    @BindView(R.id.tv_air)
    TextView tvAir;
    @BindView(R.id.ck_switch)
    CheckBox ckSwitch;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.rootview)
    LinearLayout rootview;
    @BindView(R.id.tv_on_off)
    TextView tvOnOff;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.iv_no_click)
    ImageView ivNoClick;

    /**
     * Lock state. setUi copies it from the device, and a long press on tvLock flips it.
     */
    private boolean isLock;
    private DeviceStatus deviceStatus;
    private SendMsg sendMsg;
    private DeviceBean.DataBean currentDevice;
    /**
     * Last degree value the seek bar accepted. It starts at 0, so until setUi runs, a user drag is
     * held to 0 through 3.
     */
    private int lastDegree;
    /**
     * Shared by both seek bars. It is true when the last progress change was snapped back, and
     * onStopTrackingTouch then sends nothing.
     */
    private boolean isDown;
    private int lastTime;
    private ThreadManager.ThreadPoolProxy pool;

    @Override
    protected int initLayout() {
        return R.layout.activity_device_main;
    }


    @Override
    protected void init() {
        // Constants.isRe must be true before the polling runnable starts. onDestroy sets it false;
        // the loop also ends once its own screen is destroyed, since the next screen sets the
        // shared flag again.
        Constants.isRe = true;
        currentDevice = App.getCurrentDevice();
        String deviceName = getIntent().getStringExtra("deviceName");
        // The extra is optional, and without it the title falls back to a fixed heater label.
        tvTitle.setText(deviceName == null ? "取暖器" : deviceName);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageDrawable(getResources().getDrawable(R.drawable.sel_iv_share));
        sendMsg = new SendMsg();
        sendMsg.setOnSendMsgRequst(this);
        // An immediate query fills the screen without waiting for the first five-second poll.
        sendMsg.query();
        pool = ThreadManager.getSinglePool();
        pool.execute(runnable);
        // The controls start hidden, with the ivNoClick overlay shown, matching the unchecked
        // branch of the ckSwitch listener until a status reports the heater on.
        llTop.setVisibility(View.INVISIBLE);
        tvOnOff.setVisibility(View.VISIBLE);
        ivNoClick.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the single pool thread. It sleeps five seconds and then hands a query to Init.post,
     * so the first periodic query comes five seconds after the one sent from init.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (Constants.isRe && !isDestroyed()) {
                SystemClock.sleep(5000);
                Init.post(new Runnable() {
                    @Override
                    public void run() {
                        Init.showLog(this,"发送查询指令.......");
                        sendMsg.query();
                    }
                });
            }
        }
    };

    @Override
    protected void setListener() {
        tvDegreesAdd.setOnClickListener(this);
        tvDegreesLess.setOnClickListener(this);
        ckBackLightMode.setOnClickListener(this);
        ckSwitch.setOnClickListener(this);
        ckSleep.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        tvDegreesLess.setOnClickListener(this);
        tvTimeLess.setOnClickListener(this);
        tvDegreesAdd.setOnClickListener(this);
        ivNoClick.setOnClickListener(this);
        tvTimeAdd.setOnClickListener(this);
        // Also fires when setUi calls ckSwitch.setChecked with a changed value, so a power state
        // reported by the device shows or hides the controls as well.
        ckSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llTop.setVisibility(View.VISIBLE);
                    tvOnOff.setVisibility(View.GONE);
                    ivNoClick.setVisibility(View.GONE);
                } else {
                    llTop.setVisibility(View.INVISIBLE);
                    tvOnOff.setVisibility(View.VISIBLE);
                    ivNoClick.setVisibility(View.VISIBLE);
                }
            }
        });

        // The matching unregister is in onDestroy; without it, messages would keep arriving for a
        // finished screen.
        DeviceManager.registerDeviceMessageCallback(this);
        tvLock.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The local state flips before the command is sent, and a later 1805 message from
                // the device overwrites isLock through setUi.
                isLock = !isLock;
                tvLock.setActivated(isLock);
                sendMsg.setLock(tvLock.isActivated());
                return true;
            }
        });
        sbDegress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The setting moves only in steps of at most 3 from the last accepted value
                // (lastDegree); a jump from 20 to 25 snaps back to 20. Progress set by setUi has
                // isSetDegress true and passes regardless.
                if ((progress > lastDegree + 3 || progress < lastDegree - 3) && !isSetDegress) {
                    // This setProgress runs the listener again with lastDegree, which passes the
                    // check and sets isDown false. Setting isDown to true after the call overrides
                    // that, so a drag from 20 to 25 ends with isDown true and nothing is sent.
                    seekBar.setProgress(lastDegree);
                    isDown = true;
                } else {
                    isDown = false;
                    seekBar.setProgress(progress);
                    lastDegree = progress;
                    tvSetDegrees.setText(lastDegree + "℃");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Clearing isSetDegress here means the step limit applies only to user drags.
                // Progress set by setUi keeps the flag true until the next touch begins.
                seekBar.setProgress(lastDegree);
                isSetDegress = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!isDown) {
                    // Only a drag that ended on an accepted value is sent to the device.
                    sendMsg.setDegree(seekBar.getProgress());
                    shock();
                }
            }
        });

        sbTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same 3-step limit as the degree bar, measured against lastTime. isSetTime lets
                // the device-driven value from setUi through once.
                if ((progress > lastTime + 3 || progress < lastTime - 3) && !isSetTime) {
                    seekBar.setProgress(lastTime);
                    isDown = true;
                } else {
                    // One value from setUi passes the limit, and then the flag is cleared, unlike
                    // the degree bar, which clears its flag only when a touch starts.
                    isSetTime = false;
                    isDown = false;
                    seekBar.setProgress(progress);
                    lastTime = progress;
                    // A zero timer shows "--" as the set time, while the remaining-time text still
                    // reads 0h.
                    if (progress == 0) {
                        tvSetTime.setText("--");
                        tvTimeLeft.setText("剩余时间: " + progress + "h");
                    } else {
                        tvSetTime.setText(progress + "h");
                        tvTimeLeft.setText("剩余时间: " + progress + "h");
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBar.setProgress(lastTime);
                isSetTime = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!isDown) {
                    sendMsg.setTime(seekBar.getProgress());
                    shock();
                }
            }
        });
        if (currentDevice != null) {
            // Status cached under the device MAC from the last onPause is shown until the device
            // answers, once the listeners above are set, so it fills the texts and shows the
            // controls as a live status does. With no cache, an empty DeviceStatus is used so the
            // per-field updates in onMessageReceive have an object to write into.
            deviceStatus = (DeviceStatus) ObjectSaveUtils.getObject(this, currentDevice.mac);
        }
        if (deviceStatus != null) {
            setUi(deviceStatus);
        } else {
            deviceStatus = new DeviceStatus();
        }
    }

    /**
     * 振动
     */
    private void shock() {
        // Vibration depends on the "shock" preference; when it is false, no feedback is given.
        boolean shock = Sp.getSpInstance().getBoolean("shock");
        if (shock) {
            Init.vibrate();
        }
    }

    long time;

    @Override
    public void onClick(View v) {
        // Clicks less than 200 ms after the last accepted click show a toast and are ignored. Time
        // is updated only on accepted clicks, so with clicks at 0, 150 and 250 ms, only the one at
        // 150 ms is dropped.
        if (System.currentTimeMillis() - time < 200) {
            Init.showToast("您的操作过于频繁");
            return;
        }
        time = System.currentTimeMillis();
        shock();
        switch (v.getId()) {
            case R.id.tv_degrees_less:
                // The change goes through the seek bar listener, which updates lastDegree and the
                // text. A step of 1 never breaks the 3-step limit, and SeekBar clamps at the ends
                // of its range, so at 0 the value 0 is sent again.
                sbDegress.setProgress(sbDegress.getProgress() - 1);
                sendMsg.setDegree(sbDegress.getProgress());
                break;
            case R.id.tv_degrees_add:
                sbDegress.setProgress(sbDegress.getProgress() + 1);
                sendMsg.setDegree(sbDegress.getProgress());
                break;
            case R.id.tv_time_less:
                sbTime.setProgress(sbTime.getProgress() - 1);
                sendMsg.setTime(sbTime.getProgress());
                break;
            case R.id.tv_time_add:
                sbTime.setProgress(sbTime.getProgress() + 1);
                sendMsg.setTime(sbTime.getProgress());
                break;
            case R.id.ck_sleep:
                // After the sleep mode is toggled, a query follows 500 ms later to refresh the
                // displayed status.
                sendMsg.setMode(ckSleep.isChecked());
                Init.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendMsg.query();
                    }
                }, 500);
                break;
            case R.id.ck_light:
                sendMsg.setBacklight(ckBackLightMode.isChecked());
                break;
            case R.id.ck_switch:
                sendMsg.setSwitch(ckSwitch.isChecked());
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                start(MainSettingActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceManager.unregisterDeviceMessageCallback(this);
        // Clearing the shared flag ends the polling loop at its next check.
        Constants.isRe = false;
        pool.cancel(runnable);
    }
    /**
     * Reused buffer that holds the message body as two-character hex bytes; it is cleared before
     * each full-status parse.
     */
    ArrayList<String> statuss = new ArrayList<>();
    @Override
    public void onMessageReceive(String mac, String msgType, byte[] bytes) {
        String starus = BinaryUtils.bytesToHexString(bytes);
        // Without a current device there is no MAC to match, so every message is dropped.
        if (currentDevice == null) return;
        if (mac.equals(currentDevice.mac)) {
            Init.showLog(this, "MAC: " + mac + "   MsgType: " + msgType + "   Body :" + starus);
            // A full status is a 1801 message, or a 2000 message whose body is exactly 30 hex
            // characters, that is 15 bytes.
            if ((msgType.equals("1801")) || (msgType.equals("2000") && starus.length() == 30)) {
                statuss.clear();
                String pair = "";
                // Splits the hex text into pairs, so "0A1F" becomes "0A" and "1F". A trailing odd
                // character would be dropped.
                for (int i = 0; i < starus.length(); i++) {
                    pair += starus.charAt(i);
                    if (pair.length() == 2) {
                        statuss.add(pair);
                        pair = "";
                    }
                }
                // Replaces the shared object, so field updates and onPause use the newly parsed
                // status from here on.
                deviceStatus = new AnalysisMsg(statuss).getDeviceStarus();
            } else if (deviceStatus != null) {
                // Before a full status has arrived a single field has nothing to change.
                switch (msgType) {
                    case "1802":
                        // Single-field bodies are hex numbers, so "1E" parses to 30.
                        deviceStatus.setDegree = Integer.parseInt(starus, 16);
                        break;
                    case "1803":
                        deviceStatus.setTime = Integer.parseInt(starus, 16);
                        // A newly set timer also resets the remaining time to the same number of
                        // hours.
                        deviceStatus.timeLeft = deviceStatus.setTime;
                        break;
                    case "1805":
                        deviceStatus.isLock = starus.equals("01");
                        break;
                    case "1804":
                        // Sleep mode is on for "02", unlike the other flags, which are on for
                        // "01".
                        deviceStatus.isSleepMode = starus.equals("02");
                        break;
                    case "1806":
                        deviceStatus.swicth = starus.equals("01");
                        break;
                    case "1809":
                        deviceStatus.isBackLightMode = starus.equals("01");
                        break;
                }
            }
            // Every message from this MAC, including unknown types, redraws the screen from the
            // current status.
            if (deviceStatus != null) {
                setUi(deviceStatus);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentDevice != null) {
            // Stored under the MAC so that setListener can show this status the next time the
            // screen opens for the same device.
            ObjectSaveUtils.saveObject(this, currentDevice.mac, deviceStatus);
        }
    }

    /**
     * runOnUiThread runs the block at once when called on the UI thread and posts it otherwise, so
     * widgets are touched only on the UI thread.
     */
    private void setUi(final DeviceStatus deviceStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvDegrees.setText(deviceStatus.currentDegree + "");
                // The flag is set before setProgress so the step limit does not snap the device
                // value back to lastDegree.
                isSetDegress = true;
                sbDegress.setProgress(deviceStatus.setDegree);
                tvTimeLeft.setText("剩余时间: " + deviceStatus.timeLeft + "h");
                tvNaturalGas.setText("天然气: " + deviceStatus.naturalGas);
                // The gas text selects the background: the alarm word gives colorAccent, and the
                // safe word or any other text gives toolbarColor.
                if ("安全".equals(deviceStatus.naturalGas)) {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.toolbarColor));
                    rootview.setBackgroundColor(getResources().getColor(R.color.toolbarColor));
                } else if ("报警".equals(deviceStatus.naturalGas)) {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    rootview.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                } else {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.toolbarColor));
                    rootview.setBackgroundColor(getResources().getColor(R.color.toolbarColor));
                }

                // setChecked does not fire the click listeners, so redrawing sends no commands
                // back to the device.
                ckSleep.setChecked(deviceStatus.isSleepMode);
                ckBackLightMode.setChecked(deviceStatus.isBackLightMode);
                tvAir.setText("空气" + deviceStatus.air);
                ckSwitch.setChecked(deviceStatus.swicth);
                isSetTime = true;
                sbTime.setProgress(deviceStatus.setTime);
                isLock = deviceStatus.isLock;
                tvLock.setActivated(deviceStatus.isLock);
            }
        });
    }

    /**
     * Set by setUi just before it moves a seek bar, so that value passes the 3-step check in the
     * progress listeners.
     */
    boolean isSetDegress, isSetTime;

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFail(String starus) {
        // A failure message containing the offline word closes the screen. Any other failure
        // redraws from the last known status, which resets, for example, a checkbox the user just
        // toggled.
        if (starus.contains("离线")) {
            finish();
        } else {
            if (deviceStatus != null) {
                setUi(deviceStatus);
            }
        }
    }
}
