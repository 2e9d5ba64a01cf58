/*
 * Runs the SSO sign-in in a WebView with JavaScript enabled, using the start and end URLs stored
 * in AppPreferences. The view model is taken from the activity, so the host screen can observe the
 * login it performs.
 */
package com.fennenor.app.components.sso.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.ViewModelProviders;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.components.sso.vm.SsoAuthViewModel;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.util.Optional;

/**
 * Loads the container's SSO start page; once the provider sends the browser to the SSO end URL,
 * the token it carries is handed to SsoAuthViewModel, which logs in.
 */
public class SsoAuthWebviewFragment extends BaseFragment {
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_SHOW_BACK_BAR = "ARG_SHOW_BACK_BAR";

    /**
     * The title and back-bar flag are kept in the arguments so they survive recreation of the
     * fragment.
     */
    public static SsoAuthWebviewFragment newInstance(String title, boolean showBackBar) {
        SsoAuthWebviewFragment fragment = new SsoAuthWebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_SHOW_BACK_BAR, showBackBar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sso_auth_webview, container, false);
        AppPreferences preferences = SeiMaisApplication.getInstance().getAppPreferences();
        Optional<String> startUrl = preferences.getSsoStartUrl();
        Optional<String> endUrl = preferences.getSsoEndUrl();
        SsoAuthViewModel viewModel = ViewModelProviders.of(getActivity()).get(SsoAuthViewModel.class);

        WebView webView = view.findViewById(R.id.webview);
        View progress = view.findViewById(R.id.progress);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a prefix match: with end URL E, a navigation to E?token=abc yields the
                // token abc and calls login. Returning true keeps the WebView off the end URL even
                // when no token is present. With no end URL stored, every navigation loads
                // normally.
                if (!endUrl.isEmpty() && url.startsWith(endUrl.get())) {
                    String token = Uri.parse(url).getQueryParameter("token");
                    if (token != null) {
                        viewModel.login(preferences, token);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress view is hidden after the first finished page and is not shown again
                // for later pages.
                progress.setVisibility(View.GONE);
            }
        });
        // Without a stored start URL nothing is loaded, and the progress view stays visible.
        if (!startUrl.isEmpty()) {
            webView.loadUrl(startUrl.get());
        }
        return view;
    }
}
