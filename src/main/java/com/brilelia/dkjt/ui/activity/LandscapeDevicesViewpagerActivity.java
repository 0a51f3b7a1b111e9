/*
 * Reads a DeviceBrand and a default-fragment flag from the intent, then asks AppUtils for that
 * brand's devices and waits on its callback. The callback swaps the wait view for a ViewPager
 * whose pages are VirtualDeviceDetailFragment instances. The devices field is set once in
 * showDevices and read by both the pager adapter and the page listener, which keeps the action-bar
 * title on the name of the device shown.
 */
package com.brilelia.dkjt.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;
import com.brilelia.dkjt.model.DeviceBrand;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.ui.activity.base.BaseBackableActivity;
import com.brilelia.dkjt.ui.fragment.VirtualDeviceDetailFragment;
import com.brilelia.dkjt.utils.AppUtils;

import java.util.List;

/**
 * Pages the devices of one (landscape) brand, one device screen a page, titled by the device shown.
 * Frames not yet on disk are downloaded first, without a download record.
 */
public class LandscapeDevicesViewpagerActivity extends BaseBackableActivity {
    /**
     * Holds a Serializable DeviceBrand; it is required, because handleIntent dereferences
     * brand.name straight away.
     */
    public static final String BUNDLE_KEY_BRAND = "BUNDLE_KEY_BRAND";
    /**
     * Passed on unchanged to every page's fragment; defaults to false when absent.
     */
    public static final String BUNDLE_KEY_IS_IN_DEFAULT_FRAGMENT = "BUNDLE_KEY_IS_IN_DEFAULT_FRAGMENT";

    ViewPager viewPager;
    View wait_view;
    DeviceBrand brand;
    boolean isInDefaultFragment;
    /**
     * Null until the download callback runs, so until then the pager has no adapter and only the
     * wait view shows.
     */
    List<VirtualDevice> devices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landscape_devices_viewpager);
        viewPager = ButterKnife.findById(this, R.id.viewpager);
        wait_view = ButterKnife.findById(this, R.id.wait_view);
        // Called after both views are bound, because the data callback writes to wait_view and
        // viewPager.
        handleIntent();
    }

    @Override
    public void handleIntent() {
        super.handleIntent();
        brand = (DeviceBrand) getIntent().getSerializableExtra(BUNDLE_KEY_BRAND);
        isInDefaultFragment = getIntent().getBooleanExtra(BUNDLE_KEY_IS_IN_DEFAULT_FRAGMENT, false);
        setActionBarTitle(brand.name);
        // The callback can arrive after the user has left, so the result is handled in showDevices
        // only on a live activity.
        AppUtils.tryGetOrDownloadAllDeviceOfBrand(getContext(), false, brand.primary_id, new AppUtils.TInterface<List<VirtualDevice>>() {
            @Override
            public void onGetData(List<VirtualDevice> data) {
                // Skips the UI update when the activity is already finishing, for example when
                // back was pressed during the download.
                if (!isFinishing()) {
                    showDevices(data);
                }
            }
        });
    }

    private void showDevices(List<VirtualDevice> data) {
        devices = data;
        wait_view.setVisibility(View.GONE);
        // FragmentPagerAdapter keeps fragments it has made in the fragment manager, so getItem
        // builds a page's fragment only when none exists for that position.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return VirtualDeviceDetailFragment.newInstance(devices.get(position), isInDefaultFragment);
            }

            @Override
            public int getCount() {
                return devices.size();
            }
        });
        // onPageSelected fires only on page changes, not for the page first shown after
        // setAdapter.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setActionBarTitle(devices.get(position).virtual_device_name);
            }
        });
        // Sets the title for page 0 by hand; with an empty list the title stays the brand name set
        // in handleIntent.
        if (devices.size() > 0) {
            setActionBarTitle(devices.get(0).virtual_device_name);
        }
    }
}
