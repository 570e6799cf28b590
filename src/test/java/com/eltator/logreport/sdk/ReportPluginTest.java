/*
 * Robolectric tests for the MediaChannel report plug-in, GameParam and AdvReporter, run against a
 * local StubServer. Tests check two things: the recorded "/sdk/updata" and "/sdk/upinfo" posts,
 * and the Robolectric log buffer. Each test starts a fresh stub server and seeds the shared TWSDK
 * params with an app id and secret under the keys MediaChannel reads. Helpers write a channel name
 * into a temporary APK's ZIP comment, build a channel through the host's create sequence, and pull
 * out the "GDTAction" log lines or the posted actions for the assertions.
 */
package com.eltator.logreport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.eltator.TestSupport;
import com.eltator.adv.AdEventNotifier;
import com.eltator.adv.AdvReporter;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportPluginTest {

    /** The SDK parameter keys MediaChannel looks up, as it writes them. */
    private static final String APP_ID_KEY = "R0RUX1NFUl9BQ1RJT05fU0VUX0lE";
    /**
     * Opaque lookup keys that must match MediaChannel's own strings exactly, since the values
     * seeded in setUp are only found through them.
     */
    private static final String SECRET_KEY = "R0LUJ7LNUO7IUMKPAROnZ6ZE";

    /**
     * Recreated in setUp and stopped in tearDown, so request lists never carry over from one test
     * to the next.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Points the SDK's static context at the Robolectric application before any plug-in code
        // runs.
        TwBaseInfo.gContext = app;
        // The TWSDK singleton's params outlive a test, so every test re-seeds them; this also
        // undoes the bad values left by the refusal test.
        TWSDK.getInstance().params.values.put(APP_ID_KEY, "1110001");
        TWSDK.getInstance().params.values.put(SECRET_KEY, "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Installs the APK under a ZIP comment, as the channel tool writes it. */
    private void apkWithChannel(String channel) throws Exception {
        // Temporary APK holding one empty classes.dex entry; only the archive comment matters
        // here, because it carries the channel name.
        File apk = File.createTempFile("base", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.closeEntry();
            zip.setComment(channel);
        }
        // Redirects the application's sourceDir so code that reads the installed APK opens this
        // file instead.
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    /** The report host's start: the plug-in created, initialised, then told of the app's creation. */
    private MediaChannel created() {
        MediaChannel channel = new MediaChannel();
        // Same order as the host: init first, then the create hook, which the first test shows
        // reads the channel, stores it and posts the install.
        channel.initLogReport(app);
        channel.onCreateReport(app, null);
        return channel;
    }

    /**
     * Messages logged under the "GDTAction" tag, in order, one per call the plug-in forwards;
     * tests match on these exact strings.
     */
    private static List<String> gdt() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GDTAction")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /**
     * The "do" field of every post to /sdk/updata in arrival order; reports finish on other
     * threads, so callers sort before comparing.
     */
    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (StubServer.Request request : server.requestsTo("/sdk/updata")) {
            actions.add(request.fields.get("do"));
        }
        return actions;
    }

    /**
     * Returns the first /sdk/updata post whose "do" equals the action, or null when there is none;
     * later posts with the same action are ignored.
     */
    private Map<String, String> posted(String action) {
        for (StubServer.Request request : server.requestsTo("/sdk/updata")) {
            if (action.equals(request.fields.get("do"))) {
                return request.fields;
            }
        }
        return null;
    }

    /**
     * Price 6.5 is the figure that shows up as 650 in the logged value fields, and 850 once the
     * server overrides the money.
     */
    private static TWPayParams pay() {
        TWPayParams params = new TWPayParams();
        params.setOrderID("order-1");
        params.setPrice(6.5f);
        params.setProductId("p1");
        params.setProductName("60钻");
        return params;
    }

    @Test
    public void mediaChannelReportsInstallLoginRetainedPayAndRoleEvents() throws Exception {
        apkWithChannel("site_1234");
        MediaChannel channel = created();
        // The channel read from the ZIP comment is saved as MEDIA_SITE_ID during creation.
        assertEquals("site_1234", SPUtils.get(app, SPUtils.MEDIA_SITE_ID, ""));
        // The first line logged under LogReportUtils must be exactly this interval-report message.
        assertEquals("onIntervalReport 1190", ShadowLog.getLogsForTag("LogReportUtils").get(0).msg);
        // The trailing space after the app id is part of the expected init message.
        assertTrue(gdt().contains("init 1110001 "));
        // The install is reported asynchronously, so the test waits for START_APP instead of
        // asserting at once.
        TestSupport.await(() -> gdt().contains("logAction START_APP {\"audience_type\":0}"));
        Map<String, String> install = server.requestsTo("/sdk/updata").get(0).fields;
        // The first post is the install, tagged with ad_id 1 and the seeded app id.
        assertEquals(Arrays.asList("install", "1", "1110001"), Arrays.asList(install.get("do"), install.get("ad_id"), install.get("ad_appid")));
        // A successful install is remembered under "install" in SharedPreferences; the
        // refused-install test shows that without it the install is posted again.
        assertEquals("install", SPUtils.get(app, "install", ""));

        channel.onResumeReport();
        assertTrue(gdt().contains("logAction START_APP"));
        channel.onLoginResult("player1", "9");
        assertTrue(gdt().contains("onLogin LOGIN true"));
        channel.onRetainedReport("player1", "9");
        channel.onPayReport(pay(), "alipay", true);
        // Seven posts in all, install included, matching the sorted list below; the GDT side must
        // reach eight logAction calls across these steps.
        TestSupport.await(() -> server.requestsTo("/sdk/updata").size() == 7);
        TestSupport.await(() -> gdt().stream().filter(c -> c.startsWith("logAction ")).count() == 8);
        List<String> actions = actions();
        // Sorted because the reports complete on background threads in no fixed order.
        Collections.sort(actions);
        assertEquals(Arrays.asList("game_reg", "gdtRegPayNums", "getRegPayDay", "getRegPayMon", "getRegPayNumsDay", "install", "retained"), actions);
        Map<String, String> paid = posted("getRegPayMon");
        // The order id travels in ext and the float price is posted in its string form, 6.5.
        assertEquals(Arrays.asList("order-1", "player1", "6.5"), Arrays.asList(paid.get("ext"), paid.get("uname"), paid.get("money")));
        String logged = String.join("\n", gdt());
        // Each action is passed as the assertion message so a failure names the missing call.
        for (String action : Arrays.asList("REGISTER", "START_APP {\"length_of_stay\":1}", "PURCHASE", "COMPLETE_ORDER", "ADD_TO_CART", "APPLY {\"value\":1}")) {
            assertTrue(action, logged.contains("logAction " + action));
        }
        // PURCHASE and COMPLETE_ORDER both carry the whole price in fen
        assertEquals(2, gdt().stream().filter(c -> c.contains("\"value\":650")).count());

        // One TWUserExtraData object is reused; each submit reads only the fields its data type
        // needs.
        TWUserExtraData data = new TWUserExtraData();
        // Type 2 reports role creation by role name.
        data.setDataType(2);
        data.setRoleName("勇者");
        channel.submitExtendData(null, data);
        data.setDataType(4);
        // Type 4 reports the level when it is numeric.
        data.setRoleLevel("12");
        channel.submitExtendData(null, data);
        // A non-numeric level produces no log line, which is why only three new entries appear at
        // the end.
        data.setRoleLevel("x");
        channel.submitExtendData(null, data);
        data.setDataType(6);
        // Type 6 logs the event name upper-cased as a logAction.
        data.setEventType("tutorial_finish");
        channel.submitExtendData(null, data);
        List<String> calls = gdt();
        assertEquals(Arrays.asList("onCreateRole 勇者", "onUpdateLevel 12", "logAction TUTORIAL_FINISH"), calls.subList(calls.size() - 3, calls.size()));
    }

    @Test
    public void gdtIsSetUpOnlyWithRealParamsAndNothingReportsBefore() throws Exception {
        // Each pair is an app id and secret the plug-in must refuse: an empty id, id 1000, secret
        // 1000, or the literal text "null" in either slot.
        for (String[] params : new String[][]{{"", "s"}, {"1000", "s"}, {"1", "1000"}, {"null", "s"}, {"1", "null"}}) {
            TWSDK.getInstance().params.values.put(APP_ID_KEY, params[0]);
            TWSDK.getInstance().params.values.put(SECRET_KEY, params[1]);
            MediaChannel channel = created();
            channel.onResumeReport();
            channel.onLoginResult("u", "1");
            channel.onRetainedReport("u", "1");
            channel.onPayReport(pay(), "alipay", true);
        }
        // None of the five channels posts anything, and setPrivateController is the only GDT call
        // each one makes, so setup and every report are skipped.
        assertTrue(server.requests.isEmpty());
        assertEquals(Arrays.asList("setPrivateController", "setPrivateController", "setPrivateController",
                "setPrivateController", "setPrivateController"), gdt());
    }

    @Test
    public void aMissingChannelKeepsTheStoredOneAndARefusedInstallIsPostedAgain() throws Exception {
        // A site id stored earlier must survive an APK whose channel comment is empty.
        SPUtils.put(app, SPUtils.MEDIA_SITE_ID, "old");
        apkWithChannel("");
        // ret 1 makes the server refuse the install, so the "install" flag stays empty.
        server.answers.put("/sdk/updata", "{\"ret\":1,\"msg\":\"busy\"}");
        created();
        assertEquals("old", SPUtils.get(app, SPUtils.MEDIA_SITE_ID, ""));
        TestSupport.await(() -> gdt().contains("logAction START_APP"));
        assertEquals("", SPUtils.get(app, "install", ""));

        // A second channel's creation posts the install again; the pay report with a false result
        // adds no post, so exactly two installs are seen.
        created().onPayReport(pay(), "alipay", false);
        TestSupport.await(() -> server.requestsTo("/sdk/updata").size() == 2);
        assertEquals(Arrays.asList("install", "install"), actions());
    }

    @Test
    public void serverMoneyOverridesThePriceAndPayErrorsUploadCode101UnlessRetIsMinusOne() throws Exception {
        // Marks the install as done so creation posts nothing; each pay report then adds four
        // /sdk/updata posts: 4, then 8, then 12.
        SPUtils.put(app, "install", "install");
        MediaChannel channel = created();
        // Success answer whose data.money of 8.5 replaces the 6.5 price, so both value fields
        // become 850 and requestid r1 appears in the logged payload.
        server.answers.put("/sdk/updata", "{\"ret\":0,\"msg\":\"ok\",\"requestid\":\"r1\",\"data\":{\"money\":\"8.5\"}}");
        channel.onPayReport(pay(), "alipay", true);
        TestSupport.await(() -> gdt().stream().filter(c -> c.contains("\"value\":850")).count() == 2);
        assertTrue(String.join("\n", gdt()).contains("\"requestId\":\"r1\""));

        // ret -1 refuses the report without any /sdk/upinfo upload; a total of 8 shows the second
        // pay made its four posts.
        server.answers.put("/sdk/updata", "{\"ret\":-1,\"msg\":\"skip\"}");
        channel.onPayReport(pay(), "alipay", true);
        TestSupport.await(() -> server.requestsTo("/sdk/updata").size() == 8);
        // Any other ret, here 5, uploads code 101 with a message starting with the action names,
        // ret and msg; a total of 12 means the third pay's four posts are done.
        server.answers.put("/sdk/updata", "{\"ret\":5,\"msg\":\"refused\"}");
        channel.onPayReport(pay(), "alipay", true);
        TestSupport.await(() -> server.requestsTo("/sdk/upinfo").size() == 1 && server.requestsTo("/sdk/updata").size() == 12);
        Map<String, String> upload = server.requestsTo("/sdk/upinfo").get(0).fields;
        assertEquals("101", upload.get("code"));
        assertTrue(upload.get("msg"), upload.get("msg").startsWith("LogReportSDK getRegPayMon getRegPayDay上报onError： ret:5, msg: refused, url: "));
    }

    @Test
    public void gameParamsAreFilledOnceAndCached() {
        // The static TwBaseInfo values and the stored site id are read when the map is first
        // built.
        TwBaseInfo.gAppId = "1001";
        TwBaseInfo.gAppKey = "key";
        SPUtils.put(app, SPUtils.MEDIA_SITE_ID, "site_1234");
        GameParam gameParam = new GameParam();

        HashMap<String, String> params = gameParam.getGameParams();
        assertEquals("1001", params.get("appid"));
        assertEquals("key", params.get("app_key"));
        assertEquals("1.0.0", params.get("sdk_version"));
        assertEquals("1", params.get("sdk_version_code"));
        assertEquals("0", params.get("mtype"));
        assertEquals("android", params.get("os"));
        assertEquals("1.0", params.get("version"));
        assertEquals("1.0", params.get("app_version"));
        assertEquals("1", params.get("app_version_code"));
        assertEquals(TwHttpUtils.getInstance().getTraceId(), params.get("trace_id"));
        // request_id must be 32 lowercase hex characters.
        assertTrue(params.get("request_id").matches("[0-9a-f]{32}"));
        assertEquals("site_1234", params.get("media_site_id"));
        // Twenty entries in all; the asserted ones are only a subset.
        assertEquals(20, params.size());

        // The stored site id changes after the first call, but the same map instance comes back
        // with the first value, so the map is built once.
        SPUtils.put(app, SPUtils.MEDIA_SITE_ID, "other");
        assertSame(params, gameParam.getGameParams());
        assertEquals("site_1234", gameParam.getGameParams().get("media_site_id"));
    }

    @Test
    public void logoutTellsTheLastListenerSetOnTheNotifier() {
        List<String> told = new ArrayList<>();
        // A second setListener replaces the first rather than adding to it, so only "second" is
        // told.
        AdEventNotifier.getInstance().setListener(() -> told.add("first"));
        AdEventNotifier.getInstance().setListener(() -> told.add("second"));
        new AdvReporter().onLogoutResult();
        assertEquals(Arrays.asList("second"), told);

        // With a null listener, logout notifies nobody and does not throw.
        AdEventNotifier.getInstance().setListener(null);
        new AdvReporter().onLogoutResult();
        assertEquals(1, told.size());
    }
}
