/*
 * Resolves string resources through a Context, including lookup by resource name with a fallback
 * resource.
 */
package com.fennenor.app.util;

import android.content.Context;

import androidx.annotation.StringRes;

public class ResourceProvider {

    private Context mContext;

    public ResourceProvider(Context context) {
        this.mContext = context;
    }

    public String getString(String name, @StringRes int defaultText) {
        // getIdentifier returns 0 when no string resource has that name, and the defaultText
        // resource is returned instead.
        final int resourceId = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
        if (resourceId != 0) {
            return getString(resourceId);
        } else {
            return getString(defaultText);
        }
    }

    public String getString(@StringRes int resourceId) {
        return mContext.getString(resourceId);
    }

    public String getString(@StringRes int resourceId, String text) {
        // text fills the string's format placeholder, e.g. "Hi %1$s" with "Ana" gives "Hi Ana".
        return mContext.getString(resourceId, text);
    }
}
