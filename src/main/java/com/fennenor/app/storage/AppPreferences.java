/*
 * Stores app-wide settings for the session, container, auth, language, audio and analytics in one
 * SimpleSharedPreferences store, and most setters apply their change and return this for chaining.
 * Values tied to the current module instance go through the setModuleInstance*Preference methods,
 * which record each key name in a comma-joined list under PREFS_MODULE_INSTANCE so that reset can
 * delete them together. Structured values such as the terms field, the privacy links, the channels
 * and the enabled locales are kept as Gson JSON strings. reset clears session and user data, while
 * resetContainer clears only the four container keys.
 */
package com.fennenor.app.storage;

import android.content.Context;

import com.fennenor.app.R;
import com.fennenor.app.model.FormField;
import com.fennenor.app.model.PrivacyPolicyLink;
import com.fennenor.app.util.Optional;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import vee.android.lib.SimpleSharedPreferences;

public class AppPreferences {

  private static final String APP_SESSION = "APP_SESSION";

  /**
   * Returned by getGoogleAnalyticsId whenever no tracking id is stored, including after
   * setGoogleAnalyticsId(null).
   */
  public static final String DEFAULT_GA_TRACKING_ID = "UA-00000000-0";

  private static final String COMPANY_ID_TITLE = "COMPANY_ID_TITLE";
  private static final String PREFS_ENABLED_LOCALES = "PREFS_ENABLED_LOCALES";
  private static final String PREFS_AUTH_TOKEN = "TOKEN";
  private static final String PREFS_NAME = "NAME";
  private static final String PREFS_PUBLIC_TOKEN = "PUBLIC_TOKEN";
  private static final String PREFS_USER_PHOTO = "PREFS_USER_PHOTO";
  private static final String PREFS_LOCALE = "PREFS_LOCALE";
  private static final String PREFS_RECOVER_PASSWORD_TOKEN = "PREFS_RECOVER_PASSWORD_TOKEN";
  private static final String PREFS_SSO_START_URL = "PREFS_SSO_START_URL";
  private static final String PREFS_SSO_END_URL = "PREFS_SSO_END_URL";
  private static final String PREFS_BACKOFFICE_URL = "PREFS_BACKOFFICE_URL";
  private static final String PREFS_LOGIN_STATE = "LOGIN_STATE";
  private static final String PREFS_CONTAINER_TOKEN = "CONTAINER_TOKEN";
  private static final String PREFS_CONTAINER_NAME = "CONTAINER_NAME";
  private static final String PREFS_CONTAINER_DOMAIN = "CONTAINER_DOMAIN";
  private static final String PREFS_SINGLE_MODULE_APP = "PREFS_SINGLE_MODULE_APP";
  private static final String PREFS_CONTAINER_SLOGAN = "CONTAINER_SLOGAN";
  private static final String PREFS_MUTE_BACKGROUND_MUSIC = "MUTE";
  private static final String PREFS_MUTE_SOUND_EFFECTS = "PREFS_MUTE_SOUND_EFFECTS";
  private static final String PREFS_SUBSCRIBED_CHANNELS = "PREFS_SUBSCRIBED_CHANNELS";
  private static final String PREFS_GOOGLE_ANALYTICS_TRACKING_ID = "PREFS_GOOGLE_ANALYTICS_TRACKING_ID";
  private static final String PREFS_PUSH_NOTIFICATIONS_VERSION = "PUSH_NOTIFICATIONS_VERSION";
  private static final String PREFS_PRIVACY_POLICY_LINKS = "PREFS_PRIVACY_POLICY_LINKS";
  private static final String PREFS_INNOVATION_CYCLES_ENABLED = "PREFS_INNOVATION_CYCLES_ENABLED";
  private static final String PREFS_TERMS_AND_CONDITIONS_FIELD = "PREFS_TERMS_AND_CONDITIONS_FIELD";
  /**
   * Holds the comma-joined names of every key written through the module-instance setters, for
   * example ",COMPANY_ID_TITLE,PREFS_PRIVACY_POLICY_LINKS".
   */
  private static final String PREFS_MODULE_INSTANCE = "PREFS_MODULE_INSTANCE";

  private final Context mContext;
  private final SimpleSharedPreferences mPreferences;
  /**
   * Feature flags live in their own store; reset also calls its reset.
   */
  private final FeaturesPreferences mFeatures;

  public AppPreferences(Context context) {
    mContext = context;
    mPreferences = new SimpleSharedPreferences(context);
    mFeatures = new FeaturesPreferences(context);
  }

  /**
   * Read through the module-instance getter, so the result is empty until a title has been stored.
   */
  public Optional<String> getCompanyIdFieldTitle() {
    return getModuleInstanceStringPreference(COMPANY_ID_TITLE);
  }

  public AppPreferences setCompanyIdFieldTitle(String title) {
    // A null title deletes the stored value and commits at once; the key name stays in the tracked
    // module-instance list.
    if (title == null) {
      mPreferences.remove(COMPANY_ID_TITLE);
      mPreferences.apply();
      return this;
    }
    setModuleInstanceStringPreference(COMPANY_ID_TITLE, title);
    return this;
  }

  public Optional<FormField> getTermsAndConditionsField() {
    Gson gson = new Gson();
    Type type = new TypeToken<FormField>(){}.getType();
    Optional<String> string = getModuleInstanceStringPreference(PREFS_TERMS_AND_CONDITIONS_FIELD);
    // An absent key gives an empty Optional; otherwise the stored JSON is parsed back into a
    // FormField.
    return new Optional<>(string.isEmpty() ? null : (FormField) gson.fromJson(string.get(), type));
  }

  public AppPreferences setTermsAndConditionsField(Optional<FormField> field) {
    // An empty Optional deletes the stored field instead of writing JSON for it.
    if (field.isEmpty()) {
      mPreferences.remove(PREFS_TERMS_AND_CONDITIONS_FIELD);
      mPreferences.apply();
      return this;
    }
    Gson gson = new Gson();
    Type type = new TypeToken<FormField>(){}.getType();
    setModuleInstanceStringPreference(PREFS_TERMS_AND_CONDITIONS_FIELD, gson.toJson(field.get(), type));
    return this;
  }

  public ArrayList<PrivacyPolicyLink> getPrivacyPolicyLinks() {
    Gson gson = new Gson();
    Type type = new TypeToken<ArrayList<PrivacyPolicyLink>>(){}.getType();
    Optional<String> string = getModuleInstanceStringPreference(PREFS_PRIVACY_POLICY_LINKS);
    // When nothing is stored, a new empty list is returned instead of null.
    return string.isEmpty() ? new ArrayList<>() : gson.fromJson(string.get(), type);
  }

  public AppPreferences setPrivacyPolicyLinks(ArrayList<PrivacyPolicyLink> privacyPolicyLinks) {
    Gson gson = new Gson();
    Type type = new TypeToken<ArrayList<PrivacyPolicyLink>>(){}.getType();
    String json = gson.toJson(privacyPolicyLinks, type);
    // Stored under a tracked module-instance key, so reset removes the links.
    setModuleInstanceStringPreference(PREFS_PRIVACY_POLICY_LINKS, json);
    return this;
  }

  public boolean hasInnovationCyclesEnabled() {
    // Defaults to false when never set.
    return mPreferences.getBoolean(PREFS_INNOVATION_CYCLES_ENABLED, false);
  }

  public AppPreferences setInnovationCyclesEnabled(boolean enabled) {
    mPreferences.putBoolean(PREFS_INNOVATION_CYCLES_ENABLED, enabled);
    mPreferences.apply();
    return this;
  }

  public Optional<String> getBackofficeUrl() {
    return new Optional<>(mPreferences.getString(PREFS_BACKOFFICE_URL, null));
  }

  public AppPreferences setBackofficeUrl(Optional<String> url) {
    // Either branch only stages the change; the single apply below commits it.
    if (url.isEmpty()) {
      mPreferences.remove(PREFS_BACKOFFICE_URL);
    } else {
      mPreferences.putString(PREFS_BACKOFFICE_URL, url.get());
    }
    mPreferences.apply();
    return this;
  }

  /**
   * Removes each key named in the tracked list and commits once; the list under
   * PREFS_MODULE_INSTANCE is not itself removed here.
   */
  private void clearModuleInstancePreferences() {
    String moduleInstanceKeys = mPreferences.getString(PREFS_MODULE_INSTANCE, "");
    for (String key : moduleInstanceKeys.split(",")) {
      mPreferences.remove(key);
    }
    mPreferences.apply();
  }

  /**
   * Scans the comma-joined list for an exact match and appends only new names, so each key is
   * listed once.
   */
  private void addModuleInstanceKeyPreferenceIfNotExists(String key) {
    String moduleInstanceKeys = mPreferences.getString(PREFS_MODULE_INSTANCE, "");
    boolean exists = false;
    for (String k : moduleInstanceKeys.split(",")) {
      if (k.equals(key)) {
        exists = true;
        break;
      }
    }
    if (exists) {
      return;
    }
    // Example: with an empty list, key "A" is stored as ",A"; adding "B" gives ",A,B"; adding "A"
    // again finds a match and writes nothing.
    moduleInstanceKeys += "," + key;
    mPreferences.putString(PREFS_MODULE_INSTANCE, moduleInstanceKeys);
    mPreferences.apply();
  }

  public Optional<String> getModuleInstanceStringPreference(String key) {
    // The presence check makes an unset key come back as an empty Optional.
    if (!mPreferences.contains(key)) {
      return new Optional<>(null);
    }
    return new Optional<>(mPreferences.getString(key, null));
  }

  public void setModuleInstanceStringPreference(String key, String value) {
    // The key is registered before its value is written so that reset can find and remove it.
    addModuleInstanceKeyPreferenceIfNotExists(key);
    mPreferences.putString(key, value);
    mPreferences.apply();
  }

  /**
   * Removes the value only; the key name remains in the tracked module-instance list.
   */
  public void removeModuleInstancePreference(String key) {
    mPreferences.remove(key);
    mPreferences.apply();
  }

  public Optional<Boolean> getModuleInstanceBooleanPreference(String key) {
    // The presence check separates an unset key from one stored as false; the false default below
    // is not reached for a missing key.
    if (!mPreferences.contains(key)) {
      return new Optional<>(null);
    }
    return new Optional<>(mPreferences.getBoolean(key, false));
  }

  public void setModuleInstanceBooleanPreference(String key, boolean value) {
    addModuleInstanceKeyPreferenceIfNotExists(key);
    mPreferences.putBoolean(key, value);
    mPreferences.apply();
  }

  public String getPushNotificationsVersion() {
    // An empty string is returned when no version has been stored.
    return mPreferences.getString(PREFS_PUSH_NOTIFICATIONS_VERSION, "");
  }

  public AppPreferences setPushNotificationsVersion(String version) {
    mPreferences.putString(PREFS_PUSH_NOTIFICATIONS_VERSION, version);
    mPreferences.apply();
    return this;
  }

  /**
   * Removes the four container keys in one apply; afterwards the getters fall back to their
   * resource or fixed defaults and hasContainerToken returns false.
   */
  public void resetContainer() {
    mPreferences.remove(PREFS_CONTAINER_NAME);
    mPreferences.remove(PREFS_CONTAINER_SLOGAN);
    mPreferences.remove(PREFS_CONTAINER_DOMAIN);
    mPreferences.remove(PREFS_CONTAINER_TOKEN);
    mPreferences.apply();
  }

  /**
   * Clears the Crashlytics user id, then the tracked module-instance keys (committed by their own
   * apply), then the session, auth, user and locale keys, restores the audio defaults and resets
   * the feature store.
   */
  public void reset() {
    FirebaseCrashlytics.getInstance().setUserId("");
    clearModuleInstancePreferences();
    mPreferences.remove(APP_SESSION);
    mPreferences.remove(PREFS_BACKOFFICE_URL);
    mPreferences.remove(PREFS_SINGLE_MODULE_APP);
    mPreferences.remove(PREFS_AUTH_TOKEN);
    mPreferences.remove(PREFS_LOGIN_STATE);
    mPreferences.remove(PREFS_LOCALE);
    mPreferences.remove(PREFS_NAME);
    mPreferences.remove(PREFS_PUBLIC_TOKEN);
    mPreferences.remove(PREFS_USER_PHOTO);
    // The removals above have no apply of their own; the apply inside setBackgroundMusicMuted
    // commits them. Muted music and unmuted effects match the getters' defaults.
    setBackgroundMusicMuted(true);
    setSoundFXMuted(false);
    mFeatures.reset();
  }

  public boolean isSingleModuleApp() {
    return mPreferences.getBoolean(PREFS_SINGLE_MODULE_APP, false);
  }

  public AppPreferences setSingleModuleApp(boolean isSingleModuleApp) {
    mPreferences.putBoolean(PREFS_SINGLE_MODULE_APP, isSingleModuleApp);
    mPreferences.apply();
    return this;
  }

  public String getGoogleAnalyticsId() {
    // Falls back to DEFAULT_GA_TRACKING_ID when nothing is stored.
    return mPreferences.getString(PREFS_GOOGLE_ANALYTICS_TRACKING_ID, DEFAULT_GA_TRACKING_ID);
  }

  public AppPreferences setGoogleAnalyticsId(String id) {
    // A null id removes the key so the getter returns the default again.
    if (id == null) {
      mPreferences.remove(PREFS_GOOGLE_ANALYTICS_TRACKING_ID).apply();
      return this;
    }
    mPreferences.putString(PREFS_GOOGLE_ANALYTICS_TRACKING_ID, id);
    mPreferences.apply();
    return this;
  }

  /*
   * =========
   * FEATURES
   * =========
   */

  public FeaturesPreferences getFeatures() {
    return mFeatures;
  }

  /*
   * =========
   * CONTAINER
   * =========
   */

  public boolean hasHardCodedContainerToken() {
    // A non-empty container_token resource means a token is built into the app.
    return mContext.getString(R.string.container_token).length() > 0;
  }

  public String getHardCodedContainerToken() {
    return mContext.getString(R.string.container_token);
  }

  public AppPreferences startSession() {
    // A fresh random UUID replaces any session id already stored.
    mPreferences.putString(APP_SESSION, UUID.randomUUID().toString());
    mPreferences.apply();
    return this;
  }

  public String getSession() {
    // Starts a session on first use, so callers need not call startSession first.
    if (!mPreferences.contains(APP_SESSION)) {
      startSession();
    }
    return mPreferences.getString(APP_SESSION, "");
  }

  public boolean hasContainerToken() {
    // Requires a stored key, so the resource fallback of getContainerToken alone does not count; a
    // stored empty string also fails the length check.
    return mPreferences.contains(PREFS_CONTAINER_TOKEN) && getContainerToken().length() > 0;
  }

  public String getContainerToken() {
    // Without a stored token this returns the container_token resource, which may be empty.
    return mPreferences.getString(PREFS_CONTAINER_TOKEN, mContext.getString(R.string.container_token));
  }

  public AppPreferences setContainerToken(String token) {
    // The token is also attached to crash reports under the key "container".
    FirebaseCrashlytics.getInstance().setCustomKey("container", token);
    mPreferences.putString(PREFS_CONTAINER_TOKEN, token);
    mPreferences.apply();
    return this;
  }

  public String getContainerName() {
    // Defaults to the app_name resource when no container name is stored.
    return mPreferences.getString(PREFS_CONTAINER_NAME, mContext.getString(R.string.app_name));
  }

  public AppPreferences setContainerName(String name) {
    mPreferences.putString(PREFS_CONTAINER_NAME, name);
    mPreferences.apply();
    return this;
  }

  public String getContainerDomain() {
    // Defaults to a fixed domain when none is stored.
    return mPreferences.getString(PREFS_CONTAINER_DOMAIN, "www.company.example");
  }

  public AppPreferences setContainerDomain(String domain) {
    mPreferences.putString(PREFS_CONTAINER_DOMAIN, domain);
    mPreferences.apply();
    return this;
  }

  public String getContainerSlogan() {
    // Defaults to the funniest_way_to_learn resource when no slogan is stored.
    return mPreferences.getString(PREFS_CONTAINER_SLOGAN, mContext.getString(R.string.funniest_way_to_learn));
  }

  public AppPreferences setContainerSlogan(String slogan) {
    mPreferences.putString(PREFS_CONTAINER_SLOGAN, slogan);
    mPreferences.apply();
    return this;
  }

  /*
   * ====
   * AUTH
   * ====
   */

  public boolean hasAuthToken() {
    // Checks presence only, so a stored empty token still counts as present.
    return mPreferences.contains(PREFS_AUTH_TOKEN);
  }

  public String getAuthToken() {
    return mPreferences.getString(PREFS_AUTH_TOKEN, "");
  }

  public AppPreferences setAuthToken(String token) {
    // Storing an auth token also discards any recover-password token, committed together by the
    // apply below.
    mPreferences.remove(PREFS_RECOVER_PASSWORD_TOKEN);
    mPreferences.putString(PREFS_AUTH_TOKEN, token);
    mPreferences.apply();
    return this;
  }

  public String getName() {
    return mPreferences.getString(PREFS_NAME, "");
  }

  public AppPreferences setName(String name) {
    mPreferences.putString(PREFS_NAME, name);
    mPreferences.apply();
    // The name is also attached to crash reports under the key "Name".
    FirebaseCrashlytics.getInstance().setCustomKey("Name", name);
    return this;
  }

  public List<String> getSubscribedChannels() {
    Gson gson = new GsonBuilder().create();
    String json = mPreferences.getString(PREFS_SUBSCRIBED_CHANNELS, "[]");
    // A missing key yields "[]"; a blank value or the literal "null" (what Gson writes for a null
    // list) is also treated as an empty array.
    if (json.trim().length() == 0 || json.trim().equals("null")) {
      json = "[]";
    }
    // Arrays.asList returns a fixed-size list, so callers cannot add or remove channels on it.
    return Arrays.asList(gson.fromJson(json, String[].class));
  }

  public AppPreferences setSubscribedChannels(List<String> channels) {
    Gson gson = new GsonBuilder().create();
    // A null list is stored as "null", which getSubscribedChannels reads back as an empty list.
    mPreferences.putString(PREFS_SUBSCRIBED_CHANNELS, gson.toJson(channels));
    mPreferences.apply();
    return this;
  }

  public boolean hasPublicToken() {
    return mPreferences.contains(PREFS_PUBLIC_TOKEN);
  }

  public String getPublicToken() {
    return mPreferences.getString(PREFS_PUBLIC_TOKEN, "");
  }

  public AppPreferences setPublicToken(String token) {
    mPreferences.putString(PREFS_PUBLIC_TOKEN, token);
    mPreferences.apply();
    return this;
  }

  public String getPhotoUrl() {
    return mPreferences.getString(PREFS_USER_PHOTO, "");
  }

  public AppPreferences setPhotoUrl(String url) {
    mPreferences.putString(PREFS_USER_PHOTO, url);
    mPreferences.apply();
    return this;
  }

  public boolean hasPhotoUrl() {
    return mPreferences.contains(PREFS_USER_PHOTO);
  }

  /*
   * =================
   * LANGUAGE SETTINGS
   * =================
   */

  public Locale getUiLocale() {
    String culture = getCulture();
    // Splits the culture on "_": "pt_br" gives Locale("pt", "BR"), while "en" gives Locale("en").
    String[] lang = culture.split("_");

    if(lang.length > 1) {
      return new Locale(lang[0], lang[1].toUpperCase());
    } else {
      return new Locale(lang[0]);
    }
  }

  public String getCulture() {
    String culture = mPreferences.getString(PREFS_LOCALE, null);
    // Without a stored culture the default locale is normalised but not saved: "en_US" stays
    // "en_US", and "en_US_POSIX" becomes "en_US".
    if (culture == null) {
      culture = Locale.getDefault().toString();
      String[] lang = culture.split("_");
      if(lang.length > 1) {
        culture = lang[0] + "_" + lang[1].toUpperCase();
      } else {
        culture = lang[0];
      }
    }
    return culture;
  }

  public AppPreferences setCulture(String culture) {
    mPreferences.putString(PREFS_LOCALE, culture);
    mPreferences.apply();
    return this;
  }

  private boolean hasStoredCulture() {
    return mPreferences.contains(PREFS_LOCALE);
  }

  public Optional<String> getRecoverPassword() {
    return new Optional<>(mPreferences.getString(PREFS_RECOVER_PASSWORD_TOKEN, null));
  }

  public void setRecoverPassword(Optional<String> token) {
    if (token.isEmpty()) {
      mPreferences.remove(PREFS_RECOVER_PASSWORD_TOKEN);
    } else {
      mPreferences.putString(PREFS_RECOVER_PASSWORD_TOKEN, token.get());
    }
    mPreferences.apply();
  }

  public Optional<String> getSsoStartUrl() {
    return new Optional<>(mPreferences.getString(PREFS_SSO_START_URL, null));
  }

  public Optional<String> getSsoEndUrl() {
    return new Optional<>(mPreferences.getString(PREFS_SSO_END_URL, null));
  }

  /**
   * Each URL is removed or stored on its own, and one apply commits both.
   */
  public void setSsoUrls(Optional<String> startUrl, Optional<String> endUrl) {
    if (startUrl.isEmpty()) {
      mPreferences.remove(PREFS_SSO_START_URL);
    } else {
      mPreferences.putString(PREFS_SSO_START_URL, startUrl.get());
    }
    if (endUrl.isEmpty()) {
      mPreferences.remove(PREFS_SSO_END_URL);
    } else {
      mPreferences.putString(PREFS_SSO_END_URL, endUrl.get());
    }
    mPreferences.apply();
  }

  public void updateEnabledCultures(ArrayList<com.fennenor.app.model.Locale> locales) {
    Gson gson = new Gson();
    Type type = new TypeToken<ArrayList<com.fennenor.app.model.Locale>>(){}.getType();
    // The list is always stored, but a culture is chosen only when none is stored yet.
    String json = gson.toJson(locales, type);
    mPreferences.putString(PREFS_ENABLED_LOCALES, json);
    mPreferences.apply();
    if (hasStoredCulture()) {
      return;
    }
    // select correct culture
    String language = mContext.getResources().getConfiguration().locale.getLanguage();
    for (com.fennenor.app.model.Locale locale : locales) {
      if (locale.getCode().startsWith(language)) {
        setCulture(locale.getCode());
        return;
      }
    }
    // No code matched, so the first locale is chosen; the list must not be empty when no culture
    // is stored.
    setCulture(locales.get(0).getCode());
  }

  public ArrayList<com.fennenor.app.model.Locale> getEnabledLocales() {
    Gson gson = new Gson();
    Type type = new TypeToken<ArrayList<com.fennenor.app.model.Locale>>(){}.getType();
    return gson.fromJson(mPreferences.getString(PREFS_ENABLED_LOCALES, ""), type);
  }

  /*
   * ==============
   * AUDIO SETTINGS
   * ==============
   */

  public boolean isBackgroundMusicMuted() {
    // Background music starts muted when never set.
    return mPreferences.getBoolean(PREFS_MUTE_BACKGROUND_MUSIC, true);
  }

  public AppPreferences setBackgroundMusicMuted(boolean mute) {
    mPreferences.putBoolean(PREFS_MUTE_BACKGROUND_MUSIC, mute);
    mPreferences.apply();
    return this;
  }

  public boolean isSoundFXMuted() {
    // Sound effects start unmuted when never set.
    return mPreferences.getBoolean(PREFS_MUTE_SOUND_EFFECTS, false);
  }

  public AppPreferences setSoundFXMuted(boolean mute) {
    mPreferences.putBoolean(PREFS_MUTE_SOUND_EFFECTS, mute);
    mPreferences.apply();
    return this;
  }
}
