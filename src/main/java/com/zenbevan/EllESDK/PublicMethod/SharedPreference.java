package com.zenbevan.EllESDK.PublicMethod;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the private preference file of the given name; null when a key is not there.
 */
public class SharedPreference {

    private final SharedPreferences preferences;

    public SharedPreference(Context context, String fileName) {
        // MODE_PRIVATE keeps the file readable by this app only.
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void saveString(String key, String value) {
        // commit writes before it returns, so a new instance that reads right after sees the
        // value.
        preferences.edit().putString(key, value).commit();
    }
}
