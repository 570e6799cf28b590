package com.eltator.adv;

/**
 * A host receives a reward signal, or an error with an int code and a message.
 */
public interface AdvRealizeHost {

    void onRewardEarned();

    void onError2(int code, String msg);
}
