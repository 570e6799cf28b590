// Working replacement for the game SDK's form POST builder.
package com.eltator.gamesdk.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class PostFormV2Builder {

    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public PostFormV2Builder url(String url) {
        this.url = url;
        return this;
    }

    /** The SDK's own form encryption is not rebuilt: the stand-in server reads plain forms. */
    public PostFormV2Builder setEncrypt(boolean encrypt) {
        return this;
    }

    /** The action of an up-data post, sent as the "do" field. */
    public PostFormV2Builder addDo(String action) {
        return addParams("do", action);
    }

    public PostFormV2Builder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public TwHttpRequest build() {
        return new TwHttpRequest(url, params);
    }
}
