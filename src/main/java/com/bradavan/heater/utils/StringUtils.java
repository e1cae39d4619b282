package com.bradavan.heater.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        // A string of spaces is not empty here.
        return s == null || s.length() == 0;
    }

    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean isMobilePhone(String phone) {
        // The whole string must match, so "13900000000" passes and " 13900000000" fails.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
