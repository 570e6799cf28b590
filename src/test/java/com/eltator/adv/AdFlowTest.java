/*
 * Robolectric tests drive the ad flow through the game activity's InitAdv and ShowAd and through
 * TwAdvApi, then check what reached the test server's /ad/report endpoint, grouped by code, and
 * what was sent to Unity. Each test starts a server, clears the static state and launches the
 * activity with the agreement accepted. WindMillAd.fills maps a site id to its bid price, and a
 * site without an entry fails to load with "204 no fill". Ad load results are reported as 10001 on
 * success and 10002 on failure, a failed show as 20001, the bid result as 10020, and close as
 * 10005.
 */
package com.eltator.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.eltator.TestSupport;
import com.eltator.adv.realize.FloorAdvShowVideoActivity;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.net.model.TwUser;
import com.eltator.stubserver.StubServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.models.AdInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {

    /**
     * Both ids must match the site_list in the server's ad config, because fills and report fields
     * are checked against them.
     */
    static final String REWARD_SITE = "reward_site_1";
    static final String INTERSTITIAL_SITE = "interstitial_site_1";

    private StubServer server;
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;
    private final RecordingListener listener = new RecordingListener();
    /**
     * The same list object as the listener's, so it sees every callback, including those made
     * before an assertion reads it.
     */
    private final List<String> events = listener.events;

    @Before
    public void setUp() throws Exception {
        // Started before reset and launch so that every request of the test reaches it; tearDown
        // stops it so the next test can start a new one.
        server = StubServer.start();
        TestSupport.reset();
        controller = TestSupport.launchAccepted();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<Map<String, String>> reports(String code) {
        return TestSupport.reports(server, code);
    }

    /** InitAdv from the game, then the SDK's auth result; waits for both ads' load reports. */
    private void startAds(String tag) {
        activity.InitAdv(tag);
        // The config fetch, SDK start and ad loads follow this auth result. A further auth result
        // starts a new round, which the destroy test uses to reload.
        TWSDK.getInstance().listener.onAuthResult(new TwUser(true, 1, "t"), true);
        // Waits for one load result per site, success or failure, so a test can leave either site
        // unfilled.
        TestSupport.await(() -> reports("10001").size() + reports("10002").size() >= 2);
    }

    /**
     * A null price leaves the site unfilled, so its load fails and reports 10002.
     */
    private void fill(String reward, String interstitial) {
        if (reward != null) {
            WindMillAd.fills.put(REWARD_SITE, reward);
        }
        if (interstitial != null) {
            WindMillAd.fills.put(INTERSTITIAL_SITE, interstitial);
        }
    }

    @Test
    public void initAdvFetchesConfigOnAuthStartsSdkAndLoadsAds() {
        fill("150", null);
        startAds("open");

        // The config request names the ad platform type it asks for.
        assertEquals("tobid", server.requestsTo("/ad/config").get(0).fields.get("ad_type"));
        WindMillAd sdk = WindMillAd.sharedAds();
        assertEquals("tobid_app_1001", sdk.appId);
        assertTrue(sdk.personalizedAdvertisingOn);
        Map<String, String> loaded = reports("10001").get(0);
        // result is "1" for a successful load, and the SDK was started with the app id from
        // ad_list.
        assertEquals(Arrays.asList("tobid_app_1001", "tobid", "reward", REWARD_SITE, "1"), Arrays.asList(
                loaded.get("ad_appid"), loaded.get("ad_type"), loaded.get("video_type"), loaded.get("video_site_id"), loaded.get("result")));
        Map<String, String> failed = reports("10002").get(0);
        assertEquals(INTERSTITIAL_SITE, failed.get("video_site_id"));
        assertEquals("interstitial", failed.get("video_type"));
        assertEquals("错误码：204 错误信息：no fill", failed.get("error_content"));
        // the first floor site is set and its video downloaded
        TestSupport.await(() -> reports("10010").size() == 1);
        assertEquals("floor_site_1", reports("10010").get(0).get("video_site_id"));
    }

    @Test
    public void onlyTheOpenTagTurnsPersonalisedAdsOn() {
        // Any tag other than "open" leaves personalised ads off.
        startAds("closed");
        assertFalse(WindMillAd.sharedAds().personalizedAdvertisingOn);
    }

    @Test
    public void configErrorOrBadAnswerOnlyLogs() {
        // A non-zero errorCode is logged with its code and message, and the later "not json"
        // answer is logged with -1; neither sends any report.
        server.answers.put("/ad/config", "{\"errorCode\":3,\"errorMessage\":\"bad\"}");
        activity.InitAdv("open");
        TWSDK.getInstance().listener.onAuthResult(new TwUser(true, 1, "t"), true);
        TestSupport.await(() -> logged("获取广告配置参数失败onNext = 3 bad"));

        server.answers.put("/ad/config", "not json");
        TWSDK.getInstance().listener.onAuthResult(new TwUser(true, 1, "t"), true);
        TestSupport.await(() -> logged("获取广告配置参数失败 = -1"));
        assertTrue(server.requestsTo("/ad/report").isEmpty());

        // with no sites the show reports 20001 without an ad plan and fails over to the floor ad
        activity.ShowAd();
        // Index 0 already holds a message sent before ShowAd, so the fail callback is the second
        // one.
        assertEquals(Collections.singletonList("SDKManager.ShowADCallBack:fail"), UnityPlayer.messages.subList(1, 2));
        TestSupport.await(() -> reports("20001").size() == 1 && reports("10004").size() == 1);
        assertEquals("广告计划为空,没参数返回", reports("20001").get(0).get("error_content"));
        assertEquals("兜底广告没配置", reports("10004").get(0).get("error_content"));
    }

    /**
     * Matches on a prefix because the logged line may carry more text after the part the test
     * knows.
     */
    private static boolean logged(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TwAdvRealize")) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showAdBidsPlaysTheRewardAdAndTellsUnitySuccess() {
        fill("150", "120");
        startAds("open");
        // Cleared so that the assertion below sees only what ShowAd sent.
        UnityPlayer.messages.clear();

        activity.ShowAd();

        assertEquals(Collections.singletonList("SDKManager.ShowADCallBack:success"), UnityPlayer.messages);
        // Three 10001 reports: the two first loads plus the reload of the reward ad after its
        // close. Each step of the show, from the bid result through close, is reported once.
        TestSupport.await(() -> reports("10001").size() == 3 && Arrays.asList("10020", "10003", "10008", "10015", "10016", "10005")
                .stream().allMatch(code -> reports(code).size() == 1));
        // 150 is greater than 120, so the reward ad plays.
        assertEquals("激励视频最高价：150  插屏广告最高价：120  竞价后播放：激励视频", reports("10020").get(0).get("error_content"));
        for (String code : Arrays.asList("10003", "10008", "10015", "10016", "10005")) {
            assertEquals(code, "reward", reports(code).get(0).get("video_type"));
        }
        // the close reloaded the reward ad
        assertEquals(2, reports("10001").stream().filter(fields -> REWARD_SITE.equals(fields.get("video_site_id"))).count());
    }

    @Test
    public void higherInterstitialWinsAndItsCloseGivesTheReward() {
        // 300 beats 100, so the interstitial plays; its close still sends onArrived with the task
        // id before onClose.
        fill("100", "300");
        startAds("open");

        TwAdvApi.getInstance().showRewardVideoAdv(activity, "task-7", listener);

        // Checked without waiting: in this run the callbacks have all arrived by the time
        // showRewardVideoAdv returns.
        assertEquals(Arrays.asList("start", "arrived:true:task-7", "close"), events);
        TestSupport.await(() -> reports("10005").size() == 1 && reports("10020").size() == 1 && reports("10003").size() == 1);
        assertTrue(reports("10020").get(0).get("error_content").endsWith("竞价后播放：插屏广告"));
        // The task id passed to showRewardVideoAdv is sent as scene_id inside ext_info.
        assertTrue(reports("10003").get(0).get("ext_info").contains("scene_id=task-7"));
        assertEquals("interstitial", reports("10005").get(0).get("video_type"));
    }

    @Test
    public void tiesGoToTheRewardAd() {
        // With equal prices the reward ad plays, so the interstitial wins only with a strictly
        // higher price.
        fill("200", "200");
        startAds("open");
        TwAdvApi.getInstance().showRewardVideoAdv(activity, "t1", listener);
        assertEquals(Arrays.asList("start", "arrived:true:t1", "close"), events);
        TestSupport.await(() -> reports("10016").size() == 1);
        assertEquals("reward", reports("10016").get(0).get("video_type"));
    }

    @Test
    public void maxEcpmSkipsEmptyAndNonIntegerPrices() {
        WindMillAdRealize realize = new WindMillAdRealize();
        // Prices that do not parse as integers ("" and "12.5") are skipped, leaving 80 and 150, so
        // the max is 150.
        assertEquals(150, realize.maxEcpm(Arrays.asList(
                new AdInfo("p", "80", null), new AdInfo("p", "", null), new AdInfo("p", "150", null), new AdInfo("p", "12.5", null))));
        // The max starts at 0, so a negative price such as -5 still gives 0, and so does a null
        // list.
        assertEquals(0, realize.maxEcpm(Collections.singletonList(new AdInfo("p", "-5", null))));
        assertEquals(0, realize.maxEcpm(null));
    }

    @Test
    public void winnerNotReadyReports20001AndOpensTheFloorAd() {
        // Nothing is filled, so the winning reward ad is not ready. The wait for 10010 makes sure
        // the floor video is in place, so the fallback opens the player and does not fail as not
        // downloaded.
        startAds("open");
        TestSupport.await(() -> reports("10010").size() == 1);

        TwAdvApi.getInstance().showRewardVideoAdv(activity, "t2", listener);

        TestSupport.await(() -> reports("20001").size() == 1 && reports("10003").size() == 1);
        Map<String, String> notReady = reports("20001").get(0);
        assertEquals("广告计划未加载成功", notReady.get("error_content"));
        assertEquals(REWARD_SITE, notReady.get("video_site_id"));
        assertEquals("floor_site_1", reports("10003").get(0).get("video_site_id"));
        assertEquals(FloorAdvShowVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInterstitialOnlyConfigWhoseAdIsNotReadyFallsBackToTheFloorAd() {
        // Only an interstitial site, no reward site and no floor_site_list, so the show finds no
        // ready ad and no floor ad to fall back on.
        server.answers.put("/ad/config", "{\"errorCode\":0,\"data\":{\"ad_list\":[{\"ad_appid\":\"tobid_app_1001\",\"ad_type\":\"tobid\"}],"
                + "\"site_list\":[{\"ad_appid\":\"tobid_app_1001\",\"site_id\":\"" + INTERSTITIAL_SITE + "\",\"video_type\":\"interstitial\"}]}}");
        activity.InitAdv("open");
        TWSDK.getInstance().listener.onAuthResult(new TwUser(true, 1, "t"), true);
        TestSupport.await(() -> reports("10002").size() == 1);

        TwAdvApi.getInstance().showRewardVideoAdv(activity, "t2", listener);
        TestSupport.await(() -> reports("20001").size() == 1 && reports("10004").size() == 1);
        // With no reward site the failure report carries an empty site id, not a missing one.
        assertEquals("", reports("20001").get(0).get("video_site_id"));
    }

    @Test
    public void reportAdEventPostsAllFieldsAndAClickIdFor10007() {
        WindMillAdRealize realize = new WindMillAdRealize();
        // The argument order is app id, ad type, video type, site id, result, code, error, ext
        // info, life id and plan type.
        realize.reportAdEvent("app", "type", "interstitial", "site", "1", "10003", "err", "ext", "life", "2");
        realize.reportAdEvent("app", "type", "interstitial", "site", "1", "10007", "", "", "life", "2");
        // The reward variant takes no video type and posts "reward" for it.
        realize.reportRewardAdEvent("app", "type", "site", "0", "10009", "", "", "life", "2");
        TestSupport.await(() -> server.requestsTo("/ad/report").size() == 3);

        Map<String, String> fields = reports("10003").get(0);
        // The string comparison depends on the fields keeping their posted order. video_code_id is
        // posted empty here.
        assertEquals("{ad_appid=app, ad_type=type, video_type=interstitial, video_site_id=site, video_code_id=, result=1, "
                + "code=10003, error_content=err, ext_info=ext, ad_life_id=life, video_plan_type=2}", fields.toString());
        // Only the click code 10007 gets an ad_click_id, 72 characters long; 10009 has none.
        assertEquals(72, reports("10007").get(0).get("ad_click_id").length());
        assertEquals("reward", reports("10009").get(0).get("video_type"));
        assertFalse(reports("10009").get(0).containsKey("ad_click_id"));
    }

    @Test
    public void destroyDropsBothAdsAndTheNextLoadBuildsNewOnes() {
        fill("150", "120");
        startAds("open");

        // Destroying the activity drops both ads, so the next show finds none ready and reports
        // 20001.
        controller.pause().stop().destroy();
        TwAdvApi.getInstance().showRewardVideoAdv(activity, "t3", listener);
        TestSupport.await(() -> reports("20001").size() == 1);

        TWSDK.getInstance().listener.onAuthResult(new TwUser(true, 1, "t"), true);
        // Four 10001 reports: two from startAds and two from the reload after the new auth result.
        TestSupport.await(() -> reports("10001").size() == 4);
        TwAdvApi.getInstance().showRewardVideoAdv(activity, "t4", listener);
        assertEquals(Arrays.asList("start", "arrived:true:t4", "close"), events.subList(events.size() - 3, events.size()));

        // An SDK result with code 8 drops the ads just as the destroy did, so the following show
        // fails again.
        TWSDK.getInstance().listener.onResult(8, "destroy");
        TwAdvApi.getInstance().showRewardVideoAdv(activity, "t5", listener);
        TestSupport.await(() -> reports("20001").size() == 2);
    }
}
