// Stand-in for the GDT action SDK (an ad-tracking service, not rebuilt): each call is logged
// under the tag "GDTAction" with what it got.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {

    static final String TAG = "GDTAction";

    public static void init(Context context, String userActionSetId, String appSecretKey, String channel) {
        Log.i(TAG, "init " + userActionSetId + " " + channel);
    }

    public static void setPrivateController(PrivateController controller) {
        Log.i(TAG, "setPrivateController");
    }

    public static void logAction(String actionType) {
        Log.i(TAG, "logAction " + actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        Log.i(TAG, "logAction " + actionType + " " + actionParam);
    }
}
