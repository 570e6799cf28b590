// Stand-in for the game SDK's core (sign-in is not rebuilt): it keeps the listener, the signed-in
// user and the parameters, so a test can play the SDK's side.
package com.eltator.game.sdk;

import com.eltator.gamesdk.net.model.TwUser;

public class TWSDK {

    private static final TWSDK instance = new TWSDK();

    public TWSDKListener listener;
    public TwUser user;
    public final SDKParams params = new SDKParams();

    public static TWSDK getInstance() {
        return instance;
    }

    public void setSDKListener(TWSDKListener listener) {
        this.listener = listener;
    }

    public TwUser getUser() {
        return user;
    }

    public SDKParams getSDKParams() {
        return params;
    }
}
