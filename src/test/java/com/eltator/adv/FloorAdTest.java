/*
 * Tests the floor (fallback) ad of WindMillAdRealize and its player screen,
 * FloorAdvShowVideoActivity. setUp builds a realize bound to the application and sets its life id,
 * task id and reward listener directly. It also captures the MediaPlayer that the screen creates
 * so that tests can read its state and volume. Floor sites come from the server's ad_config.json,
 * with text edits applied. The path runs from setSite, which reuses or downloads the video into
 * the cache directory and sets videoPath, to showFallbackAd, which starts the player screen. The
 * screen plays the video, counts down to the reward and handles click, close and feedback; each
 * step is checked through the reports and requests it sends.
 */
package com.eltator.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.TestSupport;
import com.eltator.adv.realize.FloorAdvShowVideoActivity;
import com.eltator.adv.realize.bean.AdConfig;
import com.eltator.gamesdk.service.TwDownLoadService;
import com.eltator.stubserver.StubServer;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FloorAdTest {

    private StubServer server;
    private Activity game;
    private WindMillAdRealize realize;
    private File cacheDir;
    private final RecordingListener listener = new RecordingListener();
    private ShadowMediaPlayer player;
    private MediaPlayer media;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestSupport.reset();
        game = TestSupport.launchAccepted().get();
        Application app = RuntimeEnvironment.getApplication();
        realize = new WindMillAdRealize();
        realize.init(app);
        // Set by hand because these tests never go through the bid path that would set them.
        realize.adLifeId = "life-1";
        realize.taskId = "t9";
        realize.rewardListener = listener;
        // The cache directory setSite uses: the parent of the app's files directory plus
        // eltator/adVideo.
        cacheDir = new File(app.getFilesDir().getParent() + "/eltator/adVideo");
        // Keeps the last player created, which is the one opened by the screen under test.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            media = mediaPlayer;
            player = shadow;
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The first floor site and the floor ad of the server's config, with an edit to its JSON. */
    private AdConfig.Data config(String... edits) throws Exception {
        // Read relative to the working directory, the same file the server answers /ad/config
        // with.
        String json = new String(Files.readAllBytes(new File("stubs/server/ad_config.json").toPath()), StandardCharsets.UTF_8);
        // The edits come in pairs of text to find and text to put in its place, each replacing
        // every occurrence. An odd count would index past the end of the array.
        for (int i = 0; i < edits.length; i += 2) {
            json = json.replace(edits[i], edits[i + 1]);
        }
        // {base} is replaced last, so the material URLs point at this test's server port.
        return new Gson().fromJson(json.replace("{base}", server.baseUrl()), AdConfig.class).getData();
    }

    private AdConfig.Data.Site site() throws Exception {
        return config().getFloor_site_list().get(0);
    }

    private List<Map<String, String>> reports(String code) {
        return TestSupport.reports(server, code);
    }

    /**
     * Writes size zero bytes and sets an old modification time, so a later touch (a cache hit) or
     * age order (eviction) can be seen.
     */
    private File cached(String name, int size, long modified) throws Exception {
        cacheDir.mkdirs();
        File file = new File(cacheDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void setSiteDownloadsTheVideoThenSetsItsPath() throws Exception {
        realize.setSite(site());
        // setSite returns before the download ends; the path stays empty until the file is
        // complete.
        assertEquals("", realize.videoPath);
        TestSupport.await(() -> !realize.videoPath.isEmpty());

        File video = new File(cacheDir, "floorvideo01.mp4");
        assertEquals(video.getAbsolutePath(), realize.videoPath);
        // 95 bytes, matching video_size, and no .tmp file is left behind once the download is
        // done.
        assertEquals(95, video.length());
        assertFalse(new File(cacheDir, "floorvideo01.mp4.tmp").exists());
        TestSupport.await(() -> reports("10010").size() == 1);
        // The download-done report (10010) goes out with an empty life id even though realize has
        // one set.
        assertEquals("", reports("10010").get(0).get("ad_life_id"));
    }

    @Test
    public void aCachedVideoOfTheRightSizeIsReusedAndAnotherSizeIsDownloadedAgain() throws Exception {
        // A cached file of the configured size is used at once: the path is set without waiting,
        // its time is refreshed, and the server is not asked.
        File video = cached("floorvideo01.mp4", 95, 1_000_000L);
        realize.setSite(site());
        assertEquals(video.getAbsolutePath(), realize.videoPath);
        assertTrue(video.lastModified() > 1_000_000L);
        assertTrue(server.requestsTo("/files/floor_video.mp4").isEmpty());

        // A cached file of 10 bytes does not match 95, so the path is cleared and the video is
        // fetched again to 95 bytes.
        cached("floorvideo01.mp4", 10, 1_000_000L);
        realize.setSite(site());
        assertEquals("", realize.videoPath);
        TestSupport.await(() -> reports("10010").size() == 1);
        assertEquals(95, video.length());
    }

    @Test
    public void theOldestFileIsEvictedAtFiveAndARunningDownloadIsNotStartedTwice() throws Exception {
        // Times run from 2,000,000 down to 1,996,000, so old4 is the oldest file.
        for (int i = 0; i < 5; i++) {
            cached("old" + i + ".mp4", 1, 2_000_000L - i * 1000L);
        }
        // Marks the floor video as already downloading, so setSite only logs and adds no file;
        // with five files present old4 is evicted, leaving four.
        realize.setDownloadingHash("floorvideo01");
        realize.setSite(site());

        assertFalse(new File(cacheDir, "old4.mp4").exists());
        assertEquals(4, cacheDir.listFiles().length);
        assertTrue(ShadowLog.getLogsForTag("TwAdvRealize").stream()
                .anyMatch(item -> item.msg.equals("当前兜底视频正在下载中 = floorvideo01")));
    }

    @Test
    public void aWrongSizeOrFailedDownloadReports10011AndLeavesNoPath() throws Exception {
        // 94 is configured while the server sends 95 bytes, so the download is reported (10011) as
        // incomplete.
        realize.setSite(config("\"video_size\": 95", "\"video_size\": 94").getFloor_site_list().get(0));
        TestSupport.await(() -> reports("10011").size() == 1);
        assertEquals("java.lang.Exception: 下载不完整", reports("10011").get(0).get("error_content"));

        // An unknown URL fails with "下载失败" and leaves no path; a site without attr fails silently
        // with no path either.
        realize.setSite(config("floor_video.mp4", "missing.mp4", "floorvideo01", "missing01").getFloor_site_list().get(0));
        TestSupport.await(() -> reports("10011").size() == 2);
        assertEquals("下载失败", reports("10011").get(1).get("error_content"));
        assertEquals("", realize.videoPath);

        realize.setSite(config("\"attr\"", "\"no_attr\"").getFloor_site_list().get(0));
        assertEquals("", realize.videoPath);
    }

    @Test
    public void showFallbackAdFailsWithoutConfigOrVideoElseOpensThePlayer() throws Exception {
        // With no ad set the show fails with -100. With an ad set but its video still marked as
        // downloading it fails with -101 and reports "兜底广告没下载完成" (10004).
        realize.showFallbackAd();
        realize.setAd(config().getAd_list().get(1));
        realize.setDownloadingHash("floorvideo01");
        realize.setSite(site());
        realize.showFallbackAd();
        assertEquals(Arrays.asList("fail:-100", "fail:-101"), listener.events);
        TestSupport.await(() -> reports("10004").size() == 2 && reports("10003").size() == 1);
        assertTrue(reports("10004").stream().anyMatch(fields -> "兜底广告没下载完成".equals(fields.get("error_content"))));

        Intent intent = openPlayer();
        assertEquals(realize.videoPath, intent.getStringExtra("video_url"));
        assertEquals("floor_site_1", ((AdConfig.Data.Site) intent.getSerializableExtra("site_attr")).getSite_id());
        assertEquals("life-1", intent.getStringExtra("ad_life_id"));
    }

    /** Downloads the floor video and calls showFallbackAd; returns the player screen's intent. */
    private Intent openPlayer() throws Exception {
        // Clears the downloading mark left by an earlier call, so that setSite really downloads.
        realize.setDownloadingHash("");
        realize.setAd(config().getAd_list().get(1));
        realize.setSite(site());
        TestSupport.await(() -> !realize.videoPath.isEmpty());
        realize.showFallbackAd();
        return shadowOf(game).getNextStartedActivity();
    }

    /** Opens the player screen as showFallbackAd does, with the video registered as the device has it. */
    private FloorAdvShowVideoActivity openScreen(String... edits) throws Exception {
        Intent intent = openPlayer();
        if (edits.length > 0) {
            // Swaps in edited material while the same downloaded video plays.
            intent.putExtra("site_attr", config(edits).getFloor_site_list().get(0));
        }
        // Registers the local path as an 8000 ms video with a 100 ms preparation delay; the 8 s
        // countdown without a minimum show time comes from this duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(realize.videoPath), new ShadowMediaPlayer.MediaInfo(8000, 100));
        return Robolectric.buildActivity(FloorAdvShowVideoActivity.class, intent).setup().get();
    }

    private static <T extends View> T view(Activity activity, String id) {
        // Looks ids up by resource name and returns null when no view has that id.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** Hands the TextureView its surface, as the renderer would, and waits for the countdown. */
    private void play(FloorAdvShowVideoActivity screen) {
        // A frame drawn between the timer's start and its first tick would move the clock on.
        ShadowChoreographer.setPaused(true);
        TextureView texture = view(screen, "eltator_texture_view");
        // The screen starts playing only once the surface is available.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        TextView countdown = view(screen, "eltator_tv_countdown");
        // Moves the clock in 50 ms steps until the countdown shows its first text.
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return countdown.getText().length() > 0;
        });
    }

    @Test
    public void playerScreenBindsTheCardPlaysTheVideoAndGivesTheRewardAfterTheCountdown() throws Exception {
        FloorAdvShowVideoActivity screen = openScreen();
        assertEquals("星辰传说", ((TextView) view(screen, "eltator_tv_title")).getText().toString());
        assertEquals("全新版本，登录送好礼", ((TextView) view(screen, "eltator_tv_detail")).getText().toString());
        assertEquals("立即下载", ((TextView) view(screen, "eltator_btn_play")).getText().toString());
        // The mark image is hidden for this site's material.
        assertEquals(View.GONE, view(screen, "eltator_iv_mark").getVisibility());
        TestSupport.await(() -> ((ImageView) view(screen, "eltator_iv_icon")).getDrawable() != null);

        play(screen);
        TextView countdown = view(screen, "eltator_tv_countdown");
        // 5 s, from video_min_show_second 5 in the config.
        assertEquals("5s 后发放奖励", countdown.getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(media.isLooping());
        CheckBox sound = view(screen, "eltator_cb_sound");
        // Checked means muted, volume 0; unchecked restores 1.
        sound.setChecked(true);
        assertEquals(0f, player.getLeftVolume(), 0f);
        sound.setChecked(false);
        assertEquals(1f, player.getLeftVolume(), 0f);

        // Six seconds covers the 5 s countdown, so the reward is given with the task id and
        // reported with the life id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("已发放奖励", countdown.getText().toString());
        assertEquals(Arrays.asList("start", "arrived:true:t9"), listener.events);
        TestSupport.await(() -> reports("10008").size() == 1 && reports("10015").size() == 1 && reports("10016").size() == 1);
        assertEquals("life-1", reports("10016").get(0).get("ad_life_id"));
    }

    @Test
    public void withoutMinimumShowTimeTheCountdownLastsTheVideo() throws Exception {
        FloorAdvShowVideoActivity screen = openScreen("\"video_min_show_second\": 5", "\"video_min_show_second\": 0");
        play(screen);
        // With a minimum of 0 the countdown takes the registered 8000 ms, shown as 8s.
        assertEquals("8s 后发放奖励", ((TextView) view(screen, "eltator_tv_countdown")).getText().toString());
    }

    @Test
    public void closeStopsEverythingReportsAndBackIsSwallowed() throws Exception {
        FloorAdvShowVideoActivity screen = openScreen();
        play(screen);
        // Back is consumed and the screen stays open, so only the close view ends the ad.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());

        // Close finishes the screen and stops the player. No reward follows even after the
        // countdown time passes; close is reported (10005) and no reward report (10016) is sent.
        view(screen, "eltator_tv_close").performClick();
        assertTrue(screen.isFinishing());
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList("start", "close"), listener.events);
        TestSupport.await(() -> reports("10005").size() == 1);
        assertTrue(reports("10016").isEmpty());
    }

    @Test
    public void playButtonReportsTheClickAndDownloadsWithPermission() throws Exception {
        // With write-storage permission, monitor type "1" starts the download service with the URL
        // as its task id and type "2".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FloorAdvShowVideoActivity screen = openScreen();
        view(screen, "eltator_btn_play").performClick();

        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals(TwDownLoadService.class.getName(), service.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/files/icon.png", service.getStringExtra("downloadTaskId"));
        assertEquals("2", service.getStringExtra("downloadTaskType"));
        TestSupport.await(() -> reports("10007").size() == 1 && server.requestsTo("/click").size() == 1);
        String query = URLDecoder.decode(server.requestsTo("/click").get(0).query, "UTF-8");
        // The click URL query carries a 10-digit seconds timestamp, a user agent ending in ";
        // JXTW" and a 36-character conv id.
        assertTrue(query, query.matches("ts=\\d{10}&ua=.+; JXTW&conv=[0-9a-f-]{36}"));
    }

    @Test
    public void withoutPermissionNoDownloadAndOtherTypesOpenTheUrl() throws Exception {
        FloorAdvShowVideoActivity screen = openScreen();
        // Without the permission no service starts and 10019 is reported instead.
        view(screen, "eltator_btn_play").performClick();
        assertNull(shadowOf(screen).getNextStartedService());
        TestSupport.await(() -> reports("10019").size() == 1);
        // a failure told to the holder reaches the listener's onFailed (10019), not onPlayEnd (10015)
        AdCallbackHolder.notifyFailed();
        TestSupport.await(() -> reports("10019").size() == 2);
        assertTrue(reports("10015").isEmpty());

        // Monitor type "2" opens the same URL in a view intent instead of downloading.
        screen = openScreen("\"monitor_type\": \"1\"", "\"monitor_type\": \"2\"");
        view(screen, "eltator_btn_play").performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.baseUrl() + "/files/icon.png", open.getDataString());
    }

    @Test
    public void aFeedbackChoiceIsPostedAndASecondFeedbackRefused() throws Exception {
        FloorAdvShowVideoActivity screen = openScreen();
        View feedback = view(screen, "eltator_tv_feedback");
        feedback.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap while the dialog is open adds no second fragment.
        feedback.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("FeedbackDialog");
        assertEquals(1, screen.getFragmentManager().getFragments().size());

        // "Not interested" posts feedback type 3 with empty content plus the site, video type and
        // life id, then closes the dialog.
        dialog.getDialog().findViewById(screen.getResources().getIdentifier("eltator_tv_not_interested", "id", screen.getPackageName())).performClick();
        TestSupport.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> posted = server.requestsTo("/ad/feedback").get(0).fields;
        assertEquals(Arrays.asList("3", "", "floor_site_1", "reward", "life-1"), Arrays.asList(posted.get("feedback_type"),
                posted.get("content"), posted.get("video_site_id"), posted.get("video_type"), posted.get("ad_life_id")));
        assertNull(screen.getFragmentManager().findFragmentByTag("FeedbackDialog"));

        // Once a feedback has been accepted, each later tap shows a toast instead of a dialog.
        feedback.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你已成功提交反馈，请勿重复提交噢！", ShadowToast.getTextOfLatestToast());
        assertNull(screen.getFragmentManager().findFragmentByTag("FeedbackDialog"));
    }

    @Test
    public void reportOrderOpensTheFreeTextDialogWhichStaysOpenUntilTheServerAccepts() throws Exception {
        FloorAdvShowVideoActivity screen = openScreen();
        view(screen, "eltator_tv_feedback").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment choices = (DialogFragment) screen.getFragmentManager().findFragmentByTag("FeedbackDialog");
        choices.getDialog().findViewById(screen.getResources().getIdentifier("eltator_tv_report_order", "id", screen.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment other = (DialogFragment) screen.getFragmentManager().findFragmentByTag("OtherFeedbackDialog");
        View submit = view(other.getDialog(), "eltator_tv_submit");
        // Submit stays disabled until text is entered; the counter then shows its length, 5
        // characters.
        assertFalse(submit.isClickable());

        ((EditText) view(other.getDialog(), "eltator_et_text")).setText("订单没到账");
        assertTrue(submit.isClickable());
        assertEquals("5", ((TextView) view(other.getDialog(), "eltator_tv_text_number")).getText().toString());
        // An error answer keeps the dialog open so that the player can try again.
        server.answers.put("/ad/feedback", "{\"errorCode\":1,\"errorMessage\":\"稍后再试\"}");
        submit.performClick();
        TestSupport.await(() -> server.requestsTo("/ad/feedback").size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isVisible());
        // The free-text dialog posts feedback type 0 with the typed text.
        assertEquals("0", server.requestsTo("/ad/feedback").get(0).fields.get("feedback_type"));
        assertEquals("订单没到账", server.requestsTo("/ad/feedback").get(0).fields.get("content"));

        // Without the error answer the server accepts the post, and the dialog closes.
        server.answers.remove("/ad/feedback");
        submit.performClick();
        TestSupport.await(() -> !other.isVisible());
    }

    /**
     * Same lookup as for activities, resolving the id through the dialog's context.
     */
    private static <T extends View> T view(android.app.Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }
}
