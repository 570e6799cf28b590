// Working replacement for the game SDK's raw HTTP callback; results arrive on the main thread.
package com.eltator.gamesdk.net.http;

public abstract class CommomCallBack {

    /** The request this callback was handed to, set by TwHttpRequest.execute. */
    TwHttpRequest request;

    public abstract void onFailure(int errorCode, String er);

    public abstract void onSucceed(String data, String sign, TwHttpRequest request);
}
