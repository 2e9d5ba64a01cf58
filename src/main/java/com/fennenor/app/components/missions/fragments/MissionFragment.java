/*
 * Loads the missions web module into an Html5Webview with the listener's mission token. It tracks
 * two facts: the token the page was loaded with and whether the page has finished. showPopup uses
 * both. It reloads when the listener's mission differs from the loaded one, and otherwise it waits
 * for onPageFinished, which calls it again. The host activity must implement
 * OnFragmentInteractionListener, which supplies the token and step and receives the page's route
 * and exit events.
 */
package com.fennenor.app.components.missions.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennenor.app.R;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.model.Milestone;
import com.fennenor.app.ui.view.Html5WebViewClient;
import com.fennenor.app.ui.view.Html5Webview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the "missions" web module for the mission whose token the activity gives, and shows the
 * popup of a completed step on the page.
 */
public class MissionFragment extends BaseFragment {

    public interface OnFragmentInteractionListener {
        String getMissionToken();

        String getMissionStepCompleted();

        boolean hasMissionStepCompleted();

        void close();

        void openRoute(String route);
    }

    public static final String MODULE_NAME = "missions";

    private Html5Webview mWebview;
    private OnFragmentInteractionListener mListener;
    private boolean mAutoload = true;
    private boolean mPageFinished = false;
    private String mLoadedToken;

    public static MissionFragment newInstance() {
        return new MissionFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that does not implement the listener makes this cast throw
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gamelet_container, container, false);
        mWebview = view.findViewById(R.id.webview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        load();
    }

    private void load() {
        HashMap<String, String> parameters = new HashMap<>();
        // Recording the token lets showPopup tell whether the page shows the mission it is asked
        // about.
        mLoadedToken = mListener.getMissionToken();
        parameters.put("mission_token", mLoadedToken);
        // This is reset before loading, so a popup requested meanwhile waits for this page's
        // onPageFinished instead of calling into the old page.
        mPageFinished = false;
        mWebview.loadApp(new MissionWebViewClient(), MODULE_NAME, parameters);
    }

    /**
     * False keeps the page as it is on the next resume, which otherwise reloads it.
     */
    public void setAutoload(boolean autoload) {
        mAutoload = autoload;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onActivityCreated finds the page unfinished, so the page does not
        // load twice. The flag is then set back to true, so setAutoload(false) spares only the
        // next resume.
        if (mAutoload && mPageFinished) {
            load();
        }
        mAutoload = true;
    }

    /**
     * Shows the completed step on the page. A step of another mission loads that mission first;
     * a page still loading gets the step once it has finished.
     */
    public void showPopup() {
        if (mWebview == null || mListener == null || !mListener.hasMissionStepCompleted()) {
            return;
        }
        // For another mission's step the method stops after loading that mission's page. Its
        // onPageFinished calls showPopup again with matching tokens, and the step is shown then.
        if (!mListener.getMissionToken().equals(mLoadedToken)) {
            load();
            return;
        }
        if (mPageFinished) {
            // The step string goes into the call unquoted, so it must be a valid JavaScript
            // expression, such as a JSON object.
            mWebview.loadUrl("javascript:showMissionStepCompleted(" + mListener.getMissionStepCompleted() + ");");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebview != null) {
            // Destroying and clearing the view makes later showPopup calls return at the null
            // check.
            mWebview.destroy();
            mWebview = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private class MissionWebViewClient extends Html5WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // This is set before showPopup so that a popup deferred while loading is sent now.
            mPageFinished = true;
            showPopup();
        }

        @Override
        public void onRouteEvent(Map<String, String> params) {
            // Passes the page's routing parameter to the activity; the value is null when the
            // event carries none.
            mListener.openRoute(params.get("routing"));
        }

        @Override
        public void onExitEvent() {
            mListener.close();
        }

        @Override
        public void onShowMessageEvent(String message) {
        }

        @Override
        public void handleMilestonesAchieved(ArrayList<Milestone> milestones, DialogInterface.OnDismissListener listener) {
        }

        @Override
        public void onShowMissionMilestone(String missionToken, String stepCompletedJson) {
        }

        @Override
        public void onShowLoadingEvent(boolean show) {
            MissionFragment.this.setLoading(show);
        }

        @Override
        public void onShowLoadingFromCacheEvent(boolean show) {
            MissionFragment.this.setLoading(show, true);
        }

        @Override
        public void onOpenUrl(String url) {
            // Opens the link outside the app, in whichever activity handles ACTION_VIEW for it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
