/*
 * Hosts the Unity player as the Android activity and bridges it to a game SDK (TwAPI) for login,
 * payment, role data and account deletion, and to an ad SDK (TwAdvApi) for rewarded video. The
 * game SDK is initialised only after the user accepts the agreement dialog shown in onCreate. Its
 * callbacks report back to Unity through UnitySendMessage, to the "Boot" and "SDKManager" objects.
 * A successful login stores the user id, which SubmitExtData and TanWPay later copy into their
 * requests, so those calls carry 0 until a login has succeeded. Each lifecycle, input and result
 * callback is forwarded to the UnityPlayer and/or TwAPI.
 */
package com.unity3d.player;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.eltator.adv.OnShowRewardVideoAdvListener;
import com.eltator.adv.Reward;
import com.eltator.adv.TwAdvApi;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.TwSDKAgreementCallBack;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.manager.PolicyPermissionRequestManager;
import com.eltator.gamesdk.net.model.ExtensionBean;
import com.eltator.gamesdk.net.model.TwUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {

    protected UnityPlayer mUnityPlayer; // don't change the name of this variable; referenced from native code
    /**
     * Kept as a field because InitSDK runs later, from the agreement callback, after onCreate has
     * returned, and the SDK init still needs this bundle.
     */
    private Bundle savedInstanceState;
    /**
     * True once DeleteAccount has been sent to Unity for the current session and cleared by each
     * successful login, so the logout and account-deletion callbacks together send it at most once
     * per login.
     */
    private boolean isLoginOut;
    /**
     * Per-playback reward flag: cleared when an ad starts or fails, set when a successful reward
     * arrives, and read when the ad closes.
     */
    private boolean isPlayAdSuccess;
    /**
     * Zero until the first successful login; afterwards it holds the last logged-in user's id.
     */
    private int userId;

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features have to be requested before any content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;//sdk生命周期所需参数
        // The possibly rewritten command line is put back into the "unity" extra before the player
        // is constructed, so the value from any override is already in place when the player is
        // created.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);

        mUnityPlayer.requestFocus();
        TwAPI.getInstance().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 用户同意隐私政策后再初始化sdk
        TwAPI.getInstance().showAgreement(this, new TwSDKAgreementCallBack() {
            @Override
            public void onAccept() {
                // SDK init runs only from this accept callback; if the agreement is never
                // accepted, the SDK stays uninitialised and Unity never receives AndroidLoadMain.
                InitSDK();
            }
        });
    }
    /**
     * Registers one callback object that handles init, login, logout, payment and account-deletion
     * results for the rest of the session.
     */
    private void InitSDK(){
        TwAPI.getInstance().initSDK(UnityPlayerActivity.this,savedInstanceState, new TwSDKCallBack() {
            @Override
            public void onInitResult(int i) {
                // The init result code is not checked, so any result tells the "Boot" object to
                // continue loading, with an empty message.
                UnityPlayer.UnitySendMessage("Boot", "AndroidLoadMain", "");
            }

            @Override
            public void onLoginResult(TwUser twUser) {
                // A failed login returns early and leaves userId and isLoginOut unchanged.
                if(!twUser.isSuc())return;
                userId = twUser.getUserID();
                isLoginOut = false;
                // Builds the JSON by concatenation, e.g. uid 123 and token abc give
                // {"uid":"123","token":"abc"}.
                String data = "{\"uid\":\"" +  twUser.getUserID() + "\",\"token\":\"" +  twUser.getToken()+ "\"}";
                Log.e("eltator", "登陆成功 uid=" + twUser.getUserID());
                UnityPlayer.UnitySendMessage("SDKManager", "AndroidLogin", data);
            }

            @Override
            public void onLogoutResult(int i) {
                Log.e("eltator", "onLogoutResult: " + i);
                // DeleteAccount is sent only if deletion has not already reported it. The login
                // screen is reopened in either case.
                if(!isLoginOut){
                    Log.e("eltator", "onLogoutResult ok 1" );
                    Log.e("eltator", "UnityLoginResult ok");
                    UnityPlayer.UnitySendMessage("SDKManager", "DeleteAccount", "");
                    isLoginOut = true;
                }
                ToLogin();
            }

            @Override
            public void onExitResult(boolean b) {

            }

            @Override
            public void onPayResult(int i) {
                // Codes 10, 33 and 11 are logged as success, cancel and failure; any other code is
                // ignored, and no case sends anything to Unity.
                switch (i){
                    case 10:
                        Log.e("eltator", "支付成功 " );
                        break;
                    case 33:
                        Log.e("eltator", "支付取消 " );
                        break;
                    case 11:
                        Log.e("eltator", "支付失败 " );
                        break;
                }
            }

            @Override
            public void onExtension(ExtensionBean extensionBean) {

            }

            @Override
            public void onDeleteAccountResult(boolean b) {
                Log.e("eltator", "onDeleteAccountResult: " + b );
                // A failed deletion is only logged. A success notifies Unity unless a logout
                // already did.
                if(b){
                    Log.e("eltator", "onDeleteAccountResult ok 1" );
                    if(!isLoginOut) {
                        Log.e("eltator", "onDeleteAccountResult ok 2" );
                        UnityPlayer.UnitySendMessage("SDKManager", "DeleteAccount", "");
                        isLoginOut = true;
                    }
                }
            }
        });
    }

    /**
     * Initialises the ad SDK with the application, then the main-activity part, with the flag true
     * only when adTag equals "open" exactly; a null adTag throws at the equals call.
     */
    public void InitAdv(String adTag) {
        // 初始化广告SDK
        TwAdvApi.getInstance().init(getApplication());
        Log.e("InitAdv", ""+adTag.equals("open"));
        TwAdvApi.getInstance().onMainActivityInit(UnityPlayerActivity.this, adTag.equals("open"));
    }

    /**
     * Unity gets "fail" from onFail; on close it gets "success" only if a successful reward
     * arrived during this playback, and otherwise "fail".
     */
    public void ShowAd() {
        //请求并展示广告
        TwAdvApi.getInstance().showRewardVideoAdv(UnityPlayerActivity.this, "", new OnShowRewardVideoAdvListener() {
            //播放失败
            @Override
            public void onFail(int failCode, String errorMsg) {
                Log.i("eltator", "ADonFail "+errorMsg);
                isPlayAdSuccess = false;
                UnityPlayer.UnitySendMessage("SDKManager", "ShowADCallBack", "fail");
            }

            //广告播放开始
            @Override
            public void onStart() {
                Log.i("TwAdvRealize", "广告播放");
                // Reset at start so a reward from an earlier ad does not count for this one.
                isPlayAdSuccess = false;
                Toast.makeText(UnityPlayerActivity.this, "广告播放", Toast.LENGTH_SHORT).show();
            }

            //发放奖励
            @Override
            public void onArrived(Reward reward) {
                // A reward whose isSuccess is false leaves the flag false, so the close callback
                // reports "fail".
                if (reward.isSuccess()){
                    Log.i("TwAdvRealize", "发放奖励 "+reward.getTaskId());
                    Toast.makeText(UnityPlayerActivity.this, "发放奖励", Toast.LENGTH_SHORT).show();
                    isPlayAdSuccess = true;
                }
            }

            //广告关闭
            @Override
            public void onClose() {
                Log.i("TwAdvRealize", "广告关闭");
                Toast.makeText(UnityPlayerActivity.this, "广告关闭", Toast.LENGTH_SHORT).show();
                UnityPlayer.UnitySendMessage("SDKManager", "ShowADCallBack", isPlayAdSuccess?"success":"fail");
            }
        });
    }

    /**
     * Reopens the agreement dialog. Unlike showAgreement in onCreate, it passes no callback, so it
     * never triggers InitSDK.
     */
    public void ShowAgreementDialong(){
        TwAPI.getInstance().showAgreementDialog();
    }

    //提交角色数据
    public void SubmitExtData(String jsonStr) {
        // 解析 JSON 数据
        try {
            // Missing keys fall back to defaults, e.g. no "role_level" gives level 0. Malformed
            // JSON throws and is caught below.
            JSONObject jsonObject = new JSONObject(jsonStr);
            String data_type = jsonObject.optString("data_type", "");
            String server_id = jsonObject.optString("server_id", "");
            String server_name = jsonObject.optString("server_name", "");
            String role_id = jsonObject.optString("role_id", "");
            String role_name = jsonObject.optString("role_name", "");
            int role_level = jsonObject.optInt("role_level", 0);
            String eventType = jsonObject.optString("event_type", "");
            String eventExt = jsonObject.optString("additional_parameters", "");
            // Combat power is read from the "fight" key as a long.
            long power = jsonObject.optLong("fight", 0);
            int vipLevel = jsonObject.optInt("vip_level", 0);

            // 提交角色数据
            TWUserExtraData extraData = new TWUserExtraData();
            extraData.setEventType(eventType);

            // Additional parameters are set only when present and non-empty.
            if (!eventExt.isEmpty()) {
                extraData.setAdditionalParameters(eventExt); // 设置附加参数
            }

            // Uses the id from the last successful login, or 0 if none has happened yet.
            extraData.setUserID(userId); // 设置当前玩家id
            extraData.setServerID(server_id); // 设置区服id
            extraData.setServerName(server_name); // 设置区服名称
            extraData.setRoleName(role_name); // 设置角色名称
            // The level is sent as text, e.g. 12 becomes "12".
            extraData.setRoleLevel(role_level + ""); // 设置角色等级
            extraData.setRoleID(role_id); // 设置角色id
            extraData.setVip(vipLevel); //设置玩家vip等级
            extraData.setPower(power);  //战力
            // From here to setMoneyNum the values are fixed constants, not taken from the JSON.
            extraData.setProfessionid(0); //职业id
            extraData.setProfession("无"); //职业名称
            extraData.setRoleGender(1); //角色性别
            extraData.setProfessionroleid(0);//职业roleId
            extraData.setProfessionrolename("无");//职业rolename
            extraData.setTotalOnlineTime(0L);
            extraData.setTotalPayAmount("0"); // 设置角色总额 (总共产生的付费)
            extraData.setBalance("彩钻");//货币名称
            extraData.setRoleGradeUTime(0L);//角色升级时间
            extraData.setRoleGradeDesc("0");//角色升级原因
            extraData.setServerPlatform("");//游戏原始渠道ID
            extraData.setMoneyNum("0");// 余额
            // data_type is parsed last; if it is missing, optString gives "", and parseInt("")
            // throws NumberFormatException, so submitExtendData is skipped.
            extraData.setDataType(Integer.parseInt(data_type));
            TwAPI.getInstance().submitExtendData(UnityPlayerActivity.this, extraData);
        } catch (Exception e) {
            Log.e("SubmitExtData", "解析 JSON 出错：" + e.getMessage());
        }
    }

    /**
     * Builds a payment request from JSON; "money" becomes the price and "game_fee" the coin
     * amount, both read as ints that default to 0.
     */
    public void TanWPay(String jsonStr) {
       try {
           JSONObject jsonObject = new JSONObject(jsonStr);
           String server_id = jsonObject.optString("server_id", "");
           String server_name = jsonObject.optString("server_name", "");
           String role_id = jsonObject.optString("role_id", "");
           String role_name = jsonObject.optString("role_name", "");
           int role_level = jsonObject.optInt("role_level", 0);
           int money = jsonObject.optInt("money", 0);
           int game_fee = jsonObject.optInt("game_fee", 0);
           String product_id = jsonObject.optString("product_id", "");
           String product_name = jsonObject.optString("product_name", "");
           String product_desc = jsonObject.optString("product_desc", "");
           String ext = jsonObject.optString("ext", "");
           TWPayParams twPayParams = new TWPayParams();
           // The stored login id is sent as a decimal string, "0" before any login.
           twPayParams.setUserId(Integer.toString(userId));
           twPayParams.setCoinNum(game_fee);//获取的游戏货币数量
           twPayParams.setExtension(ext);
           twPayParams.setPrice(money);//充值金额
           twPayParams.setProductId(product_id);//商品ID
           twPayParams.setProductName(product_name);//商品名称
           twPayParams.setProductDesc(product_desc);//商品描述
           twPayParams.setRoleId(role_id); //角色id
           twPayParams.setRoleLevel(role_level); //角色等级
           twPayParams.setRoleName(role_name);//角色名
           twPayParams.setServerId(server_id);//游戏服务器唯一ID
           twPayParams.setServerName(server_name);//游戏服务器名称
           // The order id is the current time in milliseconds, as a string.
           twPayParams.setOrderID(System.currentTimeMillis() + "");//设置CP订单号
           // The VIP level is fixed at "0" here, whereas SubmitExtData takes it from "vip_level".
           twPayParams.setVip("0");//设置玩家vip等级
           // The outcome arrives in onPayResult of the InitSDK callback, which only logs it.
           TwAPI.getInstance().payV2(UnityPlayerActivity.this, twPayParams);
       }catch (Exception e){
           // On a JSON error no payment is started, and Unity gets no reply.
           Log.e("eltator", "TanWPay "+e.getMessage());
       }
    };
    //按照政策要求，请求权限
    private void PolicyPermission(){
        // 一 创建一个或多个的 Permission   （标题 | 描述 | 权限多个）
        PolicyPermissionRequestManager.Permission permissionOne = new PolicyPermissionRequestManager.Permission();
        permissionOne.setTitle("政策要求功能");
        permissionOne.setContent("内容说明");
        permissionOne.setPermissions(new String[]{Manifest.permission.CAMERA});

        PolicyPermissionRequestManager.Permission permissionTwo = new PolicyPermissionRequestManager.Permission();
        permissionTwo.setTitle("标题2");
        permissionTwo.setContent("内容说明2");
        permissionTwo.setPermissions(new String[]{Manifest.permission.RECORD_AUDIO});

        // 二 把上面创建的Permission 放到 list
        List<PolicyPermissionRequestManager.Permission>dataList = new ArrayList<>();
        dataList.add(permissionOne);
        dataList.add(permissionTwo);
        // 三 请求权限
        new PolicyPermissionRequestManager().requestPermission(dataList , new PolicyPermissionRequestManager.OnPermissionResultListener() {
            @Override
            public void onComplete(List<PolicyPermissionRequestManager.Permission> list) {
                // 所有请求执行完毕(同意与否)
                Log.e("eltator", "所有请求执行完毕");
            }

            @Override
            public void onNext(PolicyPermissionRequestManager.Permission permission) {
                // 当前权限
                Log.e("eltator", "当前权限 onNext => "+permission.toString());
            }

            @Override
            public void onGranted() {
                // 所有权限已同意
                Log.e("eltator", "所有权限已同意");
            }

            @Override
            public void onDenied() {
                // 存在权限没同意
                Log.e("eltator", "存在权限没同意");
            }
        });
    }

    //调起请切换账号界面
    public void ToLogin() {
        Log.e("eltator", "ToLogin ok");
        // The result arrives in onLoginResult; onLogoutResult also calls this, so a logout leads
        // straight back to the login screen.
        TwAPI.getInstance().login(this);

    }

    //请求删除账号
    public void onDeleteAccount() {
        // The outcome arrives in onDeleteAccountResult, which may send DeleteAccount to Unity.
        TwAPI.getInstance().deleteAccount(this);
    }

    // This ensures the layout will be correct.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unity gets the new configuration first, then the SDK.
        mUnityPlayer.configurationChanged(newConfig);
        TwAPI.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the SDK only.
        TwAPI.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // Notify Unity of the focus change.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        TwAPI.getInstance().onWindowFocusChanged(hasFocus);
    }

    // For some reason the multiple keyevent type is not supported by the ndk.
    // Force event injection by overriding dispatchKeyEvent().
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE events are injected into Unity directly; all others go through
        // normal dispatch and reach onKeyDown/onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 返回键调起SDK退出
        if (keyCode == KeyEvent.KEYCODE_BACK)
            TwAPI.getInstance().exit(this);
        // Back asks the SDK to start its exit flow, but the key is still passed to Unity, so both
        // handle it.
        return mUnityPlayer.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)       { return mUnityPlayer.onKeyUp(keyCode, event); }
    @Override
    public boolean onTouchEvent(MotionEvent event)            { return mUnityPlayer.onTouchEvent(event); }
    @Override
    public boolean onGenericMotionEvent(MotionEvent event)    { return mUnityPlayer.onGenericMotionEvent(event); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go to the SDK only; Unity is not told.
        TwAPI.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mUnityPlayer.onStart();
        TwAPI.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the SDK gets a restart hook; the player resumes through onStart and onResume.
        TwAPI.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mUnityPlayer.onStop();
        TwAPI.getInstance().onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.onResume();
        TwAPI.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.onPause();
        TwAPI.getInstance().onPause();
    }

    // 在Activity的onSaveInstanceState方法中调用。
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the SDK adds to the saved state.
        TwAPI.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // To support deep linking, we need to make sure that the client can get access to
        // the last sent intent. The clients access this through a JNI api that allows them
        // to get the intent set on launch. To update that after launch we have to manually
        // replace the intent with the one caught here.
        setIntent(intent);
        // setIntent runs first, so code that reads the activity's intent sees the new one, before
        // Unity and the SDK are notified.
        mUnityPlayer.newIntent(intent);
        TwAPI.getInstance().onNewIntent(intent);
    }

    // In the case were we run the player as a plugin within another Android application we
    // need to manually pass context events.
    @Override
    public void onUnityPlayerQuitted()
    {

    }

    @Override
    public void onUnityPlayerUnloaded()
    {
        // When the player unloads, the task is sent to the background rather than finished.
        moveTaskToBack(true);
    }

    public void onClearAllYooAssetFiles()
    {
        // Finishes this activity and any activities below it in the task that share its affinity.
        finishAffinity();
    }


    @Override protected void onDestroy ()
    {
        // The player is destroyed before the framework teardown; the SDK, then the ad module, are
        // told last.
        mUnityPlayer.destroy();

        super.onDestroy();
        TwAPI.getInstance().onDestroy();
        // The ad SDK is told after the game SDK.
        TwAdvApi.getInstance().onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Only Unity is told about low memory; the SDK is not.
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level frees Unity memory; other trim levels go only to the
        // framework.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        // Returns the input unchanged, including null when the intent has no "unity" extra;
        // subclasses can override it to edit the line before the player is created.
        return cmdLine;
    }

}
