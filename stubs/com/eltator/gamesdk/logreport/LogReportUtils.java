// Stand-in for the report host's interval reporter: it logs each interval report it is given.
package com.eltator.gamesdk.logreport;

import android.util.Log;

public class LogReportUtils {

    private static final LogReportUtils instance = new LogReportUtils();

    public static LogReportUtils getDefault() {
        return instance;
    }

    public void onIntervalReport(String code) {
        Log.i("LogReportUtils", "onIntervalReport " + code);
    }
}
