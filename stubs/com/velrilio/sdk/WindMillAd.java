// Stand-in for the ad SDK's entry point (the ad network is not rebuilt): it keeps its settings,
// and a placement has a fill only when a test's own call puts one, with its eCPM, in fills.
package com.velrilio.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class WindMillAd {

    private static final WindMillAd instance = new WindMillAd();

    /** Placement id -> eCPM of the ad the network fills it with. */
    public static final Map<String, String> fills = new HashMap<>();

    public String appId;
    public boolean adult;
    public boolean personalizedAdvertisingOn;
    public boolean debugEnable;
    public boolean supportMultiProcess;
    public WMNetworkInitListener networkInitListener;

    public static WindMillAd sharedAds() {
        return instance;
    }

    public boolean isInit() {
        return appId != null;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
        this.personalizedAdvertisingOn = on;
    }

    public void setDebugEnable(boolean debugEnable) {
        this.debugEnable = debugEnable;
    }

    public void setSupportMultiProcess(boolean supportMultiProcess) {
        this.supportMultiProcess = supportMultiProcess;
    }

    public void startWithAppId(Context context, String appId) {
        this.appId = appId;
    }

    public void setNetworkInitListener(WMNetworkInitListener listener) {
        this.networkInitListener = listener;
    }
}
