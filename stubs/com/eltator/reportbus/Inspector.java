// Stand-in for the report host's inspector: the application of the context the SDK recorded.
package com.eltator.reportbus;

import android.app.Application;

import com.eltator.gamesdk.status.TwBaseInfo;

public class Inspector {

    private static final Inspector instance = new Inspector();

    public static Inspector getInspector() {
        return instance;
    }

    public Application getApplication() {
        return (Application) TwBaseInfo.gContext.getApplicationContext();
    }
}
