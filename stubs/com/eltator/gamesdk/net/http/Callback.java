// Working replacement for the game SDK's HTTP callback on BaseData answers: ret 0 goes to onNext,
// any other ret and any failure (ret -1 when the server could not be reached) to onErrorData.
package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.net.model.BaseData;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public abstract class Callback<T extends BaseData> extends CommomCallBack {

    private final Type mType;

    public Callback(Type mType) {
        this.mType = mType;
    }

    protected abstract void onNext(T data);

    protected abstract void onError(int ret, String msg);

    public void onErrorData(int ret, String msg, String url, String mParameters) {
        onError(ret, msg);
    }

    @Override
    public void onFailure(int errorCode, String er) {
        onErrorData(errorCode, er, request.url, request.params.toString());
    }

    @Override
    public void onSucceed(String data, String sign, TwHttpRequest request) {
        T response;
        try {
            response = new Gson().fromJson(data, mType);
        } catch (RuntimeException e) {
            onFailure(-1, e.toString());
            return;
        }
        if (response.getRet() == 0) {
            onNext(response);
        } else {
            onErrorData(response.getRet(), response.getMsg(), request.url, request.params.toString());
        }
    }
}
