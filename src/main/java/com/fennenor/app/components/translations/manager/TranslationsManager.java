/*
 * Keeps translations as a map of maps, stored as JSON by Gson in the module-instance string
 * preference under the key translations. init sets up Restring with persistence turned off.
 * getTranslations parses the stored JSON, wrapping null when nothing is stored; setTranslations
 * overwrites the stored JSON and returns its argument.
 */
package com.fennenor.app.components.translations.manager;

import android.content.Context;

import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.util.Optional;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ice.restring.Restring;
import com.ice.restring.RestringConfig;

import java.lang.reflect.Type;
import java.util.Map;

public class TranslationsManager {

    private AppPreferences mAppPreferences;

    public TranslationsManager(AppPreferences appPreferences) {
        mAppPreferences = appPreferences;
    }

    public void init(Context ctx) {
        Restring.init(ctx, new RestringConfig.Builder()
                .persist(false)
                .build());
    }

    public Optional<Map<String, Map<String, String>>> getTranslations() {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass carries the full nested generic type to Gson at
        // runtime.
        Type type = new TypeToken<Map<String, Map<String, String>>>(){}.getType();
        Optional<String> json = mAppPreferences.getModuleInstanceStringPreference("translations");

        // Parses only when the preference is present, so an absent value never reaches fromJson.
        return new Optional<>(json.isEmpty() ? null : (Map<String, Map<String, String>>) gson.fromJson(json.get(), type));
    }

    public Map<String, Map<String, String>> setTranslations(Map<String, Map<String, String>> map) {
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, Map<String, String>>>(){}.getType();

        String json = gson.toJson(map, type);
        mAppPreferences.setModuleInstanceStringPreference("translations", json);

        return map;
    }
}
