/*
 * Shows virtual devices as swipeable cards with hidden actions to set the device as default, clear
 * the default, or delete it. generateView inflates a row, builds its ViewHolder and attaches four
 * click listeners once. fillValues then binds the item at a position, shows one of the two default
 * actions and tags each clickable view with the holder, which is how the listeners find their row.
 * The holder's actions change the shared list or the stored default and then call
 * notifyDataSetChanged to redraw. Subclasses decide through isFromResourceManage whether the
 * right-hand arrow shows.
 */
package com.brilelia.dkjt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.daimajia.swipe.SwipeLayout;
import com.squareup.picasso.Picasso;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.model.BusEvents;
import com.brilelia.dkjt.model.ScreenRes;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.BusProvider;
import com.brilelia.dkjt.utils.LogUtil;
import com.brilelia.dkjt.utils.Utils;

import java.util.Iterator;
import java.util.List;

public abstract class VirtualDeviceSwipeCardListAdapter extends BaseSwipeAdapter {

    Context mContext;

    /**
     * The constructor keeps the caller's list reference, so removals in removeByDevicePrimaryId
     * change that same list.
     */
    List<VirtualDevice> list;

    public VirtualDeviceSwipeCardListAdapter(Context context, List<VirtualDevice> list) {
        mContext = context;
        this.list = list;
    }

    public Context getContext(){
        return mContext;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position returns the same id, since all rows inflate one layout.
        return R.id.swipeLayout;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_item_swipe_card_virtual_device, null);
        ViewHolder viewHolder = new ViewHolder(v);
        v.setTag(viewHolder);

        // Each listener reads its holder from the clicked view's own tag rather than capturing
        // viewHolder. The tag is reset in fillValues, so a reused row acts on whatever device it
        // currently shows.
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder v1 = (ViewHolder) v.getTag();
                // The swipe panel closes with animation before the action runs.
                v1.swipeLayout.close(true);
                v1.deleteVirtualDevice();
            }
        });
        viewHolder.setAsDefaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder v1 = (ViewHolder) v.getTag();
                v1.swipeLayout.close(true);
                v1.setAsDefaultVirtualDevice(true);
            }
        });
        viewHolder.cancelAsDefaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder v1 = (ViewHolder) v.getTag();
                v1.swipeLayout.close(true);
                v1.setAsDefaultVirtualDevice(false);
            }
        });
        viewHolder.itemClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder v1 = (ViewHolder) v.getTag();
                // Opens the device page only when the holder has data and all of that device's
                // screen resources are downloaded; otherwise the click does nothing.
                if(v1.data!=null&&v1.data.isAllScreenResDownload(getContext())){
                    AppUtils.gotoVirtualDeviceActivity(getContext(),v1.data);
                }
            }
        });
        return v;
    }

    @Override
    public void fillValues(int position, View convertView) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        VirtualDevice data = getItem(position);
        viewHolder.data = data;
        convertView.setTag(viewHolder);
        viewHolder.bindViewHolder(data);
        // isDefault picks the single visible action. For the default device, "set" is GONE and
        // "cancel" is VISIBLE; every other device gets the reverse.
        boolean isDefault = AppUtils.isDefaultDevice(getContext(),data);
        viewHolder.setAsDefaultView.setVisibility(isDefault?View.GONE:View.VISIBLE);
        viewHolder.cancelAsDefaultView.setVisibility(isDefault?View.VISIBLE:View.GONE);

        viewHolder.right_imgv.setVisibility(isFromResourceManage()?View.VISIBLE:View.GONE);

        // These tags are refreshed on every bind, so the click listeners from generateView reach
        // the holder with the current data.
        viewHolder.itemClickView.setTag(viewHolder);
        viewHolder.setAsDefaultView.setTag(viewHolder);
        viewHolder.cancelAsDefaultView.setTag(viewHolder);
        viewHolder.deleteView.setTag(viewHolder);
    }

    /**
     * The answer controls only whether right_imgv is visible in each row.
     */
    abstract public boolean isFromResourceManage();

    @Override
    public int getCount() {
        // A null list is treated as empty, so no rows are drawn and getItem is never asked for a
        // position.
        return list == null ? 0 : list.size();
    }

    @Override
    public VirtualDevice getItem(int position) {

        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id changes when an earlier item is removed.
        return position;
    }


    /**
     * This is an inner class, so it uses the adapter's list, getContext and notifyDataSetChanged
     * directly.
     */
    public class ViewHolder extends BaseViewHolder<VirtualDevice> {

        public SwipeLayout swipeLayout;
        @InjectView(R.id.device_imgv)
        ImageView device_imgv;
        @InjectView(R.id.device_name_txtv)
        TextView device_name_txtv;

        @InjectView(R.id.screen_resolution_txtv)
        TextView screen_resolution_txtv;

        @InjectView(R.id.waiting_progressbar)
        View waiting_progressbar;

        @InjectView(R.id.setAsDefaultView)
        View setAsDefaultView;
        @InjectView(R.id.cancelAsDefaultView)
        View cancelAsDefaultView;
        @InjectView(R.id.deleteView)
        View deleteView;
        @InjectView(R.id.itemClickView)
        View itemClickView;
        @InjectView(R.id.right_imgv)
        View right_imgv;

        public ViewHolder(View view) {
            super(view);
            // Fills the @InjectView fields through the injector; it throws if any required id is
            // missing from the view.
            ButterKnife.inject(this, view);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);
        }

        @Override
        public void bindViewHolder(VirtualDevice data) {
            // Picasso loads the image asynchronously and shows default_device until it arrives.
            Picasso.with(getContext())
                    .load(data.device_img_url)
                    .placeholder(R.drawable.default_device)
                    .into(device_imgv);
            device_name_txtv.setText(data.virtual_device_name);
            screen_resolution_txtv.setText(data.screen_size.toString());
        }

        /**
         * With true, acts only if the device is not already default and has at least one
         * downloaded screen resource. The first of those becomes the default resolution; for
         * example, with three downloaded, index 0 is saved. If none are downloaded, a failure
         * toast is shown and nothing is stored. With false, acts only if this is the current
         * default. notifyDataSetChanged runs in every case, so the buttons are redrawn.
         */
        public void setAsDefaultVirtualDevice(boolean target){
            LogUtil.LOGI(" "+data.virtual_device_name);
            if(target){
                if (!AppUtils.isDefaultDevice(getContext(), data)) {
                    List<ScreenRes> downloadedScreenList = data.getAllDownloadedScreenRes(getContext());
                    if(downloadedScreenList!=null&&downloadedScreenList.size()>0){
                        AppUtils.saveDefaultVirtualDevice(getContext(), data);
                        AppUtils.saveDefaultScreenRes(getContext(),downloadedScreenList.get(0));
                        BusProvider.get().post(new BusEvents.DefaultDeviceChangedEvent());
                        Utils.showToast(getContext(), String.format(getContext().getString(R.string.set_args_as_default_device), data.virtual_device_name));
                    }else{
                        Utils.showToast(getContext(), String.format(getContext().getString(R.string.set_args_as_default_device_failed_reason_is_res_not_downloaded), data.virtual_device_name));
                    }
                }
            }else{
                if (AppUtils.isDefaultDevice(getContext(),data)) {
                    // Clearing removes both the device and its screen resolution, and then posts
                    // the same change event.
                    AppUtils.saveDefaultVirtualDevice(getContext(), null);
                    AppUtils.saveDefaultScreenRes(getContext(),null);
                    BusProvider.get().post(new BusEvents.DefaultDeviceChangedEvent());
                    Utils.showToast(getContext(),R.string.cancel_as_default_device);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * The device's screen resources are deleted first, then its entry is removed from the
         * list. The success toast appears only when an entry with that primary id was found.
         */
        public void deleteVirtualDevice(){
            LogUtil.LOGI(" "+data.virtual_device_name);
            waiting_progressbar.setVisibility(View.VISIBLE);
            data.deleteAllScreenRes(getContext());
            waiting_progressbar.setVisibility(View.GONE);
            if (removeByDevicePrimaryId(data.primary_id)) {
                Utils.showToast(getContext(),R.string.delete_success);
            } else {
                LogUtil.LOGI("");
            }
            notifyDataSetChanged();
        }

        /**
         * Removes the first device with the given primary id from the list.
         */
        public boolean removeByDevicePrimaryId(String deviceId) {
            // Removing through the iterator keeps the loop valid while the list shrinks. The
            // method returns at the first match, so any later duplicates stay in the list.
            if (list != null) {
                for (Iterator<VirtualDevice> iter = list.listIterator(); iter.hasNext(); ) {
                    VirtualDevice data = iter.next();
                    if (data.primary_id.equals(deviceId)) {
                        iter.remove();
                        return true;
                    }
                }
            }
            return false;
        }
    }

}
