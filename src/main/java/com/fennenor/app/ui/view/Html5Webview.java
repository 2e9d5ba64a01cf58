/*
 * A WebView set up for the app's local HTML packages, with JavaScript and DOM storage enabled and
 * pages loaded from file paths. Every constructor runs init, which clears the cache and applies
 * the settings. loadApp installs the given client, merges custom parameters with the web package
 * manager's base parameters into a query string and loads the package's index.html from its base
 * path. If that file is missing it logs an analytics event, clears the package's cached entry and
 * posts RequireAssetsUpdate on the EventBus, and loads nothing.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.events.RequireAssetsUpdate;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class Html5Webview extends WebView {

    public Html5Webview(Context context) {
        super(context);
        init();
    }

    public Html5Webview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Html5Webview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public Html5Webview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Used to format the webview for the app
     * Injects base parameters into the main shell url
     *
     * @param webViewClient           class for receiving callbacks from custom events
     * @param pageWebPackageId        folder on content partition to load page from
     * @param customParameters        additional parameters for the url
     * @param anchor                  extra text appended to the encoded query string, such as #mePage
     */
    public void loadApp(WebViewClient webViewClient, String pageWebPackageId, HashMap<String, String> customParameters, String anchor) {


        // Set before loadUrl so the client already receives the first page's events and app calls.
        setWebViewClient(webViewClient);

        String pageName = "/index.html";
        String baseParams;

        // Without a custom map the base parameters are used as they are; otherwise they are copied
        // into the caller's map, which is modified and in which base values win on duplicate keys.
        if (customParameters == null)
            customParameters = SeiMaisApplication.getInstance().getWebPackageManager().getBaseParameters();
        else
            customParameters.putAll(SeiMaisApplication.getInstance().getWebPackageManager().getBaseParameters());

        // For example {lang=en, page=me} becomes lang=en&page=me, in HashMap iteration order.
        baseParams = urlEncodeUTF8(customParameters);

        // The anchor is added after encoding, so a fragment such as #mePage keeps its # instead of
        // being escaped into the query.
        if(anchor != null)
            baseParams += anchor;

        // Existence is checked before loading so a missing package leads to an asset update
        // request rather than a load of an absent file.
        File htmlIndex = new File(SeiMaisApplication.getInstance().getWebPackageManager().getBasePath(pageWebPackageId) + pageName);

        if (!htmlIndex.exists()) {
            Bundle eventLog = new Bundle();
            eventLog.putString("file_path", htmlIndex.getAbsolutePath());
            eventLog.putString("assets_version", SeiMaisApplication.getInstance().getAssetsPreferences().getAssetsVersion());

            FirebaseAnalytics.getInstance(getContext()).logEvent("web_url_not_found", eventLog);
            // Marks the package as not cached and asks for an asset update through the EventBus.
            SeiMaisApplication.getInstance().getWebPackageManager().setCached(pageWebPackageId, null);
            EventBus.getDefault().post(new RequireAssetsUpdate());

            return;
        }

        loadUrl("file://" + SeiMaisApplication.getInstance().getWebPackageManager().getBasePath(pageWebPackageId) + pageName + "?" + baseParams);
    }

    public void loadApp(WebViewClient webViewClient, String pageWebPackageId, HashMap<String, String> customParameters) {
        loadApp(webViewClient, pageWebPackageId, customParameters, null);
    }

    private void init() {
        // Passing true also removes cached files on disk, not only memory.
        clearCache(true);

        // Transparent background so the hosting layout shows through until the page paints.
        setBackgroundColor(0x00000000);
        setWebChromeClient(new WebChromeClient());
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        getSettings().setAllowContentAccess(true);
        getSettings().setAllowFileAccess(true);

        // Lets page audio and video start without a user tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getSettings().setMediaPlaybackRequiresUserGesture(false);

        // On Jelly Bean and later, scripts in file pages may not read other file URLs or reach
        // other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
    }

    /**
     * Url encode a a string in utf 8
     *
     * @param s string to pass
     * @return utf8 url encoded string
     */
    private String urlEncodeUTF8(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Used to parse params into a string formatted for get params
     *
     * @param map parameters to pass in get url
     * @return get string
     */
    private String urlEncodeUTF8(Map<?, ?> map) {
        // Each pair is encoded and joined with &, so {a=1, b=x y} gives a=1&b=x+y, since
        // URLEncoder writes spaces as +; an entry with a null key or value adds no pair.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            if (entry.getValue() != null && entry.getKey() != null) {
                sb.append(String.format("%s=%s",
                        urlEncodeUTF8(entry.getKey().toString()),
                        urlEncodeUTF8(entry.getValue().toString())
                ));
            }
        }
        return sb.toString();
    }
}
