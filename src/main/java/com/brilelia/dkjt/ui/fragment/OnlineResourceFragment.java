/*
 * Shows device brands in a grid and opens a brand when it is tapped. refreshData fetches the list
 * on a pool thread and posts it to the UI handler, where the adapter takes it. An app setting
 * decides whether the list holds only Android brands or all brands. The same reload runs when the
 * event bus delivers an OnEasterEggFoundEvent. A tapped landscape brand opens the landscape device
 * pager when that mode is on, and every other tap opens the brand detail screen.
 */
package com.brilelia.dkjt.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.api.ApiService;
import com.brilelia.dkjt.model.BusEvents;
import com.brilelia.dkjt.model.DeviceBrand;
import com.brilelia.dkjt.ui.adapter.BrandListAdapter;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.UIHandler;
import com.brilelia.dkjt.utils.Utils;

import java.util.List;

public class OnlineResourceFragment extends BaseFragment {


    public static OnlineResourceFragment newInstance() {
        return new OnlineResourceFragment();
    }

    public OnlineResourceFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_resources, null);

        return view;
    }

    @InjectView(R.id.brand_gridview)
    GridView brand_gridview;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        setHasOptionsMenu(true);
        // The adapter is created before refreshData starts, so the update posted by the load finds
        // it in place.
        brandListAdapter = new BrandListAdapter(getContext());
        refreshData();

        brand_gridview.setAdapter(brandListAdapter);
        brand_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell's holder comes from its tag; cells without one are ignored.
                BrandListAdapter.ViewHolder vh = (BrandListAdapter.ViewHolder) view.getTag();
                if (vh != null) {
                    // The pager opens only when the brand has landscape type and AppUtils reports
                    // the landscape pager as in use; in every other case the detail screen opens.
                    if (vh.data.brandType == DeviceBrand.BrandType.landscape &&
                            AppUtils.isUseLandscapeDevicesViewpager()) {//横屏设备
                        AppUtils.gotoLandscapeDeviceViewpagerActivity(getContext(), vh.data, false);
                    } else {
                        AppUtils.gotoBrandDetailActivity(getContext(), vh.data);
                    }
                }
            }
        });
    }

    BrandListAdapter brandListAdapter;

    private void refreshData() {
        Utils.threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The setting is read on each load, so a reload picks up a changed choice. Either
                // list is handed to the UI thread, because adapter updates must happen there.
                if (AppUtils.showOnlyAndroidBrand(getContext())) {
                    final List<DeviceBrand> list = ApiService.get().getAllAndroidBrand();
                    UIHandler.get().post(new Runnable() {
                        @Override
                        public void run() {
                            brandListAdapter.updateDataAndRefresh(list);
                        }
                    });
                } else {
                    final List<DeviceBrand> list = ApiService.get().getAllBrand();
                    UIHandler.get().post(new Runnable() {
                        @Override
                        public void run() {
                            brandListAdapter.updateDataAndRefresh(list);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reloads the grid with the current brand filter each time this event arrives.
     */
    @Subscribe
    public void onEasterEggFoundEvent(BusEvents.OnEasterEggFoundEvent event){
        refreshData();
    }

}
