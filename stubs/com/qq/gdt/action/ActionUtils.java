// Stand-in for the GDT action SDK's event helpers (an ad-tracking service, not rebuilt): each call
// is logged under the tag "GDTAction" with what it got.
package com.qq.gdt.action;

import android.util.Log;

public class ActionUtils {

    public static void onLogin(String method, boolean isSuccess) {
        Log.i(GDTAction.TAG, "onLogin " + method + " " + isSuccess);
    }

    public static void onCreateRole(String roleName) {
        Log.i(GDTAction.TAG, "onCreateRole " + roleName);
    }

    public static void onUpdateLevel(int level) {
        Log.i(GDTAction.TAG, "onUpdateLevel " + level);
    }
}
