/*
 * Wraps the default SharedPreferences: reads go straight to it, while puts and removes gather in
 * one shared editor that apply() commits synchronously, then discards.
 */
package vee.android.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stand-in for the SimpleSharedPreferences helper (no published coordinates): the default
 * SharedPreferences with the editor kept open until apply().
 */
@SuppressWarnings("deprecation")
public class SimpleSharedPreferences {
    private final SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    public SimpleSharedPreferences(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private synchronized SharedPreferences.Editor editor() {
        if (mEditor == null) {
            mEditor = mPreferences.edit();
        }
        return mEditor;
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public synchronized SimpleSharedPreferences putString(String key, String value) {
        editor().putString(key, value);
        return this;
    }

    public synchronized SimpleSharedPreferences putBoolean(String key, boolean value) {
        editor().putBoolean(key, value);
        return this;
    }

    public synchronized SimpleSharedPreferences remove(String key) {
        editor().remove(key);
        return this;
    }

    public synchronized void apply() {
        if (mEditor != null) {
            mEditor.commit();
            mEditor = null;
        }
    }
}
