/*
 * Shows one VirtualDevice, passed as a Serializable extra under BUNDLE_KEY_VIRTUAL_DEVICE, in a
 * VirtualDeviceDetailFragment placed in R.id.container, with the device name as the action bar
 * title.
 */
package com.brilelia.dkjt.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.brilelia.dkjt.R;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.ui.activity.base.BaseBackableActivity;
import com.brilelia.dkjt.ui.fragment.VirtualDeviceDetailFragment;
import com.brilelia.dkjt.utils.LogUtil;

public class VirtualDeviceDetailActivity extends BaseBackableActivity {
    public static final String BUNDLE_KEY_VIRTUAL_DEVICE = "virtual_device";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtualdevice_detail);

        // The extra must be present; if it is missing, virtualDevice is null and the next line
        // throws NullPointerException.
        VirtualDevice virtualDevice = (VirtualDevice) getIntent().getSerializableExtra(BUNDLE_KEY_VIRTUAL_DEVICE);

        setActionBarTitle(virtualDevice.virtual_device_name);

        // Added on the first start only: a recreated activity keeps the fragment it restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, VirtualDeviceDetailFragment.newInstance(virtualDevice, false))
                    .commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super forwards the result to any fragment that started the request.
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs an empty message; the result is not otherwise used here.
        LogUtil.LOGI("");
    }


}
