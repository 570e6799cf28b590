// Stand-in for the ad SDK's interstitial ad (the ad network is not rebuilt): no fill unless a test
// gives the placement one; show plays start, end and close through the listener.
package com.velrilio.sdk.interstitial;

import android.app.Activity;

import com.velrilio.sdk.WMAdBase;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.HashMap;

public class WMInterstitialAd extends WMAdBase {

    private WMInterstitialAdListener listener;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        super(request);
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (fill()) {
            listener.onInterstitialAdLoadSuccess(request.placementId);
        } else {
            listener.onInterstitialAdLoadError(new WindMillError(204, "no fill"), request.placementId);
        }
    }

    public void show(Activity activity, HashMap<String, String> options) {
        AdInfo info = take(options);
        listener.onInterstitialAdPlayStart(info);
        listener.onInterstitialAdPlayEnd(info);
        listener.onInterstitialAdClosed(info);
    }
}
