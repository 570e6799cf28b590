/*
 * Process-wide entry point for the ad API that forwards every call to a WindMillAdRealize it
 * creates in init. Call init first; until then each other method finds no delegate and silently
 * does nothing.
 */
package com.eltator.adv;

import android.app.Activity;
import android.app.Application;

public class TwAdvApi implements IAdvApi {
    /**
     * Null until init; every forwarding method checks it before delegating.
     */
    private WindMillAdRealize mAdvRealize;

    public static TwAdvApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void init(Application application) {
        // Each call builds a new delegate, replacing any earlier one.
        mAdvRealize = new WindMillAdRealize();
        mAdvRealize.init(application);
    }

    @Override
    public void onDestroy() {
        if (mAdvRealize != null) {
            mAdvRealize.onDestroy();
        }
    }

    @Override
    public void onMainActivityInit(Activity activity) {
        if (mAdvRealize != null) {
            mAdvRealize.onMainActivityInit(activity);
        }
    }

    @Override
    public void showRewardVideoAdv(Activity activity, OnShowRewardVideoAdvListener listener) {
        if (mAdvRealize != null) {
            mAdvRealize.showRewardVideoAdv(activity, listener);
        }
    }

    @Override
    public void onMainActivityInit(Activity activity, boolean isPersonalizedAdvertisingOn) {
        if (mAdvRealize != null) {
            mAdvRealize.onMainActivityInit(activity, isPersonalizedAdvertisingOn);
        }
    }

    @Override
    public void showRewardVideoAdv(Activity activity, String taskId, OnShowRewardVideoAdvListener listener) {
        if (mAdvRealize != null) {
            mAdvRealize.showRewardVideoAdv(activity, taskId, listener);
        }
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, under its
     * class-initialization lock.
     */
    public static final class SingletonHolder {
        public static final TwAdvApi INSTANCE = new TwAdvApi();

        private SingletonHolder() {}
    }
}
