/*
 * Adds an up arrow once the content view has set the action bar, and routes the arrow to
 * onBackPressed.
 */
package com.brilelia.dkjt.ui.activity.base;

import android.view.MenuItem;

/**
 * A BaseActivity whose action bar shows an up arrow that goes back.
 */
public class BaseBackableActivity extends BaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Checked after super.setContentView, because only then can the layout's toolbar be the
        // action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
