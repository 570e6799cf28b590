/*
 * Background thread that marks its video hash as downloading on the realize and starts a download
 * into "<hash>.mp4.tmp" beside the target file. FloorDownloadCallback handles the outcome and
 * clears the mark.
 */
package com.eltator.adv;

import com.eltator.adv.realize.bean.AdConfig;
import com.eltator.gamesdk.utils.download.DownLoadFileUtils;

import java.io.File;

public class FloorVideoDownloadThread extends Thread {

    public final FloorAdvRealize realize;
    public final AdConfig.Data.Site.Attr attr;
    public final File loadFile;

    public FloorVideoDownloadThread(FloorAdvRealize realize, AdConfig.Data.Site.Attr attr, File videoFile) {
        this.realize = realize;
        this.attr = attr;
        this.loadFile = videoFile;
    }

    @Override
    public void run() {
        // Marked on this thread before the download begins, so prepareVideo can skip a repeat for
        // the same hash.
        this.realize.setDownloadingHash(this.attr.getVideo_hash());
        File tmpFile = new File(this.loadFile.getParent(), this.attr.getVideo_hash() + ".mp4.tmp");
        new DownLoadFileUtils().startDownload(this.attr.getVideo_url(), tmpFile, new FloorDownloadCallback(this, tmpFile));
    }
}
