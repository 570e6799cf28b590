// Stand-in for the ad SDK's ad objects (the ad network is not rebuilt): a load takes the fill that
// a test put in WindMillAd.fills for the placement; a filled ad is ready until it is shown.
package com.velrilio.sdk;

import com.velrilio.sdk.models.AdInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class WMAdBase {

    public final WMAdRequest request;
    public boolean destroyed;
    private String fill;

    protected WMAdBase(WMAdRequest request) {
        this.request = request;
    }

    /** Takes the placement's fill; true when there is one. */
    protected boolean fill() {
        fill = WindMillAd.fills.get(request.placementId);
        return fill != null;
    }

    /** Uses the loaded ad up for one show. */
    protected AdInfo take(Map<String, String> options) {
        AdInfo info = new AdInfo(request.placementId, fill, options.get("scene_id"));
        fill = null;
        return info;
    }

    public boolean isReady() {
        return fill != null && !destroyed;
    }

    public List<AdInfo> checkValidAdCaches() {
        List<AdInfo> caches = new ArrayList<>();
        if (isReady()) {
            caches.add(new AdInfo(request.placementId, fill, null));
        }
        return caches;
    }

    public void destroy() {
        destroyed = true;
        fill = null;
    }
}
