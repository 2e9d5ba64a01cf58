/*
 * Hosts a web app module in an Html5Webview and connects it to the hosting activity. The section
 * and parameters come from the arguments set by newInstance, or from saved state.
 * onActivityCreated then loads the module with a client whose callbacks pass page events to the
 * ModuleInteractionListener found in onAttach. Most JavaScript commands go straight to the page.
 * Notification counts instead go through a queue that waits until the page has finished and a
 * further 500 ms have passed. The instance is retained across configuration changes, so the queue
 * and fields outlive each recreated view.
 */
package com.fennenor.app.modules.base.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.ModuleInteractionListener;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.manager.SidebarManager;
import com.fennenor.app.manager.SoundFxService;
import com.fennenor.app.model.Milestone;
import com.fennenor.app.modules.base.webviewclient.ModuleWebViewClient;
import com.fennenor.app.ui.view.Html5Webview;
import com.fennenor.app.util.Optional;
import com.fennenor.app.util.PopupMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class WebViewModuleFragment extends BaseModuleFragment {

    protected static String SECTION = "WebViewModuleFragment.SECTION";
    protected static String PARAMETERS = "WebViewModuleFragment.PARAMETERS";
    private static final String NOTIFICATIONS_REFRESH_LISTENER_KEY = "NOTIFICATIONS_REFRESH_LISTENER_KEY";

    @BindView(R.id.webview)
    public Html5Webview webView;

    public ModuleInteractionListener listener;

    /**
     * Set only by the delayed runnable after onPageFinished, and cleared in onCreateView; while it
     * is false, queued commands stay in mCallMethodsOnComplete.
     */
    boolean mWebviewReady = false;
    /**
     * Commands waiting for the page, sent in insertion order and removed once handed to loadUrl.
     */
    private ArrayList<String> mCallMethodsOnComplete = new ArrayList<>();

    private Unbinder unbinder;
    /**
     * Empty when no route was found; onSaveInstanceState stores it only when present.
     */
    protected Optional<Route> mRoute;
    protected String mSection;
    protected String[] mParameters;

    /**
     * Stores the section, and the parameters when they are not null, under SECTION and PARAMETERS,
     * then returns the same fragment. Calling with no varargs passes an empty array, which is
     * stored; only an explicit null leaves PARAMETERS out, so mParameters is later null.
     */
    protected static Fragment newInstance(BaseModuleFragment fragment, String section, String... parameters) {
        Bundle args = new Bundle();
        args.putString(SECTION, section);

        if (parameters != null) {
            args.putStringArray(PARAMETERS, parameters);
        }

        fragment.setArguments(args);
        return fragment;
    }

    public abstract String getModuleName();
    public abstract HashMap<String, String> getParameters();

    /**
     * Unlike sendCommand, these page calls go straight to loadUrl without waiting for the ready
     * flag. The tab name is placed between single quotes as is, so loadTab("news") runs
     * changeToTab('news').
     */
    public void loadTab(String tab) {
        webView.loadUrl("javascript:changeToTab('" + tab + "')");
    }

    public void showTutorial() {
        webView.loadUrl("javascript:showTutorial()");
    }

    public void updateNotifiations() {
        webView.loadUrl("javascript:hasNotificationsUpdate()");
    }

    public void goBack() {
        webView.loadUrl("javascript:nativeBack()");
    }

    public void refreshHtmlView() {
        webView.loadUrl("javascript:refreshHtmlView()");
    }
    public void loadDashboardPage() {
        webView.loadUrl("javascript:swapToDashboardPage()");
    }

    /**
     * Returns true in every case; goBack then hands the back action to the page's nativeBack.
     */
    public boolean canGoBack() {
        return true;
    }

    /**
     * Only the section "me" gets an anchor: "me" gives "#mePage", while null or any other section
     * gives an empty string. The result is the last argument to loadApp.
     */
    public String getAnchor() {
        if (mSection == null) {
            return "";
        }
        if (mSection.equals("me")) {
            return "#mePage";

        }

        return "";
    }

    /**
     * Each call builds a new client with its own SoundFxService, made from the current context and
     * the inherited mPreferences. Its overrides turn page events into drawer, navigation, dialog
     * and loading-indicator calls on the listener, the base activity or this fragment.
     */
    public ModuleWebViewClient getWebViewClient() {
        return new ModuleWebViewClient(new SoundFxService(getContext(), mPreferences)) {

            @Override
            public void onSetDrawerLockedEvent(boolean lock) {
                // With no listener, because the activity did not implement
                // ModuleInteractionListener, the drawer events throw a ClassCastException naming
                // the activity.
                if (listener != null)
                    listener.setDrawerLocked(lock);
                else
                    throw new ClassCastException(getBaseActivity().toString()
                            + " must implement OnFragmentInteractionListener");
            }

            @Override
            public void onToggleSidebarEvent() {
                if (listener != null)
                    listener.toogleDrawer();
                else
                    throw new ClassCastException(getBaseActivity().toString()
                            + " must implement OnFragmentInteractionListener");
            }

            @Override
            public void onOpenUrl(String url) {
                // Opens the URL outside this WebView, in whatever app handles ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }

            @Override
            public void onRouteEvent(Map<String, String> route) {
                listener.openRoute(route);
            }

            @Override
            public void onExitEvent() {
                getBaseActivity().safeFinish();
            }

            @Override
            public void onShowMessageEvent(String message) {
                PopupMessage.showInfoDialog(getContext(), message);
            }

            @Override
            public void onShowMissionMilestone(String missionToken, String stepCompletedJson) {
                listener.showMissionStepCompleted(missionToken, stepCompletedJson);
            }

            @Override
            public void handleMilestonesAchieved(ArrayList<Milestone> milestones, DialogInterface.OnDismissListener dismissListener) {
                listener.handleMilestonesAchieved(milestones, dismissListener);
            }

            @Override
            public void onShowLoadingEvent(boolean isLoading) {
                setLoading(isLoading);
            }

            @Override
            public void onShowLoadingFromCacheEvent(final boolean isLoading) {
                setLoading(isLoading, true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading state started in onActivityCreated and shows the web view.
                setLoading(false);
                webView.setVisibility(View.VISIBLE);
                // The ready flag is set 500 ms after the page finishes. Calling onResume then
                // flushes commands queued in the meantime; a paused fragment flushes them when it
                // resumes.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mWebviewReady = true;
                        if (isResumed()) {
                            onResume();
                        }
                        handler.removeCallbacks(this);
                    }
                }, 500);


            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has already read the arguments, and values in saved state replace them
        // here. A missing "routeNotNull" key means no route was saved, so mRoute becomes an empty
        // Optional.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("routeNotNull")) {
                mRoute = new Optional<>((Route) savedInstanceState.getSerializable("routeNotNull"));
            } else {
                mRoute = new Optional<>(null);
            }

            mSection = savedInstanceState.getString("mSection");
            mParameters = savedInstanceState.getStringArray("mParameters");
        }

        // Loading stays on until the client reports onPageFinished.
        setLoading(true);
        // Each unread count is queued as a command, so a count of 3 becomes
        // javascript:setNotificationsValue(3) and reaches the page only once it is ready.
        SeiMaisApplication.getInstance().getSidebarManager()
                .registerNotificationsRefreshListenerEvent(NOTIFICATIONS_REFRESH_LISTENER_KEY,
                        new SidebarManager.NotificationsRefreshListener() {
                    @Override
                    public void unreadCount(int count) {
                        sendCommand("javascript:setNotificationsValue(" + count + ")");
                    }
                });
        webView.loadApp(getWebViewClient(), getModuleName(), getParameters(), getAnchor());
    }

    /**
     * Queues the command and tries to send it at once; if the page is not ready or the fragment is
     * not added, it waits for the next flush from onResume.
     */
    private void sendCommand(String command) {
        mCallMethodsOnComplete.add(command);
        flushMethodsQueue();
    }

    /**
     * Returns without sending when the fragment is not added. Otherwise it walks the queue in
     * order: while the ready flag is false every entry is skipped and kept, and once it is true
     * each entry is loaded and removed, leaving the queue empty.
     */
    private void flushMethodsQueue() {
        if (!isAdded())
            return;

        try {
            Iterator<String> iterator = mCallMethodsOnComplete.iterator();
            while (iterator.hasNext()) {
                String call = iterator.next();
                if (!mWebviewReady)
                    continue;
                webView.loadUrl(call);
                iterator.remove();
            }
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers pauses JavaScript timers and layout for every WebView in the process, not
        // only this one; onResume resumes them.
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers resumes while no view is bound, such as after onDestroyView has cleared webView.
        if (webView == null) {
            return;
        }

        webView.resumeTimers();
        webView.onResume();
        // Also reached from the delayed runnable after page load, which is how commands queued
        // before readiness get sent.
        if (mWebviewReady)
            flushMethodsQueue();
    }

    @Override
    public void onDestroy() {

        // onDestroyView has usually destroyed and cleared the view already; the null check keeps
        // destroy from running twice.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_module, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A new view loads its page again, so commands wait for it.
        mWebviewReady = false;

        // Read on each view creation; saved state, if any, overrides these in onActivityCreated.
        if (getArguments() != null) {
            mRoute = NavigationManager.getModuleRoute(getArguments());
            mSection = getArguments().getString(SECTION);
            mParameters = getArguments().getStringArray(PARAMETERS);
        }

        // setAcceptThirdPartyCookies exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // An activity without ModuleInteractionListener leaves listener null instead of failing
        // here; the drawer callbacks throw later.
        try {
            listener = (ModuleInteractionListener) context;
        } catch (ClassCastException e) {

        }

        // Keeps this instance across configuration changes while only the view is rebuilt, which
        // is why onCreateView clears the ready flag.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The route is saved only when present, and the presence of its key is what
        // onActivityCreated checks.
        if (!mRoute.isEmpty())
            outState.putSerializable("routeNotNull", mRoute.get());

        outState.putString("mSection", mSection);
        outState.putStringArray("mParameters", mParameters);
    }
}
