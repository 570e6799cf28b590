// Working replacement for the game SDK's channel ids: the agent and site ids from the manifest
// meta-data ("ELTATOR_AGENTID", "ELTATOR_SITEID") and from assets/eltator.properties, "" when absent.
package com.eltator.gamesdk.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class CommonFunctionUtils {

    public static String getAgentId(Context context) {
        return metaData(context, "ELTATOR_AGENTID");
    }

    public static String getSiteId(Context context) {
        return metaData(context, "ELTATOR_SITEID");
    }

    public static String getAssetsAgentId(Context context) {
        return asset(context, "agent_id");
    }

    public static String getAssetsSiteId(Context context) {
        return asset(context, "site_id");
    }

    private static String metaData(Context context, String key) {
        Object value = TWHttpUtils.metaData(context).get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static String asset(Context context, String key) {
        try (InputStream in = context.getAssets().open("eltator.properties")) {
            Properties properties = new Properties();
            properties.load(in);
            return properties.getProperty(key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
