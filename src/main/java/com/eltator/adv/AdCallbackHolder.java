/*
 * Holds one process-wide ad event listener in a static field and forwards each ad lifecycle event
 * to it. Whoever shows an ad registers a listener with setListener, and the ad code then calls the
 * notify methods as events occur. Setting a new listener replaces the old one for all later
 * events. With no listener set, every notify call does nothing.
 */
package com.eltator.adv;

import com.eltator.adv.realize.bean.AdConfig;

public class AdCallbackHolder {
    /**
     * Static, so every caller in the process shares it; it is not cleared automatically, so pass
     * null to setListener to detach.
     */
    private static AdListener listener;

    public static void notifyReward() {
        if (listener != null) {
            listener.onReward();
        }
    }

    public static void notifyClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public static void notifyPlayEnd() {
        if (listener != null) {
            listener.onPlayEnd();
        }
    }

    /**
     * Returns null when no listener is registered, so callers must handle a missing site.
     */
    public static AdConfig.Data.Site getSite() {
        if (listener != null) {
            return listener.getSite();
        }

        return null;
    }

    public static void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    public static void notifyFailed() {
        if (listener != null) {
            listener.onFailed();
        }
    }

    public static void notifyClick() {
        if (listener != null) {
            listener.onClick();
        }
    }

    public static void setListener(AdListener listener) {
        AdCallbackHolder.listener = listener;
    }

    public interface AdListener {

        /**
         * 开始播放广告回调
         */
        void onStart();

        /**
         * 广告关闭的回调
         */
        void onClose();

        /**
         * 广告点击回调
         */
        void onClick();

        /**
         * 广告播放完成回调
         */
        void onPlayEnd();

        /**
         * 广告加载失败回调
         */
        void onFailed();

        /**
         * 发放奖励回调
         */
        void onReward();

        /**
         * 当前广告的位置信息
         */
        AdConfig.Data.Site getSite();
    }

    public interface CloseListener {

        /**
         * 结束回调
         */
        void onFinish();

        /**
         * 广告关闭的回调
         */
        void onClose();
    }
}
