/*
 * Reads the download and upload byte totals from the default shared preferences and returns 0 when
 * nothing was stored.
 */
package com.rennenor.vpnturbo.utility;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DataUsageStore {

    private static SharedPreferences preferences;

    public static long getDownloadedData() {
        return getPreferences().getLong("downloaded_data", 0);
    }

    public static long getUploadedData() {
        return getPreferences().getLong("uploaded_data", 0);
    }

    /**
     * Synchronized lazy lookup that caches one preferences instance; it needs MyApplication's
     * instance, so it must not run before MyApplication.onCreate has stored it.
     */
    private synchronized static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        }
        return preferences;
    }
}
