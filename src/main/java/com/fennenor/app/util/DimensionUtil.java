package com.fennenor.app.util;

import android.content.Context;

public class DimensionUtil {

    /**
     * Density-independent pixels to pixels on this screen.
     */
    public static float pxFromDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
