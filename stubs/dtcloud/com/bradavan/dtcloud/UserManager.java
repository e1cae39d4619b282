/*
 * Stand-in for the heater maker's device-cloud SDK, which no registry serves: written from the
 * app's calls. Account and device-list calls go to the cloud stand-in server (stubs/server) at the
 * heater.api setting; the heaters themselves are simulated in-process (see Heater).
 */
package com.bradavan.dtcloud;

import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.LoginResult;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserManager {

    /**
     * Logs in with the phone and password; the session it opens is used by DeviceManager's calls.
     */
    public static void loginUser(String phone, String password, DTIOperateCallback<LoginResult> callback) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("phone", phone);
        form.put("password", password);
        Cloud.post("sdk/login", form, new Cloud.Answer<LoginResult>() {
            @Override
            public LoginResult read(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                Cloud.login(data.getString("uid"), data.getString("token"));
                return new LoginResult(json.optString("errmsg"),
                        new LoginResult.DataBean(data.getString("time"), Cloud.uid, Cloud.token));
            }
        }, callback);
    }
}
