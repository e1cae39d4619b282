/*
 * Stand-in for the heater maker's device-cloud SDK, which no registry serves: written from the
 * app's calls. Account and device-list calls go to the cloud stand-in server (stubs/server) at the
 * heater.api setting; the heaters themselves are simulated in-process (see Heater).
 */
package com.bradavan.dtcloud;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bradavan.dtcloud.push.DTIOperateCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form posts to the cloud, off the main thread, with the session that login opened. The session is
 * kept in the app's SharedPreferences too, so a restarted app still has it, as the SDK keeps it on a
 * phone.
 */
class Cloud {
    static String uid;
    static String token;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    interface Answer<T> {
        T read(JSONObject json) throws Exception;
    }

    static void login(String uid, String token) {
        Cloud.uid = uid;
        Cloud.token = token;
        store().edit().putString("uid", uid).putString("token", token).apply();
    }

    private static SharedPreferences store() {
        return ActivityThread.currentApplication().getSharedPreferences("dtcloud", Context.MODE_PRIVATE);
    }

    static Map<String, String> session() {
        if (uid == null) {
            uid = store().getString("uid", null);
            token = store().getString("token", null);
        }
        Map<String, String> form = new LinkedHashMap<>();
        form.put("uid", uid == null ? "" : uid);
        form.put("token", token == null ? "" : token);
        return form;
    }

    /**
     * Posts form to path; errcode 0 goes to onSuccess with what answer reads, any other to onFail
     * with the cloud's message.
     */
    static <T> void post(final String path, final Map<String, String> form, final Answer<T> answer,
                         final DTIOperateCallback<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = request(path, form);
                    int errcode = json.optInt("errcode");
                    String errmsg = json.optString("errmsg");
                    if (errcode == 0) {
                        success(callback, answer.read(json), errcode);
                    } else {
                        fail(callback, errmsg, errcode);
                    }
                } catch (Exception e) {
                    fail(callback, "网络错误: " + e, -1);
                }
            }
        }).start();
    }

    static <T> void success(final DTIOperateCallback<T> callback, final T data, final int code) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data, code);
            }
        });
    }

    static void fail(final DTIOperateCallback<?> callback, final String message, final int code) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(message, code, message);
            }
        });
    }

    static void main(Runnable runnable) {
        MAIN.post(runnable);
    }

    private static JSONObject request(String path, Map<String, String> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        String base = System.getProperty("heater.api", "https://api.cloud-service.example/index.php/");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
