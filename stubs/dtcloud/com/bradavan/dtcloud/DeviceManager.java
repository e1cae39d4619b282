/*
 * Stand-in for the heater maker's device-cloud SDK, which no registry serves: written from the
 * app's calls. Account and device-list calls go to the cloud stand-in server (stubs/server) at the
 * heater.api setting; the heaters themselves are simulated in-process (see Heater).
 */
package com.bradavan.dtcloud;

import android.text.TextUtils;

import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIFirmwareUpgradeCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.dtcloud.result.UserDevicesResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceManager {
    private static final List<DTIDeviceMessageCallback> MESSAGE_CALLBACKS = new CopyOnWriteArrayList<>();
    private static final List<DTIFirmwareUpgradeCallback> FIRMWARE_CALLBACKS = new CopyOnWriteArrayList<>();

    /**
     * The heaters bound to the logged-in account.
     */
    public static void getBindDevices(DTIOperateCallback<UserDevicesResult> callback) {
        Cloud.post("sdk/devices", Cloud.session(), new Cloud.Answer<UserDevicesResult>() {
            @Override
            public UserDevicesResult read(JSONObject json) throws Exception {
                JSONArray array = json.getJSONArray("data");
                List<UserDevicesResult.DataBean> devices = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject d = array.getJSONObject(i);
                    devices.add(new UserDevicesResult.DataBean(d.getString("id"), d.getString("device_id"),
                            d.getString("mac"), d.getString("name"), d.optString("image"), d.optString("status"),
                            d.optString("switchX"), d.getString("type")));
                }
                return new UserDevicesResult(json.getInt("errcode"), json.optString("errmsg"), devices);
            }
        }, callback);
    }

    public static void renameDevice(String id, String name, DTIOperateCallback<BaseResult> callback) {
        Map<String, String> form = Cloud.session();
        form.put("id", id);
        form.put("name", name);
        Cloud.post("sdk/rename", form, baseResult(), callback);
    }

    /**
     * Looks for heaters in range that no account holds (the cloud knows which it holds); the MACs
     * found go to onSuccess, an empty list when none is.
     */
    public static void scanDevices(DTIOperateCallback<List<String>> callback) {
        Map<String, String> form = Cloud.session();
        form.put("macs", TextUtils.join(",", Heater.nearby()));
        Cloud.post("sdk/scan", form, new Cloud.Answer<List<String>>() {
            @Override
            public List<String> read(JSONObject json) throws Exception {
                JSONArray array = json.getJSONArray("data");
                List<String> found = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    found.add(array.getString(i));
                }
                return found;
            }
        }, callback);
    }

    /**
     * Connects to a heater in range and binds it to the logged-in account.
     */
    public static void bindDevice(String mac, DTIOperateCallback<BaseResult> callback) {
        if (Heater.get(mac) == null) {
            Cloud.fail(callback, "连接失败,设备离线", -1);
            return;
        }
        Map<String, String> form = Cloud.session();
        form.put("mac", mac);
        Cloud.post("sdk/bind", form, baseResult(), callback);
    }

    public static DTDeviceState getDevicesState(String mac) {
        return new DTDeviceState(Heater.get(mac) != null);
    }

    /**
     * Sends a command (type, hex payload) to the heater; its reply reaches every registered
     * DTIDeviceMessageCallback.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void sendMessage(final String mac, String type, String hex, DTIOperateCallback callback) {
        Heater heater = Heater.get(mac);
        if (heater == null) {
            Cloud.fail(callback, "设备离线", -1);
            return;
        }
        final Object[] reply;
        try {
            reply = heater.apply(type, hex);
        } catch (NumberFormatException e) {
            Cloud.fail(callback, "指令错误: " + hex, -2);
            return;
        }
        if (reply == null) {
            Cloud.fail(callback, "不支持的指令: " + type, -2);
            return;
        }
        Cloud.success(callback, type + ":" + hex, 0);
        Cloud.main(new Runnable() {
            @Override
            public void run() {
                for (DTIDeviceMessageCallback messageCallback : MESSAGE_CALLBACKS) {
                    messageCallback.onMessageReceive(mac, (String) reply[0], (byte[]) reply[1]);
                }
            }
        });
    }

    public static void registerDeviceMessageCallback(DTIDeviceMessageCallback callback) {
        MESSAGE_CALLBACKS.add(callback);
    }

    public static void unregisterDeviceMessageCallback(DTIDeviceMessageCallback callback) {
        MESSAGE_CALLBACKS.remove(callback);
    }

    /**
     * type 1 checks for a newer firmware (result 1, or 2 when the heater has the latest); type 2
     * starts the upgrade (result 3), whose end (5) reaches the registered upgrade callbacks.
     */
    public static void firmwareUpgrade(String mac, int type, DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        final Heater heater = Heater.get(mac);
        if (heater == null) {
            Cloud.fail(callback, "设备离线", -1);
            return;
        }
        if (type == 1) {
            Cloud.success(callback, new DTFirmwareUpgradeResult(heater.firmware < Heater.LATEST_FIRMWARE ? 1 : 2), 0);
            return;
        }
        Cloud.success(callback, new DTFirmwareUpgradeResult(3), 0);
        Cloud.main(new Runnable() {
            @Override
            public void run() {
                heater.firmware = Heater.LATEST_FIRMWARE;
                for (DTIFirmwareUpgradeCallback upgradeCallback : FIRMWARE_CALLBACKS) {
                    upgradeCallback.onFirmwareData(new DTFirmwareUpgradeResult(5));
                }
            }
        });
    }

    public static void registerFirmwareUpgradeCallback(DTIFirmwareUpgradeCallback callback) {
        FIRMWARE_CALLBACKS.add(callback);
    }

    public static void unregisterFirmwareUpgradeCallback(DTIFirmwareUpgradeCallback callback) {
        FIRMWARE_CALLBACKS.remove(callback);
    }

    private static Cloud.Answer<BaseResult> baseResult() {
        return new Cloud.Answer<BaseResult>() {
            @Override
            public BaseResult read(JSONObject json) {
                return new BaseResult(json.optInt("errcode"), json.optString("errmsg"));
            }
        };
    }
}
