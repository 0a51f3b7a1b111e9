/*
 * Hosts the main screen: a left navigation drawer holding its own fragment, a content frame whose
 * fragments are switched by menu id, and a status bar drawn behind a scrim view. onCreate sets the
 * layout, binds views, starts the screenshot service, restores the visible fragment tag, then
 * builds the drawer and status bar. The update check's callback decides whether the update logs
 * carried by the launching intent are shown in a dialog. Content fragments are added once and
 * afterwards only hidden or shown, with the visible one tracked in currentFragTag, which survives
 * recreation through the saved state. Back presses close the drawer first, then need a second
 * press within two seconds to exit.
 */
package com.brilelia.dkjt.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.avos.avoscloud.feedback.FeedbackAgent;
import com.talnono.Controller;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.service.ObserveScreenshotService;
import com.brilelia.dkjt.ui.activity.base.BaseActivity;
import com.brilelia.dkjt.ui.fragment.DefaultDeviceFragment;
import com.brilelia.dkjt.ui.fragment.DrawerFragment;
import com.brilelia.dkjt.ui.fragment.OnlineResourceFragment;
import com.brilelia.dkjt.ui.view.ScrimInsetsView;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.DrawerUtils;
import com.brilelia.dkjt.utils.LogUtil;
import com.brilelia.dkjt.utils.UIUtils;
import com.brilelia.dkjt.utils.Utils;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    /**
     * Intent extra key for the string list of update-log entries read by tryShowUpdateLogs.
     */
    public static final String BUNDLE_KEY_UPDATED_DATA_LOGS = "updated_data_logs";

    @InjectView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @InjectView(R.id.scrimInsetsView)
    ScrimInsetsView scrimInsetsView;
    @InjectView(R.id.shadow_top)
    View shadow_top;

    /**
     * Zero means no explicit color; tryInitTranslucentStatusBar then falls back to
     * mStatusBarColorRes or the theme.
     */
    protected int mStatusBarColor = 0;
    /**
     * Minus one marks that no color resource was chosen.
     */
    protected int mStatusBarColorRes = -1;

    /**
     * Set by closeDrawer(Runnable) and run once, then cleared, when the drawer finishes closing.
     */
    Runnable onCloseRunnable;
    /**
     * Stays 0 until switchFragment is first called; the update dialog compares it with the
     * online-resource id.
     */
    int currentMenuId;

    /**
     * Window in milliseconds within which a second back press exits.
     */
    long waitTime = 2000;
    long backPressTime = 0;

    /**
     * Tag of the fragment now shown in the content frame, or null before any has been added.
     */
    String currentFragTag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.inject, otherwise the required lookups find no
        // views.
        setContentView(R.layout.activity_main);
        Controller.getInstance().startWithContext(this);
        ButterKnife.inject(this);

        ObserveScreenshotService.startServiceForReInit(getContext());

        //恢复currentFragTag
        if (savedInstanceState != null) {
            // Restoring the tag lets switchFragment find fragments the fragment manager recreated
            // instead of adding duplicates.
            currentFragTag = savedInstanceState.getString("currentFragTag");
            LogUtil.LOGI("currentFragTag=" + currentFragTag);
        }

        if(Utils.isWifiConnected(this)) {
            //尝试下载，检测本地是否存在全部机型
            AppUtils.tryDownloadAllDeviceOfBrand(getContext(),false,"brand_id_landscape");
        }
        initFeedBackAndCheckUpate();

        // Runs after injection because it uses mDrawerLayout, scrimInsetsView and shadow_top.
        initviews();
    }

    private void initFeedBackAndCheckUpate() {
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
        //开始检查版本
        AppUtils.checkUpdate(getContext(), true, new AppUtils.TInterface<Boolean>() {
            @Override
            public void onGetData(Boolean result) {
                // The logs are shown only when the callback reports false.
                if (!result) {
                    tryShowUpdateLogs();
                }
            }
        });
    }

    private void tryShowUpdateLogs() {
        //在此尝试依次显示update logs
        Intent intent = getIntent();
        ArrayList<String> updateDataLogs = intent.getStringArrayListExtra(BUNDLE_KEY_UPDATED_DATA_LOGS);
        // Entries are joined with a blank line between them and none after the last; for ["a\\nb",
        // "c"] the joined text is "a\\nb\n\nc".
        if(updateDataLogs!=null){
            if (updateDataLogs.size() > 0) {
                String res="";
                for(int i=0;i<updateDataLogs.size();i++){
                    {
                        res += updateDataLogs.get(i);
                        if(i!=updateDataLogs.size()-1)
                            res+="\n\n";
                    }
                }
                LogUtil.LOGI("updatelog1="+res);
                // Turns each literal backslash-n pair into a real line break, so the example above
                // becomes "a\nb\n\nc".
                res=res.replace("\\n","\n");
                LogUtil.LOGI("updatelog2="+res);
                showDataUpdateLogsDialog(this, res);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存currentFragTag
        outState.putString("currentFragTag", currentFragTag);
    }

    private void initviews() {
        //侧边菜单
        final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, getToolbar(), R.string.open, R.string.close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Running and then clearing the runnable means a closeDrawer(Runnable) request
                // acts once, and later closes triggered by the user run nothing.
                if (onCloseRunnable != null) {
                    onCloseRunnable.run();
                    onCloseRunnable = null;
                }
            }
        };
        // Syncs the toggle's icon with the drawer's current state, which matters when the activity
        // is recreated with the drawer open.
        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.drawerFragmentContainer, DrawerFragment.newInstance()).commit();

        //状态栏颜色
        tryInitTranslucentStatusBar();
    }


    private void tryInitTranslucentStatusBar() {
        // Always true here, so the programmatic branches below are taken on every matching SDK
        // level.
        boolean mTranslucentStatusBarProgrammatically = true;
        // On API 19 and 20 the translucent flag makes the system bar see-through; from API 21 the
        // flag is cleared and a transparent color is set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            DrawerUtils.setTranslucentStatusFlag(this, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mTranslucentStatusBarProgrammatically) {
            //透明状态栏，activity内容显示到状态栏之下
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawerUtils.setTranslucentStatusFlag(this, false);
            if (mTranslucentStatusBarProgrammatically) {
                //设置状态栏透明
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }


        // Top padding equal to the status bar height keeps the scrim's content below the bar that
        // the layout now draws under.
        scrimInsetsView.setPadding(0, UIUtils.getStatusBarHeight(this), 0, 0);
        LogUtil.LOGI(" UIUtils.getStatusBarHeight(mActivity)="+ UIUtils.getStatusBarHeight(this));
        // Color priority is an explicit color, then the chosen resource, then the theme's
        // colorPrimaryDark with a fallback resource; with the defaults 0 and -1 the theme branch
        // is used.
        if (mStatusBarColor == 0 && mStatusBarColorRes != -1) {
            LogUtil.LOGI("1");
            mStatusBarColor = getResources().getColor(mStatusBarColorRes);
        } else if (mStatusBarColor == 0) {
            LogUtil.LOGI("2");
            mStatusBarColor = UIUtils.getThemeColorFromAttrOrRes(this, R.attr.colorPrimaryDark, R.color.material_drawer_primary_dark);
        }
        LogUtil.LOGI("3");
        scrimInsetsView.setInsetForeground(mStatusBarColor);

        //设置半透明shadow大小
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shadow_top.getLayoutParams();
        // The shadow is sized from the same status bar height helper, here called with an extra
        // true argument.
        layoutParams.height = UIUtils.getStatusBarHeight(this, true);
        shadow_top.setLayoutParams(layoutParams);

        //SDK_INT < 4.4,则隐藏半透明状态栏遮罩
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            shadow_top.setVisibility(View.GONE);
        } else {
            shadow_top.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the stored showing-screenshot URI and all last make results so none carries into
        // the next launch.
        super.onDestroy();

        //清空截图
        AppUtils.saveCurrentShowingScreenshotImgUri(getContext(), null);

        //clear make results
        AppUtils.clearAllLastMakeResult();

    }


    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            long curPressTime = System.currentTimeMillis();
            // With backPressTime 0 the first press always shows the toast; a press at 10000 ms
            // stores 10000, and a press at 11500 ms (gap 1500) exits, while one at 12500 ms (gap
            // 2500) shows the toast again.
            if (curPressTime - backPressTime >= waitTime) {
                Utils.showToast(this, R.string.press_back_again_to_exit);
                backPressTime = curPressTime;
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * 菜单是否开启
     */
    public boolean isDrawerOpen() {
        // Returns false when the views are not bound yet rather than failing.
        return mDrawerLayout != null ? mDrawerLayout.isDrawerOpen(Gravity.LEFT) : false;
    }

    /**
     * 关闭菜单
     */
    public void closeDrawer() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * 关闭菜单，并在关闭后执行Runnable
     */
    public void closeDrawer(Runnable onCloseRunnable) {
        // If the drawer is already closed the runnable is not stored and never runs.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            this.onCloseRunnable = onCloseRunnable;
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    public String getFragmentTagByMenuId(int menu_id) {
        // The tag is the menu id as decimal text, so id 3 gives "3".
        return menu_id + "";
    }

    /**
     * Returns null for an id that matches neither menu entry.
     */
    public String getTitleByMenuId(int menuId) {
        String title = null;
        switch (menuId) {
            // 默认机型
            case DrawerFragment.DrawerMenuItem.DRAWER_ITEM_ID_DEFAULT_DEVICE:
                title = getString(R.string.drawer_menu_default_device);
                break;
            // 在线资源
            case DrawerFragment.DrawerMenuItem.DRAWER_ITEM_ID_ONLINE_RESOURCE:
                title = getString(R.string.drawer_menu_online_resource);
                break;
        }

        return title;
    }


    /**
     * A new instance is made per call; unknown ids give null, which switchFragment treats as
     * nothing to add.
     */
    public Fragment getNewFragmentByMenuId(int menu_id) {
        Fragment frag = null;
        switch (menu_id) {
            case DrawerFragment.DrawerMenuItem.DRAWER_ITEM_ID_DEFAULT_DEVICE:
                frag = DefaultDeviceFragment.newInstance();
                break;
            case DrawerFragment.DrawerMenuItem.DRAWER_ITEM_ID_ONLINE_RESOURCE:
                frag = OnlineResourceFragment.newInstance();
                break;
        }
        return frag;
    }


    /**
     * 设置标题并切换到菜单对应的fragment
     */
    public void switchFragment(final int menu_id) {
        currentMenuId = menu_id;


        String menuTitle = getTitleByMenuId(menu_id);
        if (menu_id == DrawerFragment.DrawerMenuItem.DRAWER_ITEM_ID_DEFAULT_DEVICE) {
            // The default-device entry is titled with the saved device's name when one exists,
            // else with the menu title.
            VirtualDevice virtualDevice = AppUtils.getDefaultDevice(getContext());
            if (virtualDevice != null) {
                setActionBarTitle(virtualDevice.virtual_device_name);
            } else {
                setActionBarTitle(menuTitle);
            }
        } else
            setActionBarTitle(menuTitle);


        // toggle fragments visibility while updating the current fragTag
        final String targetTag = getFragmentTagByMenuId(menu_id);
        FragmentManager fm = getSupportFragmentManager();
        // First switch: the fragment is added without hiding anything; if the id is unknown no
        // fragment is added and currentFragTag stays null.
        if (currentFragTag == null) {
            Fragment frag = getNewFragmentByMenuId(menu_id);
            if (frag != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.frame_container, frag, targetTag).commit();
                currentFragTag = targetTag;
            }
        } else if (!currentFragTag.equals(targetTag)) {
            Fragment curFrag = fm.findFragmentByTag(currentFragTag);
            Fragment frag2Show = fm.findFragmentByTag(targetTag);
            // No fragment carries this tag yet, so a new one is created.
            if (frag2Show == null) {
                frag2Show = getNewFragmentByMenuId(menu_id);
            }
            if (frag2Show != null) {
                FragmentTransaction ft = fm.beginTransaction();
                // A fragment already in the manager is just shown; a new one is added under the
                // target tag.
                if (frag2Show.isAdded())
                    ft.hide(curFrag).show(frag2Show).commit();
                else
                    ft.hide(curFrag).add(R.id.frame_container, frag2Show, targetTag).commit();
                currentFragTag = targetTag;
            }
        } else {
            // Selecting the visible fragment again changes only the title and currentMenuId.
            LogUtil.LOGI("same fragment tag.targetTag=" + targetTag + ",current=" + currentFragTag);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.LOGI("");
    }

    /**
     * 显示解析材料更新日志对话框
     */
    public void showDataUpdateLogsDialog(Context context, String data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("发现新的机型素材");
        // Both spans cover the whole message, giving every line the same color and a 16sp size
        // converted to pixels.
        SpannableString span = new SpannableString(data);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black2)), 0, span.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(Utils.sp2px(context, 16)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setMessage(span);

        builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });

        // 当前不在在线资源页时才提供跳转按钮
        if(currentMenuId!=DrawerFragment.DrawerMenuItem.DRAWER_ITEM_ID_ONLINE_RESOURCE) {
            builder.setPositiveButton("去试试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int i) {
                    dialog.dismiss();
                    DefaultDeviceFragment.gotoOnlineResources(getAcitivity());
                }
            });
        }


        // The dialog cannot be dismissed by back or an outside touch, so one of its buttons must
        // close it.
        builder.setCancelable(false);

        builder.create().show();

    }

}
