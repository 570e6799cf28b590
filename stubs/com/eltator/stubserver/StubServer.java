// Stand-in for the game's server (not rebuilt): a local HTTP server on 127.0.0.1 that answers the ad
// config from stubs/server/ad_config.json ("{base}" there becomes its own address), answers every
// other post with success (or with the answer a test put for its path), serves stubs/server/files
// under /files/, and records every request with its form fields. start() points the "eltator.server"
// setting, which BaseService reads, at it.
package com.eltator.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {

    public static final String SUCCESS =
            "{\"ret\":0,\"msg\":\"ok\",\"errorCode\":0,\"errorMessage\":\"提交成功\"}";

    /** One request as the server got it. */
    public static class Request {
        public final String path;
        public final String query;
        public final Map<String, String> fields;

        Request(String path, String query, Map<String, String> fields) {
            this.path = path;
            this.query = query;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return path + (query == null ? "" : "?" + query) + " " + fields;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Answers for a path, in place of the default one. */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    private final File root;
    private final HttpServer server;

    private StubServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("eltator.server", baseUrl());
    }

    /** Starts the server on a free port, with its data under stubs/server of the working folder. */
    public static StubServer start() throws IOException {
        return new StubServer(new File("stubs/server"));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The recorded requests to a path. */
    public List<Request> requestsTo(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(new Request(path, exchange.getRequestURI().getRawQuery(), parseForm(body)));
        byte[] answer;
        int status = 200;
        if (path.startsWith("/files/")) {
            File file = new File(root, path.substring(1));
            if (file.isFile()) {
                answer = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                answer = new byte[0];
            }
        } else if (answers.containsKey(path)) {
            answer = answers.get(path).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/ad/config")) {
            String config = new String(Files.readAllBytes(new File(root, "ad_config.json").toPath()), StandardCharsets.UTF_8);
            answer = config.replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        } else {
            answer = SUCCESS.getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
