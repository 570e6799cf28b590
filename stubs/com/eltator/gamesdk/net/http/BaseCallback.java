// Working replacement for the game SDK's typed HTTP callback: the JSON answer parsed into its type.
package com.eltator.gamesdk.net.http;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson parses answers into mType; parse errors reach onError as code -1.
 */
public abstract class BaseCallback<T> extends CommomCallBack {

    private final Type mType;

    public BaseCallback(Type mType) {
        this.mType = mType;
    }

    public abstract void onNext(T response);

    public abstract void onError(int statusCode, String errorMsg, String code, String content);

    @Override
    public void onFailure(int errorCode, String er) {
        onError(errorCode, er, "", request.url);
    }

    @Override
    public void onSucceed(String data, String sign, TwHttpRequest request) {
        T response;
        try {
            response = new Gson().fromJson(data, mType);
        } catch (RuntimeException e) {
            onError(-1, e.toString(), "", request.url);
            return;
        }
        onNext(response);
    }
}
