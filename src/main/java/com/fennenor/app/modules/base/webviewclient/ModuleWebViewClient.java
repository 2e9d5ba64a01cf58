/*
 * Base WebView client for the app's modules: it claims every URL starting with "http" and reports
 * such a URL as a single "externallink" parameter. processParameters runs the parent's handling
 * first, then handles only the first known key it finds. The abstract hooks carry drawer, sidebar
 * and URL events to the subclass. Keys that are not consumed, and any "action" that is not a
 * fullscreen one, are passed on to an optional ExtraParametersHandler, which lets a module add its
 * own commands.
 */
package com.fennenor.app.modules.base.webviewclient;

import com.fennenor.app.manager.SoundFxService;
import com.fennenor.app.ui.view.Html5WebViewClient;

import java.util.HashMap;
import java.util.Map;

public abstract class ModuleWebViewClient extends Html5WebViewClient {

    private ExtraParametersHandler mExtraParametersHandler;

    private SoundFxService mSoundFxService;

    public ModuleWebViewClient(SoundFxService soundFxService) {
        mSoundFxService = soundFxService;
    }

    /**
     * A URL is intercepted if the parent wants it or if it starts with "http", which covers both
     * "http" and "https".
     */
    @Override
    protected boolean shouldOverideUrl(String url) {
        if (super.shouldOverideUrl(url)) {
            return true;
        }
        return url.startsWith("http");
    }

    @Override
    protected Map<String, String> getQueryParams(String url) {

        if (!url.startsWith("http")) {
            return super.getQueryParams(url);
        }

        Map<String, String> map = new HashMap<>();
        map.put("externallink", url);

        return map;
    }

    @Override
    protected void processParameters(Map<String, String> params) {
        super.processParameters(params);

        // The else-if chain handles at most one key, in this order of priority. The branches that
        // return here never reach the extra handler.
        if (params.containsKey("barsstatus")) {
            // NOT IMPLEMENTED... Fullscreen
            return;
        } else if (params.containsKey("sideswipe")) {

            // Only the exact value "disable" locks the drawer. Any other value unlocks it.
            boolean disable = params.get("sideswipe").equals("disable");

            onSetDrawerLockedEvent(disable);
            return;
        } else if (params.containsKey("appnav")) {
            // NOT IMPLEMENTED... To be used on tabbar
            return;
        } else if (params.containsKey("headertitle")) {
            // NOT IMPLEMENTED... To be used on toolbar
            return;
        } else if (params.containsKey("externallink")) {
            // Already opened by Html5WebViewClient.processParameters.
            return;
        } else if (params.containsKey("playSound")) {
            mSoundFxService.playSound(params.get("playSound"));
            return;
        } else if (params.containsKey("playMusic")) {
            mSoundFxService.playMusic(params.get("playMusic"));
            return;
        } else if (params.containsKey("action")) {
            String action = params.get("action");

            // After the side-menu toggle the action still reaches the extra handler.
            if (action.equals("tooglesidemenu")) {
                onToggleSidebarEvent();
            } else if (action.equals("togglefullscreen")) {
                // NOT IMPLEMENTED... Fullscreen
                return;
            } else if (action.equals("resizetofullscreen")) {
                // NOT IMPLEMENTED... Will toggle full screen mode
                return;
            } else if (action.equals("resizetooriginal")) {
                // NOT IMPLEMENTED... will toggle to original screen mode
                return;
            }
        } else if (params.containsKey("settab")) {
            // NOT IMPLEMENTED...
        }

        // This is reached when no key matched, for "settab", and for actions not listed above. It
        // runs after the parent's processing.
        if (mExtraParametersHandler != null) {
            mExtraParametersHandler.processParameters(params);
        }
    }

    public abstract void onSetDrawerLockedEvent(boolean disable);

    @Override
    public abstract void onOpenUrl(String url);

    public abstract void onToggleSidebarEvent();

    /**
     * Replaces any handler set earlier. Passing null turns off the forwarding.
     */
    public void setExtraParametersHandler(ExtraParametersHandler extraParametersHandler) {
        mExtraParametersHandler = extraParametersHandler;
    }

    /**
     * Module-specific hook that receives the parameter maps this client does not consume itself.
     */
    public interface ExtraParametersHandler {
        void processParameters(Map<String, String> params);
    }

}
