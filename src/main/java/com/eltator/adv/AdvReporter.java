/*
 * Log reporter that keeps every base lifecycle behaviour and adds one step: after the base logout
 * handling runs, it notifies listeners through the AdEventNotifier singleton. The create and login
 * overrides only delegate.
 */
package com.eltator.adv;

import android.content.Context;
import android.os.Bundle;

import com.eltator.gamesdk.logreport.impl.AbstractReporter;

public class AdvReporter extends AbstractReporter {

    @Override
    public void onLogoutResult() {
        super.onLogoutResult();
        AdEventNotifier.getInstance().notifyListener();
    }

    @Override
    public void onCreateReport(Context context, Bundle savedInstanceState) {
        super.onCreateReport(context, savedInstanceState);
    }

    @Override
    public void onLoginResult(String uname, String userid) {
        super.onLoginResult(uname, userid);
    }

}
