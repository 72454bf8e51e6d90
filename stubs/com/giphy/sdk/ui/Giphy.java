// Local stand-in for the Giphy SDK 2.x entry point: configure keeps the key for the local
// catalogue in GPHCore.
package com.giphy.sdk.ui;

import android.content.Context;
import com.giphy.sdk.core.GPHCore;

public final class Giphy {
    private Giphy() {}

    public static void configure(Context context, String apiKey) {
        GPHCore.configure(context, apiKey);
    }
}
