package com.bradavan.heater.constant;

/**
 * Static fields, so both reset whenever the process restarts.
 */
public class Constants {
    /**
     * True while DeviceMainActivity polls its heater.
     */
    public static boolean isRe;
    /**
     * When the last verification code was sent, in seconds.
     */
    public static long getCodeTime;
}
