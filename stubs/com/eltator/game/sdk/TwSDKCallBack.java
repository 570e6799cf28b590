// Stand-in for the game SDK's main callback (the maker's SDK is not part of this project).
package com.eltator.game.sdk;

import com.eltator.gamesdk.net.model.ExtensionBean;
import com.eltator.gamesdk.net.model.TwUser;

public interface TwSDKCallBack {

    void onInitResult(int code);

    void onLoginResult(TwUser user);

    void onLogoutResult(int code);

    void onExitResult(boolean exit);

    void onPayResult(int code);

    void onExtension(ExtensionBean extensionBean);

    void onDeleteAccountResult(boolean success);
}
