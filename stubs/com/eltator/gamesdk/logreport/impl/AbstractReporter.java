// Stand-in for the report host's plug-in base class: every hook is empty.
package com.eltator.gamesdk.logreport.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;

/**
 * Every hook has an empty body; nothing happens unless a subclass overrides it.
 */
public abstract class AbstractReporter {

    public void initLogReport(Context context) {
    }

    public void onCreateReport(Context context, Bundle savedInstanceState) {
    }

    public void onResumeReport() {
    }

    public void onLoginResult(String uname, String userid) {
    }

    public void onRetainedReport(String uname, String userid) {
    }

    public void onPayReport(TWPayParams payParams, String payChannel, boolean isSuccess) {
    }

    public void submitExtendData(Activity activity, TWUserExtraData data) {
    }

    public void onLogoutResult() {
    }
}
