/*
 * Base of the app's activities: after setContentView it takes the layout's Toolbar, when there is
 * one, as the action bar. It also gives the activity as a Context to anonymous inner classes,
 * titles that are silently skipped without an action bar, and one lazily made wait dialog that is
 * reused for every message.
 */
package com.brilelia.dkjt.ui.activity.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.brilelia.dkjt.R;

/**
 * Sets the layout's Toolbar (id toolbar), where it has one, as the support action bar.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null when the layout has no view with the id toolbar.
     */
    private Toolbar toolbar;
    /**
     * Created on the first showWaitDialog and reused for every later message.
     */
    private ProgressDialog waitDialog;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Looked up only after super.setContentView has inflated the layout.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Lets anonymous inner classes, where this is the inner object, reach the activity as a
     * Context.
     */
    public Context getContext() {
        return this;
    }

    public AppCompatActivity getAcitivity() {
        return this;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setActionBarTitle(String title) {
        // Does nothing when there is no action bar, for example a layout without a toolbar under a
        // theme without one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setActionBarTitle(int titleResId) {
        setActionBarTitle(getString(titleResId));
    }

    /**
     * Reads the starting intent's extras; subclasses call super first.
     */
    public void handleIntent() {
    }

    public void showWaitDialog(String message) {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(this);
            // Not cancelable, so back cannot close it; only dismissWaitDialog does.
            waitDialog.setCancelable(false);
        }
        waitDialog.setMessage(message);
        waitDialog.show();
    }

    public void dismissWaitDialog() {
        // Does nothing when the dialog was never made or is already hidden.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }
}
