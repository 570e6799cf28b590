// Stand-in for the game SDK's configuration parameters: a plain key/value map.
package com.eltator.game.sdk;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {

    public final Map<String, String> values = new HashMap<>();

    public String getString(String key) {
        return values.get(key);
    }
}
