/*
 * Hosts the settings screen. It inflates the shared closable layout, puts a SettingsFragment into
 * its container, and acts as that fragment's listener, so a logout click in the fragment runs the
 * base activity's logout.
 */
package com.fennenor.app.activities.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.fennenor.app.R;
import com.fennenor.app.activities.BaseClosableActivity;
import com.fennenor.app.fragments.SettingsFragment;

public class SettingsActivity extends BaseClosableActivity implements SettingsFragment.OnFragmentInteractionListener {

    public static Intent getIntent(final Context context){
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closable_layout);
        ButterKnife.bind(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is added with replace and tagged with its class name, so the container
        // holds only this settings fragment.
        ft.replace(R.id.container, SettingsFragment.newInstance(), SettingsFragment.class.getName());
        ft.commit();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.Settings);
    }

    @Override
    public void onLogoutClick() {
        // The fragment only reports the click; the logout itself is done by the base activity.
        logout();
    }

    @Override
    public String getAnalyticsScreenName() {
        return "v2/Settings Screen";
    }
}
