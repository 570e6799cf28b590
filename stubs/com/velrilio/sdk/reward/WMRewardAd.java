// Stand-in for the ad SDK's reward video ad (the ad network is not rebuilt): no fill unless a test
// gives the placement one; show plays start, end, reward and close through the listener.
package com.velrilio.sdk.reward;

import android.app.Activity;

import com.velrilio.sdk.WMAdBase;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.HashMap;

public class WMRewardAd extends WMAdBase {

    private WMRewardAdListener listener;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        super(request);
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (fill()) {
            listener.onVideoAdLoadSuccess(request.placementId);
        } else {
            listener.onVideoAdLoadError(new WindMillError(204, "no fill"), request.placementId);
        }
    }

    public void show(Activity activity, HashMap<String, String> options) {
        AdInfo info = take(options);
        listener.onVideoAdPlayStart(info);
        listener.onVideoAdPlayEnd(info);
        listener.onVideoRewarded(info, new WMRewardInfo(true));
        listener.onVideoAdClosed(info);
    }
}
