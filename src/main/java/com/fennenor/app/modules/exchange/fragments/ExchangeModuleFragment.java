/*
 * Exchange web fragment that hands the app's color list to the page and exposes two calls that
 * switch pages by running JavaScript in its web view. The route's anchor and parameters, when
 * present, take precedence over the defaults.
 */
package com.fennenor.app.modules.exchange.fragments;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.model.AppColor;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ExchangeModuleFragment extends WebViewModuleFragment {

    public static final String MODULE_NAME = "exchange";

    public static Fragment newInstance(String section) {
        return newInstance(new ExchangeModuleFragment(), section);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.exchange);
    }

    public void loadCategoriesPage() {
        // Calls the exchangeCategoriesPage function defined by the loaded page; no new page is
        // requested.
        webView.loadUrl("javascript:exchangeCategoriesPage()");
    }

    public void loadTransactionsPage() {
        webView.loadUrl("javascript:exchangeTransactionsPage()");
    }

    @Override
    public String getAnchor() {
        if (!mRoute.isEmpty()) {

            if (mRoute.get().getAnchor().isEmpty()) {
                return super.getAnchor();
            } else {
                return mRoute.get().getAnchor().get();
            }

        } else {
            return super.getAnchor();
        }
    }

    @Override
    public HashMap<String, String> getParameters() {
        ArrayList<AppColor> colors = SeiMaisApplication.getInstance().getColorUtil().getListColors();

        HashMap<String, String> parameters = new HashMap<>();

        // Colors are joined in list order without their hash prefix, e.g. two colors whose
        // getColorWithoutHash values are A and B give listColors=A,B; an empty list gives an empty
        // string.
        String[] colorsWithoutHash = new String[colors.size()];

        for (int i = 0; i < colors.size(); i++)
            colorsWithoutHash[i] = colors.get(i).getColorWithoutHash();

        parameters.put("listColors", TextUtils.join(",", colorsWithoutHash));

        if (!mRoute.isEmpty()) {
            // Merged last, so a route parameter named listColors overrides the computed one.
            parameters.putAll(mRoute.get().getParameters());
        }

        return parameters;
    }

    @Override
    public boolean isRootView() {
        return false;
    }
}
