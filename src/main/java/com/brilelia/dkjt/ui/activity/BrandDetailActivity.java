/*
 * Lists the virtual devices of the DeviceBrand passed as a serializable extra, using the brand
 * name as the title. An adapter is attached first, the devices are fetched on a pool thread and
 * delivered through UIHandler, and a tapped device opens only when all its screen resources are
 * downloaded. Without the extra, no adapter or listener is set.
 */
package com.brilelia.dkjt.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.api.ApiService;
import com.brilelia.dkjt.model.DeviceBrand;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.ui.activity.base.BaseBackableActivity;
import com.brilelia.dkjt.ui.adapter.VirtualDeviceCardListAdapter;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.UIHandler;
import com.brilelia.dkjt.utils.Utils;

import java.util.List;

public class BrandDetailActivity extends BaseBackableActivity {
    public static final String BUNDLE_KEY_BRAND = "BUNDLE_KEY_BRAND";
    @InjectView(R.id.virtual_device_listview)
    ListView virtual_device_listview;
    DeviceBrand brand;
    VirtualDeviceCardListAdapter virtualDeviceListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_detail);
        // This must follow setContentView and precede handleIntent, because initBrandDetailData
        // uses the injected list view.
        ButterKnife.inject(this);
        handleIntent();
    }

    @Override
    public void handleIntent() {
        super.handleIntent();
        brand = (DeviceBrand) getIntent().getSerializableExtra(BUNDLE_KEY_BRAND);
        // A missing extra leaves the list empty and without a click listener.
        if (brand != null) {
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(brand.name);

            initBrandDetailData(brand);
        }
    }

    private void initBrandDetailData(final DeviceBrand brand) {
        // This adapter keys on the brand's primary_id and has isFromResourceManage overridden to
        // return false.
        virtualDeviceListAdapter = new VirtualDeviceCardListAdapter(this, brand.primary_id) {

            @Override
            public boolean isFromResourceManage() {
                return false;
            }
        };

        virtual_device_listview.setAdapter(virtualDeviceListAdapter);

        // ApiService is queried off the main thread. The result goes back through UIHandler, so
        // the adapter is updated there and not on the pool thread.
        Utils.threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<VirtualDevice> list = ApiService.get().getAllVirtualDeviceOfBrand(brand.primary_id);
                UIHandler.get().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                virtualDeviceListAdapter.updateDataAndRefresh(list);
                            }
                        }
                );
            }
        });

        virtual_device_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The device comes from the row's ViewHolder tag, not from the position. Rows
                // without a holder or data are ignored.
                VirtualDeviceCardListAdapter.ViewHolder viewHolder = (VirtualDeviceCardListAdapter.ViewHolder) view.getTag();
                if (viewHolder != null) {
                    VirtualDevice data = viewHolder.data;
                    if (data != null) {

                        // Taps on devices with undownloaded screen resources do nothing here.
                        if (data.isAllScreenResDownload(getContext())) {
                            AppUtils.gotoVirtualDeviceActivity(getContext(), data);
                        }

                    }
                }

            }
        });
    }

    /**
     * Picasso shows default_brand until brandImgUrl loads into brand_imgv.
     */
    private void initBrandHeader(View brandHeaderView, DeviceBrand data) {
        ImageView brand_imgv = ButterKnife.findById(brandHeaderView, R.id.brand_imgv);
        Picasso.with(getContext()).load(data.brandImgUrl)
                .placeholder(R.drawable.default_brand).into(brand_imgv);
    }
}
