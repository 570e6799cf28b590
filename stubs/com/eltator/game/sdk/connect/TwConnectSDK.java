// Stand-in for the game SDK's connector: the activity recorded by TwAPI.initSDK.
package com.eltator.game.sdk.connect;

import android.app.Activity;

public class TwConnectSDK {

    private static final TwConnectSDK instance = new TwConnectSDK();

    private Activity activity;

    public static TwConnectSDK getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
