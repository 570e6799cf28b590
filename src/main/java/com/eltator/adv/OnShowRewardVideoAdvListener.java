package com.eltator.adv;

/**
 * 激励视频广告事件回调
 */
public interface OnShowRewardVideoAdvListener {

    /**
     * 播放失败
     */
    void onFail(int failCode, String errorMsg);

    /**
     * 广告播放开始
     */
    void onStart();

    /**
     * 发放奖励
     */
    void onArrived(Reward reward);

    /**
     * 广告关闭
     */
    void onClose();
}
