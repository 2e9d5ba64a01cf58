/*
 * Keeps local file paths for the app's branding images, plus an assets version string, in a
 * private SharedPreferences file named "Assets". Each Asset constant supplies the preference key
 * (its name) and the file name it matches. setAsset and clearAssetsCache also drop Picasso's
 * cached image for a path, so a changed file is loaded again.
 */
package com.fennenor.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennenor.app.SeiMaisApplication;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

public class AssetsPreferences {

  private static final String TAG = "AssetsPreferences";

  private static final String PREFS_ASSETS_VERSION = "PREFS_ASSETS_VERSION";

  public enum Asset {
    AppBackground("app-background", "jpg"),
    AppHeaderLogo("app-header-logo", "png"),
    AppLaunchBackground("app-launch-background", "jpg"),
    AppLaunchLogo("app-launch-logo", "png");

    private String mName;
    private String mExtension;

    Asset(String name, String extension) {
      mName = name;
      mExtension = extension;
    }

    public String getName() {
      return mName;
    }

    public boolean isAsset(File file) {
      // Example: AppHeaderLogo matches only a file named "app-header-logo.png".
      return file != null && file.getName().equals(mName+"."+mExtension);
    }
  }

  private final SharedPreferences mPreferences;
  /**
   * Maps each asset name to its constant; it is filled once in the constructor.
   */
  private final HashMap<String, Asset> mAssetsMap;

  public AssetsPreferences(Context context) {
    mPreferences = context.getSharedPreferences("Assets", Context.MODE_PRIVATE);
    mAssetsMap = new HashMap<>();
    for (Asset asset : Asset.values()) {
      mAssetsMap.put(asset.getName(), asset);
    }
  }

  public HashMap<String, Asset> getAssetsMap() {
    return mAssetsMap;
  }

  public String getAssetsVersion() {
    return mPreferences.getString(PREFS_ASSETS_VERSION, "");
  }

  public AssetsPreferences setAssetsVersion(String assetsVersion) {
    SharedPreferences.Editor editor = mPreferences.edit();
    editor.putString(PREFS_ASSETS_VERSION, assetsVersion);
    editor.apply();
    return this;
  }

  public String getAssetPath(Asset asset) {
    return mPreferences.getString(asset.getName(), null);
  }

  public void setAsset(Asset asset, String path) {
    // The cached image for this path is invalidated before the path is stored, so a new file at
    // the same path is not served from the cache.
    Picasso.with(SeiMaisApplication.getInstance().getApplicationContext())
      .invalidate(path);
    SharedPreferences.Editor editor = mPreferences.edit();
    editor.putString(asset.getName(), path);
    editor.apply();
  }

  public void clearAssetsCache(Context context) {
    for (Asset asset : Asset.values()) {
      String assetPath = getAssetPath(asset);
      if (assetPath != null) {
        Picasso.with(context).invalidate(assetPath);
      }
    }
    // Clears every key, including the assets version, so getAssetsVersion then returns "".
    reset();
  }

  public void reset() {
    mPreferences.edit().clear().apply();
  }
}
