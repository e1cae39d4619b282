/*
 * Stand-in for the push service's client library, which no registry serves: written from the app's
 * one call. It registers nothing with a push server; it gives this install a registration id,
 * kept in SharedPreferences, which the app uploads to the cloud.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    /**
     * This install's registration id, made on the first call and the same on every later one.
     */
    public static String getRegistrationID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("push_registration", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }
}
