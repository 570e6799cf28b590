// Working replacement for the game SDK's error upload: posts the code and message to SDK_UP_INFO.
package com.eltator.gamesdk.net.service;

import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;

public class SystemService {

    private static final SystemService instance = new SystemService();

    public static SystemService getInstance() {
        return instance;
    }

    public void upInfoToServer(int code, String msg) {
        TwHttpUtils.getInstance().post().url(BaseService.SDK_UP_INFO())
                .addParams("code", String.valueOf(code))
                .addParams("msg", msg)
                .build()
                .execute(new CommomCallBack() {
                    @Override
                    public void onFailure(int errorCode, String er) {
                    }

                    @Override
                    public void onSucceed(String data, String sign, TwHttpRequest request) {
                    }
                });
    }
}
