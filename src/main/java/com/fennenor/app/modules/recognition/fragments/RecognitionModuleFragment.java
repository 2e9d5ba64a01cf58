/*
 * Provides the recognition web page. The starting page is chosen through getAnchor, from a route
 * or from a RecognitionActivity tab tag. Afterwards the four load methods switch pages by running
 * a named global script function in the current page. Parameters come only from a route.
 */
package com.fennenor.app.modules.recognition.fragments;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.recognition.activities.RecognitionActivity;

import java.util.HashMap;

public class RecognitionModuleFragment extends WebViewModuleFragment {

    public static final String MODULE_NAME = "recognition";

    public static Fragment newInstance(String sectionTag) {
        return newInstance(new RecognitionModuleFragment(), sectionTag);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.recognition);
    }

    /**
     * Each loader calls one page function by name through a javascript: URL.
     */
    public void loadFeedPage() {
        webView.loadUrl("javascript:" + "recognitionFeedPage()");
    }


    public void loadMePage() {
        webView.loadUrl("javascript:" + "recognitionMePage()");
    }

    public void loadOthersPage() {
        webView.loadUrl("javascript:" + "recognitionOthersPage()");
    }

    public void loadAchievementsPage() {
        webView.loadUrl("javascript:" + "recognitionAchievementsPage()");
    }

    @Override
    public String getAnchor() {
        if(!mRoute.isEmpty()){
            // A route overrides the section. An empty route anchor falls back to the base class
            // anchor.
            return mRoute.get().getAnchor().isEmpty() ? super.getAnchor(): mRoute.get().getAnchor().get();
        }
        else {

            // A null section or an unknown tag gives an empty anchor here, not the base class
            // anchor.
            if(mSection == null){
                return "";
            }

            if(mSection.equals(RecognitionActivity.TAB_FEED)) {
                return "#feedPage";
            }

            if(mSection.equals(RecognitionActivity.TAB_ME)) {
                return "#mePage";
            }

            // The "others" tab opens the user search page.
            if(mSection.equals(RecognitionActivity.TAB_OTHERS)){
                return "#searchUserPage";
            }

            if(mSection.equals(RecognitionActivity.TAB_ACHIEVEMENTS)) {
                return "#achievementsPage";
            }

            return "";
        }
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public HashMap<String, String> getParameters() {
        // Returns a copy of the route's parameters. Without a route it returns null rather than an
        // empty map, so no section data is ever sent.
        if(!mRoute.isEmpty()) {
            return new HashMap<>(mRoute.get().getParameters());
        }
        else{
            return null;
        }
    }


    @Override
    public boolean isRootView() {
        // Never treated as the root view.
        return false;
    }
}
