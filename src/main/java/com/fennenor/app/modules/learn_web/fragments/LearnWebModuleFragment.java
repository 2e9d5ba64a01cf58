/*
 * Sets up the learning module's web page. It chooses the page anchor and the query parameters
 * either from a deep-link route, when one is set, or from a section tag plus positional string
 * parameters. The route always wins over the section in both getAnchor and getParameters. The web
 * view client is extended to catch a "trackYtVideo" extra parameter and open a fullscreen player
 * in the host LearnWebActivity. updateYtPlayer goes the other way and pushes the player position
 * back into the page through script.
 */
package com.fennenor.app.modules.learn_web.fragments;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.model.AppColor;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.base.webviewclient.ModuleWebViewClient;
import com.fennenor.app.modules.learn_web.activities.LearnWebActivity;
import com.fennenor.app.storage.FeaturesPreferences;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class LearnWebModuleFragment extends WebViewModuleFragment {

    /**
     * Returned by getModuleName to identify this module.
     */
    public static final String MODULE_NAME = "learn";

    // section tags routed through #externalRouting
    public static final String OPEN_GAMELET = "OPEN_GAMELET";
    public static final String OPEN_CATALAGUE_CATEGORY = "OPEN_CATALAGUE_CATEGORY";
    public static final String OPEN_LIST_TYPE = "OPEN_LIST_TYPE";
    public static final String OPEN_BATTLE_RESULTS = "OPEN_BATTLE_RESULTS";
    public static final String OPEN_GAMELET_PREVIEW = "OPEN_GAMELET_PREVIEW";
    public static final String OPEN_GAMELET_FEATURED = "OPEN_GAMELET_FEATURED";

    /**
     * The parameters are positional, and each section expects its own count, as read in
     * getParameters. For example, OPEN_GAMELET needs two parameters, and most other OPEN_* tags
     * need one.
     */
    public static Fragment newInstance(String sectionTag, String... parameters) {
        return newInstance(new LearnWebModuleFragment(), sectionTag, parameters);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.learn);
    }

    @Override
    public String getAnchor() {
        // When a route is set, the section is ignored. An empty route anchor falls back to the
        // base class anchor.
        if(!mRoute.isEmpty()){
            return mRoute.get().getAnchor().isEmpty() ? super.getAnchor(): mRoute.get().getAnchor().get();
        }
        else{
            if(mSection.equals(LearnWebActivity.SECTION_ME)) {
                return "#mePage";
            }

            // All six OPEN_* tags share the same anchor. They differ only in the parameters that
            // getParameters adds for each one.
            if(mSection.equals(OPEN_GAMELET)) {
                return "#externalRouting";
            }

            if(mSection.equals(OPEN_CATALAGUE_CATEGORY)) {
                return "#externalRouting";
            }

            if(mSection.equals(OPEN_LIST_TYPE)) {
                return "#externalRouting";
            }

            if(mSection.equals(OPEN_BATTLE_RESULTS)) {
                return "#externalRouting";
            }

            if(mSection.equals(OPEN_GAMELET_PREVIEW)) {
                return "#externalRouting";
            }

            if(mSection.equals(OPEN_GAMELET_FEATURED)) {
                return "#externalRouting";
            }
        }

        // Any other section, such as the feed, gets the base class anchor.
        return super.getAnchor();
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }


    @Override
    public boolean isRootView() {
        return false;
    }

    /**
     * Runs script in the current page to move the quiz video player and refresh its progress
     * display.
     */
    public void updateYtPlayer(int status, int time, int duration, String error) {
        // Both numbers are inlined into the script as text. For example, time 42 and duration
        // 300 give seekTo('42') and updateVideoUI(42, 300).
        webView.loadUrl("javascript:_lrn_GPV.quizVideoPlayer.seekTo('" + time + "');" +
                "_lrn_GPV.updateVideoUI(" + time + ", " + duration + ");");
    }

    @Override
    public HashMap<String, String> getParameters() {
        // Each colour's getColorWithoutHash value is joined with commas in list order. An empty
        // colour list sends an empty string.
        ArrayList<AppColor> listColors = SeiMaisApplication.getInstance().getColorUtil().getListColors();
        HashMap<String, String> parameters = new HashMap<>();
        String[] colorsWithoutHash = new String[listColors.size()];
        for (int i = 0; i < listColors.size(); i++) {
            colorsWithoutHash[i] = listColors.get(i).getColorWithoutHash();
        }
        parameters.put("listColors", TextUtils.join(",", colorsWithoutHash));

        // Feature flags are sent as "1" or "0".
        parameters.put("battles", mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Battles) ? "1" : "0");
        parameters.put("coins", mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Coins) ? "1" : "0");
        // Rankings and paidHelps are inverted: each is sent as "1" only when its feature is
        // absent.
        parameters.put("rankings", !mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.RankingsDisabled) ? "1" : "0");
        parameters.put("quizzPdf", mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.QuizPdf) ? "1" : "0");
        parameters.put("paidHelps", !mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.PaidHelps) ? "1" : "0");
        // soundEffects is "1" unless sound effects are muted.
        parameters.put("soundEffects", mPreferences.isSoundFXMuted() ? "0" : "1");

        // Route parameters are merged after the flags, so a route key with the same name
        // overwrites a flag.
        if(!mRoute.isEmpty()){
            parameters.putAll(mRoute.get().getParameters());
        }
        else{
            // Each branch reads mParameters by position, so the section must have been created
            // with at least that many parameters.
            if(mSection.equals(OPEN_GAMELET_PREVIEW)) {
                parameters.put("preview_gamelet_id", mParameters[0]);
            }

            if(mSection.equals(OPEN_GAMELET)) {
                // The key is built from the first parameter. For example, the parameters ("quiz",
                // "17") give the key play_quiz_id with the value 17.
                parameters.put("play_" + mParameters[0]+"_id", mParameters[1]);
            }

            if(mSection.equals(OPEN_CATALAGUE_CATEGORY)) {
                parameters.put("category_id", mParameters[0]);
            }

            if(mSection.equals(OPEN_GAMELET_FEATURED)) {
                parameters.put("see_more_featured", mParameters[0]);
            }

            if(mSection.equals(OPEN_LIST_TYPE)) {
                parameters.put("battle_list_type", mParameters[0]);

                // The token is sent only when exactly two parameters were given and the second is
                // not null.
                if(mParameters.length == 2 && mParameters[1] != null)
                    parameters.put("battle_list_token", mParameters[1]);
            }


            if(mSection.equals(OPEN_BATTLE_RESULTS)) {
                parameters.put("battle_results_token", mParameters[0]);
            }
        }

        return parameters;
    }


    @Override
    public ModuleWebViewClient getWebViewClient() {

        ModuleWebViewClient webViewClient = super.getWebViewClient();

        // The trackYtVideo value is URL-encoded JSON holding videoId and time. It is decoded,
        // parsed and handed to the host activity. Any failure is printed and ignored, so the page
        // continues without the player. Failures include bad encoding, a missing field, a
        // non-numeric time, or a host that is not a LearnWebActivity.
        webViewClient.setExtraParametersHandler((extraParameters) -> {

            final String[] keys = {"trackYtVideo"};
            for (String key : keys) {

                if(extraParameters.containsKey(key)) {
                    switch (key) {
                        case "trackYtVideo":
                            try {
                                String json = URLDecoder.decode(extraParameters.get("trackYtVideo"), "UTF-8");
                                JsonObject video = new Gson().fromJson(json, JsonObject.class);
                                ((LearnWebActivity) getBaseActivity()).showFullscreenYtPlayer(video.get("videoId").getAsString(), video.get("time").getAsInt());
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }
        });

        return webViewClient;
    }


    /**
     * The four tab helpers pass LearnWebActivity section tags to the inherited loadTab.
     */
    public void loadTabFeed() {
        loadTab(LearnWebActivity.SECTION_FEED);
    }

    public void loadTabAchievements() {
        loadTab(LearnWebActivity.SECTION_ACHIEVEMENTS);
    }

    public void loadTabMe() {
        loadTab(LearnWebActivity.SECTION_ME);
    }

    public void loadTabCatalogue() {
        loadTab(LearnWebActivity.SECTION_CATALOGUE);
    }
}
