package com.fennenor.app.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Network utilities.
 *
 */
public class NetworkUtil {
    /**
     * Timeout used for all web services to load and parse data.
     */
    public static final int WEBSERVICE_TIMEOUT = 10000;

    /**
     * Used both to reach the connectivity service and as the context for the toast.
     */
    private final Activity mContext;

    /**
     * Constructor.
     *
     * @param context Related activity.
     */
    public NetworkUtil(Activity context) {
        mContext = context;
    }

    /**
     * Verifies if the device is online.
     *
     * @param showToast              Show a toast message if offline.
     * @param notEnabledFeatureToast User friendly error message to show if offline.
     * @return True if online, otherwise false.
     */
    public boolean isOnline(boolean showToast, String notEnabledFeatureToast) {

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // A network counts only when it is active and connected.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }

        if (showToast) {
            // Toasts need a thread with a Looper, so an offline check that shows a toast must run
            // on the UI thread.
            Toast.makeText(mContext, notEnabledFeatureToast, Toast.LENGTH_LONG).show();
        }

        return false;
    }

    /**
     * Verifies if the device is online.
     *
     * @param showToast Show a toast message if offline.
     * @return True if online, otherwise false.
     */
    public boolean isOnline(boolean showToast) {
        // Default offline message, hard-coded in Portuguese like the other dialog texts.
        return isOnline(showToast, "Necessita de estar online para aceder a esta funcionalidade.");
    }

    /**
     * Verifies if the device is online.
     *
     * @return True if online, otherwise false.
     */
    public boolean isOnline() {
        return isOnline(false);
    }


}
