/*
 * Reads the app's own PackageInfo on every call and returns its version name or its version code.
 */
package com.bradavan.heater.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * This package's version, as the manifest gives it.
 */
public class VersionUtil {

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * A NameNotFoundException yields null, which the two getters turn into an empty name and a
     * code of 0.
     */
    private static PackageInfo getPackageInfo() {
        try {
            return Init.context.getPackageManager().getPackageInfo(Init.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
