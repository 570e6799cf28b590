// Stand-in for the game SDK's result listener (the maker's SDK is not part of this project).
package com.eltator.game.sdk;

import com.eltator.gamesdk.net.model.TwUser;

public interface TWSDKListener {

    void onResult(int code, String msg);

    void onAuthResult(TwUser authResult, boolean isAllowCallbackToCp);
}
