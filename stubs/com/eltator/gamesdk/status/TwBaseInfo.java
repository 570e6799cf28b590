// Stand-in for the game SDK's shared state: the app's keys and the context recorded by initSDK.
package com.eltator.gamesdk.status;

import android.content.Context;

public class TwBaseInfo {

    public static String gAppId = "";
    public static String gAppKey = "";
    public static Context gContext;
    public static String mediaSdkVersion;
}
