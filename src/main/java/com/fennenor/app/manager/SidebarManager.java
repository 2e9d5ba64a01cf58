/*
 * Drives the navigation sidebar: it wires sidebar clicks to a HeaderActivity, fills in the coins
 * balance and the notifications section, and appends a help entry when a tutorial request answers.
 * Notification data can arrive two ways. loadSiderbarLayout(activity, layout) first reads the
 * stored feed on a background thread, and asks the server through refreshNotifications only when
 * nothing is stored. Either way the private loadSiderbarLayout(layout, data) renders the feed and
 * pushes its unread count to every registered listener. Opening notifications sends 0 to the
 * listeners at once, then resets the count on the server, marks the stored feed dirty and fetches
 * again.
 */
package com.fennenor.app.manager;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.HeaderActivity;
import com.fennenor.app.components.notifications.activities.NotificationsActivity;
import com.fennenor.app.components.tutorials.api.TutorialsService;
import com.fennenor.app.components.tutorials.model.TutorialsResponse;
import com.fennenor.app.db.ApiDbHelper;
import com.fennenor.app.rest.CachedCallback;
import com.fennenor.app.rest.Callback;
import com.fennenor.app.rest.SeiMaisApi;
import com.fennenor.app.rest.dto.CoinsBalanceResponseDTO;
import com.fennenor.app.rest.dto.NotificationsFeedResponse;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.ui.viewgroup.SidebarLayout;
import com.fennenor.app.util.ResourceProvider;

import java.util.HashMap;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Response;

public class SidebarManager {
    private SeiMaisApi mApi;
    /**
     * Last feed read from local storage by loadSiderbarLayout, or null when nothing was stored.
     */
    private NotificationsFeedResponse mApiResponse;

    private ApiDbHelper apiDbHelper;

    /**
     * Keyed by a string the caller chooses, so each key holds one listener; registering again with
     * the same key replaces the earlier one, as HashMap.put does.
     */
    private HashMap<String, NotificationsRefreshListener> notificationsRefreshListeners;

    public SidebarManager(SeiMaisApi seiMaisApi, ApiDbHelper apiDbHelper) {
        this.apiDbHelper = apiDbHelper;
        this.mApi = seiMaisApi;
        this.notificationsRefreshListeners = new HashMap<>();
    }

    public void registerNotificationsRefreshListenerEvent(String key, NotificationsRefreshListener listener) {
        this.notificationsRefreshListeners.put(key, listener);
    }

    public void unregisterNotificationsRefreshListenerEvent(String key) {
        if(!this.notificationsRefreshListeners.containsKey(key)) {
            return;
        }

        this.notificationsRefreshListeners.remove(key);
    }

    /**
     * Pushes one unread count to each listener, in HashMap iteration order, which is not fixed.
     */
    private void notifyNotificationsRefreshListener(int unread) {
        for (NotificationsRefreshListener listener : notificationsRefreshListeners.values()) {
            listener.unreadCount(unread);
        }
    }

    /**
     * Flags the stored NotificationsFeedResponse as dirty on an AsyncTask background thread, using
     * the application-wide ApiDbHelper; the method returns before the flag is written.
     */
    public void setDirty() {
        AsyncTask<Void, Void, Void> dirtySetAsyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SeiMaisApplication.getInstance().getApiDbHelper().setApiResponseDirty(NotificationsFeedResponse.class);
                return null;
            }
        };
        dirtySetAsyncTask.execute();
    }

    public SidebarLayout.SectionView appendSectionView(SidebarLayout sidebarLayout, int iconId, String label) {
        return sidebarLayout.appendSectionView(iconId, label);
    }

    /**
     * The activity must host layout, because the click handlers close its drawer and start
     * activities from it. The listener and the coins request are set up before the stored feed is
     * read.
     */
    public void loadSiderbarLayout(final HeaderActivity activity, final SidebarLayout layout) {
        layout.setSidebarInteractionListener(new SidebarLayout.SidebarInteractionListener() {
            @Override
            public void startActivity(Intent intent) {
                // Regular navigation closes the drawer first, while startBottomActivity below
                // leaves the drawer as it is.
                activity.closeDrawer();
                activity.startActivity(intent);
            }

            @Override
            public void startBottomActivity(Intent intent) {
                activity.startBottomActivity(intent);
            }

            @Override
            public void onNotificationsClick() {
                activity.startBottomActivity(NotificationsActivity.getIntent(activity));
                // Listeners get 0 before the server answers, so badges clear even if the reset
                // request fails; both error handlers do nothing.
                SidebarManager.this.notifyNotificationsRefreshListener(0);
                SidebarManager.this.mApi.resetUnreadNotifications(new Callback<NotificationsFeedResponse>(activity) {
                    @Override
                    public void onSuccess(NotificationsFeedResponse data) {
                        // After a successful reset, the stored feed is marked dirty and the count
                        // is fetched again, which re-renders the section and notifies listeners
                        // with the new number.
                        SidebarManager.this.setDirty();
                        SidebarManager.this.refreshNotifications(activity, layout);
                    }

                    @Override
                    public void onError(NotificationsFeedResponse data) {

                    }

                    @Override
                    public void onError(RetrofitError error) {

                    }
                });
            }

            @Override
            public void openMyProfile() {
                NavigationManager.openMyProfile(activity);
            }

            @Override
            public void openRedeemVoucher() {
                NavigationManager.openRedeemVoucher(activity);
            }
        });
        // Coins are requested only when the Coins feature is enabled; otherwise the coins area is
        // not touched here.
        if (SeiMaisApplication.getInstance().getAppPreferences().getFeatures().hasFeature(FeaturesPreferences.Feature.Coins)) {
            loadCoins(activity, layout);
        }

        AsyncTask<Void, Void, NotificationsFeedResponse> apiDBAsyncTask = new AsyncTask<Void, Void, NotificationsFeedResponse>() {
            @Override
            protected NotificationsFeedResponse doInBackground(Void... params) {
                return (NotificationsFeedResponse) SeiMaisApplication
                    .getInstance()
                    .getApiDbHelper()
                    .getApiResponse(NotificationsFeedResponse.class);
            }

            @Override
            protected void onPostExecute(NotificationsFeedResponse result) {
                // onPostExecute runs on the main thread, so the layout can be updated here. A
                // stored feed is shown without a network call, and only a null result triggers
                // refreshNotifications.
                mApiResponse = result;

                if (mApiResponse != null) {
                    SidebarManager.this.loadSiderbarLayout(layout, mApiResponse);
                } else {
                    SidebarManager.this.refreshNotifications(activity, layout);
                }
            }
        };

        apiDBAsyncTask.execute();
    }

    /**
     * Results passed to onFromCache are ignored, so only a fresh success renders the section.
     * Either error form sends 0 to listeners and leaves the section as it was.
     */
    private void refreshNotifications(final HeaderActivity activity, final SidebarLayout layout) {
        mApi.getUnreadNotificationsCount(new CachedCallback<NotificationsFeedResponse>(activity) {
            @Override
            public void onSuccess(NotificationsFeedResponse data) {
                SidebarManager.this.loadSiderbarLayout(layout, data);
            }

            @Override
            public void onError(NotificationsFeedResponse data) {
                SidebarManager.this.notifyNotificationsRefreshListener(0);
            }

            @Override
            public void onError(RetrofitError error) {
                SidebarManager.this.notifyNotificationsRefreshListener(0);
            }

            @Override
            public void onFromCache(NotificationsFeedResponse data) {

            }
        });
    }

    /**
     * Shared render step for both the stored and the fetched feed; data must be non-null, because
     * getUnread is called on it.
     */
    private void loadSiderbarLayout(SidebarLayout layout, NotificationsFeedResponse data) {
        layout.loadNotificationsSection(data);
        SidebarManager.this.notifyNotificationsRefreshListener(data.getUnread());
    }

    /**
     * Shows the loading state, then sets the balance from both the cached and the fresh response,
     * so a cached value may appear first and then be replaced. Errors leave the last balance
     * shown.
     */
    private void loadCoins(final HeaderActivity activity, final SidebarLayout layout) {
        layout.setLoadingCoins(true);
        mApi.getCoinsBalance(new CachedCallback<CoinsBalanceResponseDTO>(activity) {

            @Override
            public void onFromCache(CoinsBalanceResponseDTO data) {
                onSuccess(data);
            }

            @Override
            public void onSuccess(CoinsBalanceResponseDTO data) {
                layout.setCoins(data.getRemainingCoints());
            }

            @Override
            public void onError(CoinsBalanceResponseDTO data) {

            }

            @Override
            public void onError(RetrofitError error) {

            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Clears the loading state that loadCoins set at its start, after the base class's
                // onComplete has run.
                layout.setLoadingCoins(false);
            }
        });
    }

    /**
     * Asks the tutorials service for the module's tutorial on the "mobile" platform. Any response
     * appends a help section that calls onClickListener; the body is never read, and Retrofit 2
     * calls onResponse for HTTP error codes too. A network failure adds nothing.
     */
    public void loadTutorials(final ResourceProvider provider, final String module, final SidebarLayout sidebarLayout, final View.OnClickListener onClickListener) {
        SeiMaisApplication.getInstance()
                .getRetrofit()
                .create(TutorialsService.class)
                .getTutorial(module, "mobile")
                .enqueue(new retrofit2.Callback<TutorialsResponse>() {
                    @Override
                    public void onResponse(Call<TutorialsResponse> call, Response<TutorialsResponse> response) {
                        // The label key is built from the module, e.g. module "lean" gives
                        // "sidebar.show_help_lean", with R.string.lean_sidebar_show_tutorial
                        // passed as the second argument.
                        String sidebarLabel = provider.getString(
                                "sidebar.show_help_" + module,
                                R.string.lean_sidebar_show_tutorial
                        );

                        // The section is appended through the application's SidebarManager, not
                        // through this instance.
                        SeiMaisApplication.getInstance()
                                .getSidebarManager()
                                .appendSectionView(sidebarLayout, R.drawable.question_circle, sidebarLabel)
                                .setOnClickListener(onClickListener);
                    }

                    @Override
                    public void onFailure(Call<TutorialsResponse> call, Throwable t) {

                    }
                });
    }

    /**
     * Receives the unread count: the feed's getUnread value after rendering, or 0 when
     * notifications are opened or the count request fails.
     */
    public interface NotificationsRefreshListener {
        void unreadCount(int unread);
    }
}
