// Working replacement for the game SDK's answer of the V2 APIs: errorCode 0 is success.
package com.eltator.gamesdk.net.model;

public class BaseDataV2 {

    private int errorCode;
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
