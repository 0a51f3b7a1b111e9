/*
 * Shows the about screen, with an up arrow from BaseBackableActivity, and fills its version line
 * from the installed package's version name.
 */
package com.brilelia.dkjt.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;
import com.brilelia.dkjt.ui.activity.base.BaseBackableActivity;
import com.brilelia.dkjt.utils.Utils;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseBackableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setActionBarTitle(R.string.drawer_about);
        TextView versionTxtv = ButterKnife.findById(this, R.id.version_txtv);
        // getVersionName reads versionName from the package manager, and the string resource
        // formats that name into its placeholder.
        versionTxtv.setText(getString(R.string.version, Utils.getVersionName(this)));
    }
}
