// Stand-in for the game SDK's UI plug-in: a plain progress dialog for loading.
package com.eltator.game.sdk.plugin;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One shared progress dialog; showing again dismisses the previous one first.
 */
public class SDKPlugin {

    private static final SDKPlugin instance = new SDKPlugin();

    private ProgressDialog loadingDialog;

    public static SDKPlugin getInstance() {
        return instance;
    }

    public void showLoadingDialog(Activity activity, String message) {
        dismissLoadingDialog(activity);
        loadingDialog = ProgressDialog.show(activity, "", message);
    }

    public void dismissLoadingDialog(Activity activity) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
