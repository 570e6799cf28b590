// Working replacement for the game SDK's download service: downloads the "downloadTaskId" URL into
// the app's external downloads folder.
package com.eltator.gamesdk.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.eltator.gamesdk.utils.download.DownLoadFileUtils;

import java.io.File;

public class TwDownLoadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra("downloadTaskId");
        final File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Uri.parse(url).getLastPathSegment());
        new Thread(() -> new DownLoadFileUtils().startDownload(url, file, new DownLoadFileUtils.DownLoadFileCallBack() {
            @Override
            public void downLoading(int totalLength, int currentLength) {
            }

            @Override
            public void downLoadSuccess() {
                Log.i("TwDownLoadService", "downloaded " + file);
                stopSelf(startId);
            }

            @Override
            public void downLoadFail() {
                Log.i("TwDownLoadService", "download failed " + url);
                stopSelf(startId);
            }

            @Override
            public void downLoadCancel() {
                stopSelf(startId);
            }
        })).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
