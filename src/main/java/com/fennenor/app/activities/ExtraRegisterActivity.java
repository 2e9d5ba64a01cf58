/*
 * Loads the optional registration fields from the API and shows a department, team and group
 * spinner and a terms switch, each only when it has data. The Register button is enabled by
 * mItemSelectedListener, which every relevant control calls back into. On click, the chosen ids
 * are submitted. The screen then waits for the application's features-updated observable before
 * opening HomeWebActivity and finishing. The has* flags are set while loading and read again on
 * submit, so onRegisterClick depends on a successful load having run first.
 */
package com.fennenor.app.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.ApiCallback;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.model.FormField;
import com.fennenor.app.model.Team;
import com.fennenor.app.model.TeamDepartment;
import com.fennenor.app.model.UserGroup;
import com.fennenor.app.modules.home_web.activities.HomeWebActivity;
import com.fennenor.app.rest.dto.DTO;
import com.fennenor.app.rest.dto.EmptyResponse;
import com.fennenor.app.rest.dto.ExtraRegisterInfoResponse;
import com.fennenor.app.ui.view.ContainerButton;
import com.fennenor.app.ui.view.ContainerSpinner;
import com.fennenor.app.ui.view.ContainerTextView;
import com.fennenor.app.ui.widgets.SwitchButton;
import com.fennenor.app.util.Optional;
import com.fennenor.app.util.PopupMessage;
import com.fennenor.app.util.SnackbarUtil;
import com.fennenor.app.util.ViewUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Screen that loads the optional department, team, group and terms fields, submits the chosen
 * values and then opens HomeWebActivity on its first tab.
 */
public class ExtraRegisterActivity extends BaseActivity
{
    @BindView(R.id.container)
    LinearLayout container;

    @BindView(R.id.departmentSpinner)
    ContainerSpinner mDepartmentSpinner;

    @BindView(R.id.teamSpinner)
    ContainerSpinner mTeamSpinner;

    @BindView(R.id.groupSpinner)
    ContainerSpinner mGroupSpinner;

    @BindView(R.id.btn_register)
    ContainerButton mRegisterButton;

    @BindView(R.id.acceptTermsLayout)
    LinearLayout mAcceptTermsLayout;

    @BindView(R.id.acceptTermsLabel)
    ContainerTextView mAcceptTermsLabelTextView;

    @BindView(R.id.acceptTermsSwitch)
    SwitchButton mAcceptTermsSwitch;

    /**
     * Created in the load success callback before any populate*Spinner call, because those methods
     * attach it to the spinners. It is also called directly with null arguments to recompute the
     * button state; its body ignores every argument.
     */
    private AdapterView.OnItemSelectedListener mItemSelectedListener;
    /**
     * Each flag becomes true only when the matching field is shown. The listener reads them to
     * decide what must be filled in. onRegisterClick reads them to choose between a spinner value
     * and null.
     */
    public boolean hasTeams;
    public boolean hasGroups;
    public boolean hasAccept;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Title and fullscreen window features are requested before setContentView, because
        // Android rejects title feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_extra_register);

        // Views must be bound before loading starts, since loadExtraRegisterInfo touches
        // mRegisterButton at once.
        ButterKnife.bind(this);
        loadExtraRegisterInfo();
    }

    public void loadExtraRegisterInfo()
    {
        // Flags are reset here so a retry after a failure starts from a clean state. The button
        // stays disabled until the listener runs at the end of a successful load.
        setLoading(true);
        mRegisterButton.setEnabled(false);
        hasAccept = false;
        hasGroups = false;
        hasTeams = false;

        getApi().getExtraRegisterInfo(new Callback<ExtraRegisterInfoResponse>()
        {
            @Override
            public void success(ExtraRegisterInfoResponse result, Response response)
            {
                setLoading(false);

                // Register is only enabled once every visible field has a value
                mItemSelectedListener = new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
                    {
                        // Each later check can only keep or drop an earlier false, never turn it
                        // back to true. For example, with hasTeams true and no team, enabled is
                        // false, and a selected group or checked switch leaves it false. With
                        // hasTeams false, hasGroups true and a group selected, but hasAccept true
                        // and the switch unchecked, the result is also false.
                        boolean enabled = true;
                        if (hasTeams && mTeamSpinner.getSelectedItem() == null)
                        {
                            enabled = false;
                        }
                        if(hasGroups)
                        {
                            if (!enabled || mGroupSpinner.getSelectedItem() == null)
                            {
                                enabled = false;
                            }
                            else
                            {
                                enabled = true;
                            }
                        }
                        if(hasAccept)
                        {
                            if (!enabled || !mAcceptTermsSwitch.isChecked())
                            {
                                enabled = false;
                            }
                            else
                            {
                                enabled = true;
                            }
                        }

                        mRegisterButton.setEnabled(enabled);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView)
                    {
                    }
                };


                // The terms field comes from stored preferences, not from the API response, so the
                // terms row can show even when the response has no spinners.
                Optional<FormField> acceptTermsOptional = mPreferences.getTermsAndConditionsField();

                if (!acceptTermsOptional.isEmpty())
                {
                    hasAccept = true;

                    // Tapping the row opens the terms dialog. Its accept or decline result sets
                    // the switch, and the listener re-runs because the switch has no listener of
                    // its own.
                    mAcceptTermsLayout.setOnClickListener(v ->
                                                          {
                                                              PopupMessage.showTermsAndConditionsDialog(ExtraRegisterActivity.this,
                                                                                                        acceptTermsOptional.get().getContent(),
                                                                                                        mPreferences.getPrivacyPolicyLinks()).subscribeOn(
                                                                      Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                                                                      accepted ->
                                                                      {
                                                                          mAcceptTermsSwitch.setChecked(accepted);
                                                                          mItemSelectedListener.onItemSelected(null, null, 0, 0);
                                                                      });
                                                          });

                    mAcceptTermsLabelTextView.updateText(acceptTermsOptional.get().getLabel());
                    mAcceptTermsLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    hasAccept = false;
                    mAcceptTermsLayout.setVisibility(View.GONE);
                }

                // A team spinner shown here gets mItemSelectedListener from populateTeamsSpinner.
                if (result.getResults().hasTeams())
                {
                    hasTeams = true;
                    mTeamSpinner.setVisibility(View.VISIBLE);
                    populateTeamsSpinner(result.getResults().getTeams());
                }
                else
                {
                    mTeamSpinner.setVisibility(View.GONE);
                }

                // Departments also set hasTeams, because choosing a department fills the team
                // spinner. onRegisterClick then reads the team from that spinner, not the
                // department.
                if (result.getResults().hasTeamDepartments())
                {
                    hasTeams = true;
                    mDepartmentSpinner.setVisibility(View.VISIBLE);
                    // This attaches a separate department listener that refills the team spinner
                    // on each department choice.
                    populateDepartmentsSpinner(result.getResults().getTeamDepartments());
                }
                else
                {
                    mDepartmentSpinner.setVisibility(View.GONE);
                }

                if (result.getResults().hasGroups())
                {
                    hasGroups = true;
                    mGroupSpinner.setVisibility(View.VISIBLE);
                    populateGroupsSpinner(result.getResults().getGroups());
                }
                else
                {
                    mGroupSpinner.setVisibility(View.GONE);
                }
                // With nothing to choose the button is enabled at once.
                mItemSelectedListener.onItemSelected(null, null, 0, 0);
            }

            @Override
            public void failure(RetrofitError error)
            {
                setLoading(false);

                // The retry action calls loadExtraRegisterInfo again, which resets the flags and
                // disables the button before the next request.
                SnackbarUtil.showConnectionNotAvailableWithRetry(ExtraRegisterActivity.this, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        loadExtraRegisterInfo();
                    }
                });
            }
        });
    }

    @OnClick(R.id.btn_register)
    public void onRegisterClick()
    {
        setLoading(true);
        fullscreen();

        // Ids are sent as strings through concatenation, so a team id of 42 becomes "42". A hidden
        // field sends null instead.
        String teamId = hasTeams ? "" + ((Team) mTeamSpinner.getSelectedItem()).id : null;
        String groupId = hasGroups ? "" + ((UserGroup) mGroupSpinner.getSelectedItem()).id : null;
        // Without a terms field, false is sent rather than the switch state.
        Boolean acceptTerms = hasAccept ? mAcceptTermsSwitch.isChecked() : false;

        mApi.submitExtraRegisterInfo(teamId, groupId, acceptTerms, new com.fennenor.app.rest.Callback<EmptyResponse>(this)
                                     {
                                         @Override
                                         public void onSuccess(EmptyResponse result) throws IllegalStateException
                                         {
                                             // This listener is passed to the features observable.
                                             // isFinishing mirrors this activity, and milestone
                                             // results are ignored here.
                                             final ApiCallback.InteractionListener callback = new ApiCallback.InteractionListener()
                                             {
                                                 @Override
                                                 public boolean isFinishing()
                                                 {
                                                     return ExtraRegisterActivity.this.isFinishing();
                                                 }

                                                 @Override
                                                 public void handleMilestonesAchieved(DTO result,
                                                                                      DialogInterface.OnDismissListener onDismissListener)
                                                 {

                                                 }
                                             };

                                             // Navigation waits for the features update, delivered
                                             // on the main thread. It then clears loading, opens
                                             // HomeWebActivity on its first tab and finishes,
                                             // which removes this screen from the back stack.
                                             SeiMaisApplication.getInstance()
                                                               .getFeaturesUpdatedObservable(callback)
                                                               .subscribeOn(Schedulers.io())
                                                               .observeOn(AndroidSchedulers.mainThread())
                                                               .subscribe((feature) ->
                                                                          {
                                                                              ExtraRegisterActivity.this.setLoading(false);
                                                                              ExtraRegisterActivity.this.startActivity(NavigationManager.getIntent(ExtraRegisterActivity.this,
                                                                                                                        HomeWebActivity.class,
                                                                                                                        HomeWebActivity.TAB_ONE));
                                                                              ExtraRegisterActivity.this.finish();
                                                                          });
                                         }

                                         // Both error paths only clear the loading state and leave
                                         // the user on this screen with the same selections, so
                                         // Register can be tapped again.
                                         @Override
                                         public void onError(EmptyResponse result) throws IllegalStateException
                                         {
                                             ExtraRegisterActivity.this.setLoading(false);
                                         }

                                         @Override
                                         public void onError(RetrofitError retrofitError) throws IllegalStateException
                                         {
                                             ExtraRegisterActivity.this.setLoading(false);
                                         }
                                     }
                                    );

    }

    /**
     * Applies the flags from ViewUtil to the decor view. It runs on submit and on every focus
     * change.
     */
    public void fullscreen()
    {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(ViewUtil.getFullscreenFlags());
    }

    /**
     * The fullscreen flags are reapplied on every focus change, for example when the terms dialog
     * closes and focus returns.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        fullscreen();
    }

    /**
     * Choosing a department disables Register, shows the team spinner and refills it with that
     * department's teams. Register is enabled again only when mItemSelectedListener runs for the
     * team spinner.
     */
    private void populateDepartmentsSpinner(ArrayList<TeamDepartment> departments)
    {
        mDepartmentSpinner.setList(departments);
        mDepartmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                mRegisterButton.setEnabled(false);
                mTeamSpinner.setVisibility(View.VISIBLE);
                populateTeamsSpinner(((TeamDepartment) mDepartmentSpinner.getItem(position)).teams);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }

    private void populateTeamsSpinner(ArrayList<Team> teams)
    {
        // The list is set before the listener is attached. mItemSelectedListener must already
        // exist, or a null listener is attached.
        mTeamSpinner.setList(teams);
        mTeamSpinner.setOnItemSelectedListener(mItemSelectedListener);
    }

    private void populateGroupsSpinner(ArrayList<UserGroup> groups)
    {
        mGroupSpinner.setList(groups);
        mGroupSpinner.setOnItemSelectedListener(mItemSelectedListener);
    }

    /**
     * Both home checks return true for this screen. What they change is decided in BaseActivity.
     */
    @Override
    public boolean isHomeActivity()
    {
        return true;
    }

    @Override
    public String getAnalyticsScreenName()
    {
        return "Add extras register";
    }

    @Override
    public boolean isHome()
    {
        return true;
    }
}
