// Stand-in for the ad SDK's network init listener (the ad network is not rebuilt).
package com.velrilio.sdk;

public interface WMNetworkInitListener {

    void onNetworkInitBefore(int channel_id, Object initInstance);

    void onNetworkInitSuccess(int channel_id);

    void onNetworkInitFailed(int channel_id, int error_code, String error_msg);
}
