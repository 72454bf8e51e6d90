// Local stand-in for the Facebook SDK's static getters (its login server cannot be had here).
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {}

    public static String getSdkVersion() {
        return "16.0.0";
    }

    public static String getGraphApiVersion() {
        return "v16.0";
    }
}
