/*
 * Reads the device's Settings.Secure.ANDROID_ID through the given Context's content resolver.
 */
package com.fennenor.app.util;

import android.content.Context;
import android.provider.Settings;

public class SecurityUtil {

    private Context ctx;

    public SecurityUtil(Context ctx) {
        this.ctx = ctx;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
