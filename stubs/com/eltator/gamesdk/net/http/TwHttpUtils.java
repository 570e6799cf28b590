// Working replacement for the game SDK's HTTP entry point.
package com.eltator.gamesdk.net.http;

import java.util.UUID;

/**
 * post and postV2 give identical builders; traceId never changes.
 */
public class TwHttpUtils {

    private static final TwHttpUtils instance = new TwHttpUtils();

    private final String traceId = UUID.randomUUID().toString();

    public static TwHttpUtils getInstance() {
        return instance;
    }

    public PostFormV2Builder post() {
        return new PostFormV2Builder();
    }

    public PostFormV2Builder postV2() {
        return new PostFormV2Builder();
    }

    public String getTraceId() {
        return traceId;
    }
}
