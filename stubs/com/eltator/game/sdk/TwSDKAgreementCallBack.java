// Stand-in for the game SDK's agreement callback (the maker's SDK is not part of this project).
package com.eltator.game.sdk;

public interface TwSDKAgreementCallBack {

    void onAccept();
}
