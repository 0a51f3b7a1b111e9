package com.brilelia.dkjt.utils;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

public class UIUtils {

    /**
     * The status bar's height where content can lie under it (API 19 and up), otherwise 0.
     */
    public static int getStatusBarHeight(Context context) {
        return getStatusBarHeight(context, false);
    }

    /**
     * With force, the height is given on every API level.
     */
    public static int getStatusBarHeight(Context context, boolean force) {
        if (!force && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The theme's colour for attr, or the colour resource when the theme does not set it.
     */
    public static int getThemeColorFromAttrOrRes(Context context, int attr, int colorRes) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return context.getResources().getColor(colorRes);
    }
}
