// Working replacement for the game SDK's HTTP request: a real form POST on a background thread,
// its answer handed to the callback on the main thread (-1 when the server cannot be reached).
package com.eltator.gamesdk.net.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A real form POST on a new thread, with callbacks posted to the main looper: a non-200 status
 * gives onFailure with that status, any exception gives -1, and null values are sent empty. The
 * sign header goes to onSucceed; no encryption happens here.
 */
public class TwHttpRequest {

    public final String url;
    public final Map<String, String> params;

    TwHttpRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public void execute(final CommomCallBack callback) {
        callback.request = this;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // characters a URL may not hold (a user agent's spaces) are percent-encoded, as HTTP clients do
                URL parsed = new URL(url);
                URI uri = new URI(parsed.getProtocol(), parsed.getUserInfo(), parsed.getHost(), parsed.getPort(),
                        parsed.getPath(), parsed.getQuery(), parsed.getRef());
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toASCIIString()).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form().getBytes(StandardCharsets.UTF_8));
                }
                final int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    main.post(() -> callback.onFailure(status, "HTTP " + status));
                    return;
                }
                final String sign = connection.getHeaderField("sign");
                final String body;
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    body = bytes.toString("UTF-8");
                }
                main.post(() -> callback.onSucceed(body, sign, this));
            } catch (final Exception e) {
                main.post(() -> callback.onFailure(-1, e.toString()));
            }
        }).start();
    }

    private String form() throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return form.toString();
    }
}
