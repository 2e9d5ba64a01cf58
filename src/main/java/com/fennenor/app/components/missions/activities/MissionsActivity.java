/*
 * Shows the list of missions, and only while the Courses feature is enabled in the preferences.
 * The adapter wraps mArrayList directly, so every update works by mutating that list and calling
 * notifyDataSetChanged. paginate sends one Retrofit request through MissionsService, with an
 * ApiCallback backed by an ApiCache. A cached response is rendered first through the same path as
 * a network result. The list reloads on every onResume and whenever the header refresh button is
 * pressed.
 */
package com.fennenor.app.components.missions.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.HeaderActivity;
import com.fennenor.app.api.ApiCache;
import com.fennenor.app.api.ApiCallback;
import com.fennenor.app.components.missions.adapters.MissionsAdapter;
import com.fennenor.app.components.missions.api.MissionsService;
import com.fennenor.app.components.missions.model.Mission;
import com.fennenor.app.components.missions.rest.dto.MissionsResponse;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.ui.view.ContainerTextView;
import com.fennenor.app.ui.viewgroup.RoundedLinearLayout;

import java.util.ArrayList;

import retrofit2.Call;

public class MissionsActivity extends HeaderActivity implements ApiCallback.InteractionListener {

    @BindView(android.R.id.empty)
    RoundedLinearLayout mEmptyText;

    @BindView(android.R.id.list)
    ListView mListView;

    private MissionsAdapter mAdapter;

    private MissionsService mMissionsService;

    private ArrayList<Mission> mArrayList;

    public MissionsActivity() {
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, MissionsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only schedules closing, so the setup below still runs in this call.
        if (!mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Courses)) {
            finish();
        }

        setContentView(R.layout.activity_child_list_layout);

        ButterKnife.bind(this);

        mMissionsService = SeiMaisApplication.getInstance().getRetrofit().create(MissionsService.class);

        // The listener uses mArrayList and mAdapter, which are assigned further down. This is fine
        // because a click can only arrive after onCreate has returned.
        enableRefreshButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.scrollTo(0, 0);
                // Emptying the list before reloading makes the empty view show until results
                // arrive.
                mArrayList.clear();
                mAdapter.notifyDataSetChanged();
                paginate();
            }
        });

        // The adapter keeps this exact list instance, which onSuccess and the refresh button
        // mutate in place.
        mArrayList = new ArrayList<>();
        mAdapter = new MissionsAdapter(this, mColorUtil, mArrayList);
        ContainerTextView tvTitle = mEmptyText.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.feed_no_items);
        mListView.setEmptyView(mEmptyText);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns null for a position past the end of the list, and that value
                // is passed on unchanged.
                onMissionClick(mAdapter.getItem(position));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Courses)) {
            finish();
        }

        // Runs on the first resume after onCreate as well, so this is the only initial load.
        paginate();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.missions);
    }

    @Override
    protected boolean isRootView() {
        return false;
    }

    @Override
    public String getAnalyticsScreenName() {
        return getString(R.string.missions);
    }

    /**
     * Loads the whole mission list in one request; no page or offset is sent.
     */
    protected void paginate() {
        setLoading(true);

        ApiCache<MissionsResponse> apiCache = new ApiCache<MissionsResponse>(MissionsResponse.class, SeiMaisApplication.getInstance().getApiDbHelper()) {
            @Override
            public String getCacheKey() {
                return "";
            }
        };

        ApiCallback<MissionsResponse> apiCallback = new ApiCallback<MissionsResponse>(this, apiCache) {
            @Override
            public void onFromCache(MissionsResponse objects) throws IllegalStateException {
                setLoading(true, true);
                onSuccess(objects);
            }

            @Override
            public void onSuccess(MissionsResponse result) throws IllegalStateException {
                // Clearing before addAll replaces the contents rather than appending, so a cache
                // hit followed by the network result shows each mission once.
                mArrayList.clear();
                mArrayList.addAll(result.getResults());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {
                setLoading(false);
            }
        };

        Call<MissionsResponse> call = mMissionsService.getMissions();
        call.enqueue(apiCallback);
    }

}
