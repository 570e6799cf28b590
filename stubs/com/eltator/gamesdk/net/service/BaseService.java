// Working replacement for the game SDK's API addresses: each on the base URL from the system
// property "eltator.server" (the stand-in server on this machine).
package com.eltator.gamesdk.net.service;

public class BaseService {

    public static String baseUrl() {
        return System.getProperty("eltator.server", "http://localhost:8080");
    }

    public static String API_GET_AD_CONFIG() {
        return baseUrl() + "/ad/config";
    }

    public static String API_AD_REPORT_LOG() {
        return baseUrl() + "/ad/report";
    }

    public static String API_AD_FEEDBACK() {
        return baseUrl() + "/ad/feedback";
    }

    public static String SDK_UP_DATA() {
        return baseUrl() + "/sdk/updata";
    }

    public static String SDK_UP_INFO() {
        return baseUrl() + "/sdk/upinfo";
    }
}
