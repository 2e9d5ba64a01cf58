/*
 * Shows a web page or an HTML string in a WebView, optionally under a bar with a title and a close
 * button. The static factories store the link, HTML, title and bar flag as arguments; onCreate
 * copies them into fields, onCreateView binds the views and wires the bar, and onResume configures
 * the WebView and loads the content. A non-empty link takes precedence over HTML, and blank HTML
 * falls back to the empty_text string resource.
 */
package com.fennenor.app.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fennenor.app.R;
import com.fennenor.app.ui.view.ContainerImageView;
import com.fennenor.app.ui.view.ContainerTextView;
import com.fennenor.app.util.Constants;

public class WebsiteFragment extends BaseFragment {

    /**
     * Filled from the arguments in onCreate, which runs before onCreateView and onResume read
     * them.
     */
    private String mLink;
    private String mHtml;
    private String mHeaderTitle;
    private boolean mShowBackBar;
    private static final String HEADER_TITLE = "HEADER_TITLE";
    private static final String SHOW_BACK_BAR = "SHOW_BACK_BAR";


    @BindView(R.id.webview) WebView mWebview;
    @BindView(R.id.action_bar) View action_bar;
    @BindView(R.id.header_title) ContainerTextView headerTitleTextView;
    @BindView(R.id.close_button) ContainerImageView closeButtonImageView;

    private Unbinder unbinder;

    public interface OnFragmentInteractionListener {
    }

    public WebsiteFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param headerTitle Title shown in the back bar.
     * @param link Url parameter.
     * @param showBackBar Whether the back bar is shown.
     * @return A new instance of fragment WebsiteFragment.
     */
    public static BaseFragment newInstance(String headerTitle, String link, boolean showBackBar) {
        // Only this factory stores a title and bar flag; the other two leave them absent, so their
        // bar stays hidden.
        WebsiteFragment fragment = new WebsiteFragment();
        Bundle args = new Bundle();
        args.putString(Constants.ARG_WEBSITE, link);
        args.putString(HEADER_TITLE, headerTitle);
        args.putBoolean(SHOW_BACK_BAR, showBackBar);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param link Url parameter.
     * @return A new instance of fragment WebsiteFragment.
     */
    public static WebsiteFragment newInstance(String link) {
        WebsiteFragment fragment = new WebsiteFragment();
        Bundle args = new Bundle();
        args.putString(Constants.ARG_WEBSITE, link);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No link is stored, so onResume takes the HTML branch.
     */
    public static WebsiteFragment newHtmlInstance(String html) {
        WebsiteFragment fragment = new WebsiteFragment();
        Bundle args = new Bundle();
        args.putString(Constants.ARG_HTML,html);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_website, container, false);

        unbinder = ButterKnife.bind(this, view);

        // The close button and title are wired only when the bar will be shown; onResume makes the
        // bar visible.
        if (mShowBackBar) {
            closeButtonImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing acts like the back key on the hosting activity.
                    getBaseActivity().onBackPressed();
                }
            });

            headerTitleTextView.setText(mHeaderTitle);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLink = getArguments().getString(Constants.ARG_WEBSITE);
            mHtml = getArguments().getString(Constants.ARG_HTML);
            mHeaderTitle = getArguments().getString(HEADER_TITLE);
            // A missing flag reads as false, so the bar stays hidden.
            mShowBackBar = getArguments().getBoolean(SHOW_BACK_BAR, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mShowBackBar) {
            action_bar.setVisibility(View.VISIBLE);
        }
        // Runs on every resume, so the settings are applied again and the content is reloaded each
        // time the fragment returns.
        mWebview.setWebChromeClient(new WebChromeClient());
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.setBackgroundColor(Color.TRANSPARENT);
        mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Example: newHtmlInstance("<!DOCTYPE html><p>Hi</p>") has no link, so the doctype is
        // stripped and "<p>Hi</p>" is loaded as UTF-8 HTML; newInstance("") also lands here and
        // shows the empty_text string.
        if(mLink == null || mLink.equals("")) {
            if(mHtml == null || mHtml.trim().length() == 0){
                // The fallback is stored back into mHtml, so later resumes reuse it.
                mHtml = getString(R.string.empty_text);
            }
            mHtml = mHtml.replace("<!DOCTYPE html>","");
            // With a null base URL, relative links inside the HTML have no page address to resolve
            // against.
            mWebview.loadDataWithBaseURL(null, mHtml, "text/html", "UTF-8", null);
        } else {
            mWebview.loadUrl(mLink);
        }
    }

}
