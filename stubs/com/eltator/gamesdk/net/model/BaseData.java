// Working replacement for the game SDK's answer of the up-data API: ret 0 is success.
package com.eltator.gamesdk.net.model;

public class BaseData {

    private int ret;
    private String msg;
    private String requestid;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getRequestid() {
        return requestid;
    }
}
