package com.brilelia.dkjt.ui.activity;

import android.os.Bundle;

import com.brilelia.dkjt.R;
import com.brilelia.dkjt.ui.activity.base.BaseBackableActivity;
import com.brilelia.dkjt.ui.fragment.ResourceManageFragment;

public class ResourceManagementActivity extends BaseBackableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_management);
        // Added on the first start only: a recreated activity keeps the fragment it restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, ResourceManageFragment.newInstance()).commit();
        }
    }

}
