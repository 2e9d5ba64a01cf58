/*
 * Reads the default display's pixel width, height and density once at construction and keeps them;
 * they are not refreshed later, for example after a rotation.
 */
package com.fennenor.app.manager;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenManager {

    private final float mDensity;
    private final int mDeviceHeight;
    private final int mDeviceWidth;

    public ScreenManager(WindowManager windowManager) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        mDeviceWidth = displayMetrics.widthPixels;
        mDeviceHeight = displayMetrics.heightPixels;
        mDensity = displayMetrics.density;
    }

    public float getDensity() {
        return mDensity;
    }

    public int getDeviceWidth() {
        return mDeviceWidth;
    }

    public int getDeviceHeight() {
        return mDeviceHeight;
    }
}
