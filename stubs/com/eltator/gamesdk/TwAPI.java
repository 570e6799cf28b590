// Stand-in for the game SDK's API (sign-in, billing, agreement and SDK UI are not rebuilt): it keeps
// every callback and object the game hands it, and the name of every call, so a test can play the
// SDK's side. The agreement is a plain dialog; pay answers unpaid unless a test sets payResult.
package com.eltator.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.TwSDKAgreementCallBack;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.status.TwBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each call's name in calls. initSDK reports code 1 at once. payV2 needs initSDK first,
 * since it answers synchronously with payResult through the callback kept there.
 * showAgreementDialog reuses the activity and callback from the last showAgreement. login, exit
 * and deleteAccount only record their names.
 */
public class TwAPI {

    /** Pay result code: 10 paid, 11 failed, 33 cancelled. */
    public static final int PAY_FAILED = 11;

    private static final TwAPI instance = new TwAPI();

    public final List<String> calls = new ArrayList<>();
    public int payResult = PAY_FAILED;
    public int screenOrientation;
    public Activity agreementActivity;
    public TwSDKAgreementCallBack agreementCallBack;
    public AlertDialog agreementDialog;
    public TwSDKCallBack callBack;
    public TWUserExtraData extraData;
    public TWPayParams payParams;

    public static TwAPI getInstance() {
        return instance;
    }

    public void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    public void showAgreement(Activity activity, TwSDKAgreementCallBack callBack) {
        calls.add("showAgreement");
        agreementActivity = activity;
        agreementCallBack = callBack;
        agreementDialog = new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage("请阅读并同意用户协议与隐私政策")
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> agreementCallBack.onAccept())
                .create();
        agreementDialog.show();
    }

    public void showAgreementDialog() {
        showAgreement(agreementActivity, agreementCallBack);
    }

    public void initSDK(Activity activity, Bundle savedInstanceState, TwSDKCallBack callBack) {
        calls.add("initSDK");
        this.callBack = callBack;
        TwConnectSDK.getInstance().setActivity(activity);
        TwBaseInfo.gContext = activity.getApplicationContext();
        callBack.onInitResult(1);
    }

    public void login(Activity activity) {
        calls.add("login");
    }

    public void deleteAccount(Activity activity) {
        calls.add("deleteAccount");
    }

    public void submitExtendData(Activity activity, TWUserExtraData extraData) {
        calls.add("submitExtendData");
        this.extraData = extraData;
    }

    public void payV2(Activity activity, TWPayParams payParams) {
        calls.add("payV2");
        this.payParams = payParams;
        callBack.onPayResult(payResult);
    }

    public void exit(Activity activity) {
        calls.add("exit");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        calls.add("onConfigurationChanged");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        calls.add("onRequestPermissionsResult");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        calls.add("onWindowFocusChanged:" + hasFocus);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
    }

    public void onStart() {
        calls.add("onStart");
    }

    public void onRestart() {
        calls.add("onRestart");
    }

    public void onStop() {
        calls.add("onStop");
    }

    public void onResume() {
        calls.add("onResume");
    }

    public void onPause() {
        calls.add("onPause");
    }

    public void onSaveInstanceState(Bundle outState) {
        calls.add("onSaveInstanceState");
    }

    public void onNewIntent(Intent intent) {
        calls.add("onNewIntent");
    }

    public void onDestroy() {
        calls.add("onDestroy");
    }
}
