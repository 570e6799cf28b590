/*
 * Test listener that turns each reward-video ad callback into a short string appended to one list,
 * so a test can assert the exact order and content of the fail, start, arrival and close
 * notifications.
 */
package com.eltator.adv;

import java.util.ArrayList;
import java.util.List;

/** Records what the ad module tells the game. */
class RecordingListener implements OnShowRewardVideoAdvListener {

    final List<String> events = new ArrayList<>();

    @Override
    public void onFail(int failCode, String errorMsg) {
        events.add("fail:" + failCode);
    }

    @Override
    public void onStart() {
        events.add("start");
    }

    @Override
    public void onArrived(Reward reward) {
        events.add("arrived:" + reward.isSuccess() + ":" + reward.getTaskId());
    }

    @Override
    public void onClose() {
        events.add("close");
    }
}
