/*
 * Shows the virtual devices of one brand as list rows with download, delete and detail buttons,
 * and keeps a running download visible while rows are reused. downloadingIds is shared by all
 * holders and holds a device id from the start of its download until either callback runs. Every
 * bind reads it to set the spinner and whether the download button is enabled. Subclasses answer
 * isFromResourceManage. Buttons are tagged with their holder, so the listeners read the clicked
 * row's device.
 */
package com.brilelia.dkjt.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class VirtualDeviceListAdapter extends BaseListVHAdapter<VirtualDevice, VirtualDeviceListAdapter.ViewHolder> {
    /**
     * Read only to choose whether downloads are compressed.
     */
    String brandId;
    /**
     * Devices whose download is running. A row shows their state by device, not by view, since
     * views are reused for other devices.
     */
    Set<String> downloadingIds = new HashSet<String>();

    public VirtualDeviceListAdapter(Context context, List<VirtualDevice> datas, String brandId) {
        super(context, datas);
        this.brandId = brandId;
    }

    @Override
    public View getNewView(int itemType) {
        return getLayoutInflater().inflate(R.layout.layout_item_virtual_device, null);
    }

    @Override
    public ViewHolder onCreateViewHolder(int itemType, View newView) {
        return new ViewHolder(newView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        VirtualDevice item = getItem(position);
        viewHolder.data = item;
        viewHolder.bindViewHolder(item);
        // Each button carries its holder, so the listeners find the clicked row's current device
        // through vh.data.
        viewHolder.delete_btn.setTag(viewHolder);
        viewHolder.download_btn.setTag(viewHolder);
        viewHolder.see_detail_btn.setTag(viewHolder);
    }

    public class ViewHolder extends BaseViewHolder<VirtualDevice> {

        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }

        /**
         * Built once per holder. A delete ends by rebinding every row, which recomputes
         * isDownloaded and so decides which buttons show.
         */
        View.OnClickListener deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewHolder vh = (ViewHolder) v.getTag();
                vh.waiting_progressbar.setVisibility(View.VISIBLE);
                vh.delete_btn.setEnabled(false);
                vh.data.deleteAllScreenRes(getContext());
                vh.delete_btn.setEnabled(true);
                vh.waiting_progressbar.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        };

        View.OnClickListener downloadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewHolder vh = (ViewHolder) v.getTag();
                if (Utils.isNetWorkConnected(getContext())) {
                    // The id is copied now because vh may be rebound to another device before the
                    // callback runs, and the callback must remove the same id it added.
                    final String deviceId = vh.data.primary_id;
                    // Added before the download starts, so any rebind in between already shows
                    // this device as downloading.
                    downloadingIds.add(deviceId);
                    vh.waiting_progressbar.setVisibility(View.VISIBLE);

                    // True unless brandId is exactly "brand_id_landscape"; a null brandId also
                    // gives true.
                    boolean shouldCompress = !"brand_id_landscape".equals(brandId);
                    vh.data.downloadAllScreenRes(getContext(), shouldCompress, new AppUtils.ResultInterface() {
                        @Override
                        public void onSuccess() {
                            // Removed before notifyDataSetChanged so that the rebind shows the row
                            // idle again.
                            downloadingIds.remove(deviceId);
                            vh.waiting_progressbar.setVisibility(View.GONE);
                            vh.download_btn.setEnabled(true);
                            VirtualDeviceListAdapter.this.notifyDataSetChanged();
                        }

                        @Override
                        public void onFail() {
                            // A failure shows a toast, then clears the state exactly as success
                            // does.
                            Utils.showToast(getContext(), R.string.download_fail);
                            downloadingIds.remove(deviceId);
                            vh.waiting_progressbar.setVisibility(View.GONE);
                            vh.download_btn.setEnabled(true);
                            VirtualDeviceListAdapter.this.notifyDataSetChanged();
                        }
                    });
                    // Disables the button after the download call, until a callback or a later
                    // bind enables it again.
                    vh.download_btn.setEnabled(false);
                } else {
                    // Without a connection only a toast appears and nothing is added to
                    // downloadingIds.
                    Utils.showToast(getContext(), R.string.network_not_connect);
                }
            }
        };

        @Override
        public void bindViewHolder(VirtualDevice data) {
            Picasso.with(getContext()).load(data.device_img_url)
                    .placeholder(R.drawable.default_device)
                    .into(device_imgv);
            device_name_txtv.setText(data.virtual_device_name);
            screen_resolution_txtv.setText(data.screen_size.toString());
            boolean isDownloaded = AppUtils.isInDownloadedList(getContext(), data.primary_id);
            download_btn.setVisibility(isDownloaded ? View.INVISIBLE : View.VISIBLE);
            // Example: a row that showed device A during A's download is reused for device B,
            // which is not in the set, so the spinner turns GONE and download is enabled for B.
            boolean isDownloading = downloadingIds.contains(data.primary_id);
            waiting_progressbar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
            download_btn.setEnabled(!isDownloading);
            // Downloaded devices show delete in resource-manage mode and detail otherwise; devices
            // not yet downloaded show neither.
            if (isFromResourceManage()) {
                see_detail_btn.setVisibility(View.INVISIBLE);
                delete_btn.setVisibility(isDownloaded ? View.VISIBLE : View.INVISIBLE);
            } else {
                delete_btn.setVisibility(View.INVISIBLE);
                see_detail_btn.setVisibility(isDownloaded ? View.VISIBLE : View.INVISIBLE);
            }
            // Attached again on each bind. It opens the device screen only when all screen
            // resources are downloaded, and otherwise the click does nothing.
            see_detail_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder vh = (ViewHolder) v.getTag();
                    if (vh.data.isAllScreenResDownload(getContext())) {
                        AppUtils.gotoVirtualDeviceActivity(getContext(), vh.data);
                    }
                }
            });
            download_btn.setOnClickListener(downloadClickListener);

            delete_btn.setOnClickListener(deleteClickListener);
        }

        /**
         * Package-private so the injector can assign it.
         */
        @InjectView(R.id.device_imgv)
        ImageView device_imgv;

        @InjectView(R.id.device_name_txtv)
        TextView device_name_txtv;

        @InjectView(R.id.screen_resolution_txtv)
        TextView screen_resolution_txtv;

        @InjectView(R.id.download_btn)
        Button download_btn;

        @InjectView(R.id.waiting_progressbar)
        View waiting_progressbar;

        @InjectView(R.id.delete_btn)
        Button delete_btn;

        @InjectView(R.id.see_detail_btn)
        Button see_detail_btn;
    }

    /**
     * Hook choosing between delete (true) and detail (false) for downloaded devices.
     */
    public abstract boolean isFromResourceManage();
}
