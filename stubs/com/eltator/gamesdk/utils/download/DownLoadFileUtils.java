// Working replacement for the game SDK's file download: a blocking HTTP GET into the given file,
// with progress, success, failure and (when the calling thread is interrupted) cancel callbacks.
package com.eltator.gamesdk.utils.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadFileUtils {

    public void startDownload(String url, File file, DownLoadFileCallBack callBack) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                callBack.downLoadFail();
                return;
            }
            int total = connection.getContentLength();
            int current = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (Thread.currentThread().isInterrupted()) {
                        callBack.downLoadCancel();
                        return;
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    callBack.downLoading(total, current);
                }
            }
            callBack.downLoadSuccess();
        } catch (Exception e) {
            callBack.downLoadFail();
        }
    }

    public interface DownLoadFileCallBack {

        void downLoading(int totalLength, int currentLength);

        void downLoadSuccess();

        void downLoadFail();

        void downLoadCancel();
    }
}
