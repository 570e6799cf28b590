// Working replacement for the report host's device parameters: the OS and the app's version.
package com.eltator.reportbus;

import android.content.Context;
import android.content.pm.PackageInfo;

public class DeviceParam {

    public static String getOs() {
        return "android";
    }

    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    public static String getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    private static PackageInfo packageInfo() {
        Context context = Inspector.getInspector().getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
