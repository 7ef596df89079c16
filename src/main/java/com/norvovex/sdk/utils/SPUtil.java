/*
 * Wraps one private SharedPreferences file for the SDK. Each call looks the file up again by name.
 * The put methods write with commit, so they block until the value is on disk.
 */
package com.norvovex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own key-value store, one private preferences file.
 */
public class SPUtil {
    private static final String FILE_NAME = "hf_sdk_prefs";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A caller that takes the editor to batch several writes must call commit or apply on it
     * itself.
     */
    public static SharedPreferences.Editor getPreferenceEdit(Context context) {
        return getPreferences(context).edit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously, and the boolean it returns is ignored here.
        getPreferenceEdit(context).putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferenceEdit(context).putInt(key, value).commit();
    }
}
