/*
 * Stores the app's theme colours as Gson JSON strings in a private SharedPreferences file, one
 * entry per key, and reads them back as AppColor objects or as a list of them. Every read and
 * write first checks the key against colorKeys and throws UnknownColorKeyException for any other
 * key. The named getters catch that exception and return null. Access goes through a lazily
 * created singleton.
 */
package com.fennenor.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennenor.app.model.AppColor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppColorsManager {

    /**
     * Shared preference Id and name
     */
    private static final String PREFS_FILE = "AppColors";

    /**
     * Shared preferences keys
     */
    public static final String APP_TEXT_COLOR = "PREF_APP_TEXT_COLOR";
    public static final String MENU_BACKGROUND_COLOR = "PREF_MENU_BACKGROUND_COLOR";
    public static final String MENU_TEXT_COLOR = "PREF_MENU_TEXT_COLOR";
    public static final String BUTTON_BACKGROUND_COLOR = "PREF_BUTTON_BACKGROUND_COLOR";
    public static final String BUTTON_TEXT_COLOR = "PREF_BUTTON_TEXT_COLOR";
    public static final String HEADER_BACKGROUND_COLOR = "PREF_HEADER_BACKGROUND_COLOR";
    public static final String HEADER_TEXT_COLOR = "PREF_HEADER_TEXT_COLOR";
    public static final String LIST_COLORS = "PREF_LIST_COLORS";
    public static final String SPINNER_COLOR = "PREF_SPINNER_COLOR";

    /**
     * Whitelist checked by getColor, getColors and both update methods; LIST_COLORS holds a JSON
     * array, the other keys a single object.
     */
    private final static ArrayList<String> colorKeys = new ArrayList<String>();
    static {
        colorKeys.add(APP_TEXT_COLOR);
        colorKeys.add(BUTTON_BACKGROUND_COLOR);
        colorKeys.add(BUTTON_TEXT_COLOR);
        colorKeys.add(HEADER_BACKGROUND_COLOR);
        colorKeys.add(HEADER_TEXT_COLOR);
        colorKeys.add(LIST_COLORS);
        colorKeys.add(MENU_BACKGROUND_COLOR);
        colorKeys.add(MENU_TEXT_COLOR);
        colorKeys.add(SPINNER_COLOR);
    }

    /**
     * Singleton stuff
     */
    private final SharedPreferences mPreferences;
    /**
     * Created on the first getInstance call with that call's context; contexts passed on later
     * calls are ignored.
     */
    private static AppColorsManager instance = null;
    protected AppColorsManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }
    public static AppColorsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppColorsManager(context);
        }
        return instance;
    }

    /**
     * Removes every stored colour, after which the getters return null because each read falls
     * back to an empty string.
     */
    public void clear() {
        mPreferences.edit().clear().apply();
    }

    /**
     * General app colors
     */
    public AppColor getAppTextColor() {
        try {
            return getColor(APP_TEXT_COLOR);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Menu colors
     */
    public AppColor getMenuBackgroundColor() {
        try {
            return getColor(MENU_BACKGROUND_COLOR);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AppColor getMenuTextColor() {
        try {
            return getColor(MENU_TEXT_COLOR);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Button colors
     */
    public AppColor getButtonBackgroundColor() {
        try {
            return getColor(BUTTON_BACKGROUND_COLOR);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AppColor getButtonTextColor() {
        try {
            return getColor(BUTTON_TEXT_COLOR);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Header colors
     */
    public AppColor getHeaderBackgroundColor() {
        try {
            return getColor(HEADER_BACKGROUND_COLOR);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the SPINNER_COLOR entry.
     */
    public AppColor getHighlightColor() {
        try {
            return getColor(SPINNER_COLOR);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AppColor getHeaderTextColor() {
        try {
            return getColor(HEADER_TEXT_COLOR);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get list colors
     */
    public ArrayList<AppColor> getListColors() {
        try {
            return getColors(LIST_COLORS);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A key that was never written reads as the empty string, which Gson turns into null, so
     * callers get null rather than a default colour.
     */
    public AppColor getColor(String colorKey) throws UnknownColorKeyException {
        if (!colorKeys.contains(colorKey)) {
            throw new UnknownColorKeyException(colorKey);
        }

        String json = mPreferences.getString(colorKey, "");
        return new Gson().fromJson(json, AppColor.class);
    }

    /**
     * Parses a JSON array instead of one object; the TypeToken keeps AppColor as the element type,
     * which a plain ArrayList class would lose to erasure, leaving Gson to build generic maps.
     */
    public ArrayList<AppColor> getColors(String colorsKey) throws UnknownColorKeyException {
        if (!colorKeys.contains(colorsKey)) {
            throw new UnknownColorKeyException(colorsKey);
        }
        Gson gson = new Gson();
        String json = mPreferences.getString(colorsKey, "");
        Type type = new TypeToken<ArrayList<AppColor>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Serialises the colour and stores it with apply, which updates the in-memory preferences at
     * once and writes to disk in the background, so a following getColor already sees the new
     * value.
     */
    public void update(String key, AppColor color) throws UnknownColorKeyException {
        if (!colorKeys.contains(key)) {
            throw new UnknownColorKeyException(key);
        }

        String json = new Gson().toJson(color);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Stores the list as one JSON array under the key; two colours become a two-element array that
     * getColors reads back in the same order.
     */
    public void update(String key, ArrayList<AppColor> colors) throws UnknownColorKeyException {
        if (!colorKeys.contains(key)) {
            throw new UnknownColorKeyException(key);
        }

        Gson gson = new Gson();
        String json = gson.toJson(colors, new TypeToken<ArrayList<AppColor>>() {}.getType());
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Checked exception whose message is the rejected key.
     */
    public static class UnknownColorKeyException extends Exception {
        public UnknownColorKeyException(String key) {
            super(key);
        }
    }

}
