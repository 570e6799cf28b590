// Stand-in for the ad SDK's ad info (the ad network is not rebuilt): placement, eCPM, scene.
package com.velrilio.sdk.models;

public class AdInfo {

    private final String placementId;
    private final String eCPM;
    private final String sceneId;

    public AdInfo(String placementId, String eCPM, String sceneId) {
        this.placementId = placementId;
        this.eCPM = eCPM;
        this.sceneId = sceneId;
    }

    public String geteCPM() {
        return eCPM;
    }

    @Override
    public String toString() {
        return "AdInfo{placementId=" + placementId + ", eCPM=" + eCPM + ", scene_id=" + sceneId + "}";
    }
}
