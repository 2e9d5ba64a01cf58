package com.fennenor.app.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewUtil {

    /**
     * Immersive fullscreen: status and navigation bars hidden, content laid out behind them.
     */
    public static int getFullscreenFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * Every view under root (root included) whose tag equals the given tag, depth first.
     */
    public static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<>();
        if (root == null) {
            return views;
        }
        if (tag.equals(root.getTag())) {
            views.add(root);
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            } else if (tag.equals(child.getTag())) {
                views.add(child);
            }
        }
        return views;
    }
}
