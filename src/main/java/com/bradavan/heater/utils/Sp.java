/*
 * Wraps the "heater" preferences file behind one shared instance, with a getter and setter pair
 * for each type.
 */
package com.bradavan.heater.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences; a missing string reads as null, a missing boolean as false.
 */
public class Sp {
    private static Sp sp = new Sp();

    public static Sp getSpInstance() {
        return sp;
    }

    /**
     * Looks the file up from Init.context on every call, so Init.context must be set before any
     * getter or setter runs.
     */
    private SharedPreferences preferences() {
        return Init.context.getSharedPreferences("heater", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return preferences().getBoolean(key, false);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background.
     */
    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return preferences().getString(key, null);
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }
}
