/*
 * Works out once, at construction, whether data collection defaults to enabled. A value stored in
 * per-app shared preferences wins; otherwise the manifest meta-data entry with the same key is
 * used; otherwise the default is true.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import events.EventPublisher;

/**
 * Holds the data collection default flag. It is read from the shared preferences if stored there,
 * otherwise from the application's manifest meta-data.
 */
public class DataCollectionSettings {

    public final Context context;
    public final SharedPreferences preferences;
    public final EventPublisher owner;
    public boolean enabled;

    public DataCollectionSettings(Context context, String appName, EventPublisher owner) {
        // From API 24 the preferences live in device-protected storage, so they can be read before
        // the user first unlocks the device.
        if (Build.VERSION.SDK_INT >= 24) {
            context = context.createDeviceProtectedStorageContext();
        }
        this.context = context;
        // Each app name gets its own preferences file, so two app instances in one process keep
        // separate flags.
        this.preferences = context.getSharedPreferences("com.google.firebase.common.prefs:" + appName, 0);
        this.owner = owner;
        boolean defaultValue = true;
        if (preferences.contains("firebase_data_collection_default_enabled")) defaultValue = preferences.getBoolean("firebase_data_collection_default_enabled", true);
        else {
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    // 128 is PackageManager.GET_META_DATA; without it metaData would not be filled
                    // in.
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 128);
                    if (applicationInfo != null) {
                        Bundle bundle = applicationInfo.metaData;
                        if (bundle != null && bundle.containsKey("firebase_data_collection_default_enabled")) {
                            defaultValue = applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException unused) {
            }
        }
        this.enabled = defaultValue;
    }

}
