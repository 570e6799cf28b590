// Working replacement for the ad SDK's storage helper: its cache folder in the app's cache dir.
package com.velrilio.sdk.utils;

import android.app.ActivityThread;

import java.io.File;

public class StorageUtil {

    public static String getCacheDir() {
        File dir = new File(ActivityThread.currentApplication().getCacheDir(), "windmill");
        dir.mkdirs();
        return dir.getPath();
    }
}
