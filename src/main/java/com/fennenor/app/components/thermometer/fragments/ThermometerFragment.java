/*
 * Shows the thermometer web module inside an Html5Webview and passes its events back to the host
 * activity. The host must implement OnFragmentInteractionListener, which onAttach enforces. The
 * inner client forwards route and exit events to that listener, drives the base fragment's loading
 * indicator, and opens requested URLs in an external app. The web view is bound in onCreateView,
 * loaded in onActivityCreated, paused and resumed along with the fragment, and destroyed in
 * onDestroyView or onDestroy, whichever finds it still set.
 */
package com.fennenor.app.components.thermometer.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fennenor.app.R;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.model.Milestone;
import com.fennenor.app.ui.view.Html5WebViewClient;
import com.fennenor.app.ui.view.Html5Webview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ThermometerFragment extends BaseFragment {

    public interface OnFragmentInteractionListener {
        void openRoute(Map<String, String> params);
        void close();
    }

    public static final String MODULE_NAME = "thermometer";

    /**
     * ButterKnife fills this in onCreateView; it is null again after destroy or unbind.
     */
    @BindView(R.id.webview)
    Html5Webview mWebview;

    private ThermometerWebViewClient mClient;
    private OnFragmentInteractionListener mListener;
    private Unbinder unbinder;
    /**
     * Changed through setAutoload; onResume sets it back to true whenever it is false.
     */
    private boolean mAutoload = true;

    public static ThermometerFragment newInstance() {
        return new ThermometerFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the listener fails on attach, and the rethrown
            // exception names that host in its message.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gamelet_container, container, false);
        unbinder = ButterKnife.bind(this, view);

        mWebview.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field after destroy makes the null check in onDestroy skip a second
        // destroy.
        if (mWebview != null) {
            mWebview.destroy();
            mWebview = null;
        }
        // Unbinding also sets mWebview to null through the binding, which here is already null.
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Left empty, so the module loads with no extra parameters.
        HashMap<String, String> extraParams = new HashMap<>();

        mClient = new ThermometerWebViewClient();
        // Runs after onCreateView, so mWebview is already bound; the client is kept in mClient for
        // later access to its state.
        mWebview.loadApp(mClient, MODULE_NAME, extraParams);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebview.onPause();
        // pauseTimers is process-wide in WebView, so JavaScript timers in every other web view
        // stop until resumeTimers is called.
        mWebview.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reverses onPause: process-wide timers resume first, then this view.
        mWebview.resumeTimers();
        mWebview.onResume();
        if (!mAutoload) {
            mAutoload = true;
        }
    }

    @Override
    public void onDestroy() {
        if (mWebview != null) {
            mWebview.destroy();
            mWebview = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public void setAutoload(boolean autoload) {
        mAutoload = autoload;
    }

    private class ThermometerWebViewClient extends Html5WebViewClient {

        /**
         * Becomes true on the first onPageFinished and is never reset, so later page loads leave
         * it true.
         */
        private boolean mFinishedLoading = false;

        boolean isPageFinishedLoading() {
            return mFinishedLoading;
        }

        @Override
        public void onRouteEvent(Map<String, String> params) {
            // Passes route parameters unchanged to the host activity.
            mListener.openRoute(params);
        }

        @Override
        public void onExitEvent() {
            mListener.close();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mFinishedLoading = true;
        }

        /**
         * Message, milestone and mission events from the page are ignored on this screen.
         */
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
            ThermometerFragment.this.setLoading(show);
        }

        /**
         * Like onShowLoadingEvent, but passes true as the second argument to the base fragment's
         * setLoading.
         */
        @Override
        public void onShowLoadingFromCacheEvent(boolean show) {
            ThermometerFragment.this.setLoading(show, true);
        }

        @Override
        public void onOpenUrl(String url) {
            // ACTION_VIEW with the parsed URI lets the system pick an app to open the link.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }

        @Override
        protected void processParameters(Map<String, String> params) {
            super.processParameters(params);
        }
    }
}
