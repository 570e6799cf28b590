/*
 * Response handler for ad report requests, tied to a FloorAdvRealize host, with the Type passed
 * straight to BaseCallback. Both onError and onNext are empty, so any outcome is dropped.
 */
package com.eltator.adv;

import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.model.BaseDataV2;

import java.lang.reflect.Type;

public class AdvReportCallback extends BaseCallback<BaseDataV2> {

    public final FloorAdvRealize host;

    public AdvReportCallback(FloorAdvRealize host, Type mType) {
        super(mType);
        this.host = host;
    }

    @Override
    public void onError(int statusCode, String errorMsg, String code, String content) {

    }

    @Override
    public void onNext(BaseDataV2 response) {

    }
}
