/*
 * Requests one location fix on behalf of a web page. dispatch first checks the fine location
 * permission; without it, it asks for the permission under REQUEST_LOCATION and returns without
 * requesting a fix. With it, one update is requested from GPS if that provider is enabled, else
 * from the network provider, and is delivered on the main looper to the listener given at
 * construction. isLocationEnabled and showAlert let a caller detect that both providers are off
 * and open the system location settings under the same request code.
 */
package com.fennenor.app.modules.base.parameterhandler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.fennenor.app.R;

/**
 * Gets one location fix for a page: asks for the fine location permission when it is missing,
 * then hands the next fix to the listener. The implementor supplies the context, strings and
 * activity calls.
 */
public abstract class GPSParameterHandler implements WebviewParameterHandler {
    /**
     * Shared by the permission request and the settings screen, so a result with this code may
     * come from either.
     */
    public static final int REQUEST_LOCATION = 4103;

    private final LocationManager mLocationManager;
    private final LocationListener mLocationListener;

    public GPSParameterHandler(LocationManager locationManager, LocationListener locationListener) {
        mLocationManager = locationManager;
        mLocationListener = locationListener;
    }

    public boolean isLocationEnabled() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isLocationPermission(int requestCode) {
        return requestCode == REQUEST_LOCATION;
    }

    /**
     * Tells the user that location is off and offers the system's location settings.
     */
    public void showAlert() {
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.location_disabled))
                .setPositiveButton(getString(R.string.Settings), (dialog, which) ->
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION))
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    @SuppressWarnings("MissingPermission")
    public void dispatch(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        // This choice does not check the network provider; isLocationEnabled is the check that
        // covers both.
        String provider = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        mLocationManager.requestSingleUpdate(provider, mLocationListener, Looper.getMainLooper());
    }
}
