/*
 * Adds or clears the window's translucent-status flag, which lets the layout extend under the
 * status bar.
 */
package com.brilelia.dkjt.utils;

import android.app.Activity;
import android.view.WindowManager;

public class DrawerUtils {

    public static void setTranslucentStatusFlag(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
