// Stand-in for the ad SDK's ad request (the ad network is not rebuilt): placement, user, options.
package com.velrilio.sdk;

import java.util.Map;

public class WMAdRequest {

    public final String placementId;
    public final String userId;
    public final Map<String, Object> options;

    public WMAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }
}
