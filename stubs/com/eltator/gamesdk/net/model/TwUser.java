// Stand-in for the game SDK's signed-in user (sign-in is not rebuilt).
package com.eltator.gamesdk.net.model;

public class TwUser {

    private final boolean suc;
    private final int userID;
    private final String token;

    public TwUser(boolean suc, int userID, String token) {
        this.suc = suc;
        this.userID = userID;
        this.token = token;
    }

    public boolean isSuc() {
        return suc;
    }

    public int getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }
}
