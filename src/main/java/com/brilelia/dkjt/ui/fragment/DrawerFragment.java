/*
 * Builds the navigation drawer: a list of two menu items with a tappable header above it and a
 * footer of shortcut entries below it. Picking an item, by click or at start-up, maps the item's
 * menu id to a list position, checks that row, asks the host MainActivity to switch its content
 * fragment and closes the drawer. At start-up the saved default device decides the first pick.
 * Without one, a device is guessed on a pool thread, the result is saved, and the pick is posted
 * back to the UI thread. Three quick taps on the header image open a dialog, and each footer entry
 * closes the drawer and hands it the screen to start.
 */
package com.brilelia.dkjt.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.avos.avoscloud.feedback.FeedbackAgent;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.api.ApiService;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.ui.activity.AboutActivity;
import com.brilelia.dkjt.ui.activity.MainActivity;
import com.brilelia.dkjt.ui.activity.ResourceManagementActivity;
import com.brilelia.dkjt.ui.activity.SettingActivity;
import com.brilelia.dkjt.ui.adapter.BaseListVHAdapter;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.LogUtil;
import com.brilelia.dkjt.utils.UIHandler;
import com.brilelia.dkjt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DrawerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Takes no arguments; all state is built in initViews once the view exists.
     */
    public static DrawerFragment newInstance() {
        DrawerFragment fragment = new DrawerFragment();

        return fragment;
    }

    /**
     * Filled by ButterKnife.inject in onViewCreated, so it is null until then and initViews must
     * run after that call.
     */
    @InjectView(R.id.menu_listview)
    ListView menu_listview;

    /**
     * Menu items in display order; a row's ListView position is its index here plus the header
     * count, which switchFragment relies on.
     */
    List<DrawerMenuItem> drawerDataList = new ArrayList<DrawerMenuItem>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drawer, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first because initViews uses menu_listview right away.
        ButterKnife.inject(this, view);
        initViews(view);
    }

    private void initViews(View view) {
        // Cleared so that a recreated view does not add the two items a second time.
        drawerDataList.clear();
        drawerDataList.add(new DrawerMenuItem(R.drawable.drawer_icon_default_device, getString(R.string.drawer_menu_default_device), DrawerMenuItem.DRAWER_ITEM_ID_DEFAULT_DEVICE));
        drawerDataList.add(new DrawerMenuItem(R.drawable.drawer_icon_online_resources, getString(R.string.drawer_menu_online_resource), DrawerMenuItem.DRAWER_ITEM_ID_ONLINE_RESOURCE));

        MenuListAdapter menuListAdapter = new MenuListAdapter(getContext(), drawerDataList);
        View header = getLayoutInflater().inflate(R.layout.layout_drawer_list_header, null);
        initHeader(header);
        // Header and footer are added before setAdapter, which older ListView versions require,
        // and are marked not selectable so they are not treated as menu items.
        menu_listview.addHeaderView(header, null, false);

        View footer = getLayoutInflater().inflate(R.layout.layout_drawer_list_footer, null);
        initDrawerFooter(footer);
        menu_listview.addFooterView(footer, null, false);

        menu_listview.setAdapter(menuListAdapter);
        menu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's holder comes from its tag, and a row without one is ignored; vh.data
                // was stored by onBindViewHolder.
                MenuListAdapter.ViewHolder vh = (MenuListAdapter.ViewHolder) view.getTag();
                if (vh != null) {
                    setSelectionByPosition(vh.data);
                }
            }
        });
        // A saved default device sends the first selection straight to the default-device item.
        VirtualDevice defaultDevice = AppUtils.getDefaultDevice(getContext());
        if (defaultDevice != null) {
            int defaultMenuItemID = DrawerMenuItem.DRAWER_ITEM_ID_DEFAULT_DEVICE;
            initMenuSelection(defaultMenuItemID);
        } else {
            //如果这里没有checkedDevice,可能为第一次使用软件,这里猜出一个虚拟设备设为默认
            final Context context = getContext().getApplicationContext();
            Utils.threadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The guess runs on the pool thread. Its result, even null, is saved before
                    // the UI is touched, also when the drawer has left its activity by then.
                    final VirtualDevice guessDevice = ApiService.get().guessDevice();
                    AppUtils.saveGuessDevice(context, guessDevice);
                    // Posted to the UI handler because the selection touches the ListView and the
                    // host activity.
                    UIHandler.get().post(new Runnable() {
                        @Override
                        public void run() {
                            int menuId;
                            if (guessDevice != null) {
                                menuId = DrawerMenuItem.DRAWER_ITEM_ID_DEFAULT_DEVICE;
                            } else {
                                //猜不到设备,切换到在线设备更换默认设备
                                menuId = DrawerMenuItem.DRAWER_ITEM_ID_ONLINE_RESOURCE;
                            }
                            initMenuSelection(menuId);

                        }
                    });
                }
            });
        }
    }

    /**
     * Counts header touch-downs in the current burst; clearTouchTimesRunnable resets it once 800
     * ms pass without another touch.
     */
    int touchTimes = 0;
    Runnable clearTouchTimesRunnable = new Runnable() {
        @Override
        public void run() {
            touchTimes = 0;
        }
    };

    private void initHeader(View header) {
        View drawer_list_header_imgv = ButterKnife.findById(header, R.id.drawer_list_header_imgv);
        drawer_list_header_imgv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each touch-down cancels the pending reset and schedules a new one, so
                        // taps form one burst only while the gaps stay under 800 ms. With taps at
                        // 0, 500 and 1000 ms the third makes touchTimes 3 and opens the dialog.
                        // With a 900 ms gap the reset fires first and the count restarts at 1.
                        UIHandler.get().removeCallbacks(clearTouchTimesRunnable);
                        UIHandler.get().postDelayed(clearTouchTimesRunnable, 800);
                        touchTimes++;
                        if (touchTimes >= 3) {
                            showEasterEggDialog();
                            touchTimes = 0;
                        }
                        break;
                }
                // Returns false so the touch is not consumed and the image's other touch handling
                // still receives it.
                return false;
            }
        });
    }

    private void showEasterEggDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("恭喜");
        builder.setMessage("你已打开装逼世界的大门");
        // Only the positive button does anything; it reports the find through
        // AppUtils.onEasterEggFound.
        builder.setPositiveButton("前往Apple专区", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.onEasterEggFound(getContext());
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private void initDrawerFooter(View footer) {
        View resource_management_view = ButterKnife.findById(footer, R.id.resource_management_view);
        View app_setting = ButterKnife.findById(footer, R.id.app_setting_view);
        View about_us = ButterKnife.findById(footer, R.id.about_us_view);
        View app_feedback_view = ButterKnife.findById(footer, R.id.feedback_view);

        // All four entries share this fragment's onClick, which tells them apart by view id.
        resource_management_view.setOnClickListener(this);
        about_us.setOnClickListener(this);
        app_setting.setOnClickListener(this);
        app_feedback_view.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resource_management_view:
                // Each entry closes the drawer and passes its action as a Runnable, so
                // MainActivity decides when the screen starts; ids not listed here do nothing.
                closeDrawer(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getContext(), ResourceManagementActivity.class));
                    }
                });
                break;
            case R.id.app_setting_view:
                closeDrawer(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getContext(), SettingActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.feedback_view:
                closeDrawer(new Runnable() {
                    @Override
                    public void run() {
                        FeedbackAgent agent = new FeedbackAgent(getContext());
                        agent.startDefaultThreadActivity();
                    }
                });

                break;
            case R.id.about_us_view:
                closeDrawer(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getContext(), AboutActivity.class);
                        startActivity(intent);

                    }
                });
                break;
        }
    }

    /**
     * Both overloads cast the host to MainActivity, so this fragment must be hosted by it.
     */
    private void closeDrawer() {
        ((MainActivity) getActivity()).closeDrawer();
    }

    private void closeDrawer(Runnable runnable) {
        ((MainActivity) getActivity()).closeDrawer(runnable);
    }

    private void initMenuSelection(int menu_id) {
        // Falls back to index 0, the default-device item, when no item has the id; for
        // DRAWER_ITEM_ID_ONLINE_RESOURCE the loop stops at index 1.
        int initPosition = 0;
        for (int i = 0; i < drawerDataList.size(); i++) {
            DrawerMenuItem item = drawerDataList.get(i);
            if (item.menu_id == menu_id) {
                initPosition = i;
                break;
            }
        }
        LogUtil.LOGI("initPosition=" + initPosition);
        // Passes the item rather than the index, and switchFragment looks the id up again.
        setSelectionByPosition(drawerDataList.get(initPosition));
    }


    public void setSelectionByPosition(DrawerMenuItem menuItem) {
        // Despite its name, this uses only the item's menu id.
        switchFragment(menuItem.menu_id);
    }

    public void switchFragment(int menu_id) {
        int position = 0;
        for (int i = 0; i < drawerDataList.size(); i++) {
            DrawerMenuItem data = drawerDataList.get(i);
            if (data.menu_id == menu_id) {
                position = i;
                break;
            }
        }
        // Shifts past the header row. The online-resource item at index 1 with one header becomes
        // ListView position 2, and an unmatched id falls back to index 0 and position 1.
        position = position + menu_listview.getHeaderViewsCount();
        // When detached, no check, switch or drawer close happens.
        if (getActivity() != null) {
            menu_listview.setItemChecked(position, true);
            ((MainActivity) getActivity()).switchFragment(menu_id);
            closeDrawer();
        }

    }


    /**
     * Fills the drawer rows from drawerDataList through BaseListVHAdapter's getNewView,
     * onCreateViewHolder and onBindViewHolder hooks.
     */
    class MenuListAdapter extends BaseListVHAdapter<DrawerMenuItem, MenuListAdapter.ViewHolder> {

        public MenuListAdapter(Context context, List<DrawerMenuItem> data) {
            super(context, data);
        }

        @Override
        public View getNewView(int position) {
            return getLayoutInflater().inflate(R.layout.layout_drawer_menu_item, null);
        }

        @Override
        public ViewHolder onCreateViewHolder(int position, View newView) {
            return new ViewHolder(newView);
        }

        @Override
        public void onBindViewHolder(ViewHolder vh, int position) {
            DrawerMenuItem data = (DrawerMenuItem) getItem(position);
            // Stored so the item click listener can map a row back to its menu item.
            vh.data = data;
            vh.section_icon_imgv.setImageResource(data.imgResId);
            vh.section_txtv.setText(data.title);
        }

        /**
         * Holds one row's views, bound by ButterKnife in the constructor, plus the item last bound
         * into them.
         */
        class ViewHolder {
            DrawerMenuItem data;
            @InjectView(R.id.section_icon)
            ImageView section_icon_imgv;
            @InjectView(R.id.section_text)
            TextView section_txtv;

            public ViewHolder(View newView) {
                ButterKnife.inject(this, newView);
            }
        }

    }

    /**
     * One drawer entry: an icon resource, the title shown, and the id used for lookups and passed
     * to MainActivity.switchFragment.
     */
    public static class DrawerMenuItem {
        /**
         * The ids are compared by value in initMenuSelection and switchFragment, so each item
         * needs its own.
         */
        public static final int DRAWER_ITEM_ID_DEFAULT_DEVICE = 1;
        public static final int DRAWER_ITEM_ID_ONLINE_RESOURCE = 2;

        int imgResId;
        String title;
        int menu_id;

        DrawerMenuItem(int imgResId, String title, int id) {
            this.imgResId = imgResId;
            this.title = title;
            this.menu_id = id;
        }
    }


}
