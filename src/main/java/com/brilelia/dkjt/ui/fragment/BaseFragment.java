package com.brilelia.dkjt.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brilelia.dkjt.ui.activity.base.BaseActivity;
import com.brilelia.dkjt.utils.BusProvider;

/**
 * Registered on the event bus from onCreate to onDestroy, so subclasses' @Subscribe methods get
 * events while the fragment lives.
 */
public class BaseFragment extends Fragment {

    private BaseActivity waitDialogHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.get().register(this);
    }

    @Override
    public void onDestroy() {
        BusProvider.get().unregister(this);
        super.onDestroy();
    }

    /**
     * The outermost fragment: the one the activity itself holds.
     */
    public Fragment getRootFragment() {
        Fragment fragment = this;
        while (fragment.getParentFragment() != null) {
            fragment = fragment.getParentFragment();
        }
        return fragment;
    }

    /**
     * Shows the host activity's wait dialog; the activity is kept, so the dialog can be dismissed
     * even after this fragment has left it.
     */
    public void showWaitDialog(String message) {
        waitDialogHost = (BaseActivity) getActivity();
        waitDialogHost.showWaitDialog(message);
    }

    public void dismissWaitDialog() {
        if (waitDialogHost != null) {
            waitDialogHost.dismissWaitDialog();
        }
    }

    /**
     * Hands the result on to the child fragments, so one started from the root fragment reaches the
     * nested fragment that reads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child != null) {
                child.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
