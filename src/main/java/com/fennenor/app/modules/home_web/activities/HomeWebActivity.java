/*
 * Hosts the home web module as the home screen and turns an incoming deep link URI into either a
 * stored password-recovery value or a route handed to openDeepLink. onCreate lets the base
 * activity set up first and clears two cached launch assets. It then tries three path patterns in
 * a fixed order and stops at the first match. Later navigation arrives through loadRoute, which
 * places a route in the existing module fragment or a new one, and through loadSectionByName,
 * which switches tabs on an existing fragment or creates one for the section.
 */
package com.fennenor.app.modules.home_web.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.home_web.fragments.HomeWebModuleFragment;
import com.fennenor.app.storage.AssetsPreferences;
import com.fennenor.app.util.Optional;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hosts the home web module and handles incoming deep links.
 */
public class HomeWebActivity extends BaseWebviewModuleActivity {
    public static final String TAB_ONE = "tabone";
    public static final String TAB_THREE = "tabthree";

    /**
     * Builds a home intent that opens on the unified profile anchor and selects TAB_THREE.
     */
    public static Intent getMyProfileIntent(Context context) {
        // The route targets the home module with no parameters, so the anchor set next alone
        // decides where the web module opens.
        Route route = new Route(HomeWebModuleFragment.MODULE_NAME, new HashMap<>());
        route.setAnchor("#unifiedProfileView");

        Intent intent = new Intent(context, HomeWebActivity.class);
        intent.putExtra(NavigationManager.ARG_ROUTE, route);
        intent.putExtra(NavigationManager.ARG_SECTION_NAME, TAB_THREE);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is set up before anything below uses its fields.
        super.onCreate(savedInstanceState);

        // Clear the cached launch assets on app entry.
        mAppAssetsManager.clearAssetCache(AssetsPreferences.Asset.AppLaunchBackground);
        mAppAssetsManager.clearAssetCache(AssetsPreferences.Asset.AppLaunchLogo);

        String action = getIntent().getAction();
        Uri deepLinkUri = getIntent().getData();
        if (deepLinkUri != null) {
            // The recover-password pattern is tried before the generic "/app/" pattern, which
            // would also match it. For example, "/app/recover_password/abc" yields "abc": the user
            // is logged out, the value is stored, and the method returns without opening any
            // route.
            Pattern recoverPasswordPattern = Pattern.compile("/app/recover_password/(.*)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = recoverPasswordPattern.matcher(deepLinkUri.getPath());
            if (matcher.find() && matcher.groupCount() == 1) {
                logout();
                mPreferences.setRecoverPassword(new Optional<>(matcher.group(1)));
                return;
            }

            // The quiz pattern captures only digits, and find() can match anywhere in the path. So
            // "/quiz/42/x" still gives routing "learn" with openpreviewwithid "42".
            Pattern quizPattern = Pattern.compile("/quiz/([0-9]+)", Pattern.CASE_INSENSITIVE);
            matcher = quizPattern.matcher(deepLinkUri.getPath());
            if (matcher.find() && matcher.groupCount() == 1) {
                HashMap<String, String> routeData = new HashMap<>();
                routeData.put("routing", "learn");
                routeData.put("openpreviewwithid", matcher.group(1));
                openDeepLink(routeData);
                return;
            }

            // Everything after "/app/" becomes the routing value, and query parameters are added
            // after it. For example, "/app/learn/topics?x=1#top" gives routing "learn/topics", x
            // "1" and anchor "#top". A query parameter named "routing" would overwrite the path
            // value.
            Pattern appPattern = Pattern.compile("/app/(.*)", Pattern.CASE_INSENSITIVE);
            matcher = appPattern.matcher(deepLinkUri.getPath());
            if (matcher.find() && matcher.groupCount() == 1) {
                HashMap<String, String> routeData = new HashMap<>();
                routeData.put("routing", matcher.group(1));
                for (String key : deepLinkUri.getQueryParameterNames()) {
                    routeData.put(key, deepLinkUri.getQueryParameter(key));
                }
                // Uri.getFragment returns the fragment without its "#", so it is added back before
                // the fragment is passed as an anchor.
                if (deepLinkUri.getFragment() != null) {
                    openDeepLink(routeData, "#" + deepLinkUri.getFragment());
                } else {
                    openDeepLink(routeData);
                }
            }
        }
    }

    @Override
    public void loadRoute(Route route) {
        // The fragment the activity already holds is reused, and one is created only when none
        // exists. Either way the route goes to addWebViewModuleFragment. The cast assumes any held
        // module is a HomeWebModuleFragment.
        HomeWebModuleFragment module = (HomeWebModuleFragment) getWebviewModule();
        if (module == null) {
            module = new HomeWebModuleFragment();
        }

        addWebViewModuleFragment(route, module);
    }

    @Override
    public void onModuleVisible(BaseFragment module) {
        // The module may not be attached yet, in which case there is no page to refresh.
        if (getWebviewModule() == null) {
            return;
        }
        // Refresh the page whenever the module becomes visible.
        getWebviewModule().refreshHtmlView();
    }

    @Override
    public void loadSectionByName(String section, String... args) {
        // Section data is recorded before the branch. A new fragment receives the section and args
        // through newInstance, while an existing one only gets loadTab(section), so args are used
        // only on creation.
        updateSectionData(section, args);
        HomeWebModuleFragment module = (HomeWebModuleFragment) getWebviewModule();

        if (module == null) {
            module = (HomeWebModuleFragment) HomeWebModuleFragment.newInstance(section, args);
            addWebViewModuleFragment(module);
        } else {
            module.loadTab(section);
        }
    }

    @Override
    protected String getActionBarTitle() {
        return null;
    }

    @Override
    public String getAnalyticsScreenName() {
        // The analytics screen name is the same as the module name, "HomeModule".
        return getModuleName();
    }

    @Override
    public String getModuleName() {
        return "HomeModule";
    }

    @Override
    public boolean isHome() {
        return true;
    }
}
