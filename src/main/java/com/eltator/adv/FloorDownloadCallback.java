/*
 * Completion handler for FloorVideoDownloadThread. It reads the realize, the expected attributes
 * and the final file from that thread, and turns each download outcome into host state and a
 * report. On success the temp file is renamed to the final file, and its byte count must match the
 * expected video size before videoPath is set and code10010 is sent. A failed check, a failure or
 * a cancel reports code10011 with result "0". Every outcome clears the downloading hash.
 */
package com.eltator.adv;

import android.util.Log;

import com.eltator.gamesdk.utils.download.DownLoadFileUtils;

import java.io.File;
import java.io.FileInputStream;

public class FloorDownloadCallback implements DownLoadFileUtils.DownLoadFileCallBack {

    /**
     * Gives access to the owning realize, the expected attributes and the target file.
     */
    public final  FloorVideoDownloadThread thread;


    /**
     * Partial download written by DownLoadFileUtils; renamed onto thread.loadFile on success.
     */
    public final  File tmpFile;

    public FloorDownloadCallback(FloorVideoDownloadThread thread, File tmpFile) {
        this.thread = thread;
        this.tmpFile = tmpFile;
    }

    @Override
    public void downLoading(int totalLength, int currentLength) {

    }

    @Override
    public void downLoadSuccess() {

        try {
            // Cleared before any check, so a failed verification still allows a new download
            // later.
            thread.realize.setDownloadingHash("");
            Log.i("TwAdvRealize", "兜底广告下载完成 ");
            this.tmpFile.renameTo(thread.loadFile);
            if (!thread.loadFile.exists()) {
                throw new Exception("下载不完整");
            }
            FileInputStream fileInputStream = new FileInputStream(thread.loadFile);
            int size = fileInputStream.available();
            Log.i("TwAdvRealize", "size = " + size);
            Log.i("TwAdvRealize", "attr.getVideo_size() = " + thread.attr.getVideo_size());
            Log.i("TwAdvRealize", "fileInputStream.available() = " + fileInputStream.available());
            fileInputStream.close();
            // For example, an expected size of 1048576 bytes and a file of 1048000 throws here;
            // the catch reports code10011 and videoPath keeps its old value.
            if (size != thread.attr.getVideo_size()) {
                throw new Exception("下载不完整");
            }

            thread.realize.videoPath = thread.loadFile.getAbsolutePath();

            Log.i("TwAdvRealize", "兜底广告下载完成 " + thread.attr.getVideo_hash());

            thread.realize.reportRewardAdEvent(
                    thread.realize.site.getAd_appid(),
                    thread.realize.site.getAd_type(),
                    thread.realize.site.getSite_id(),
                    "1",
                    AdPositionIds.code10010,
                    "",
                    "",
                    "",
                    "2");
        } catch (Throwable e) {
            // Reports the exception text as error_content, covering both check failures and I/O
            // errors.
            Log.i("TwAdvRealize", "兜底广告下载完成+异常 " + e.toString());
            thread.realize.reportRewardAdEvent(
                    thread.realize.site.getAd_appid(),
                    thread.realize.site.getAd_type(),
                    thread.realize.site.getSite_id(),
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
        // Failure and cancel clear the hash and report a fixed message instead of an exception
        // text.
        Log.i("TwAdvRealize", "兜底广告下载失败 " + thread.attr.getVideo_hash());
        thread.realize.setDownloadingHash("");
        thread.realize.reportRewardAdEvent(
                thread.realize.site.getAd_appid(),
                thread.realize.site.getAd_type(),
                thread.realize.site.getSite_id(),
                "0",
                AdPositionIds.code10011,
                "下载失败",
                "",
                "",
                "2");
    }

    @Override
    public void downLoadCancel() {
        thread.realize.setDownloadingHash("");
        thread.realize.reportRewardAdEvent(
                thread.realize.site.getAd_appid(),
                thread.realize.site.getAd_type(),
                thread.realize.site.getSite_id(),
                "0",
                AdPositionIds.code10011,
                "下载取消",
                "",
                "",
                "2");
    }
}
