/*
 * Constants for the image output location and file naming, plus a market URI for this package.
 */
package com.brilelia.dkjt.utils;

import android.os.Environment;

/**
 * @ClassName: ConfigString
 */
public class ConfigString {

    public static String getOutputFolderPath() {
        String imageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath();
        // Joins the public Pictures directory with DFG_DIR_NAME; nothing here creates the folder.
        return imageDir + "/" + DFG_DIR_NAME;
    }

    public static final String DFG_DIR_NAME = "Enframe";

    public static final String DFG_FILE_NAME_TEMPLATE = "enframe_%s.png";

    public static final String MARKET_URL = "market://details?id=com.brilelia.dkjt";
}
