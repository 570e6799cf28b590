/*
 * Downloads one fallback video on its own thread into a temporary file beside the target. It then
 * renames the file, checks its byte count against the site attributes and, on success, hands the
 * path to the host's videoPath and reports code10010. Any failure, cancel or failed check reports
 * code10011 with result "0". The host's downloading hash is set when run starts and cleared on
 * every outcome, which lets the host skip a second download of the same video.
 */
package com.eltator.adv;

import android.util.Log;

import com.eltator.adv.realize.bean.AdConfig;
import com.eltator.gamesdk.utils.download.DownLoadFileUtils;

import java.io.File;
import java.io.FileInputStream;

public class AdvVideoDownloadThread extends Thread {

    public final FloorAdvRealize host;
    public final File loadFile;
    public final AdConfig.Data.Site.Attr attr;

    public AdvVideoDownloadThread(FloorAdvRealize host, AdConfig.Data.Site.Attr attr, File videoFile) {
        this.host = host;
        this.attr = attr;
        this.loadFile = videoFile;
    }

    @Override
    public void run() {
        // Set inside run, on the new thread, before startDownload is called.
        this.host.setDownloadingHash(this.attr.getVideo_hash());
        // For hash "ab12" in folder d this is d/ab12.mp4.tmp, so a partial file never carries the
        // final .mp4 name that the cache lookup tests.
        File tmpFile = new File(this.loadFile.getParent(), this.attr.getVideo_hash() + ".mp4.tmp");
        new DownLoadFileUtils().startDownload(this.attr.getVideo_url(), tmpFile, new DownLoadFileUtils.DownLoadFileCallBack() {
            @Override
            public void downLoading(int totalLength, int currentLength) {

            }

            @Override
            public void downLoadSuccess() {

                try {
                    // Cleared before the checks, so even a failed check lets a later prepare start
                    // a new download.
                    host.setDownloadingHash("");
                    Log.i("TwAdvRealize", "兜底广告下载完成 ");
                    tmpFile.renameTo(loadFile);
                    if (!loadFile.exists()) {
                        throw new Exception("下载不完整");
                    }
                    FileInputStream fileInputStream = new FileInputStream(loadFile);
                    // This byte count is compared with the expected video size below; a mismatch
                    // throws into the catch, leaving videoPath unchanged.
                    int size = fileInputStream.available();
                    Log.i("TwAdvRealize", "size = " + size);
                    Log.i("TwAdvRealize", "attr.getVideo_size() = " + attr.getVideo_size());
                    Log.i("TwAdvRealize", "fileInputStream.available() = " + fileInputStream.available());
                    fileInputStream.close();
                    if (size != attr.getVideo_size()) {
                        throw new Exception("下载不完整");
                    }

                    // Set only after the rename check and the size check both pass.
                    host.videoPath = loadFile.getAbsolutePath();

                    Log.i("TwAdvRealize", "兜底广告下载完成 " + attr.getVideo_hash());

                    // The success report sends an empty ad_life_id, unlike the play-time reports
                    // that pass the host's adLifeId.
                    host.reportRewardAdEvent(
                            host.site.getAd_appid(),
                            host.site.getAd_type(),
                            host.site.getSite_id(),
                            "1",
                            AdPositionIds.code10010,
                            "",
                            "",
                            "",
                            "2");
                } catch (Throwable e) {
                    // Catches both thrown check failures and any I/O error, reporting e.toString()
                    // as error_content.
                    Log.i("TwAdvRealize", "兜底广告下载完成+异常 " + e.toString());
                    host.reportRewardAdEvent(
                            host.site.getAd_appid(),
                            host.site.getAd_type(),
                            host.site.getSite_id(),
                            "0",
                            AdPositionIds.code10011,
                            e.toString(),
                            "",
                            "",
                            "2");
                }
            }

            @Override
            public void downLoadFail() {
                // Network failure and cancel (below) report the same code with a fixed message
                // instead of an exception text.
                Log.i("TwAdvRealize", "兜底广告下载失败 " + attr.getVideo_hash());
                host.setDownloadingHash("");
                host.reportRewardAdEvent(
                        host.site.getAd_appid(),
                        host.site.getAd_type(),
                        host.site.getSite_id(),
                        "0",
                        AdPositionIds.code10011,
                        "下载失败",
                        "",
                        "",
                        "2");
            }

            @Override
            public void downLoadCancel() {
                host.setDownloadingHash("");
                host.reportRewardAdEvent(
                        host.site.getAd_appid(),
                        host.site.getAd_type(),
                        host.site.getSite_id(),
                        "0",
                        AdPositionIds.code10011,
                        "下载取消",
                        "",
                        "",
                        "2");
            }
        });
    }
}
