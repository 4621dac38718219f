package com.bellatro.family;

import android.content.Context;

/**
 * dp / px conversion, rounded to the nearest pixel as FSCustomLayout.dp2Px does, and lenient
 * text-to-float parsing for the coordinates stored as text.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /** 0 for null, empty or unparsable text. */
    public static float convertToFloat(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
