// Working replacement for the game SDK's resource look-up by type and name.
package com.eltator.gamesdk.utils;

import android.content.Context;

public class TwUtils {

    public static int addRInfo(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
