/*
 * Reads and writes booleans and strings in one private preferences file; unset booleans read as
 * false and unset strings as an empty string. The key fields name the subscription flag, its
 * purchase time, its product id and a privacy-policy flag.
 */
package com.rennenor.vpnturbo.utility;

import android.content.Context;

public class PrefsHelper {

    private static String prefsName = "com.rennenor.vpnturbo";
    public static String subscribeKey = "subscribe";
    public static String subTimeKey = "sub_time";
    public static String subIdKey = "sub_id";
    /**
     * The package name is prepended, so this key is distinct from a plain "privacy_policy" key.
     */
    public static String privacyPolicyKey = "com.rennenor.vpnturbo"+"privacy_policy";

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates memory at once and writes to disk asynchronously, so a following get
        // already sees the new value.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString(key, "");
    }

}
