/*
 * Configures the web-view module for the hotornot section by supplying its title, module name, the
 * anchor to open and the query parameters. It also exposes two JavaScript entry points that switch
 * pages inside the already loaded web view. A deep-link route, when present, takes precedence over
 * the section and parameters given to newInstance, for both the anchor and the parameters.
 */
package com.fennenor.app.modules.hotornot.fragments;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.model.AppColor;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class HotOrNotModuleFragment extends WebViewModuleFragment {

    public static final String MODULE_NAME = "hotornot";

    public static final String EXPERIMENT_PREVIEW = "EXPERIMENT_PREVIEW";

    public static Fragment newInstance(String section, String... params) {
        return newInstance(new HotOrNotModuleFragment(), section, params);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.hotornot);
    }

    @Override
    public String getModuleName() { return MODULE_NAME; }

    @Override
    public boolean isRootView() {
        return false;
    }

    @Override
    public void loadDashboardPage() {
        webView.loadUrl("javascript:hotOrNotDashboardPage()");
    }

    public void loadAchievementsPage() {
        webView.loadUrl("javascript:hotOrNotAchievementsPage()");
    }

    @Override
    public String getAnchor() {
        // With no route, only the EXPERIMENT_PREVIEW section gets its own anchor. A route uses its
        // own anchor when it has one and otherwise falls back to the inherited default.
        if (mRoute.isEmpty()){
            if(mSection.equals(EXPERIMENT_PREVIEW)) {
                return "#comparisonPreviewPage";
            }
        } else {
            return mRoute.get().getAnchor().isEmpty() ? super.getAnchor() : mRoute.get().getAnchor().get();
        }
        return super.getAnchor();
    }

    @Override
    public HashMap<String, String> getParameters() {
        ArrayList<AppColor> list = SeiMaisApplication.getInstance().getColorUtil().getListColors();
        HashMap<String, String> params = new HashMap<>();
        String colorStringList[] = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            colorStringList[i] = list.get(i).getColorWithoutHash();
        }
        // Each color's getColorWithoutHash value is comma-joined, so two colors give "a,b" and an
        // empty color list gives an empty string.
        params.put("listColors", TextUtils.join(",", colorStringList));

        if(!mRoute.isEmpty()) {
            // Route parameters are added after listColors, so a route key with the same name
            // replaces it.
            params.putAll(mRoute.get().getParameters());
            return params;
        }

        if(mParameters.length == 0)
            return params;

        if(mSection.equals(EXPERIMENT_PREVIEW)) {
            // Only the first extra parameter is read, and it is sent as the comparison token.
            params.put("comparison_token", mParameters[0]);
        }
        return params;
    }
}
