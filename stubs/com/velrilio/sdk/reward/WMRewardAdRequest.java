// Stand-in for the ad SDK's reward ad request (the ad network is not rebuilt).
package com.velrilio.sdk.reward;

import com.velrilio.sdk.WMAdRequest;

import java.util.Map;

public class WMRewardAdRequest extends WMAdRequest {

    public WMRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
