// Working replacement for the game SDK's device id string: brand, model and Android id.
package com.eltator.gamesdk.statistics.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class Util {

    public static String getDeviceParams(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Build.BRAND + "|" + Build.MODEL + "|" + androidId;
    }
}
