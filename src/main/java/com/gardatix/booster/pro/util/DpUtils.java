/*
 * Converts dp values to whole pixels for the current display density.
 */
package com.gardatix.booster.pro.util;

import android.content.Context;
import android.util.TypedValue;

public class DpUtils {

    /**
     * Pixel size of dp density-independent pixels on this display.
     */
    public static int dpToPx(Context context, float dp) {
        // The cast truncates: 1.5 dp at density 1.5 is 2.25 px and returns 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
