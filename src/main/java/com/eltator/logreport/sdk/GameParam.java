/*
 * Builds the shared set of game and device parameters that the report bus reads through
 * IGameParam. The first call to getGameParams fills one HashMap from static SDK fields, manifest
 * and assets lookups, signing-certificate digests, device data and a stored preference. It then
 * keeps the map in the field, so every later call returns that same instance without recomputing
 * anything.
 */
package com.eltator.logreport.sdk;

import android.content.Context;

import com.eltator.gamesdk.TwVersion;
import com.eltator.gamesdk.internal.MD5;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.CommonFunctionUtils;
import com.eltator.gamesdk.utils.GetSingInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.reportbus.DeviceParam;
import com.eltator.reportbus.IGameParam;
import com.eltator.reportbus.Inspector;

import java.util.HashMap;
import java.util.Random;

public class GameParam implements IGameParam {
    /**
     * Null until the first getGameParams call; after that it is the cached map, and every caller
     * receives and can modify the same instance.
     */
    private HashMap<String, String> gameParams;

    @Override
    public HashMap<String, String> getGameParams() {
        if (gameParams != null) return gameParams;
        // The context comes from the Inspector's application and drives the manifest, assets,
        // signature and preference lookups below.
        Context context = Inspector.getInspector().getApplication();
        gameParams = new HashMap<>();
        gameParams.put("appid", TwBaseInfo.gAppId);
        gameParams.put("app_key", TwBaseInfo.gAppKey);
        gameParams.put("kdVersion", TwVersion.getVersionName());
        gameParams.put("sdk_version", TwVersion.getVersionName());
        gameParams.put("sdk_version_code", String.valueOf(TwVersion.getVersionCode()));
        gameParams.put("mtype", String.valueOf(TWHttpUtils.getIntFromMateData(context, "ELTATOR_CHANNELID")));
        gameParams.put("agent_id", CommonFunctionUtils.getAgentId(context));
        gameParams.put("placeid", CommonFunctionUtils.getSiteId(context));
        gameParams.put("assets_agent_id", CommonFunctionUtils.getAssetsAgentId(context));
        gameParams.put("assets_placeid", CommonFunctionUtils.getAssetsSiteId(context));
        gameParams.put("signatureMD5", GetSingInfoUtils.signatureMD5(context));
        gameParams.put("signatureSHA1", GetSingInfoUtils.signatureSHA1(context));
        gameParams.put("signatureSHA256", GetSingInfoUtils.signatureSHA256(context));
        gameParams.put("os", DeviceParam.getOs());
        // One version name fills both version and app_version, just as the SDK version name above
        // fills both kdVersion and sdk_version.
        String version = DeviceParam.getAppVersionName();
        gameParams.put("version", version);
        gameParams.put("app_version", version);
        gameParams.put("app_version_code", DeviceParam.getAppVersionCode());
        // nextInt(65535) gives 0 to 65534, so key "k", millis 123456 and random 42 hash the string
        // "k12345642". Because the map is cached, request_id and trace_id keep their first-call
        // values.
        gameParams.put("request_id", MD5.getMD5String(TwBaseInfo.gAppKey + System.currentTimeMillis() + new Random().nextInt(65535)));
        gameParams.put("trace_id", TwHttpUtils.getInstance().getTraceId());

        // Read with "" as the default. MediaChannel.initLogReport writes this key when it finds a
        // channel, so whether that ran before the first build decides what is cached here.
        gameParams.put("media_site_id", (String) SPUtils.get(context, SPUtils.MEDIA_SITE_ID, ""));
        return gameParams;
    }
}
