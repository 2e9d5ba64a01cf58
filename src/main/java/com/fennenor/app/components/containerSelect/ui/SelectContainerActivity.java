/*
 * Connects SelectContainerViewModel's LiveData to the screen. The loading flag drives the
 * fullscreen spinner, and a failed request shows a connection error. An answer listing more than
 * one container pushes ContainersListFragment. A picked container opens LandingActivity with its
 * registration flag and the chosen email, and this activity closes.
 */
package com.fennenor.app.components.containerSelect.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;

import com.fennenor.app.R;
import com.fennenor.app.activities.LandingActivity;
import com.fennenor.app.api.ApiCallback;
import com.fennenor.app.components.containerSelect.vm.SelectContainerViewModel;
import com.fennenor.app.rest.dto.DTO;
import com.fennenor.app.ui.view.FullscreenLoadingLayout;
import com.fennenor.app.util.PopupMessage;
import com.ice.restring.Restring;

/**
 * Container picker: SelectContainerFragment asks for the email, ContainersListFragment shows the
 * results when several containers know it, and a chosen container restarts the landing set-up.
 */
public class SelectContainerActivity extends AppCompatActivity {

    FullscreenLoadingLayout mFullscreenLoading;

    private SelectContainerViewModel viewModel;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Restring.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_container);
        ButterKnife.bind(this);

        viewModel = ViewModelProviders.of(this).get(SelectContainerViewModel.class);
        // The view model's request callbacks use these fields directly, so they are created
        // through their getters before init.
        viewModel.getUxData().observe(this, data -> mFullscreenLoading.setLoading(data.isLoading()));
        viewModel.getContainerToken();
        viewModel.getError().observe(this, error -> {
            // The dialog is skipped when the activity is already closing, so no dialog is opened
            // on a window that is going away.
            if (!isFinishing()) {
                PopupMessage.showErrorDialog(this, getString(R.string.connection_not_available));
            }
        });
        viewModel.getResponse().observe(this, response -> {
            // One result leaves the current fragment in place. With more than one, the list is
            // pushed only if it is not already shown, because LiveData redelivers its last value
            // when observing restarts, as after a rotation. Back then returns to the email step.
            if (response.getResults().size() > 1
                    && getSupportFragmentManager().findFragmentByTag("ContainersListFragment") == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new ContainersListFragment(), "ContainersListFragment")
                        .addToBackStack(null)
                        .commit();
            }
        });
        viewModel.getSelectedContainer().observe(this, container -> {
            startActivity(LandingActivity.getIntent(this, container.isRegistered(), viewModel.getSelectedEmail().get()));
            // finish removes the picker, so back from the landing screen does not come here again.
            finish();
        });
        // The listener lets request callbacks check whether this activity is closing; milestone
        // popups are ignored on this screen.
        viewModel.init(new ApiCallback.InteractionListener() {
            @Override
            public boolean isFinishing() {
                return SelectContainerActivity.this.isFinishing();
            }

            @Override
            public void handleMilestonesAchieved(DTO dto, DialogInterface.OnDismissListener onDismissListener) {
            }
        }, getResources().getStringArray(R.array.search_containers_with_features));

        // After a recreation the fragment manager restores its own fragments, so the email
        // fragment is added only on a first start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new SelectContainerFragment(), "SelectContainerFragment")
                    .commit();
        }
    }
}
