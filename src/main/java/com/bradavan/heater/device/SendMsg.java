/*
 * Builds control commands for the current heater and hands each one to DeviceManager.sendMessage
 * as a four-digit type code plus a hex payload. Setting values are sent as two-digit hex and flags
 * as "01" or "02". Every send reports back to this object, which logs the reply and forwards
 * success or failure to the optional OnSendMsgRequst listener.
 */
package com.bradavan.heater.device;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.heater.App;
import com.bradavan.heater.utils.Init;

public class SendMsg implements DTIOperateCallback{
    /**
     * Read once at construction, so an instance keeps sending to the device that was current when
     * it was made, even if the current device changes later.
     */
    private final String mac = App.getCurrentDevice().mac;
    OnSendMsgRequst onSendMsgRequst;

    /**
     * @param time 加热时间
     */
    public void setTime(  int time) {

        String type = "1003";
        // Lowercase hex, left-padded to two digits: 5 becomes "05" and 200 becomes "c8". Values
        // above 255 give three or more digits and are sent as they are.
        String cmd = Integer.toHexString(time);
        if (cmd.length() < 2) {
            cmd = "0" + cmd;
        }
        DeviceManager.sendMessage(mac, type, cmd,this);

    }

    /**
     * 是否设置锁定
     *
     */
    public void setLock(  boolean isLock) {
        String type = "1005";
        String cmd = "02";
        if (isLock)
            cmd = "01";
        DeviceManager.sendMessage(mac, type, cmd,this);
    }

    public void setDegree( int degree) {
        String type = "1002";
        String cmd = Integer.toHexString(degree);
        if (cmd.length() < 2) {
            cmd = "0" + cmd;
        }
        DeviceManager.sendMessage(mac, type, cmd,this);
    }

    public void setMode( boolean isSleep) {
        // 模式
        String type = "1004";
        String cmd = "01";
        // "02" selects sleep, the same value AnalysisMsg reads back as sleep mode at status index
        // 10.
        if (isSleep)
            cmd = "02";
        DeviceManager.sendMessage(mac, type, cmd,this);
    }
    public void setBacklight(boolean isBackLight) {
        // 背光
        String type = "1009";
        String cmd = "01";
        if (!isBackLight)
            cmd = "02";
        DeviceManager.sendMessage(mac, type, cmd,this);
    }

    // 开关
    public void setSwitch(  boolean isSwitch) {
        String type = "1006";
        String cmd = "01";
        if (!isSwitch)
            cmd = "02";
        DeviceManager.sendMessage(mac, type, cmd,this);
        Init.showLog(this,"开关: "+cmd);
    }
    // 查询
    public void query() {
        DeviceManager.sendMessage(mac,"1001","",this);
    }

    @Override
    public void onSuccess(Object data, int code) {
        Init.showLog(this, data.toString());
        // The listener is optional; without one, results are only logged.
        if(onSendMsgRequst!=null)
            onSendMsgRequst.onSuccess();
    }

    @Override
    public void onFail(Object data, int code, String errmsg) {
        Init.showLog(this, data.toString() + "---" + errmsg);
        if(onSendMsgRequst!=null)
            onSendMsgRequst.onFail(data.toString());


    }

    public void setOnSendMsgRequst(OnSendMsgRequst onSendMsgRequst) {
        this.onSendMsgRequst = onSendMsgRequst;
    }

    public interface OnSendMsgRequst {
        void onSuccess();

        void onFail(String msg);
    }
}
