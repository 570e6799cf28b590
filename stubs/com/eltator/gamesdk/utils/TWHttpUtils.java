// Working replacement for the game SDK's manifest meta-data reader.
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class TWHttpUtils {

    /** The int meta-data value of the application, 0 when absent. */
    public static int getIntFromMateData(Context context, String key) {
        return metaData(context).getInt(key);
    }

    /** The application's meta-data, empty when it has none. */
    static Bundle metaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }
}
