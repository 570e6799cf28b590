/*
 * Fetches an ad configuration after each SDK auth result and initializes the WindMillAd SDK with
 * the app id of the config entry whose ad_type matches adType. It then preloads a reward video and
 * an interstitial for whichever sites the config supplies. When showRewardVideoAdv is called, it
 * compares the highest cached eCPM of each ready ad and shows the higher one, with ties going to
 * the reward video. Missing config, unready ads and play errors report an event and hand off to
 * showFallbackAd. Both listeners report lifecycle events under the adLifeId of the latest show
 * call, drive rewardListener, and load the next ad when one closes.
 */
package com.eltator.adv;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.adv.realize.bean.AdConfig;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWSDKListener;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.internal.MD5;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.TwUser;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.velrilio.sdk.WMNetworkInitListener;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.interstitial.WMInterstitialAd;
import com.velrilio.sdk.interstitial.WMInterstitialAdListener;
import com.velrilio.sdk.interstitial.WMInterstitialAdRequest;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.reward.WMRewardAd;
import com.velrilio.sdk.reward.WMRewardAdListener;
import com.velrilio.sdk.reward.WMRewardAdRequest;
import com.velrilio.sdk.reward.WMRewardInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * tobid 激励视频与插屏广告
 */
public class WindMillAdRealize extends FloorAdvRealize {

    /**
     * Created lazily by loadRewardAd and then reused. Destroy paths null it, so the next load
     * builds a new instance with a fresh request.
     */
    private WMRewardAd rewardAd;
    /**
     * Created lazily by loadInterstitialAd and then reused. It is nulled together with rewardAd on
     * every destroy path.
     */
    private WMInterstitialAd interstitialAd;
    /**
     * Sent as the ad_type parameter when fetching config. The ad list entry whose ad_type equals
     * this value becomes tobidAd; every other entry goes to setAd.
     */
    private String adType = "tobid";

    /**
     * Config entry matched by adType. It supplies the app id for SDK init and the app id and type
     * sent with every listener report. It is never cleared, so a later config with no matching
     * entry keeps the earlier one.
     */
    private AdConfig.Data.Ad tobidAd;
    /**
     * Last site_list entry whose video_type is "interstitial". While it is null, no interstitial
     * is ever created or loaded.
     */
    private AdConfig.Data.Site interstitialSite;
    /**
     * Last site_list entry of any other video_type. While it is null, no reward video is created
     * or loaded.
     */
    private AdConfig.Data.Site rewardSite;

    /**
     * Handle from sharedAds(). It is kept so later config fetches skip re-initialization once
     * isInit() reports true.
     */
    private WindMillAd windMillAd;
    /**
     * Read only when startWindMill initializes the SDK. A new value set after init is not applied
     * while isInit() stays true.
     */
    private boolean personalizedAdOn = false;

    /**
     * Destroys both ads and nulls the fields, so the load methods build new instances instead of
     * reusing destroyed ones.
     */
    @Override
    public void onDestroy() {
        if (rewardAd != null) {
            rewardAd.destroy();
            rewardAd = null;
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * Delegates with personalized ads turned off.
     */
    @Override
    public void onMainActivityInit(final Activity activity) {
        onMainActivityInit(activity, false);
    }

    /**
     * Only stores the flag and registers the SDK listener. Config fetch and ad loading wait until
     * onAuthResult fires.
     */
    @Override
    public void onMainActivityInit(final Activity activity, boolean isPersonalizedAdvertisingOn) {
        this.personalizedAdOn = isPersonalizedAdvertisingOn;
        TWSDK.getInstance().setSDKListener(new TWSDKListener() {
            @Override
            public void onResult(int code, String msg) {
                //结果码为8时销毁已创建的广告
                if (8 == code) {
                    // Nulling matters here: the load methods only build ads when the field is
                    // null, so the next auth-triggered fetch recreates them.
                    if (rewardAd != null) {
                        rewardAd.destroy();
                        rewardAd = null;
                    }

                    if (interstitialAd != null) {
                        interstitialAd.destroy();
                        interstitialAd = null;
                    }
                }
            }

            @Override
            public void onAuthResult(TwUser authResult, boolean isAllowCallbackToCp) {
                // Runs on every auth result, so each re-authentication refetches config and
                // reloads ads.
                fetchAdConfig(activity);
            }
        });
    }

    /**
     * Posts an encrypted config request for adType. On errorCode 0 with a non-empty ad list, it
     * fills tobidAd, both sites and the floor site, then starts the SDK. An empty or null ad list
     * skips all of that, including site parsing.
     */
    private void fetchAdConfig(final Activity activity) {
        //获取广告配置参数
        TwHttpUtils.getInstance()
                .postV2()
                .url(BaseService.API_GET_AD_CONFIG())
                .setEncrypt(true)
                .addParams("ad_type", adType)
                .build()
                .execute(new BaseCallback<AdConfig>(AdConfig.class) {
                    @Override
                    public void onNext(AdConfig adsConfig) {
                        if (adsConfig.getErrorCode() == 0) {
                            List<AdConfig.Data.Ad> adList = adsConfig.getData().getAd_list();
                            if (adList != null && adList.size() > 0) {
                                for (int i = 0; i < adList.size(); i++) {
                                    // Entries are scanned in order and the last match wins. For
                                    // example, [tobid A, other B, tobid C] leaves tobidAd as C and
                                    // passes only B to setAd.
                                    if (adType.equals(adList.get(i).getAd_type())) {
                                        tobidAd = adList.get(i);
                                    } else {
                                        setAd(adList.get(i));
                                    }
                                }

                                List<AdConfig.Data.Site> siteList = adsConfig.getData().getSite_list();
                                if (siteList != null && siteList.size() > 0) {
                                    for (int i = 0; i < siteList.size(); i++) {
                                        // Any video_type other than "interstitial", including
                                        // null, becomes rewardSite. Later entries of the same kind
                                        // overwrite earlier ones.
                                        if ("interstitial".equals(siteList.get(i).getVideo_type())) {
                                            interstitialSite = siteList.get(i);
                                        } else {
                                            rewardSite = siteList.get(i);
                                        }
                                    }
                                }

                                List<AdConfig.Data.Site> floor_site_list = adsConfig.getData().getFloor_site_list();
                                if (floor_site_list != null && floor_site_list.size() > 0) {
                                    // Only the first floor site reaches setSite.
                                    setSite(floor_site_list.get(0));
                                }

                                // Exceptions are only printed. If tobidAd is still null because no
                                // fetch so far matched adType, getAd_appid() throws here and
                                // neither SDK init nor ad loading happens.
                                try {
                                    startWindMill(activity, tobidAd.getAd_appid());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // A non-zero errorCode only logs, so tobidAd and the sites keep their
                            // values from any earlier successful fetch.
                            Log.i("TwAdvRealize", "获取广告配置参数失败onNext = " + adsConfig.getErrorCode() + " " + adsConfig.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String msg, String requstUrl, String url) {
                        // Transport errors also only log; no retry is scheduled here.
                        Log.i("TwAdvRealize", "获取广告配置参数失败 = " + code + " " + msg);
                    }
                });
    }

    /**
     * Initializes the SDK only when the handle is missing or not yet initialized, applying its
     * settings before startWithAppId. loadAds runs on every call, so each successful fetch
     * triggers a new load.
     */
    private void startWindMill(Activity activity, String appId) {
        if (windMillAd == null || !windMillAd.isInit()){
            windMillAd = WindMillAd.sharedAds();

            //配置用户成年状态
            windMillAd.setAdult(true);

            windMillAd.setPersonalizedAdvertisingOn(personalizedAdOn);

            //打开SDK日志开关
            windMillAd.setDebugEnable(true);

            //支持多进程初始化
            windMillAd.setSupportMultiProcess(true);

            windMillAd.startWithAppId(activity, appId);

            // Registered after startWithAppId. All three callbacks are empty, so network init
            // results are not acted on.
            windMillAd.setNetworkInitListener(new WMNetworkInitListener() {
                @Override
                public void onNetworkInitBefore(int channel_id, Object initInstance) {}

                @Override
                public void onNetworkInitSuccess(int channel_id) {}

                @Override
                public void onNetworkInitFailed(int channel_id, int error_code, String error_msg) {}
            });
        }
        loadAds();
    }


    /**
     * Delegates with an empty taskId, which is then sent to the SDK as scene_id.
     */
    @Override
    public void showRewardVideoAdv(final Activity activity, OnShowRewardVideoAdvListener callBack) {
        showRewardVideoAdv(activity, "", callBack);
    }


    /**
     * Chooses between the cached interstitial and reward video by highest eCPM and shows it. The
     * chosen ad's listener later reports events and calls rewardListener. Every path that cannot
     * show reports 20001 and calls showFallbackAd.
     */
    @Override
    public void showRewardVideoAdv(final Activity activity, final String taskId, OnShowRewardVideoAdvListener callBack) {
        Log.e("TwAdvRealize","调用展示广告 taskId=" + taskId);
        // Kept in fields because the ad listeners read rewardListener and taskId when their events
        // fire. A second call before an ad closes sends the remaining events of the first ad to
        // the new callback.
        rewardListener = callBack;
        this.taskId =taskId;

        // nextInt(65535) yields 0 to 64534 is wrong; it yields 0 to 65534. The MD5 plus a random
        // UUID gives each show call its own adLifeId, which all later listener reports carry until
        // the next call.
        String rId = MD5.getMD5String("ADV_REPORT" + TwBaseInfo.gAppKey + System.currentTimeMillis() + new Random().nextInt(65535));
        adLifeId = rId + UUID.randomUUID();

        //未获取到广告位时上报并进入分层逻辑流程
        if (interstitialSite == null && rewardSite == null){
            // The two branches differ only in whether tobidAd's app id and type can go into the
            // report.
            if (tobidAd == null){
                reportRewardAdEvent("", "", "",
                        "0", AdPositionIds.code20001, "广告计划为空,没参数返回", "", adLifeId, "1");
            }else{
                reportRewardAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "",
                        "0", AdPositionIds.code20001, "广告计划为空", "", adLifeId, "1");
            }
            //自动进入分层逻辑流程
            showFallbackAd();
            return;
        }

        List<AdInfo> rewardAdInfoList = null;
        // isReady() gates the cache query. An absent or unready ad leaves the list null, which
        // maxEcpm turns into 0.
        if (rewardAd != null && rewardAd.isReady()){
            // 获取缓存合格广告
            rewardAdInfoList = rewardAd.checkValidAdCaches();
        }

        List<AdInfo> interstitialInfoList = null;
        if (interstitialAd != null && interstitialAd.isReady()){
            // 获取缓存合格广告
            interstitialInfoList = interstitialAd.checkValidAdCaches();
        }

        int rewardAdMaxEcpm = maxEcpm(rewardAdInfoList);
        int interstitialAdMaxEcpm = maxEcpm(interstitialInfoList);
        Log.e("TwAdvRealize","tobid竞价 rewardMaxEcpm=" + rewardAdMaxEcpm + "  interstitialAdMaxEcpm=" + interstitialAdMaxEcpm);
        String selectMessage;
        int select;
        // Only a strictly higher interstitial price wins, so ties go to the reward video,
        // including 0 and 0 when neither is ready. For example, reward 100 with interstitial 120
        // selects 0, while 120 with 120 selects 1.
        if (interstitialAdMaxEcpm > rewardAdMaxEcpm){
            select = 0;
        }else{
            select = 1;
        }
        Log.e("TwAdvRealize","tobid 播放类型select = " + (select == 0 ? "插屏广告" : "激励视频"));

        selectMessage = "激励视频最高价：" + rewardAdMaxEcpm + "  插屏广告最高价：" + interstitialAdMaxEcpm + "  竞价后播放：" + (select == 0 ? "插屏广告" : "激励视频");

        // Event 10020 records the bidding result in selectMessage.
        reportAdEvent("", "", "reward", "", "1", AdPositionIds.code10020, selectMessage, "", adLifeId, "1");

        //插屏广告
        if (select == 0){
            // interstitialSite is non-null here. Reaching select 0 needs a ready interstitialAd,
            // and loadInterstitialAd only builds one after its site check passes.
            if (interstitialAd == null || !interstitialAd.isReady()){
                if (tobidAd == null){
                    reportAdEvent("", "", "interstitial", interstitialSite.getSite_id(),
                            "0", AdPositionIds.code20001, "广告计划为空,缺少参数返回", "", adLifeId, "1");
                }else{
                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "interstitial", interstitialSite.getSite_id(),
                            "0", AdPositionIds.code20001, "广告计划未加载成功", "", adLifeId, "1");
                }

                //自动进入分层逻辑流程
                showFallbackAd();
                return;
            }
            // taskId reaches the SDK as scene_id in the show extras.
            HashMap<String, String> extraData = new HashMap<>();
            extraData.put("scene_id", taskId);
            interstitialAd.show(activity, extraData);
        }else{//激励视频
            // This branch is also reached on ties, so rewardSite may be null here, hence the
            // guarded site id. An example is an interstitial site that exists but is not ready.
            if (rewardAd == null || !rewardAd.isReady()){
                if (tobidAd == null){
                    reportAdEvent("", "", "reward", rewardSite == null ? "" : rewardSite.getSite_id(),
                            "0", AdPositionIds.code20001, "广告计划为空,缺少参数返回", "", adLifeId, "1");
                }else{
                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "reward", rewardSite == null ? "" : rewardSite.getSite_id(),
                            "0", AdPositionIds.code20001, "广告计划未加载成功", "", adLifeId, "1");
                }

                //自动进入分层逻辑流程
                showFallbackAd();
                return;
            }

            HashMap<String, String> extraData = new HashMap<>();
            extraData.put("scene_id", taskId);
            rewardAd.show(activity,extraData);
        }
    }

    /**
     * Returns the highest eCPM parsed as an int, or 0 for a null or empty list. Blank values,
     * strings that are not integers such as "12.5" (the parse exception is swallowed), and values
     * not above 0 never raise the result. For example, ["80", "abc", "", "150"] gives 150.
     */
    public int maxEcpm(List<AdInfo> adInfos){
        int max = 0;
        if (adInfos == null || adInfos.size() == 0){
            return max;
        }

        for (int i = 0; i < adInfos.size(); i++) {
            if (!TextUtils.isEmpty(adInfos.get(i).geteCPM())){
                try {
                    int price = Integer.parseInt(adInfos.get(i).geteCPM());
                    if (price > max){
                        max = price;
                    }
                }catch (Exception e){
                }
            }
        }
        return max;
    }


    /**
     * Loads the reward video first, then the interstitial. Each returns early while its site is
     * null.
     */
    private void loadAds() {
        loadRewardAd();
        loadInterstitialAd();
    }

    /**
     * Builds the interstitial once, keyed by interstitialSite's id and the current user id, which
     * is empty when there is no user. It then requests a load on every call.
     */
    private void loadInterstitialAd() {
        if (interstitialSite == null){
            return;
        }

        if (interstitialAd == null) {
            String customUserId = "";
            if(TWSDK.getInstance().getUser()!=null){
                customUserId = ""+TWSDK.getInstance().getUser().getUserID();
            }
            WMInterstitialAdRequest request = new WMInterstitialAdRequest(interstitialSite.getSite_id(), customUserId, null);

            // Uses TwConnectSDK's activity, not the activity passed to startWindMill.
            interstitialAd = new WMInterstitialAd(TwConnectSDK.getInstance().getActivity(), request);
            interstitialAd.setInterstitialAdListener(new WMInterstitialAdListener() {
                //广告缓存失败
                @Override
                public void onInterstitialAdLoadError(WindMillError error, String placementId) {
                    Log.e("TwAdvRealize", "插屏广告 tobid 广告加载失败 placementId=" + placementId + " errorCode=" + error.getErrorCode() + " message=" + error.getMessage());

                    String errMessage = "错误码：" + error.getErrorCode() + " 错误信息：" + error.getMessage();
                    // Load reports carry whatever adLifeId the last show call set, since only
                    // showRewardVideoAdv reassigns it.
                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "interstitial", interstitialSite.getSite_id(),
                            "0", AdPositionIds.code10002, errMessage, "", adLifeId, "1");
                }

                //广告缓存成功
                @Override
                public void onInterstitialAdLoadSuccess(String placementId) {
                    Log.e("TwAdvRealize", "插屏广告 tobid 广告加载成功 placementId=" + placementId);

                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "interstitial", interstitialSite.getSite_id(),
                            "1", AdPositionIds.code10001, "", "", adLifeId, "1");
                }

                // 广告被点击
                @Override
                public void onInterstitialAdClicked(final AdInfo info) {
                    Log.e("TwAdvRealize", "插屏广告 tobid 广告被点击");

                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "interstitial", interstitialSite.getSite_id(),
                            "1", AdPositionIds.code10007, "", info.toString(), adLifeId, "1");
                }

                // 广告展示成
                @Override
                public void onInterstitialAdPlayStart(final AdInfo info) {
                    Log.e("TwAdvRealize", "插屏广告 tobid 广告展示成功");

                    // Play start is reported twice, as 10003 and 10008 with the same payload,
                    // before rewardListener.onStart.
                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "interstitial", interstitialSite.getSite_id(),
                            "1", AdPositionIds.code10003, "", info.toString(), adLifeId, "1");

                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "interstitial", interstitialSite.getSite_id(),
                            "1", AdPositionIds.code10008, "", info.toString(), adLifeId, "1");

                    if (rewardListener != null) {
                        rewardListener.onStart();
                    }
                }

                // 广告展示错误
                @Override
                public void onInterstitialAdPlayError(WindMillError error, String placementId) {
                    Log.e("TwAdvRealize", "插屏广告 tobid 广告播放失败 placementId=" + placementId +
                            " errorCode=" + error.getErrorCode() + " message=" + error.getMessage());

                    String errMessage = "错误码：" + error.getErrorCode() + " 错误信息：" + error.getMessage();
                    // Reports 10009 and then falls back. This path does not call loadAd again.
                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "interstitial", interstitialSite.getSite_id(),
                            "0", AdPositionIds.code10009, errMessage, "", adLifeId, "1");

                    //播放失败，进入分层逻辑流程
                    showFallbackAd();
                }

                // 插屏广告播放完毕
                @Override
                public void onInterstitialAdPlayEnd(final AdInfo info) {
                    Log.e("TwAdvRealize", "插屏广告 tobid 广告播放完成");

                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "interstitial", interstitialSite.getSite_id(),
                            "1", AdPositionIds.code10015, "", info.toString(), adLifeId, "1");
                }

                // 广告关闭
                @Override
                public void onInterstitialAdClosed(final AdInfo info) {
                    Log.e("TwAdvRealize", "插屏广告 tobid 广告被关闭");

                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "interstitial", interstitialSite.getSite_id(),
                            "1", AdPositionIds.code10005, "", info.toString(), adLifeId, "1");

                    // An interstitial has no reward callback, so closing one counts as success.
                    // onArrived receives success true with the current taskId, followed by
                    // onClose.
                    if (rewardListener != null) {
                        Reward reward = new Reward();
                        reward.setSuccess(true);
                        reward.setTaskId(taskId);
                        rewardListener.onArrived(reward);
                        rewardListener.onClose();
                    }

                    // Reloading after close refills the cache, so the next show has a ready
                    // interstitial to compare.
                    if (interstitialAd != null) {
                        interstitialAd.loadAd();
                    }
                }
            });
        }
        interstitialAd.loadAd();
    }

    private void loadRewardAd() {
        if (rewardSite == null){
            return;
        }

        if (rewardAd == null) {// 设置加载监听
            String customUserId = "";
            if(TWSDK.getInstance().getUser()!=null){
                customUserId = ""+TWSDK.getInstance().getUser().getUserID();
            }
            // Built the same way as the interstitial, keyed by rewardSite's id.
            WMRewardAdRequest request = new WMRewardAdRequest(rewardSite.getSite_id(), customUserId, null);
            rewardAd = new WMRewardAd(TwConnectSDK.getInstance().getActivity(), request);
            rewardAd.setRewardedAdListener(new WMRewardAdListener() {
                //激励视频加载失败
                @Override
                public void onVideoAdLoadError(WindMillError error, String placementId) {
                    Log.e("TwAdvRealize", "激励视频 tobid 广告加载失败 placementId=" + placementId +
                            " errorCode=" + error.getErrorCode() + " message=" + error.getMessage());

                    String errMessage = "错误码：" + error.getErrorCode() + " 错误信息：" + error.getMessage();
                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "reward", rewardSite.getSite_id(),
                            "0", AdPositionIds.code10002, errMessage, "", adLifeId, "1");
                }

                //激励视频加载成功
                @Override
                public void onVideoAdLoadSuccess(String placementId) {
                    Log.e("TwAdvRealize", "激励视频 tobid 广告加载成功 placementId=" + placementId);

                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "reward", rewardSite.getSite_id(),
                            "1", AdPositionIds.code10001, "", "", adLifeId, "1");
                }

                // 激励视频广告被点击
                @Override
                public void onVideoAdClicked(final AdInfo info) {
                    Log.e("TwAdvRealize", "激励视频 tobid 广告被点击");

                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "reward", rewardSite.getSite_id(),
                            "1", AdPositionIds.code10007, "", info.toString(), adLifeId, "1");
                }

                // 激励视频广告展示成
                @Override
                public void onVideoAdPlayStart(final AdInfo info) {
                    Log.e("TwAdvRealize", "激励视频 tobid 广告展示成功");

                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "reward", rewardSite.getSite_id(),
                            "1", AdPositionIds.code10003, "", info.toString(), adLifeId, "1");

                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "reward", rewardSite.getSite_id(),
                            "1", AdPositionIds.code10008, "", info.toString(), adLifeId, "1");

                    // 激励视频开始播放
                    if (rewardListener != null) {
                        rewardListener.onStart();
                    }
                }

                // 激励视频广告展示错误
                @Override
                public void onVideoAdPlayError(WindMillError error, String placementId) {
                    Log.e("TwAdvRealize", "激励视频 tobid 广告播放失败 placementId=" + placementId +
                            " errorCode=" + error.getErrorCode() + " message=" + error.getMessage());
                    String errMessage = "错误码：" + error.getErrorCode() + " 错误信息：" + error.getMessage();
                    // Like the interstitial path, a play error reports 10009 and falls back
                    // without reloading.
                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "reward", rewardSite.getSite_id(),
                            "0", AdPositionIds.code10009, errMessage, "", adLifeId, "1");

                    //播放失败，进入分层逻辑流程
                    showFallbackAd();
                }

                // 激励视频广告被关闭
                @Override
                public void onVideoAdClosed(final AdInfo info) {
                    Log.e("TwAdvRealize", "激励视频 tobid 广告被关闭");

                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "reward", rewardSite.getSite_id(),
                            "1", AdPositionIds.code10005, "", info.toString(), adLifeId, "1");

                    // Closing only calls onClose, because the reward is delivered by
                    // onVideoRewarded. If that event never fires, the callback gets no onArrived.
                    if (rewardListener != null) {
                        rewardListener.onClose();
                    }
                    // Loading right after close keeps a reward video cached for the next bid.
                    if (rewardAd != null) {
                        rewardAd.loadAd();
                    }
                }

                // 激励视频广告播放完毕
                @Override
                public void onVideoAdPlayEnd(final AdInfo info) {
                    Log.e("TwAdvRealize", "激励视频 tobid 广告播放完成");

                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "reward", rewardSite.getSite_id(),
                            "1", AdPositionIds.code10015, "", info.toString(), adLifeId, "1");
                }

                @Override
                public void onVideoRewarded(final AdInfo info, WMRewardInfo rewardInfo) {
                    Log.e("TwAdvRealize", "激励视频 tobid 播放完成奖励");

                    reportAdEvent(tobidAd.getAd_appid(), tobidAd.getAd_type(), "reward", rewardSite.getSite_id(),
                            "1", AdPositionIds.code10016, "", info.toString(), adLifeId, "1");

                    if (rewardListener != null) {
                        Reward reward = new Reward();
                        // Unlike the interstitial path, success comes from rewardInfo.isReward().
                        // A false value still calls onArrived, but with success false.
                        reward.setSuccess(rewardInfo.isReward());
                        reward.setTaskId(taskId);
                        rewardListener.onArrived(reward);
                    }
                }
            });
        }

        rewardAd.loadAd();
    }


    //重新加载已创建的广告
    @Override
    public void reloadAds(String previousSiteId){
        // Reloads only instances that already exist. An ad that was never built, or was nulled by
        // a destroy path, stays absent until loadAds runs again.
        if (rewardAd != null){
            rewardAd.loadAd();
        }

        if (interstitialAd != null){
            interstitialAd.loadAd();
        }
    }

}
