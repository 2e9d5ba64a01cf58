/*
 * Builds the parameter map handed to web-package modules and tracks which package files are stored
 * on the device. getBaseParameters gathers fixed API values, session tokens and user details from
 * AppPreferences. It also adds a comma-separated list of enabled module codes, several "1"/"0"
 * feature flags and the theme colours as hex strings. Cache state is kept as empty marker files,
 * one directory per module, under the packages path from AppAssetsManager; setCached creates or
 * clears these files and isCached checks for them.
 */
package com.fennenor.app.manager;

import android.text.TextUtils;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.util.ColorUtil;
import com.fennenor.app.util.FileUtil;
import com.fennenor.app.util.Optional;
import com.fennenor.app.util.ResourceProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Gerencia ferramentas que funcionam baseadas em pacotes web
public class WebPackageManager {
    private final AppAssetsManager mAppAssetsManager;
    private final ColorUtil mColorUtil;
    private final AppPreferences mAppPreferences;

    public WebPackageManager(AppAssetsManager appAssetsManager, AppPreferences appPreferences, ColorUtil colorUtil) {
        mAppAssetsManager = appAssetsManager;
        mColorUtil = colorUtil;
        mAppPreferences = appPreferences;
    }

    /**
     * Converts the theme colours from ColorUtil to hex strings under the keys web packages read.
     * buttonColor takes the see-more colour, and desaturatedHighlightColor is the highlight colour
     * after reduceSaturationByPercentage.
     */
    private Map<String, String> getColorParameters() {
        Map<String, String> webPackageParameters = new HashMap<>();

        webPackageParameters.put("appTextColor", ColorUtil.getHexString(mColorUtil.getAppTextColor(), true));
        webPackageParameters.put("buttonColor", ColorUtil.getHexString(mColorUtil.getSeeMoreColor(), true));
        webPackageParameters.put("buttonTextColor", ColorUtil.getHexString(mColorUtil.getButtonTextColor(), true));
        webPackageParameters.put("desaturatedHighlightColor", ColorUtil.getHexString(ColorUtil.reduceSaturationByPercentage(mColorUtil.getHighlightColor()), true));
        webPackageParameters.put("headerColor", ColorUtil.getHexString(mColorUtil.getHeaderColor(), true));
        webPackageParameters.put("headerTextColor", ColorUtil.getHexString(mColorUtil.getHeaderTextColor(), true));
        webPackageParameters.put("highlightColor", ColorUtil.getHexString(mColorUtil.getHighlightColor(), true));
        webPackageParameters.put("menuColor", ColorUtil.getHexString(mColorUtil.getMenuBackgroundColor(), true));
        webPackageParameters.put("menuTextColor", ColorUtil.getHexString(mColorUtil.getMenuTextColor(), true));

        return webPackageParameters;
    }

    /**
     * Returns a new map on each call, so callers may add entries to it.
     */
    public HashMap<String, String> getBaseParameters() {
        HashMap<String, String> parameters = new HashMap<>();

        parameters.put("api_version", "5.0");
        parameters.put("platform", "android");
        parameters.put("usehtmlmenu", "1");
        parameters.put("gaid", mAppPreferences.getGoogleAnalyticsId());

        HashMap<FeaturesPreferences.Feature, String> modules = new HashMap<>();
        modules.put(FeaturesPreferences.Feature.BoardGames, "bdg");
        modules.put(FeaturesPreferences.Feature.Competitions, "cpt");
        modules.put(FeaturesPreferences.Feature.Contribute, "ctb");
        // MyCareer and Evaluation share the code "evl". When MyCareer is enabled it is listed for
        // MyCareer; otherwise it is listed only if Evaluation is enabled. careerModeEnabled tells
        // the two cases apart.
        if (mAppPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.MyCareer)) {
            modules.put(FeaturesPreferences.Feature.MyCareer, "evl");
            parameters.put("careerModeEnabled", "1");
        } else {
            modules.put(FeaturesPreferences.Feature.Evaluation, "evl");
            parameters.put("careerModeEnabled", "0");
        }
        modules.put(FeaturesPreferences.Feature.Exchange, "exg");
        modules.put(FeaturesPreferences.Feature.Goals, "gls");
        modules.put(FeaturesPreferences.Feature.HotOrNot, "hon");
        modules.put(FeaturesPreferences.Feature.Innovation, "inn");
        modules.put(FeaturesPreferences.Feature.Feedback, "fdb");
        modules.put(FeaturesPreferences.Feature.Lean, "lea");
        modules.put(FeaturesPreferences.Feature.Learn, "lrn");
        modules.put(FeaturesPreferences.Feature.Recognition, "rcg");
        modules.put(FeaturesPreferences.Feature.TaskList, "tks");

        List<String> moduleList = new ArrayList<>();

        // Only enabled features add their code, in HashMap iteration order, which is not fixed.
        // For example, with only Goals and Lean enabled the value is "gls,lea" or "lea,gls"; with
        // none enabled it is an empty string.
        for (FeaturesPreferences.Feature feature : modules.keySet()) {
            if (mAppPreferences.getFeatures().hasFeature(feature)) {
                moduleList.add(modules.get(feature));
            }
        }

        parameters.put("availablemodules", TextUtils.join(",", moduleList));

        // These values are copied straight from preferences, and HashMap keeps a null value if a
        // getter returns one.
        parameters.put("auth_token", mAppPreferences.getAuthToken());
        parameters.put("container_domain", mAppPreferences.getContainerDomain());
        parameters.put("container_name", mAppPreferences.getContainerName());
        parameters.put("container_token", mAppPreferences.getContainerToken());
        // Read from string resources through the application's base context.
        parameters.put("userSides", new ResourceProvider(SeiMaisApplication.getInstance().getBaseContext()).getString(R.string.userSides));
        parameters.put("learnCourses", mAppPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Courses) ? "1" : "0");
        parameters.put("featureTeams", mAppPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Teams) ? "1" : "0");
        parameters.put("comments", mAppPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Comments) ? "1" : "0");
        parameters.put("featureTribes", mAppPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Tribes) ? "1" : "0");
        // evaluationAvailable depends on the Evaluation feature alone, whatever careerModeEnabled
        // says.
        parameters.put("evaluationAvailable", mAppPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Evaluation) ? "1" : "0");
        parameters.put("language", mAppPreferences.getCulture());
        parameters.put("my_public_token", mAppPreferences.getPublicToken());
        parameters.put("server_name", "backend.vendor.example");
        // session_token comes from the application object, not from the container_token preference
        // above.
        parameters.put("session_token", SeiMaisApplication.getInstance().getContainerToken());
        parameters.put("user_name", mAppPreferences.getName());
        parameters.put("user_photo", mAppPreferences.getPhotoUrl());

        // Colours are merged last from the application-wide WebPackageManager, so they would
        // overwrite a key of the same name; none of the keys above share a name with them.
        parameters.putAll(SeiMaisApplication.getInstance().getWebPackageManager().getColorParameters());
        return parameters;
    }

    /**
     * Looks for a marker file named after the last path segment of resource, e.g. "pkg/v2/app.zip"
     * checks "<packages>/<module>/app.zip". A resource without "/" is used whole, because
     * lastIndexOf returns -1.
     */
    public boolean isCached(String module, String resource) {
        String filename = resource.substring(resource.lastIndexOf('/') + 1);

        String basePath = getBaseCachePath(module);
        File file = new File(basePath + File.separator + filename);

        return file.exists();
    }

    /**
     * Marks resource as cached by creating an empty file in the module directory, creating the
     * directory first if needed. createNewFile leaves an existing file as it is, and an
     * IOException is only printed, so the resource stays uncached.
     */
    public void setCached(String module, String resource) {
        File moduleDirectory = new File(getBaseCachePath(module));

        // A null resource clears the module's cache
        if(resource == null) {
            // Deletes only when the directory exists, passing it to FileUtil.unlink wrapped in an
            // Optional.
            if(moduleDirectory.exists()) {
                FileUtil.unlink(new Optional<>(moduleDirectory));
            }
            return;
        }

        if(!moduleDirectory.exists()) {
            moduleDirectory.mkdirs();
        }

        String filename = resource.substring(resource.lastIndexOf('/') + 1);

        File file = new File(getBaseCachePath(module) + File.separator + filename);

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * getBaseCachePath and getBasePath build the same path: the packages path followed by the
     * module.
     */
    private String getBaseCachePath(String module) {
        return mAppAssetsManager.getPackagesPath() + File.separator + module;
    }

    public String getBasePath(String module) {
        return mAppAssetsManager.getPackagesPath() + File.separator + module;
    }
}
