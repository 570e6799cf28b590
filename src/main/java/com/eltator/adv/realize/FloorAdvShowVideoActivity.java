/*
 * Plays a looping ad video on a TextureView under a card that shows the ad's icon, title,
 * description and action button, and signals a reward when a countdown ends. The launching Intent
 * supplies the video URL, the serialized site config and the ad life id. The site decides the card
 * content, what a click does and how long the countdown runs. Playback waits for the texture's
 * surface: the surface callback starts a loader thread that builds and asynchronously prepares a
 * MediaPlayer, and preparation then starts both playback and the countdown. Lifecycle events go
 * out as AdCallbackHolder notifications, while clicks and user feedback are also posted over HTTP.
 */
package com.eltator.adv.realize;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.adv.AdCallbackHolder;
import com.eltator.adv.OnFeedbackListener;
import com.eltator.adv.FeedbackDialog;
import com.eltator.adv.OtherFeedbackDialog;
import com.eltator.adv.realize.bean.AdConfig;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.glide.Glide;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.service.TwDownLoadService;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.UUID;

public class FloorAdvShowVideoActivity extends Activity implements View.OnClickListener {

    private CheckBox soundCheckBox;
    private TextView feedbackView;
    private TextView countdownView;
    private TextView closeView;
    private ImageView iconView;
    private TextView titleView;
    private TextView detailView;
    private Button playButton;
    private ImageView markView;
    private TextureView textureView;

    /**
     * Created on the loader thread and used from UI callbacks. It is null before the surface
     * exists and after teardown, and the null checks across the class rely on that.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Wraps the TextureView's SurfaceTexture. It is set before the loader thread starts so the
     * player can render into it, and it is released together with the player.
     */
    private Surface surface;
    private CountDownTimer countDownTimer;
    private MediaLoadThread loadThread;
    /**
     * Id from the launching Intent, passed unchanged as the ad_life_id parameter of feedback
     * requests.
     */
    private String adLifeId;
    private String videoUrl;
    /**
     * Site config from the Intent. When it is null, the card keeps its layout defaults and the
     * play button does nothing.
     */
    private AdConfig.Data.Site site;
    /**
     * Set only after the server accepts a feedback request with error code 0. Once true, tapping
     * feedback shows a toast instead of opening a dialog.
     */
    private boolean feedbackSubmitted;
    private FeedbackDialog feedbackDialog;
    private OtherFeedbackDialog otherFeedbackDialog;

    /**
     * Intent extra keys a caller must use when starting this activity; the values are read once in
     * onCreate.
     */
    public static final String videoUrlKey = "video_url";
    public static final String siteAttrKey = "site_attr";
    public static final String adLifeIdKey = "ad_life_id";

    /**
     * Dispatches on which of the three registered views was tapped. Identity comparison works
     * because each field holds the exact view whose listener was set in onCreate.
     */
    @Override
    public void onClick(View v) {
        if(v == playButton) {
            // The click is reported to the holder and to the tracking URL before the action is
            // chosen, so it counts even if the download is then refused for lack of storage
            // permission.
            if(site != null) {
                AdCallbackHolder.notifyClick();
                reportClick();
                // Monitor type "1" hands the check URL to the download service, which needs
                // external storage write access. Any other value opens the same URL in whatever
                // app handles ACTION_VIEW.
                if("1".equals(site.getAttr().getMonitor_type())) {
                    if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // The permission is only checked here, not requested, so without it the
                        // click ends as a failure notification.
                        AdCallbackHolder.notifyFailed();
                        return;
                    }
                    startDownload();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(site.getAttr().getCheck_url()));
                    startActivity(intent);
                }
            }
        } else if(v == feedbackView) {
            if(feedbackSubmitted) {
                Toast.makeText(FloorAdvShowVideoActivity.this, "你已成功提交反馈，请勿重复提交噢！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Looking up the dialog by its class-name tag stops a fast double tap from stacking
            // two visible feedback dialogs.
            Fragment prev = getFragmentManager().findFragmentByTag(FeedbackDialog.class.getSimpleName());
            if (prev != null && prev.isVisible()) {
                return;
            }
            feedbackDialog = new FeedbackDialog();
            feedbackDialog.setFeedbackListener(new FeedbackListener());
            feedbackDialog.show(getFragmentManager(), FeedbackDialog.class.getSimpleName());
        } else if(v == closeView) {
            // Cancelling the timer first stops onFinish from firing after close, so closing early
            // never reaches the play-end or reward notifications.
            if(countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if(mediaPlayer != null) {
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
            // The close notification is sent whether or not the reward countdown finished.
            AdCallbackHolder.notifyClose();
            FloorAdvShowVideoActivity.this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are resolved by name at runtime through TwUtils.addRInfo, not
        // through generated R constants.
        setContentView(TwUtils.addRInfo(this, "layout", "activity_floor_adv_show_video"));
        soundCheckBox = findViewById(TwUtils.addRInfo(this, "id", "eltator_cb_sound"));
        feedbackView = findViewById(TwUtils.addRInfo(this, "id", "eltator_tv_feedback"));
        countdownView = findViewById(TwUtils.addRInfo(this, "id", "eltator_tv_countdown"));
        closeView = findViewById(TwUtils.addRInfo(this, "id", "eltator_tv_close"));
        iconView = findViewById(TwUtils.addRInfo(this, "id", "eltator_iv_icon"));
        titleView = findViewById(TwUtils.addRInfo(this, "id", "eltator_tv_title"));
        detailView = findViewById(TwUtils.addRInfo(this, "id", "eltator_tv_detail"));
        playButton = findViewById(TwUtils.addRInfo(this, "id", "eltator_btn_play"));
        markView = findViewById(TwUtils.addRInfo(this, "id", "eltator_iv_mark"));
        textureView = findViewById(TwUtils.addRInfo(this, "id", "eltator_texture_view"));
        playButton.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // Any of the three extras may be absent. A missing string comes back null, and a missing
        // site leaves the field null.
        videoUrl = getIntent().getStringExtra(videoUrlKey);
        site = (AdConfig.Data.Site) getIntent().getSerializableExtra(siteAttrKey);
        adLifeId = getIntent().getStringExtra(adLifeIdKey);

        // Video setup waits for this callback because the MediaPlayer needs a Surface, and a
        // Surface can only be made once the TextureView has its SurfaceTexture.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                surface = new Surface(surfaceTexture);
                startPlayThread();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            // Returning true tells the TextureView to release the SurfaceTexture itself, so only
            // the player and the wrapping Surface are released here.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if(mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
        // Card binding does not depend on playback, so the card content shows even if the video
        // never loads.
        bindAdContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the player here covers the case where the activity is destroyed while the
        // texture is still attached.
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            surface.release();
            surface = null;
        }
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if(loadThread != null && loadThread.isAlive()){
            loadThread.interrupt();
        }
    }

    private void startPlayThread() {
        loadThread = new MediaLoadThread();
        loadThread.start();
    }

    /**
     * Fire-and-forget tracking request. Both callbacks are empty, so the result is ignored.
     */
    private void reportClick() {
        // The click URL is a template whose placeholders are filled before sending. For example, a
        // click at 1000500 ms puts 1000 in place of __TS__, the user agent in place of __UA__ and
        // a new random UUID in place of __CONV__.
        String click_url = site.getAttr().getClick_url();
        String agent;
        // The user agent comes from the WebView default. If that throws, it falls back to the
        // http.agent system property, and if that also throws it is empty. Only the first two get
        // the "; JXTW" suffix.
        try {
            agent = WebSettings.getDefaultUserAgent(TwBaseInfo.gContext) + "; JXTW";
        } catch (Exception e) {
            try {
                agent = System.getProperty("http.agent") + "; JXTW";
            } catch (Exception ex) {
                agent = "";
            }
        }
        click_url = click_url.replace("__TS__", String.valueOf(System.currentTimeMillis() / 1000))
                .replace("__UA__", agent)
                .replace("__CONV__", UUID.randomUUID().toString());
        TwHttpUtils.getInstance().postV2()
                .url(click_url)
                .build()
                .execute(new CommomCallBack() {
                    @Override
                    public void onFailure(int errorCode, String er) {

                    }

                    @Override
                    public void onSucceed(String data, String sign, TwHttpRequest request) {

                    }
                });
    }

    /**
     * The duration is in milliseconds. The start notification is posted to the UI thread before
     * the timer is built.
     */
    private void startCountdown(long duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdCallbackHolder.notifyStart();
            }
        });
        // Ticks every second, and onTick floors the remaining time. For example, 14800 ms left
        // shows 14 followed by the reward-pending text.
        countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The label updates only while a player exists, so after teardown it freezes while
                // the timer keeps running.
                if(mediaPlayer != null) {
                    int second = (int) (millisUntilFinished / 1000);
                    countdownView.setText(second + "s 后发放奖励");
                }
            }

            // Sends play-end and then reward, and replaces the label with the reward-granted text.
            @Override
            public void onFinish() {
                countdownView.setText("已发放奖励");
                AdCallbackHolder.notifyPlayEnd();
                AdCallbackHolder.notifyReward();
            }
        };
        countDownTimer.start();
    }

    private void bindAdContent() {
        // A checked sound box mutes the player by setting both channel volumes to 0, and
        // unchecking restores volume 1. The box only acts on a player that already exists.
        soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mediaPlayer != null) {
                    if(isChecked) {
                        mediaPlayer.setVolume(0, 0);
                    } else {
                        mediaPlayer.setVolume(1, 1);
                    }
                }
            }
        });
        if(site != null) {
            AdConfig.Data.Site.Attr attr = site.getAttr();
            Glide.with(this).load(attr.getCard_icon_url()).into(iconView);
            titleView.setText(attr.getCard_title());
            detailView.setText(attr.getCard_describe());
            playButton.setText(attr.getCard_button_name());
            // The corner mark is hidden when no sub icon URL is given, so no empty image view is
            // left.
            if (TextUtils.isEmpty(attr.getSub_icon_url())) {
                markView.setVisibility(View.GONE);
            } else {
                Glide.with(this).load(attr.getSub_icon_url()).into(markView);
            }
        }
    }

    /**
     * The feedback type and content come from the dialogs through FeedbackListener.
     */
    private void submitFeedback(int feedbackType, String feedbackContent) {
        // Reads the site held by AdCallbackHolder, not the one from the Intent, and returns
        // silently when none is set.
        AdConfig.Data.Site site = AdCallbackHolder.getSite();
        if(site == null) {
            return;
        }
        // The loading dialog shown here is dismissed in both onNext and onError.
        SDKPlugin.getInstance().showLoadingDialog(this, "");
        TwHttpUtils.getInstance().postV2()
                .url(BaseService.API_AD_FEEDBACK())
                .setEncrypt(true)
                .addParams("ad_appid", site.getAd_appid())
                .addParams("ad_type", site.getAd_type())
                .addParams("video_type", site.getVideo_type())
                .addParams("video_site_id", site.getSite_id())
                .addParams("ad_life_id", adLifeId)
                .addParams("feedback_type", "" + feedbackType)
                .addParams("content", feedbackContent)
                .build()
                .execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {
                    @Override
                    public void onNext(BaseDataV2 baseGsonBean) {
                        SDKPlugin.getInstance().dismissLoadingDialog(FloorAdvShowVideoActivity.this);
                        //0为成功
                        int error = baseGsonBean.getErrorCode();
                        // Only error code 0 marks feedback as submitted, shows the server message
                        // and closes any open feedback dialogs. Other codes leave the dialogs open
                        // so the user can try again.
                        if (error == 0) {
                            feedbackSubmitted = true;
                            Toast.makeText(FloorAdvShowVideoActivity.this, baseGsonBean.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            if(feedbackDialog != null && feedbackDialog.isVisible()) {
                                feedbackDialog.dismiss();
                            }
                            if(otherFeedbackDialog != null && otherFeedbackDialog.isVisible()) {
                                otherFeedbackDialog.dismiss();
                            }
                        }
                    }

                    // A transport error only hides the loading dialog; feedbackSubmitted stays
                    // false.
                    @Override
                    public void onError(int errorCode, String data, String sign, String baseUrl) {
                        SDKPlugin.getInstance().dismissLoadingDialog(FloorAdvShowVideoActivity.this);
                    }
                });
    }

    private void startDownload() {
        // The download service receives the check URL as the task id and "2" as the task type.
        Intent intent = new Intent(this, TwDownLoadService.class);
        intent.putExtra("downloadTaskId", site.getAttr().getCheck_url());
        intent.putExtra("downloadTaskType", "2");
        startService(intent);
    }

    // Swallow the back key so the ad can only be left via the close button.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets up the player off the UI thread. The thread's work ends once prepareAsync is issued,
     * and preparation finishes later through the listener.
     */
    public class MediaLoadThread extends Thread {
        @Override
        public void run() {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.reset();
                mediaPlayer.setSurface(surface);
                // Looping keeps the video replaying, so a countdown longer than the video still
                // ends with a video playing.
                mediaPlayer.setLooping(true);
                mediaPlayer.setDataSource(videoUrl);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The loader thread has no Looper, so MediaPlayer delivers this callback on the
                // main looper. That lets the countdown timer and the view updates run on the UI
                // thread.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        // A positive minimum show time in seconds sets the countdown, so 15 gives
                        // 15000 ms. Otherwise the countdown lasts the video duration reported by
                        // the player.
                        if(site.getAttr() != null && site.getAttr().getVideo_min_show_second() > 0) {
                            long min_second = site.getAttr().getVideo_min_show_second() * 1000L;
                            startCountdown(min_second);
                        } else {
                            startCountdown(mediaPlayer.getDuration());
                        }
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private MediaLoadThread() {
        }
    }

    /**
     * Bridges the dialogs back to this activity. onFeedback submits feedback, and onOtherFeedback
     * opens the second feedback dialog.
     */
    public class FeedbackListener implements OnFeedbackListener {

        private FeedbackListener() {
        }

        @Override
        public void onFeedback(int feedbackType, String feedbackContent) {
            submitFeedback(feedbackType, feedbackContent);
        }

        @Override
        public void onOtherFeedback() {
            // The same tag-based guard as the first dialog, keyed on OtherFeedbackDialog.
            Fragment prev = getFragmentManager().findFragmentByTag(OtherFeedbackDialog.class.getSimpleName());
            if (prev != null && prev.isVisible()) {
                return;
            }
            otherFeedbackDialog = new OtherFeedbackDialog();
            // The second dialog gets its own listener instance, so its submissions also go through
            // submitFeedback and it is dismissed on success.
            otherFeedbackDialog.setFeedbackListener(new FeedbackListener());
            otherFeedbackDialog.show(getFragmentManager(), OtherFeedbackDialog.class.getSimpleName());
        }
    }

}
