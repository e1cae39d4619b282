/*
 * Builds the flat string-to-string parameter maps sent with server requests, each signed with an
 * MD5 digest. Every builder starts from addCommonParams, which adds a product id, a 12-character
 * device identifier from getMacAddress, the version code, a millisecond timestamp and a platform
 * flag. Most builders then add the current user's uid and token, plus their own fields, and
 * credential fields are AES-encoded first. getSign must run after every other field is put and
 * before "sign" itself is added, because the digest covers exactly the keys present at that
 * moment.
 */
package com.bradavan.heater.retrofit;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bradavan.heater.App;
import com.bradavan.heater.db.User;
import com.bradavan.heater.utils.AES256Cipher;
import com.bradavan.heater.utils.MD5Utils;
import com.bradavan.heater.utils.StringUtils;
import com.bradavan.heater.utils.VersionUtil;
import com.bradavan.heater.utils.WifiUtils;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Params {

    /**
     * Orders keys by plain String.compareTo so the signed string has a fixed key order regardless
     * of HashMap iteration; e.g. keys uid, mac, rtime sort to mac, rtime, uid, and uppercase
     * letters sort before lowercase.
     */
    private static Comparator myComparator = new Comparator<String>() {
        public int compare(String cmp1, String cmp2) {
            return cmp1.compareTo(cmp2);
        }
    };

    /**
     * Needs a logged-in user: if getCurrentUser returns null, reading uid throws
     * NullPointerException; every builder below that reads currentUser shares this precondition.
     */
    public static Map<String, String> buildUploadDeviceTokenParams(String deviceToken) {
        Map<String, String> paramsMap = addCommonParams();
        User currentUser = App.getInstance().getCurrentUser();
        paramsMap.put("uid", currentUser.uid);
        paramsMap.put("token", currentUser.token);
        paramsMap.put("device_token", deviceToken);
        // The sign is computed before the "sign" key exists, so the digest never covers itself;
        // putting any field after this line would leave it unsigned.
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * Always sends is_push as "1"; no value for it can be passed in.
     */
    public static Map<String, String> setPush() {
        Map<String, String> paramsMap = addCommonParams();
        User currentUser = App.getInstance().getCurrentUser();
        paramsMap.put("uid", currentUser.uid);
        paramsMap.put("token", currentUser.token);
        paramsMap.put("is_push", "1");
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    public static Map<String, String> removeMsg(String id) {
        Map<String, String> paramsMap = addCommonParams();
        User currentUser = App.getInstance().getCurrentUser();
        paramsMap.put("uid", currentUser.uid);
        paramsMap.put("token", currentUser.token);
        paramsMap.put("id", id);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * Needs no current user. If encoding throws any of the listed exceptions, both fields become
     * empty strings and the map is still signed and returned, so the server gets empty credentials
     * rather than the caller seeing an error.
     */
    public static Map<String, String> logIn(String username, String password) {
        Map<String, String> paramsMap = addCommonParams();
        try {
            username = AES256Cipher.AES_Encode(username);
            password = AES256Cipher.AES_Encode(password);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | UnsupportedEncodingException | NoSuchAlgorithmException | BadPaddingException | InvalidKeyException e) {
            e.printStackTrace();
            username = "";
            password = "";
        }
        paramsMap.put("username", username);
        paramsMap.put("password", password);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * Only username and password are encoded; the captcha goes out as vcode exactly as passed.
     */
    public static Map<String, String> register(String username, String password, String captcha) {
        Map<String, String> paramsMap = addCommonParams();
        try {
            username = AES256Cipher.AES_Encode(username);
            password = AES256Cipher.AES_Encode(password);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            username = "";
            password = "";
        }

        paramsMap.put("username", username);
        paramsMap.put("password", password);
        paramsMap.put("vcode", captcha);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * Carries nothing beyond the common and auth fields, the same shape as getImg and upLoadHead.
     */
    public static Map<String, String> getUserInfo() {
        Map<String, String> paramsMap = addCommonParams();
        User currentUser = App.getInstance().getCurrentUser();
        paramsMap.put("uid", currentUser.uid);
        paramsMap.put("token", currentUser.token);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    public static Map<String, String> getImg() {
        Map<String, String> paramsMap = addCommonParams();
        User currentUser = App.getInstance().getCurrentUser();
        paramsMap.put("uid", currentUser.uid);
        paramsMap.put("token", currentUser.token);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    public static Map<String, String> feedBack(String content) {
        Map<String, String> paramsMap = addCommonParams();
        User currentUser = App.getInstance().getCurrentUser();
        paramsMap.put("uid", currentUser.uid);
        paramsMap.put("token", currentUser.token);
        paramsMap.put("content", content);
        // type_id is the same fixed constant on every call; content is sent unencoded.
        paramsMap.put("type_id", "2283");
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * Builds the same fields as register, with the same empty-string fallback when encoding fails.
     */
    public static Map<String, String> forgetPassword(String username, String password, String captcha) {
        Map<String, String> paramsMap = addCommonParams();
        try {
            username = AES256Cipher.AES_Encode(username);
            password = AES256Cipher.AES_Encode(password);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | UnsupportedEncodingException | NoSuchAlgorithmException | BadPaddingException | InvalidKeyException e) {
            e.printStackTrace();
            username = "";
            password = "";
        }
        paramsMap.put("username", username);
        paramsMap.put("password", password);
        paramsMap.put("vcode", captcha);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * Returns only the common and auth fields; no image data is put in this map.
     */
    public static Map<String, String> upLoadHead() {
        Map<String, String> paramsMap = addCommonParams();
        User currentUser = App.getInstance().getCurrentUser();
        paramsMap.put("uid", currentUser.uid);
        paramsMap.put("token", currentUser.token);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * Both passwords are encoded before the current user is read, and a failure blanks both
     * together, never just one.
     */
    public static Map<String, String> changePassword(String oldPassword, String newPassword) {
        Map<String, String> paramsMap = addCommonParams();
        try {
            oldPassword = AES256Cipher.AES_Encode(oldPassword);
            newPassword = AES256Cipher.AES_Encode(newPassword);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | UnsupportedEncodingException | NoSuchAlgorithmException | BadPaddingException | InvalidKeyException e) {
            e.printStackTrace();
            oldPassword = "";
            newPassword = "";
        }
        User currentUser = App.getInstance().getCurrentUser();
        paramsMap.put("uid", currentUser.uid);
        paramsMap.put("token", currentUser.token);
        paramsMap.put("old_pwd", oldPassword);
        paramsMap.put("new_pwd", newPassword);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    public static Map<String, String> deviceShare(String id, String mobile) {
        Map<String, String> paramsMap = addCommonParams();
        User currentUser = App.getInstance().getCurrentUser();
        paramsMap.put("uid", currentUser.uid);
        paramsMap.put("token", currentUser.token);
        paramsMap.put("id", id);
        paramsMap.put("mobile", mobile);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * putAll runs after uid and token, so a caller key named uid, token, rtime or any common key
     * replaces that value and is signed. A caller "sign" key would be included in the digest and
     * then overwritten by the real sign.
     */
    public static Map<String, String> setUserInfo(Map<String, String> keyAndValue) {
        Map<String, String> paramsMap = addCommonParams();
        User currentUser = App.getInstance().getCurrentUser();
        paramsMap.put("uid", currentUser.uid);
        paramsMap.put("token", currentUser.token);
        paramsMap.putAll(keyAndValue);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * Only username is encoded; the code type is sent as given.
     */
    public static Map<String, String> sendCode(String username, String vCodeType) {
        Map<String, String> paramsMap = addCommonParams();
        try {
            username = AES256Cipher.AES_Encode(username);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            username = "";
        }
        paramsMap.put("username", username);
        paramsMap.put("type", vCodeType);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * page is passed through as a string, so the caller supplies its decimal form.
     */
    public static Map<String, String> getMsgList(String device_type, String page) {
        Map<String, String> paramsMap = addCommonParams();
        User currentUser = App.getInstance().getCurrentUser();
        paramsMap.put("uid", currentUser.uid);
        paramsMap.put("token", currentUser.token);
        paramsMap.put("device_type", device_type);
        paramsMap.put("page", page);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    public static Map<String, String> deleteUser(String device_id, String del_uid) {
        Map<String, String> paramsMap = addCommonParams();
        User currentUser = App.getInstance().getCurrentUser();
        paramsMap.put("uid", currentUser.uid);
        paramsMap.put("token", currentUser.token);
        paramsMap.put("device_id", device_id);
        paramsMap.put("del_uid", del_uid);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    public static Map<String, String> deleteDevice(String id) {
        Map<String, String> paramsMap = addCommonParams();
        User currentUser = App.getInstance().getCurrentUser();
        paramsMap.put("uid", currentUser.uid);
        paramsMap.put("token", currentUser.token);
        paramsMap.put("id", id);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * A new HashMap per call lets each builder add fields without touching other requests.
     */
    public static Map<String, String> addCommonParams() {
        Map<String, String> paramsMap = new HashMap<>();
        // On API 23 and up this can start a shell process inside getMac when no wlan0 interface is
        // found, and it runs on every request built.
        String mac = getMacAddress();
        String version = getVersion();
        // The timestamp is the decimal string of current milliseconds, so two requests with the
        // same fields still get different signs.
        String rtime = "" + System.currentTimeMillis();
        paramsMap.put("productId", "50228");
        paramsMap.put("mac", mac);
        paramsMap.put("version", version);
        paramsMap.put("rtime", rtime);
        paramsMap.put("platform", "1");
        return paramsMap;
    }

    public static Map<String, String> getDeviceList(String type) {
        Map<String, String> paramsMap = addCommonParams();
        User currentUser = App.getInstance().getCurrentUser();
        paramsMap.put("uid", currentUser.uid);
        paramsMap.put("token", currentUser.token);
        paramsMap.put("type", type);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    public static Map<String, String> getDeviceMember(String device_id) {
        Map<String, String> paramsMap = addCommonParams();
        User currentUser = App.getInstance().getCurrentUser();
        paramsMap.put("uid", currentUser.uid);
        paramsMap.put("token", currentUser.token);
        paramsMap.put("device_id", device_id);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    // MD5 over the key-sorted "k=v&k=v..." string followed by the shared key
    public static String getSign(Map<String, String> paramsMap) {
        StringBuilder sign = new StringBuilder();
        String[] params = paramsMap.keySet().toArray(new String[]{});
        Arrays.sort(params, myComparator);
        // Counts appended pairs so "&" goes between pairs but never before the first; the key
        // suffix always starts with "&", so an empty map signs just "&key=" plus the key.
        int number = 0;
        for (String str : params) {
            if (number > 0) {
                sign.append("&");
            }
            // Values are appended raw, without URL encoding; a null value appears as the text
            // "null" through string concatenation. Example: {b=2, a=1} gives "a=1&b=2" before the
            // key suffix.
            sign.append(str + "=" + paramsMap.get(str));
            number++;
        }
        sign.append("&key=YOUR_SIGN_KEY");
        return MD5Utils.stringToMD5(sign.toString());
    }

    /**
     * Scans network interfaces and formats each non-empty hardware address as uppercase
     * colon-separated hex, returning the first whose name contains "wlan0". Other interfaces are
     * only logged. If none matches, it falls back to sysfs. The result is never null, though it
     * can be empty.
     */
    public static String getMac() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface netInterface = interfaces.nextElement();
                byte[] addr = netInterface.getHardwareAddress();
                if (null != addr && 0 != addr.length) {
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        // Formatter treats a negative byte as unsigned for %X, so bytes 0x0A and
                        // -1 give "0A:FF:", and the trailing colon is removed below to give
                        // "0A:FF".
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    String mac = buf.toString();
                    Log.d("mac", "interfaceName=" + netInterface.getName() + ", mac=" + mac);
                    // Uses contains rather than equals, so any interface name that includes wlan0
                    // matches.
                    if (netInterface.getName().contains("wlan0")) {
                        return mac;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Fall back to reading the wlan0 address from sysfs, then eth0
        String str = "";
        String macAddress = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // str starts as "" so the first null check passes; the loop keeps the first line read,
            // trimmed, and stops. If the stream ends first, readLine returns null and the next
            // pass breaks, leaving macAddress empty.
            while (true) {
                if (null == str) {
                    break;
                }
                str = input.readLine();
                if (str != null) {
                    macAddress = str.trim();
                    break;
                }
            }
            // The cat process is destroyed once its output is read; an exception before this line
            // skips it and is only printed.
            pp.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The sysfs wlan0 value is returned as read, not upper-cased; only the eth0 fallback below
        // is upper-cased.
        if (macAddress == null || "".equals(macAddress)) {
            try {
                // Keeps the first 17 characters, the length of six colon-separated hex pairs.
                // Shorter or unreadable content throws inside the try, and macAddress stays empty.
                macAddress = WifiUtils.loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return macAddress;
    }

    /**
     * Always yields exactly 12 characters when mac is non-null: colons are removed, then the value
     * is truncated or right-padded with '0'. Examples: "0A:1B:2C:3D:4E:5F" gives "0A1B2C3D4E5F",
     * and "" gives "000000000000".
     */
    public static String getMacAddress() {
        String mac = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mac = getMac();
            if (mac != null) {
                // Colons are stripped, as below, so the address fits in the 12 characters kept.
                mac = mac.replaceAll(":", "");
                if (mac.length() > 12) {
                    mac = mac.substring(0, 12);
                } else {
                    mac = (mac + "000000000000").substring(0, 12);
                }
            }
        } else {
            // Below API 23 the default is built from the Android ID, and the Wi-Fi address
            // replaces it only when WifiInfo reports a non-empty one.
            String android_id = Settings.System.getString(
                    App.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // A null Android ID becomes "def-null" through concatenation, padded later to
            // "def-null0000".
            mac = "def-" + android_id;
            try {
                WifiManager wifiMgr = (WifiManager) App.getInstance()
                        .getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiMgr == null ? null : wifiMgr.getConnectionInfo();
                if (info != null) {
                    String addr = info.getMacAddress();
                    if (!StringUtils.isEmpty(addr)) {
                        mac = addr;
                        mac = mac.replaceAll(":", "");
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // A longer default keeps only its first 12 characters, that is "def-" plus the next
            // eight.
            if (mac.length() > 12) {
                mac = mac.substring(0, 12);
            } else {
                mac = (mac + "000000000000").substring(0, 12);
            }
        }
        return mac;
    }

    /**
     * Returns the version code as a decimal string for the "version" field.
     */
    public static String getVersion() {
        return "" + VersionUtil.getVersionCode();
    }

}
