/*
 * Keeps the container's downloaded branding images on disk under a per-container folder, records
 * their paths through AssetsPreferences, and shows them in image views whose tag is an asset key.
 * updateContainerImagesAsync downloads the image files and drops the in-memory bitmaps, then
 * updateAssets scans the folder, scales backgrounds to the screen and records each recognised
 * file's path. loadImageView decodes a recorded file off the main thread into two static LRU
 * caches, one for the full bitmap and one for a low-quality copy. unloadImageView swaps that copy
 * in so the view lets go of the full bitmap. A missing path or file posts RequireAssetsUpdate on
 * the default EventBus.
 */
package com.fennenor.app.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.collection.LruCache;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.model.Packages;
import com.fennenor.app.events.RequireAssetsUpdate;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.AssetsPreferences;
import com.fennenor.app.util.FileUtil;
import com.fennenor.app.util.Optional;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AppAssetsManager {

    private static final String TAG = AppAssetsManager.class.getSimpleName();
    private static final String PACKAGES_PATH = "packages";
    private static final String ASSETS_PATH = "assets";
    private static final int CACHE_SIZE_BYTES = 1024 * 1024 * 2;
    /**
     * Also the file count updateAssets needs to report success; LruCache without a sizeOf override
     * counts entries, so each cache holds at most four bitmaps before evicting the least recently
     * used.
     */
    private static final int MAX_ASSETS = 4; // app background, header logo, launch background and launch logo
    /**
     * Both caches are static, so every instance reads and clears the same bitmaps; mMemoryCache
     * holds the full decoded image and mLowMemoryCache the reduced copy made by
     * ImageManager.getLowQualityBitmap.
     */
    private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<>(MAX_ASSETS);
    private static final LruCache<String, Bitmap> mLowMemoryCache = new LruCache<>(MAX_ASSETS);
    private final FileDownloadManager mFileDownloadManager;
    private final String mAbsoluteFilesPath;
    private final ScreenManager mScreenManager;
    private final AssetsPreferences mAssetsPreferences;

    public AppAssetsManager(String filesPath, AssetsPreferences assetsPreferences, ScreenManager screenManager, FileDownloadManager fileDownloadManager) {
        mAbsoluteFilesPath = filesPath;
        mAssetsPreferences = assetsPreferences;
        mScreenManager = screenManager;
        mFileDownloadManager = fileDownloadManager;
    }

    /**
     * Packages sit beside the images under the same root, e.g. root /files/abc/assets gives
     * /files/abc/assets/packages.
     */
    public String getPackagesPath() {
        return getRootAssetsPath() + File.separator + PACKAGES_PATH;
    }

    /**
     * Images go into an assets folder inside the root, so with root /files/abc/assets they land in
     * /files/abc/assets/assets; updateAssets rebuilds this same path from the root.
     */
    private String getImagesPath() {
        return getRootAssetsPath() + File.separator + ASSETS_PATH;
    }

    /**
     * The root is computed on every call from the current preferences, so a change of container
     * token moves every path derived from it. Example: files path /files and token abc give
     * /files/abc/assets, and with a hard-coded token the root is /files/assets.
     */
    private String getRootAssetsPath() {
        AppPreferences appPreferences = SeiMaisApplication.getInstance().getAppPreferences();

        // with a hard-coded container token the assets are not stored per container token
        return appPreferences.hasHardCodedContainerToken()
                ? mAbsoluteFilesPath + File.separator + ASSETS_PATH
                : mAbsoluteFilesPath + File.separator + appPreferences.getContainerToken() + File.separator + ASSETS_PATH;
    }

    /**
     * Drops every cached bitmap before deleting the whole root folder, which removes images and
     * packages alike; the paths recorded in AssetsPreferences are not changed here.
     */
    public void unlink() {
        for (AssetsPreferences.Asset asset : AssetsPreferences.Asset.values()) {
            clearAssetCache(asset);
        }
        FileUtil.unlink(new Optional<>(new File(getRootAssetsPath())));
    }

    public void clearAssetCache() {
        for (AssetsPreferences.Asset asset : AssetsPreferences.Asset.values()) {
            clearAssetCache(asset);
        }
    }

    /**
     * Recycles and evicts both the full and the low-quality bitmap stored under the asset's name,
     * so the next load decodes from disk again. Nothing is evicted when no path is recorded for
     * the asset.
     */
    public void clearAssetCache(AssetsPreferences.Asset asset) {
        String cacheKey = asset.getName();
        String path = getAssetPath(asset);
        if (path == null) {
            return;
        }

        Bitmap cachedBitmap = mMemoryCache.get(cacheKey);
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            mMemoryCache.remove(cacheKey);
        }

        Bitmap cachedLowMemoryBitmap = mLowMemoryCache.get(cacheKey);
        if (cachedLowMemoryBitmap != null) {
            cachedLowMemoryBitmap.recycle();
            mLowMemoryCache.remove(cacheKey);
        }
    }

    /**
     * Walks the view tree depth first and collects each AppCompatImageView whose tag, as a string,
     * is a key of the assets map; an untagged view is looked up with the empty string.
     */
    public ArrayList<AppCompatImageView> getAssetImageViews(ViewGroup view) {
        ArrayList<AppCompatImageView> assetImageViewList = new ArrayList<>();
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                assetImageViewList.addAll(getAssetImageViews((ViewGroup) child));
            }

            if (child instanceof AppCompatImageView) {
                String tag = child.getTag() != null
                        ? child.getTag().toString()
                        : "";

                AssetsPreferences.Asset asset = mAssetsPreferences.getAssetsMap().get(tag);
                if (asset != null) {
                    assetImageViewList.add((AppCompatImageView) child);
                }
            }
        }
        return assetImageViewList;
    }

    public void unloadImageView(ArrayList<AppCompatImageView> imageViewList) {
        for (AppCompatImageView imageView : imageViewList) {
            unloadImageView(imageView);
        }
    }

    /**
     * Shows the low-quality copy cached under the view's tag instead of the full bitmap, or clears
     * the view when there is no copy; the full bitmap itself stays in mMemoryCache.
     */
    public void unloadImageView(AppCompatImageView imageView) {
        String tag = imageView.getTag() != null
                ? imageView.getTag().toString() : "";

        Bitmap bitmap = mLowMemoryCache.get(tag);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Finds the map entry whose key equals the view's tag and loads that asset's recorded path,
     * with the tag as cache key; a tag with no matching key leaves the view unchanged.
     */
    public void loadImageView(AppCompatImageView imageView) throws IOException {
        String tag = imageView.getTag() != null
                ? imageView.getTag().toString()
                : "";

        for (Map.Entry<String, AssetsPreferences.Asset> entry: mAssetsPreferences.getAssetsMap().entrySet()) {
            if (!entry.getKey().equals(tag)) {
                continue;
            }

            AssetsPreferences.Asset asset = entry.getValue();
            String path = getAssetPath(asset);
            loadImageView(imageView, tag, path);
        }
    }

    private void loadImageView(AppCompatImageView imageView, String cacheKey, String path) throws IOException {
        // A cached bitmap that has been recycled can't be drawn, so it is skipped and the image is
        // decoded again.
        if (mMemoryCache.get(cacheKey) != null && !mMemoryCache.get(cacheKey).isRecycled()) {
            imageView.setImageBitmap(mMemoryCache.get(cacheKey));
            return;
        }

        // No path is recorded yet: request an asset update and leave the view as it is.
        if (path == null) {
            EventBus.getDefault().post(new RequireAssetsUpdate());
            return;
        }

        // Decoding runs on the io scheduler and fills both caches before the result reaches the
        // main thread. A missing file posts the same update event and clears the image; a file
        // that can't be read clears it too.
        Observable.fromCallable(() -> {
            File file = new File(path);
            if (!file.exists()) {
                EventBus.getDefault().post(new RequireAssetsUpdate());
                return new Optional<Bitmap>(null);
            }

            Bitmap bitmap = ImageManager.getBitmapFromUri(Uri.fromFile(file));
            // put bitmap in the cache
            mMemoryCache.put(cacheKey, bitmap);
            // The low-quality copy is made from the freshly decoded bitmap so that unloadImageView
            // has something to swap in.
            mLowMemoryCache.put(cacheKey, ImageManager.getLowQualityBitmap(bitmap));
            return new Optional<>(bitmap);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((optionalBitmap) -> imageView.setImageBitmap(optionalBitmap.isEmpty() ? null : optionalBitmap.get()),
                        throwable -> imageView.setImageBitmap(null));
    }

    public String getAssetPath(AssetsPreferences.Asset asset) {
        return mAssetsPreferences.getAssetPath(asset);
    }

    /**
     * Downloads each URL in turn on the calling thread into the images folder with etag caching
     * on, so unchanged files are reused. The first IOException returns false and leaves earlier
     * downloads on disk; an empty list returns true without touching caches or preferences.
     */
    public boolean updateContainerImagesAsync(final String version, final Context context, final ArrayList<String> imagesUrls) {
        if (imagesUrls.size() == 0) {
            return true;
        }

        final String imagesPath = getImagesPath();

        try {
            for (String imageUrl : imagesUrls) {
                mFileDownloadManager.downloadSync(imagesPath, imageUrl, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Cached bitmaps may still hold the old images, so they are dropped before the paths are
        // recorded again.
        clearAssetCache();
        return updateAssets(getRootAssetsPath(), context, version);
    }

    /**
     * Deletes the existing folder named after the package, then downloads the archive into the
     * packages folder without etag caching and unzips it there; any IOException gives false.
     */
    public boolean updatePackageSync(Packages.Package aPackage, String packageUrl, final FileUtil.ProgressUpdate listener) {
        final String packagePath = getRootAssetsPath() + File.separator + PACKAGES_PATH;

        try {

            FileUtil.unlink(new Optional<>(new File(packagePath + File.separator + aPackage.name)));
            return mFileDownloadManager.downloadAndUnzipSync(packagePath, packageUrl, listener);
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Records the path of each file in the images folder that matches an asset kind. A non-null
     * version resets the recorded assets first and is saved only after the scan, so a failed
     * background resize returns false with no version stored. Backgrounds are resized to the
     * device's width and height with a centre crop and written back over the same file.
     */
    private boolean updateAssets(String filesPath, Context context, @Nullable String version) {
        if (version != null) {
            mAssetsPreferences.reset();
        }

        String path = filesPath + File.separator + ASSETS_PATH;
        File[] files = new File(path).listFiles();

        for (File file: files) {
            if (AssetsPreferences.Asset.AppBackground.isAsset(file)) {
                try {

                    ImageManager.getFileFromBitmap(file, Picasso.with(context).load(file).resize(mScreenManager.getDeviceWidth(), mScreenManager.getDeviceHeight()).centerCrop().get());
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return false;
                }
                mAssetsPreferences.setAsset(AssetsPreferences.Asset.AppBackground, file.getAbsolutePath());
            } else if (AssetsPreferences.Asset.AppHeaderLogo.isAsset(file)) {
                mAssetsPreferences.setAsset(AssetsPreferences.Asset.AppHeaderLogo, file.getAbsolutePath());
            } else if (AssetsPreferences.Asset.AppLaunchBackground.isAsset(file)) {
                try {
                    ImageManager.getFileFromBitmap(file, Picasso.with(context).load(file).resize(mScreenManager.getDeviceWidth(), mScreenManager.getDeviceHeight()).centerCrop().get());
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return false;
                }
                mAssetsPreferences.setAsset(AssetsPreferences.Asset.AppLaunchBackground, file.getAbsolutePath());
            } else if (AssetsPreferences.Asset.AppLaunchLogo.isAsset(file)) {
                mAssetsPreferences.setAsset(AssetsPreferences.Asset.AppLaunchLogo, file.getAbsolutePath());
            }
        }

        if (version != null) {
            mAssetsPreferences.setAssetsVersion(version);
        }

        // Counts every file in the folder, matched or not: three files give false, four or more
        // give true.
        return files.length >= MAX_ASSETS;
    }

}
