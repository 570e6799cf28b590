/*
 * Turns feedback-dialog callbacks into the same effects as the player listener that
 * FloorAdvRealize.init registers. Each callback may notify the host's reward listener. Only when
 * host.site is set does it send one reward-ad report, carrying the site's ids, the host's adLifeId
 * and play type "2". All state lives on the shared host, so changes made by init's listener, such
 * as clearing taskId or a new site, are seen here too.
 */
package com.eltator.adv;

import com.eltator.adv.realize.bean.AdConfig;

public class AdvRealizeEventAdapter implements FeedbackDialog.FeedbackCallback {

    /**
     * Shared with the creator and read on every callback, so a later setSite or taskId change
     * takes effect at once.
     */
    public final FloorAdvRealize host;

    public AdvRealizeEventAdapter(FloorAdvRealize host){
        this.host = host;
    }

    @Override
    public void onClose() {
        // Cleared before the listener hears onClose, so a later onNoClose on this host hands out a
        // Reward with an empty task id until a new one is set.
        host.taskId = "";
        if(host.rewardListener != null){
            host.rewardListener.onClose();
        }

        if(host.site != null) {
            host.reportRewardAdEvent(
                    host.site.getAd_appid(),
                    host.site.getAd_type(),
                    host.site.getSite_id(),
                    "1",
                    AdPositionIds.code10005,
                    "",
                    "",
                    host.adLifeId,
                    "2");
        }
    }

    /**
     * Returns the host's site at call time, which is null before setSite.
     */
    @Override
    public AdConfig.Data.Site getSite() {
        return host.site;
    }

    @Override
    public void onStart() {
        // The listener is told first, even when site is null; only the reload and the report
        // depend on site.
        if(host.rewardListener != null){
            host.rewardListener.onStart();
        }
        if(host.site != null) {
            // The network ads are reloaded before the start report, as in init.
            host.reloadAds("");

            host.reportRewardAdEvent(
                    host.site.getAd_appid(),
                    host.site.getAd_type(),
                    host.site.getSite_id(),
                    "1",
                    AdPositionIds.code10008,
                    "",
                    "",
                    host.adLifeId,
                    "2");
        }
    }

    @Override
    public void onNoContent() {
        if(host.site != null) {
            host.reportRewardAdEvent(
                    host.site.getAd_appid(),
                    host.site.getAd_type(),
                    host.site.getSite_id(),
                    "1",
                    AdPositionIds.code10015,
                    "",
                    "",
                    host.adLifeId,
                    "2");
        }
    }

    /**
     * Sends code10007, so reportAdEvent adds a fresh ad_click_id to this request.
     */
    @Override
    public void onReport() {
        if(host.site != null) {
            host.reportRewardAdEvent(
                    host.site.getAd_appid(),
                    host.site.getAd_type(),
                    host.site.getSite_id(),
                    "1",
                    AdPositionIds.code10007,
                    "",
                    "",
                    host.adLifeId,
                    "2");
        }
    }

    @Override
    public void onNoClose() {
        //广告成功到达 上报逻辑
        if(host.rewardListener != null){
            // The Reward is marked successful unconditionally and takes whatever taskId the host
            // holds at this moment.
            Reward reward = new Reward();
            reward.setSuccess(true);
            reward.setTaskId(host.taskId);
            host.rewardListener.onArrived(reward);
        }

        if(host.site != null) {
            host.reportRewardAdEvent(
                    host.site.getAd_appid(),
                    host.site.getAd_type(),
                    host.site.getSite_id(),
                    "1",
                    AdPositionIds.code10016,
                    "",
                    "",
                    host.adLifeId,
                    "2");
        }
    }

    /**
     * Unlike the other callbacks here, this one reports result "0".
     */
    @Override
    public void onNotInterested() {
        if(host.site != null) {
            host.reportRewardAdEvent(
                    host.site.getAd_appid(),
                    host.site.getAd_type(),
                    host.site.getSite_id(),
                    "0",
                    AdPositionIds.code10019,
                    "",
                    "",
                    host.adLifeId,
                    "2");
        }
    }

}
