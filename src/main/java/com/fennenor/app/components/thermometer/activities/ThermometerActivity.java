/*
 * Hosts ThermometerFragment on a lightweight background layout and acts as its listener, finishing
 * when the fragment reports an exit. The static sActive flag is true from onCreate until
 * onDestroy, so other code can check whether this screen exists. The system back button is
 * ignored, which leaves the fragment's close call as the way out.
 */
package com.fennenor.app.components.thermometer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.fennenor.app.R;
import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.components.thermometer.fragments.ThermometerFragment;

public class ThermometerActivity extends BaseActivity implements ThermometerFragment.OnFragmentInteractionListener {

    /**
     * Static, so every instance shares it; it is set after the fragment transaction is committed
     * and cleared in onDestroy.
     */
    public static boolean sActive;
    private ThermometerFragment mThermometerFragment;

    public static Intent getIntent(final Context context) {
        return new Intent(context, ThermometerActivity.class);
    }

    @Override
    public void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);

        setContentView(R.layout.activity_child_layout_lightweight_with_background);

        mThermometerFragment = ThermometerFragment.newInstance();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Uses replace under a fixed tag, so the container ends up holding only this fragment.
        transaction.replace(R.id.container, mThermometerFragment, "ThermometerFragment");
        transaction.commit();
        sActive = true;
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sActive = false;
    }

    @Override
    public void close() {
        // Reached when the web content sends an exit event through the fragment's client.
        finish();
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Thermometer View";
    }
}
