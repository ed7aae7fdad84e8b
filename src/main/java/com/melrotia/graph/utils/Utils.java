package com.melrotia.graph.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit conversions for the graph's default sizes.
 */
public class Utils {

    /**
     * Pixels for a size in dp, rounded to the nearest pixel. For example, 10dp at density 2 gives 20.
     */
    public static int convertDpToPixel(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Pixels for a text size in sp, following the user's font scale.
     */
    public static float sp2px(Resources resources, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }
}
