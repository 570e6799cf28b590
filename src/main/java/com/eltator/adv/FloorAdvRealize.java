/*
 * Drives a self-hosted fallback reward video: it caches the video file, plays it and reports each
 * ad event to the server. setSite stores the site config and runs prepareVideo. That either reuses
 * a cached file of the expected size, or evicts the oldest cached file and starts a
 * FloorVideoDownloadThread whose callback later fills videoPath. init must run before setSite,
 * because it sets videoCacheDir and registers the player listener that maps playback events to
 * reward-listener calls and reports. showFallbackAd checks the config and videoPath before opening
 * FloorAdvShowVideoActivity; subclasses supply reloadAds.
 */
package com.eltator.adv;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.adv.realize.FloorAdvShowVideoActivity;
import com.eltator.adv.realize.bean.AdConfig.Data.Ad;
import com.eltator.adv.realize.bean.AdConfig.Data.Site;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.PostFormV2Builder;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.service.BaseService;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

/**
 * 播放广告
 *
 */
public abstract class FloorAdvRealize implements IAdvRealize {


    /**
     * Read by the player listener, the feedback adapter and the download callbacks; the listeners
     * skip their reports while it is null.
     */
    public Site site;
    /**
     * Set in init to an eltator/apk folder under the external Downloads directory.
     */
    private String apkDownloadDir;

    /**
     * 填充配置文件中的广告信息
     * @param ad
     */
    public void setAd(Ad ad){
        // No check here; showFallbackAd refuses to play while ad is null.
        this.ad = ad;
    }

    /**
     * 填充配置文件中的广告位信息
     * @param site
     */
    public void setSite(Site site) {
        // site must be non-null, because its id is read for this log line.
        Log.i(tag, "设置自建广告 " + site.getSite_id());
        this.site = site;
        // Cleared first so the previous site's video cannot be shown; it stays empty until
        // prepareVideo finds a cached file or a download completes.
        videoPath = "";
        prepareVideo();
    }

    public Ad ad;
    /**
     * Cap on files in the cache folder; once it holds this many or more, one file is evicted
     * before a new download.
     */
    private int maxCacheFiles = 5;
    public final String tag = "TwAdvRealize";
    /**
     * Set in init; prepareVideo needs it non-null.
     */
    private String videoCacheDir;


    /**
     * Hash of the video now downloading, "" when none; written from the download thread through
     * setDownloadingHash and compared in prepareVideo.
     */
    private String downloadingHash = "";

    /**
     * 准备视频 预下载视频 清理缓存等等
     */
    private void prepareVideo() {

        // mkdirs also creates any missing parent folders.
        File videoFolder = new File(videoCacheDir);
        if(!videoFolder.exists()){
            videoFolder.mkdirs();
        }
        Site.Attr attr = this.site.getAttr();

        // Without attr there is nothing to fetch, and videoPath stays "" so showFallbackAd reports
        // a load failure.
        if(attr == null) {
            Log.i(tag, "兜底广告数据为空");
            return;
        }

        String videoHash = attr.getVideo_hash();

        // 判断本地文件是否存在视频
        File videoFile = new File(videoCacheDir + File.separator + videoHash + ".mp4");

        // The cached file is named "<hash>.mp4" in the cache folder; hash "ab12" gives
        // .../adVideo/ab12.mp4.
        if(videoFile.exists()) {
            // 校验文件大小，不一致则删除本地视频
            try {
                FileInputStream inputStream = new FileInputStream(videoFile);
                int available = inputStream.available();
                inputStream.close();

                if(available == attr.getVideo_size()){
                    // Touching the time marks the file as recently used, so the oldest-first
                    // eviction below spares it.
                    videoFile.setLastModified(System.currentTimeMillis());
                    videoPath = videoFile.getAbsolutePath();
                    Log.i(tag, "兜底广告本地已存在 " + videoHash);
                    return;
                } else {
                    // A size mismatch removes the file and falls through to eviction and a new
                    // download.
                    videoFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // 如果本地视频超过最大缓存数，删除最旧的文件
            File[] files = videoFolder.listFiles();
            if(files != null) {

                // Only the single oldest file is removed per call. For example, five files with
                // times 100, 50, 300, 200, 400 get index 1 (time 50) deleted, leaving four. Temp
                // downloads in the folder count toward the cap too.
                if(files.length >= this.maxCacheFiles) {
                    int index = -1;
                    // Starting at Long.MAX_VALUE makes the first readable file the initial
                    // candidate; index stays -1 only if every lastModified call threw.
                    long lastTime = Long.MAX_VALUE;
                    for (int i = 0; i < files.length; i++) {
                        try {
                            long nowTime = files[i].lastModified();
                            if(nowTime < lastTime){
                                lastTime = nowTime;
                                index = i;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (index != -1) {
                        files[index].delete();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }



        // Returns without a new thread when the same hash is already in progress; a different hash
        // starts a second download alongside.
        if(downloadingHash.equals(attr.getVideo_hash())){
            Log.i(tag, "当前兜底视频正在下载中 = " + downloadingHash);
            return;
        }
        new FloorVideoDownloadThread(this, attr, videoFile).start();
    }

    /**
     * 广告事件上报
     * @param ad_appid 广告平台id
     * @param ad_type 广告类型
     * @param video_type 视频类型
     * @param video_site_id 广告位id
     * @param result 请求结果
     * @param code 事件码
     * @param error_content 错误信息
     * @param ext_info 错误数据
     * @param ad_life_id 一轮广告生命id
     * @param video_plan_type 视频广告播放类型
     */
    public void reportAdEvent(
            String ad_appid,
            String ad_type,
            String video_type,
            String video_site_id,
            String result,
            String code,
            String error_content,
            String ext_info,
            String ad_life_id,
            String video_plan_type){
        // Encrypted form POST to the ad-report endpoint; video_code_id is always sent empty.
        PostFormV2Builder postFormV2Builder = TwHttpUtils.getInstance().postV2().url(BaseService.API_AD_REPORT_LOG())
                .setEncrypt(true)
                .addParams("ad_appid", ad_appid)
                .addParams("ad_type", ad_type)
                .addParams("video_type", video_type)
                .addParams("video_site_id", video_site_id)
                .addParams("video_code_id", "")
                .addParams("result", result)
                .addParams("code", code)
                .addParams("error_content", error_content)
                .addParams("ext_info", ext_info)
                .addParams("ad_life_id", ad_life_id)
                .addParams("video_plan_type", video_plan_type);
        // Only code 10007 (click) carries ad_click_id. It is two random UUIDs joined
        // together, 36 + 36 = 72 characters.
        if(AdPositionIds.code10007.equals(code)){
            postFormV2Builder.addParams("ad_click_id", UUID.randomUUID().toString() + UUID.randomUUID().toString());
        }
        // Both callback methods are empty, so the report is fire-and-forget and its result is
        // never looked at.
        postFormV2Builder.build().execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {
            @Override
            public void onError(int statusCode, String errorMsg, String code, String content) {

            }

            @Override
            public void onNext(BaseDataV2 response) {

            }
        });
    };


    /**
     * 激励广告上报
     * @param ad_appid 广告平台
     * @param ad_type 广告类型
     * @param video_site_id 广告位id
     * @param result 是否成功
     * @param code 事件id
     * @param error_content 错误信息
     * @param ext_info 错误数据
     * @param ad_life_id 广告生命id
     * @param video_plan_type 视频广告播放类型  2:广告
     */
    public void reportRewardAdEvent(
            String ad_appid,
            String ad_type,
            String video_site_id,
            String result,
            String code,
            String error_content,
            String ext_info,
            String ad_life_id,
            String video_plan_type){
        // Adds only video_type "reward"; all other arguments pass through unchanged.
        reportAdEvent(
                ad_appid,
                ad_type,
                "reward",
                video_site_id,
                result,
                code,
                error_content,
                ext_info,
                ad_life_id,
                video_plan_type);
    }

    /**
     * 初始化配置信息
     * @param application
     */
    @Override
    public void init(Application application){
        // Videos are cached under the parent of the app files directory, in "/eltator/adVideo".
        this.videoCacheDir = application.getFilesDir().getParent() + "/eltator/adVideo";
        // Placed in external storage, unlike the video cache, which sits under the app's own data
        // directory.
        this.apkDownloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/eltator/apk";

        // Codes per event: onPlayEnd 10015, onStart 10008, onReward 10016, onClick 10007,
        // onFailed 10019 (result "0"), onClose 10005. Listener calls happen even when site is
        // null; only the reports are skipped.
        AdCallbackHolder.setListener(new AdCallbackHolder.AdListener() {
            @Override
            public void onPlayEnd() {
                if(site != null) {
                    reportRewardAdEvent(
                            site.getAd_appid(),
                            site.getAd_type(),
                            site.getSite_id(),
                            "1",
                            AdPositionIds.code10015,
                            "",
                            "",
                            adLifeId,
                            "2");
                }
            }

            @Override
            public void onReward(){
                //广告成功到达 上报逻辑
                if(rewardListener != null){
                    // The reward carries whatever taskId is current at that moment.
                    Reward reward = new Reward();
                    reward.setSuccess(true);
                    reward.setTaskId(taskId);
                    rewardListener.onArrived(reward);
                }

                if(site != null) {
                    reportRewardAdEvent(
                            site.getAd_appid(),
                            site.getAd_type(),
                            site.getSite_id(),
                            "1",
                            AdPositionIds.code10016,
                            "",
                            "",
                            adLifeId,
                            "2");
                }
            }

            @Override
            public void onFailed(){
                if(site != null) {
                    reportRewardAdEvent(
                            site.getAd_appid(),
                            site.getAd_type(),
                            site.getSite_id(),
                            "0",
                            AdPositionIds.code10019,
                            "",
                            "",
                            adLifeId,
                            "2");
                }
            }

            @Override
            public void onClick() {
                if(site != null) {
                    reportRewardAdEvent(
                            site.getAd_appid(),
                            site.getAd_type(),
                            site.getSite_id(),
                            "1",
                            AdPositionIds.code10007,
                            "",
                            "",
                            adLifeId,
                            "2");
                }
            }

            @Override
            public void onClose() {
                // Cleared before the listener is told, so a later onReward reports an empty task
                // id until a new one is set.
                taskId = "";
                if(rewardListener != null){
                    rewardListener.onClose();
                }

                if(site != null) {
                    reportRewardAdEvent(
                            site.getAd_appid(),
                            site.getAd_type(),
                            site.getSite_id(),
                            "1",
                            AdPositionIds.code10005,
                            "",
                            "",
                            adLifeId,
                            "2");
                }
            }

            @Override
            public void onStart() {
                if(rewardListener != null){
                    rewardListener.onStart();
                }
                if(site != null) {
                    // The network ads are reloaded first, then the start is reported.
                    reloadAds("");

                    reportRewardAdEvent(
                            site.getAd_appid(),
                            site.getAd_type(),
                            site.getSite_id(),
                            "1",
                            AdPositionIds.code10008,
                            "",
                            "",
                            adLifeId,
                            "2");
                }
            }

            // Returns the field at call time, so the player sees a later setSite without the
            // listener being registered again.
            @Override
            public Site getSite() {
                return site;
            }
        });


    }

    /**
     * 展示兜底广告
     */
    public void showFallbackAd() {
        Log.i(tag, "播放自建兜底广告");

        // Missing site, attr or ad fails with -100 and a code10004 report that has empty ids;
        // code10003 is not sent in this case.
        if(this.site == null || this.site.getAttr() == null || this.ad == null){

            if(this.rewardListener != null){
                this.rewardListener.onFail(-100, "广告配置异常");
            }
            this.reportRewardAdEvent("", "", "", "0", AdPositionIds.code10004, "兜底广告没配置", "", this.adLifeId, "2");

            return;
        }

        // Sent as soon as the config is valid, before the video is known to be ready, so a
        // code10003 can be followed by a code10004.
        this.reportRewardAdEvent(site.getAd_appid(), site.getAd_type(), site.getSite_id(), "1", AdPositionIds.code10003, "", "", this.adLifeId, "2");

        // Empty videoPath means no cached file matched and no download has finished yet; the
        // listener gets -101.
        if (TextUtils.isEmpty(this.videoPath)) {
            if(this.rewardListener != null){
                this.rewardListener.onFail(-101, "广告加载异常");
            }
            this.reportRewardAdEvent(site.getAd_appid(), site.getAd_type(), site.getSite_id(), "0", AdPositionIds.code10004, "兜底广告没下载完成", "", this.adLifeId, "2");
            return;
        }

        // Uses the SDK's current activity as the context and passes the file path, the whole site
        // and adLifeId as extras.
        Intent intent = new Intent(TwConnectSDK.getInstance().getActivity(), FloorAdvShowVideoActivity.class);
        intent.putExtra(FloorAdvShowVideoActivity.videoUrlKey, this.videoPath);
        intent.putExtra(FloorAdvShowVideoActivity.siteAttrKey, site);
        intent.putExtra(FloorAdvShowVideoActivity.adLifeIdKey, this.adLifeId);
        TwConnectSDK.getInstance().getActivity().startActivity(intent);
    }

    /**
     * 视频地址
     */
    public String videoPath;

    /**
     * 重新加载已创建的广告
     */
    public abstract void reloadAds(String previousSiteId);

    /**
     * May be null; every use in this class checks it before calling.
     */
    public OnShowRewardVideoAdvListener rewardListener;

    /**
     * 广告流程id
     */
    public String adLifeId;

    /**
     * 广告任务id
     */
    public String taskId;

    /**
     * Lets the download threads and callbacks set the private field.
     */
    public void setDownloadingHash(String hash){
        this.downloadingHash = hash;
    }



}
