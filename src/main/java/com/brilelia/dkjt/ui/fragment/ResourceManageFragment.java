/*
 * Lists the fully downloaded devices without blocking the main thread. onViewCreated binds the
 * ListView, AppUtils.getAllDownloadedVirtualDevice runs on Utils.threadPoolExecutor, and the
 * result is posted back through UIHandler. On the main thread a VirtualDeviceSwipeCardListAdapter
 * whose isFromResourceManage returns true is set. Until then the list has no adapter.
 */
package com.brilelia.dkjt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.ui.adapter.VirtualDeviceSwipeCardListAdapter;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.UIHandler;
import com.brilelia.dkjt.utils.Utils;

import java.util.List;

/**
 * Lists the fully downloaded devices as swipeable cards: set or cancel as default, delete, open.
 */
public class ResourceManageFragment extends BaseFragment {

    ListView listView;

    public static ResourceManageFragment newInstance() {
        return new ResourceManageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_resource_manage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = ButterKnife.findById(view, R.id.listview);
        // Taken on the main thread before the task starts, so the background read and the adapter
        // use a Context fixed now.
        final Context context = getContext();
        Utils.threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The downloaded list is read on a pool thread, and only the adapter work returns
                // to the main thread.
                final List<VirtualDevice> list = AppUtils.getAllDownloadedVirtualDevice(context);
                UIHandler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        // A fragment detached before the read finished gets no adapter.
                        if (getActivity() != null) {
                            listView.setAdapter(new VirtualDeviceSwipeCardListAdapter(context, list) {
                                @Override
                                public boolean isFromResourceManage() {
                                    return true;
                                }
                            });
                        }
                    }
                });
            }
        });
    }
}
