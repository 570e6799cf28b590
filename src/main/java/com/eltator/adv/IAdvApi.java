package com.eltator.adv;

import android.app.Activity;
import android.app.Application;

/**
 * Entry point for showing ads. In TwAdvApi, init must run first, and every other call is ignored
 * until it has.
 */
public interface IAdvApi {

    //进行初始化
    void init(Application application);

    /**
     * MainActivity 执行方法
     *
     * @param activity
     */
    void onMainActivityInit(Activity activity);

    /**
     * MainActivity 执行方法
     *
     * @param activity
     */
    void onMainActivityInit(Activity activity, boolean isPersonalizedAdvertisingOn);

    /**
     * activity onDestroy 执行方法
     */
    void onDestroy();

    /**
     * @param activity
     * @param listener       广告事件回调
     */
    void showRewardVideoAdv(Activity activity, OnShowRewardVideoAdvListener listener);

    /**
     * @param activity
     * @param taskId         任务ID
     * @param listener       广告事件回调
     */
    void showRewardVideoAdv(Activity activity, String taskId, OnShowRewardVideoAdvListener listener);

}
