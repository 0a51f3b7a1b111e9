/*
 * Drives the app's management screens end to end under Robolectric. Each test gets fresh tables,
 * app config and network from the Host rule, launches the app, reaches a screen through the
 * drawer's footer rows or its menu list, taps views directly, then checks toasts, dialogs, files
 * and the table files the app writes. The drawer's closing slide normally runs as frames are
 * drawn, so openFromDrawer drives those frames itself; a footer tap's screen only starts once the
 * drawer has closed. The config tests edit the copied app config file before launching.
 */
package com.brilelia.dkjt;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.avos.avoscloud.feedback.ThreadActivity;
import com.brilelia.dkjt.api.ApiService;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.ui.activity.AboutActivity;
import com.brilelia.dkjt.ui.activity.FeedbackDetailActivity;
import com.brilelia.dkjt.ui.activity.MainActivity;
import com.brilelia.dkjt.ui.activity.ResourceManagementActivity;
import com.brilelia.dkjt.ui.activity.VirtualDeviceDetailActivity;
import com.brilelia.dkjt.utils.AppUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the Android framework, so activities, toasts, dialogs and
 * started intents are read back through their shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagementTest {
    /**
     * As a JUnit rule, Host runs start before each test and close after it. Each test therefore
     * works on its own copies of the tables and config, and bus handlers registered by earlier
     * activities are cleared.
     */
    @Rule
    public final Host host = new Host();

    /**
     * Opens the drawer and taps one of its footer rows; the row's screen starts once the drawer has
     * closed.
     */
    static void openFromDrawer(MainActivity main, int footerId) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer at once, without animation, so the footer row can be
        // tapped without running any frames.
        drawer.openDrawer(Gravity.LEFT, false);
        Host.settle();
        // The tap only begins closing the drawer; the row's screen is not started until
        // finishClosing has brought the drawer fully shut.
        main.findViewById(footerId).performClick();
        finishClosing(drawer);
        // Settling here lets the start request be recorded, so callers can go straight to
        // Host.startNext.
        Host.settle();
    }

    /**
     * Runs the drawer's closing slide frame by frame, as drawing would.
     */
    static void finishClosing(DrawerLayout drawer) {
        // At most 100 frames of 16 ms, about 1.6 s of looper time, so a drawer that never closes
        // ends the loop instead of hanging; the loop stops as soon as isDrawerOpen turns false.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(Gravity.LEFT); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll advances the drawer's slide by one step, as drawing would; idling the
            // looper alone would leave the drawer where it was.
            drawer.computeScroll();
        }
    }

    static MainActivity launchQuietly() {
        MainActivity main = Host.launch();
        // Clears whatever dialogs the launch left showing, so later calls to dialogWith and
        // dialogs see only the dialogs a test causes.
        Host.dismissDialogs();
        return main;
    }

    @Test
    public void resourceManagementSetsDefaultsAndDeletesDevices() {
        MainActivity main = launchQuietly();
        // Downloading both devices gives the management list its two rows, which the count check
        // below expects.
        ApiService.get().getVirtualDeviceByPrimaryId("vd_galaxy").downloadAllScreenResDirectly(main, true, null);
        ApiService.get().getVirtualDeviceByPrimaryId("vd_nexus").downloadAllScreenResDirectly(main, true, null);
        VirtualDevice galaxy = ApiService.get().getVirtualDeviceByPrimaryId("vd_galaxy");
        // The detail screen is opened on galaxy before galaxy is deleted; the deletion later shows
        // a dialog whose positive button must finish this activity.
        Intent open = new Intent(main, VirtualDeviceDetailActivity.class).putExtra(VirtualDeviceDetailActivity.BUNDLE_KEY_VIRTUAL_DEVICE, galaxy);
        VirtualDeviceDetailActivity detail = Robolectric.buildActivity(VirtualDeviceDetailActivity.class, open).setup().get();
        Host.settle();
        // Dialogs shown while the detail screen opens are dismissed, so the later dialogWith
        // lookup can only match the deletion notice.
        Host.dismissDialogs();

        openFromDrawer(main, R.id.resource_management_view);
        ResourceManagementActivity manage = Host.startNext(ResourceManagementActivity.class);
        Host.settle();
        ListView list = manage.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is galaxy; texts walks the visible text views under the row body, giving the name
        // first, then the resolution.
        assertEquals("[Galaxy S, 1440x2560]", StartExample.texts(row.findViewById(R.id.itemClickView)).toString());

        row.findViewById(R.id.setAsDefaultView).performClick();
        assertEquals("已将「Galaxy S」设为默认机型", ShadowToast.getTextOfLatestToast());
        assertEquals("vd_galaxy", AppUtils.getDefaultDevice(manage).primary_id);
        // Passing the old row as the convertView binds it again, so the row now shows the default
        // state: the set button is gone and the cancel button can be tapped.
        row = list.getAdapter().getView(0, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.setAsDefaultView).getVisibility());
        row.findViewById(R.id.cancelAsDefaultView).performClick();
        assertEquals("已取消默认机型", ShadowToast.getTextOfLatestToast());
        assertNull(AppUtils.getDefaultDevice(manage));

        // The row body's tap only records an intent, which is checked without building the
        // activity.
        row.findViewById(R.id.itemClickView).performClick();
        assertEquals(VirtualDeviceDetailActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());

        row = list.getAdapter().getView(0, row, list);
        // The delete removes the row from the adapter, deletes the device's EnFrameCache folder
        // and takes it off the downloaded list, all checked below.
        row.findViewById(R.id.deleteView).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(new File(manage.getFilesDir(), "EnFrameCache/vd_galaxy").exists());
        assertFalse(AppUtils.isInDownloadedList(manage, "vd_galaxy"));

        // dialogWith polls for up to 10 s, idling the main looper between tries, so a dialog
        // posted after the delete is still found.
        AlertDialog deleted = (AlertDialog) Host.dialogWith("当前素材已被删除");
        deleted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void feedbackThreadShowsEarlierRowsAndSavesANewOne() throws Exception {
        MainActivity main = launchQuietly();
        openFromDrawer(main, R.id.feedback_view);
        ThreadActivity thread = Host.startNext(ThreadActivity.class);
        Host.settle();
        // The thread screen's views are found by position: the list is the first child of the
        // content's first child, and the input is the second child of the list's parent.
        ListView rows = (ListView) ((ViewGroup) ((ViewGroup) thread.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Row 0 is the feedback entry already present in the copied Feedback table.
        assertEquals("能否增加更多横屏机型?", rows.getAdapter().getItem(0));
        EditText input = (EditText) ((ViewGroup) rows.getParent()).getChildAt(1);
        input.setText("请支持平板");
        // click searches depth first and taps the first text view whose text equals the send
        // label.
        Host.click(thread.findViewById(android.R.id.content), "发送");
        // Sending finishes in background work, so waitFor keeps idling the main looper until the
        // adapter holds a second row, giving up after 20 s.
        Host.waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals("请支持平板", rows.getAdapter().getItem(1));
        // readTable reads the table file, which proves the message reached the table server and
        // was not only added to the list.
        assertTrue(host.readTable("Feedback").contains("请支持平板"));

        // Built with no intent; the check only needs the toolbar to exist.
        FeedbackDetailActivity detail = Robolectric.buildActivity(FeedbackDetailActivity.class).setup().get();
        assertTrue(detail.getToolbar() != null);
    }

    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity main = launchQuietly();
        openFromDrawer(main, R.id.about_us_view);
        AboutActivity about = Host.startNext(AboutActivity.class);
        // texts keeps only visible views, so the name and the version must both be visible in the
        // content view.
        assertTrue(StartExample.texts(about.findViewById(android.R.id.content)).containsAll(Arrays.asList("带壳截图", "版本 2.0")));
    }

    void setConfig(String controlOpen, String cancel, String qq) throws Exception {
        // Plain text replacement of the default values exactly as written; if the file holds other
        // spacing or values, replace changes nothing and the config stays as it was, with no
        // error. Tests call this before Host.launch.
        String config = FileUtils.readFileToString(host.appConfig, "UTF-8")
                .replace("\"control_open\": \"0\"", "\"control_open\": \"" + controlOpen + "\"")
                .replace("\"is_alert_cancel\": \"1\"", "\"is_alert_cancel\": \"" + cancel + "\"")
                .replace("\"group_qq\": \"10000\"", "\"group_qq\": \"" + qq + "\"");
        FileUtils.writeStringToFile(host.appConfig, config, "UTF-8");
    }

    @Test
    public void configNoticeShowsTheAlertWithQqButtons() throws Exception {
        // With these values the notice has a neutral cancel button, and with no package for the
        // messaging app installed, the negative button falls back to the not-installed toast.
        setConfig("1", "1", "10000");
        Host.launch();
        AlertDialog notice = (AlertDialog) Host.dialogWith("欢迎使用带壳截图，有问题请加群反馈");
        assertEquals("取消", notice.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertEquals("没有安装QQ，请先去安装QQ!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configNoticeWithoutCancelAndEmptyNumber() throws Exception {
        // These values hide the neutral button and make the negative button answer with the
        // not-open toast; the group number is blank.
        setConfig("2", "0", " ");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering a package of that name with the shadow package manager makes the app treat
        // it as installed for the rest of this test.
        shadowOf(Host.context().getPackageManager()).installPackage(qq);
        Host.launch();
        AlertDialog notice = (AlertDialog) Host.dialogWith("欢迎使用带壳截图，有问题请加群反馈");
        assertEquals(View.GONE, notice.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertEquals("功能未开放", ShadowToast.getTextOfLatestToast());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        Intent card = shadowOf(Host.context()).getNextStartedActivity();
        // Starts from the launch are queued before the card intent, so those are skipped until the
        // first ACTION_VIEW; if none is queued, getNextStartedActivity returns null and the loop
        // throws a NullPointerException.
        while (!Intent.ACTION_VIEW.equals(card.getAction())) {
            card = shadowOf(Host.context()).getNextStartedActivity();
        }
        assertTrue(card.getDataString().contains("uin=10001&card_type=person"));
    }

    @Test
    public void failedConfigRequestToasts() throws Exception {
        // An empty object leads to the failure toast; so does the error object written later, so
        // the two launches cover two failure forms.
        FileUtils.writeStringToFile(host.appConfig, "{}", "UTF-8");
        Host.launch();
        Host.waitFor(() -> ShadowToast.showedToast("加载配置失败"));

        // showedToast looks at every toast shown, so without this reset the second wait would pass
        // on the first launch's toast.
        ShadowToast.reset();
        FileUtils.writeStringToFile(host.appConfig, "{\"com.brilelia.dkjt\": {\"dkjt\": {\"e\": \"1\", \"m\": \"error\"}}}", "UTF-8");
        Host.launch();
        Host.waitFor(() -> ShadowToast.showedToast("加载配置失败"));
    }

    @Test
    public void drawerSwitchesPagesKeepingThemAndBackLeavesOnSecondPress() throws Exception {
        MainActivity main = launchQuietly();
        // Pages are found by fragment tag; menu position 1 brings tag "1" and position 2 brings
        // tag "2".
        Fragment defaultPage = main.getSupportFragmentManager().findFragmentByTag("1");
        ListView menu = main.findViewById(R.id.menu_listview);
        Host.clickItem(menu, 2);
        Host.settle();
        assertEquals("在线资源", main.getToolbar().getTitle().toString());
        Fragment onlinePage = main.getSupportFragmentManager().findFragmentByTag("2");
        assertTrue(defaultPage.isHidden());

        // A default device is saved before going back to page 1, so that page's toolbar title
        // shows that device's name.
        AppUtils.saveDefaultVirtualDevice(main, ApiService.get().getVirtualDeviceByPrimaryId("vd_galaxy"));
        Host.clickItem(menu, 1);
        Host.settle();
        assertEquals("Galaxy S", main.getToolbar().getTitle().toString());
        // assertSame proves the first page was shown again rather than built anew.
        assertSame(defaultPage, main.getSupportFragmentManager().findFragmentByTag("1"));
        assertTrue(onlinePage.isHidden());
        Host.clickItem(menu, 2);
        Host.settle();
        assertSame(onlinePage, main.getSupportFragmentManager().findFragmentByTag("2"));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT, false);
        // While the drawer is open, back only begins closing it; finishClosing completes the
        // slide, and the activity keeps running.
        main.onBackPressed();
        finishClosing(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(main.isFinishing());

        // The first press with the drawer closed only shows the press-again toast.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A real 2.1 s sleep runs past the two-second window, so the next press counts as a first
        // press again; the press right after it, within the window, finishes the activity.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse("two seconds passed: asks again", main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
