/*
 * Routes calls from page JavaScript to abstract handlers that subclasses supply.
 * shouldOverrideUrlLoading lets the WebView load ordinary URLs itself, but intercepts URLs whose
 * scheme is gfoundrycall or seimaiscall. It parses their query string into a map with
 * getQueryParams and hands the map to processParameters. That method checks the known keys in a
 * fixed order and calls the matching handlers for routing, exit, badges, mission milestones,
 * notification count, messages, loading state and external links. One call can carry several keys
 * and fire several handlers, except routing, which stops processing at once.
 */
package com.fennenor.app.ui.view;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.model.Milestone;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base Class for WebView Event logic.
 */
public abstract class Html5WebViewClient extends WebViewClient {

    public abstract void onShowLoadingFromCacheEvent(boolean show);

    public abstract void onShowLoadingEvent(boolean show);

    public abstract void onShowMessageEvent(String message);

    public abstract void onShowMissionMilestone(String missionToken, String stepCompletedJson);

    public abstract void onRouteEvent(Map<String, String> queryParams);

    public abstract void onOpenUrl(String url);

    public abstract void onExitEvent();

    public abstract void handleMilestonesAchieved(ArrayList<Milestone> milestones, DialogInterface.OnDismissListener listener);

    @Override
    public abstract void onPageFinished(WebView view, String url);

    /**
     * Checks whether the url uses one of the app call schemes
     * (gfoundrycall: or seimaiscall:) sent from JavaScript in HTML.
     *
     * @param url full url to parse
     * @return true = do overwrite,false = not
     */
    protected boolean shouldOverideUrl(String url) {
        // Only the text before the first colon is compared; for gfoundrycall:x?loading=show that
        // is gfoundrycall.
        return (url.split(":")[0].equals("gfoundrycall") || url.split(":")[0].equals("seimaiscall"));
    }

    /**
     * Events triggered from the javascript side to be processed here.
     *
     * @param queryParams map of query parameters from the call url
     */
    protected void processParameters(Map<String, String> queryParams) {
        // routing action
        if (queryParams.containsKey("routing")) {
            // Routing takes precedence, so any other keys in the same call are ignored.
            onRouteEvent(queryParams);
            return;
        }

        // toolbar actions
        if (queryParams.containsKey("action")) {
            String action = queryParams.get("action");
            // Other action values do nothing here.
            if (action.equals("goback") || action.equals("exit")) {
                onExitEvent();
            }
        }

        if (queryParams.containsKey(("showbadge"))) {
            // Gson needs the TypeToken to know the list's element type, because generic types are
            // erased at runtime.
            Type collectionType = new TypeToken<ArrayList<Milestone>>() {
            }.getType();
            try {
                // When the map comes from getQueryParams the value was already decoded once, so
                // this second decode handles JSON that was encoded twice; any decode or parse
                // error is printed and the badges are skipped.
                String badges = URLDecoder.decode(queryParams.get("showbadge"), "UTF-8");
                ArrayList<Milestone> milestones = new Gson().fromJson(badges, collectionType);
                // Gson returns null for empty input, which is skipped; no dismiss listener is
                // passed.
                if (milestones != null)
                    handleMilestonesAchieved(milestones, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (queryParams.containsKey("showmissionmilestone")) {
            String milestone = queryParams.get("showmissionmilestone");
            try {
                // This trial decode's result is discarded; it only tests the text, and if it
                // throws, for example on a % not followed by two hex digits, the value is encoded
                // so the decode below gives back the original text.
                URLDecoder.decode(milestone, "UTF-8");
            } catch (Exception e) {
                try {
                    milestone = URLEncoder.encode(milestone, "UTF-8");
                } catch (Exception enc) {
                    enc.printStackTrace();
                    return;
                }
            }

            try {
                String md = java.net.URLDecoder.decode(milestone, "UTF-8");
                JsonObject processedData = new Gson().fromJson(md, JsonObject.class);
                // The handler gets trigger.mission_token plus the whole decoded JSON; a missing
                // field throws and is only printed.
                onShowMissionMilestone(processedData.getAsJsonObject("trigger").get("mission_token").getAsString(), md);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // notification count change
        if (queryParams.containsKey("notificationscount")) {
            // Only marks the sidebar for refresh; the count value itself is not read.
            SeiMaisApplication.getInstance().getSidebarManager().setDirty();
        }

        // popups and messages
        if (queryParams.containsKey("message")) {
            onShowMessageEvent(queryParams.get("message"));
        }

        // loading events
        if (queryParams.containsKey("loading"))
            switch (queryParams.get("loading")) {
                case "show":
                    onShowLoadingEvent(true);
                    break;
                case "hide":
                    onShowLoadingEvent(false);
                    break;
                case "showcache":
                    onShowLoadingFromCacheEvent(true);
                    break;
            }

        // controlling app linking to the outside world
        if (queryParams.containsKey("externallink"))
            onOpenUrl(queryParams.get("externallink"));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL normally; returning true marks an app call
        // as handled so the page does not navigate.
        if (!shouldOverideUrl(url))
            return false;
        else {
            processParameters(getQueryParams(url));
        }
        return true;
    }

    /**
     * Transform a url with query params in a map of key/value pair
     *
     * @param url full url to parse
     * @return map of decoded query parameters
     */
    protected Map<String, String> getQueryParams(String url) {
        try {
            Map<String, String> params = new HashMap<>();
            // Splitting only at the first ? keeps any later ? inside the query.
            String[] urlParts = url.split("\\?", 2);
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    // Limit 2 keeps = signs inside a value; for a=1&b the map is {a=1, b=""}, and
                    // a repeated key keeps its last value.
                    String[] pair = param.split("=", 2);
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }
                    params.put(key, value);
                }
            }
            return params;
        } catch (
                UnsupportedEncodingException ex) {
            // UTF-8 support is required of every Java platform, so this branch is not expected to
            // run.
            throw new AssertionError(ex);
        }
    }

}
