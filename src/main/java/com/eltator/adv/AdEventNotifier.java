/*
 * Keeps one shared AdEventNotifier, created when the holder class is first used. notifyListener
 * forwards to the single registered callback and does nothing when none is set.
 */
package com.eltator.adv;

public class AdEventNotifier {
    private AdEventCallback listener;

    public interface AdEventCallback {
        void onAdEvent();
    }

    public static final class SingletonHolder {
        public static final AdEventNotifier instance = new AdEventNotifier();
    }

    public static AdEventNotifier getInstance() {
        return SingletonHolder.instance;
    }

    public void setListener(AdEventCallback listener) {
        this.listener = listener;
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onAdEvent();
        }
    }
}
