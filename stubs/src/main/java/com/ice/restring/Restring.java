package com.ice.restring;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Restring library (not served by any registry here): it keeps the strings the
 * app hands it per language and serves them, through the wrapped context, in place of the
 * resource strings of the same name.
 */
public final class Restring {

    private static final Map<String, Map<String, String>> sStrings = new HashMap<>();
    private static RestringConfig sConfig;

    private Restring() {
    }

    public static void init(Context context, RestringConfig config) {
        sConfig = config;
    }

    public static void setString(String language, String key, String value) {
        synchronized (sStrings) {
            Map<String, String> strings = sStrings.get(language);
            if (strings == null) {
                strings = new HashMap<>();
                sStrings.put(language, strings);
            }
            strings.put(key, value);
        }
    }

    static String getString(String language, String key) {
        synchronized (sStrings) {
            Map<String, String> strings = sStrings.get(language);
            return strings == null ? null : strings.get(key);
        }
    }

    public static Context wrapContext(Context base) {
        return new RestringContextWrapper(base);
    }

    private static class RestringContextWrapper extends ContextWrapper {
        private Resources mResources;

        RestringContextWrapper(Context base) {
            super(base);
        }

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (mResources == null || mResources.getConfiguration() != base.getConfiguration()) {
                mResources = new RestringResources(base);
            }
            return mResources;
        }
    }

    @SuppressWarnings("deprecation")
    private static class RestringResources extends Resources {
        RestringResources(Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        private String lookup(int id) {
            try {
                Locale locale = getConfiguration().locale;
                return Restring.getString(locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage(),
                        getResourceEntryName(id));
            } catch (NotFoundException e) {
                return null;
            }
        }

        @Override
        public CharSequence getText(int id) throws NotFoundException {
            String value = lookup(id);
            return value != null ? value : super.getText(id);
        }

        @Override
        public String getString(int id) throws NotFoundException {
            String value = lookup(id);
            return value != null ? value : super.getString(id);
        }

        @Override
        public String getString(int id, Object... formatArgs) throws NotFoundException {
            String value = lookup(id);
            return value != null ? String.format(value, formatArgs) : super.getString(id, formatArgs);
        }
    }
}
