/*
 * Robolectric tests of the catalogue and device flows, driven through real activities against
 * tables the Host rule serves. They cover the data-version sync and its failure, testing mode,
 * app-update prompts, the first-run device guess, brand browsing and frame downloads. Each test
 * writes the tables it needs and launches through Host. Results are then read from ApiService,
 * AppUtils, views, dialogs, toasts and files under the app's files folder. Work passes through
 * Utils.threadPoolExecutor and the main looper, so asserts follow Host.launch, Host.settle or a
 * similar wait.
 */
package com.brilelia.dkjt;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilelia.dkjt.api.ApiService;
import com.brilelia.dkjt.api.LeancloudDataApi;
import com.brilelia.dkjt.model.DeviceBrand;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.ui.activity.BrandDetailActivity;
import com.brilelia.dkjt.ui.activity.LandscapeDevicesViewpagerActivity;
import com.brilelia.dkjt.ui.activity.MainActivity;
import com.brilelia.dkjt.ui.activity.VirtualDeviceDetailActivity;
import com.brilelia.dkjt.ui.fragment.DefaultDeviceFragment;
import com.brilelia.dkjt.ui.fragment.VirtualDeviceDetailFragment;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode gives bitmaps real pixels, which brandDetailDownloadsFramesThenOffersDetail
 * reads with getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogueTest {
    @Rule
    public final Host host = new Host();

    /**
     * Primary ids in list order; tests compare its toString, so order counts.
     */
    static List<String> ids(List<DeviceBrand> brands) {
        List<String> ids = new ArrayList<String>();
        for (DeviceBrand brand : brands) {
            ids.add(brand.primary_id);
        }
        return ids;
    }

    /**
     * A first launch caches the served catalogue: 7 devices, 10 screen resolutions and 2 real
     * devices. It also shows the data-update dialog, whose text must hold the fetched descriptions
     * in exactly this order and line layout.
     */
    @Test
    public void newerDataVersionIsCachedAndItsDescriptionsShown() throws Exception {
        Host.launch();
        assertEquals(7, ApiService.get().getAllVirtualDevices().size());
        assertEquals(10, ApiService.get().getAllScreenRes().size());
        assertEquals(2, ApiService.get().getAllRealDevice().size());
        Dialog dialog = Host.dialogWith("发现新的机型素材");
        assertTrue(Host.dialogs().toString(), Host.dialogs().get(0).contains(
                "新增横屏设备 Tab A、Tab B\n新增 iPhone\n\n新增 Pixel、Nexus 与 Galaxy S"));
        dialog.dismiss();

        // same data version: nothing is fetched again, no dialog
        host.writeTable("device_brand", host.readTable("device_brand").replace("\"Google\"", "\"Google 2\""));
        ApiService.get().forceUpdateInstance();
        Host.launch();
        // Still the cached name: with the data version unchanged, the renamed row is never
        // fetched.
        assertEquals("Google", ApiService.get().getAllBrand().get(0).name);
        Host.awaitTableServer();
        assertFalse(Host.dialogs().toString(), Host.dialogs().toString().contains("发现新的机型素材"));
    }

    /**
     * With version 4 served, deleting the device table's file makes the sync return null and keeps
     * the 7 cached devices. The version is not recorded as done, so once the table is back the
     * next sync fetches it and returns its one description.
     */
    @Test
    public void tableTheServerRefusesEndsTheSyncAndIsFetchedNextTime() throws Exception {
        Host.launch();
        host.writeTable("DataVersion", "[{\"dataVersion\": 4, \"description\": \"新增 Pixel 2\", \"enable_flag\": true}]");
        File devices = new File(host.tables, "virtual_device.json");
        String rows = host.readTable("virtual_device");
        devices.delete();
        ApiService.get().forceUpdateInstance();
        // The sync runs off the test thread, as SplashActivity runs it on the pool; the 10 second
        // timeout turns a hang into a failure.
        ExecutorService sync = Executors.newSingleThreadExecutor();
        assertNull(sync.submit(() -> ApiService.get().tryUpdateCacheData()).get(10, TimeUnit.SECONDS));
        assertEquals(7, ApiService.get().getAllVirtualDevices().size());

        host.writeTable("virtual_device", rows);
        assertEquals("[新增 Pixel 2]", sync.submit(() -> ApiService.get().tryUpdateCacheData()).get(10, TimeUnit.SECONDS).toString());
    }

    /**
     * With testing mode on, the next launch also brings rows the normal sync leaves out: a fifth
     * brand at the end and a third real device.
     */
    @Test
    public void testingModeFetchesDisabledRowsToo() {
        Host.launch();
        AppUtils.setDkjtTestingMode(true);
        ApiService.get().forceUpdateInstance();
        Host.launch();
        assertEquals("[brand_id_google, brand_id_samsung, brand_id_apple, brand_id_landscape, brand_id_prototype]",
                ids(ApiService.get().getAllBrand()).toString());
        assertEquals(3, ApiService.get().getAllRealDevice().size());
    }

    /**
     * A newer versionCode with checkUpdate replaces the data-update dialog with the update prompt.
     * Ticking the ignore box and pressing the negative button silences version 21 on later starts,
     * while version 22 prompts again, so the ignore covers one versionCode only.
     */
    @Test
    public void newerAppVersionPromptsUntilThatVersionIsIgnored() throws Exception {
        host.writeTable("NewVersion", "[{\"versionCode\": 21, \"versionName\": \"2.1\", \"checkUpdate\": true, \"downloadPageUrl\": \"http://www.example.com/dkjt\"}]");
        Host.launch();
        AlertDialog update = (AlertDialog) Host.dialogWith("检测到了新版本的「带壳截图」");
        assertFalse("no data logs while an update is offered", Host.dialogs().toString().contains("发现新的机型素材"));
        ((CheckBox) update.findViewById(R.id.ignore_this_version_checkbox)).setChecked(true);
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();

        // Starts MainActivity directly, skipping the splash.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.awaitTableServer();
        assertFalse(Host.dialogs().toString().contains("检测到了新版本"));

        host.writeTable("NewVersion", "[{\"versionCode\": 22, \"versionName\": \"2.2\", \"checkUpdate\": true, \"downloadPageUrl\": \"http://www.example.com/dkjt\"}]");
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        Host.dialogWith("检测到了新版本的「带壳截图」");
    }

    /**
     * checkUpdate false suppresses the prompt even for a newer versionCode.
     */
    @Test
    public void newerVersionWithoutCheckUpdateShowsNothing() throws Exception {
        host.writeTable("NewVersion", "[{\"versionCode\": 21, \"versionName\": \"2.1\", \"checkUpdate\": false, \"downloadPageUrl\": \"http://www.example.com/dkjt\"}]");
        Host.launch();
        Host.awaitTableServer();
        assertFalse(Host.dialogs().toString().contains("检测到了新版本"));
    }

    /**
     * Accepting the guess dialog's download button makes vd_pixel and its sr_pixel_p screen
     * resolution the defaults. It also writes frames to disk and shows the detail fragment inside
     * the fragment tagged 1.
     */
    @Test
    public void firstRunGuessDownloadsTheDeviceAndMakesItDefault() {
        MainActivity main = Host.launch();
        Dialog guess = Host.dialogWith("检测到你的设备是「Pixel」");
        Host.click(guess.getWindow().getDecorView(), "下载并设为默认机型");
        Host.settle();

        assertEquals("vd_pixel", AppUtils.getDefaultDevice(main).primary_id);
        assertEquals("sr_pixel_p", AppUtils.getDefaultScreenRes(main).primary_id);
        File folder = new File(main.getFilesDir(), "EnFrameCache/vd_pixel");
        // The frame checked belongs to sr_pixel_l, not the default resolution, so the download is
        // not limited to the default.
        assertTrue(new File(folder, "sr_pixel_l-landscape_2d-glare.png").isFile());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("1").getChildFragmentManager()
                .findFragmentById(R.id.container) instanceof VirtualDeviceDetailFragment);
    }

    /**
     * After recreate, the guess dialog appears again and its button still works; controller.get()
     * is the recreated activity, and the default is read through it.
     */
    @Test
    public void recreatedMainScreenKeepsTheGuessDialogAndItsDownload() {
        Host.launch();
        // Clears the first launch's dialogs, so the guess dialog clicked below belongs to the
        // activity built here.
        Host.dismissDialogs();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        controller.recreate();
        Host.settle();
        Host.click(Host.dialogWith("检测到你的设备是「Pixel」").getWindow().getDecorView(), "下载并设为默认机型");
        Host.settle();
        assertEquals("vd_pixel", AppUtils.getDefaultDevice(controller.get()).primary_id);
    }

    /**
     * Without a matching real device, getGuessedDevice is null and the main screen opens on online
     * resources. Position 1 of the menu then shows a dialog whose button leads back to online
     * resources.
     */
    @Test
    public void guessCountsCaseOfDeviceAndWithoutMatchOffersOnlineResources() throws Exception {
        // the device must contain build_device with case counted: "ROBO" does not match
        host.writeTable("real_device", "[{\"virtual_device_id\": \"vd_pixel\", \"build_brand\": \"robolectric\", \"build_model\": \"robolectric\", \"build_device\": \"ROBO\", \"enable_flag\": true}]");
        MainActivity main = Host.launch();
        assertNull(AppUtils.getGuessedDevice(main));
        assertEquals("no guess opens online resources", "在线资源", main.getToolbar().getTitle().toString());
        Host.clickItem((ListView) main.findViewById(R.id.menu_listview), 1);
        Host.settle();
        Dialog none = Host.dialogWith("未设置默认设备");
        Host.click(none.getWindow().getDecorView(), "去在线下载");
        Host.settle();
        assertEquals("在线资源", main.getToolbar().getTitle().toString());
    }

    /**
     * The cloud query matches the row although its build values differ in case, unlike the local
     * guess in the test above.
     */
    @Test
    public void cloudQueryGuessMatchesBuildValuesAsTextIgnoringCase() throws Exception {
        host.writeTable("real_device", "[{\"virtual_device_id\": \"vd_pixel\", \"build_brand\": \"Robolectric\", \"build_model\": \"ROBOLECTRIC\", \"build_device\": \"Robolectric\", \"enable_flag\": true}]");
        assertEquals("vd_pixel", LeancloudDataApi.get(Host.context()).guessDevice().primary_id);
    }

    /**
     * When the guessed device is already downloaded, the confirming variant of the dialog appears.
     * Its button still saves the default when the activity is destroyed before the pool reaches
     * the save.
     */
    @Test
    public void downloadedGuessGetsTheConfirmDialog() {
        MainActivity first = Host.launch();
        VirtualDevice pixel = ApiService.get().getVirtualDeviceByPrimaryId("vd_pixel");
        pixel.downloadAllScreenResDirectly(first, false, null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        Dialog confirm = Host.dialogWith("检测到你的设备是「Pixel」，对应素材已经下载");
        // the pool is busy, and the user leaves before the choice is saved
        CountDownLatch busy = new CountDownLatch(1);
        // One blocking task per pool thread; with core and maximum at that size and an unbounded
        // queue, the click's work must wait in the queue.
        for (int i = 0; i < Utils.threadPoolExecutor.getMaximumPoolSize(); i++) {
            Utils.threadPoolExecutor.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        Host.click(confirm.getWindow().getDecorView(), "设为默认机型并开始使用");
        // Goes on only once the click has queued work, so the destroy below happens before that
        // work runs.
        Host.waitFor(() -> !Utils.threadPoolExecutor.getQueue().isEmpty());
        controller.pause().stop().destroy();
        // Frees the pool; the queued save then runs after the activity is gone.
        busy.countDown();
        Host.settle();
        assertEquals("vd_pixel", AppUtils.getDefaultDevice(first).primary_id);
    }

    /**
     * Online resources first show three brands, leaving Apple out. Three taps on the drawer header
     * open the egg dialog, and confirming it adds the fourth brand and starts Apple's brand
     * detail.
     */
    @Test
    public void onlineResourcesShowAndroidBrandsUntilTheEasterEgg() {
        MainActivity main = Host.launch();
        Host.dialogWith("检测到你的设备是「Pixel」").dismiss();
        main.findViewById(R.id.drawer_layout);
        DefaultDeviceFragment.gotoOnlineResources(main);
        Host.settle();
        GridView grid = main.findViewById(R.id.brand_gridview);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(((DeviceBrand) grid.getAdapter().getItem(i)).primary_id);
        }
        assertEquals("[brand_id_google, brand_id_samsung, brand_id_landscape]", shown.toString());

        View header = main.findViewById(R.id.drawer_list_header_imgv);
        // Three ACTION_DOWN events, each with its own timestamp, are sent straight to the header
        // view.
        for (int i = 0; i < 3; i++) {
            long now = SystemClock.uptimeMillis();
            header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        AlertDialog egg = (AlertDialog) Host.dialogWith("你已打开装逼世界的大门");
        egg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(4, grid.getAdapter().getCount());
        // The next activity started must be Apple's brand detail, titled with the brand's name.
        BrandDetailActivity apple = Host.startNext(BrandDetailActivity.class);
        assertEquals("Apple", apple.getSupportActionBar().getTitle().toString());
    }

    /**
     * Launches, dismisses the guess, opens online resources and clicks the grid cell with the
     * matching brand id, then returns the started BrandDetailActivity; an id not in the grid
     * clicks nothing.
     */
    BrandDetailActivity openBrand(String brandId) {
        MainActivity main = Host.launch();
        Host.dialogWith("检测到你的设备是「Pixel」").dismiss();
        DefaultDeviceFragment.gotoOnlineResources(main);
        Host.settle();
        GridView grid = main.findViewById(R.id.brand_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((DeviceBrand) grid.getAdapter().getItem(i)).primary_id.equals(brandId)) {
                Host.clickItem(grid, i);
            }
        }
        BrandDetailActivity detail = Host.startNext(BrandDetailActivity.class);
        Host.settle();
        return detail;
    }

    /**
     * Samsung's second card shows the name, the resolution and the download button's text, and its
     * picture loads after settling. The download writes 4 files for vd_galaxy and records it, and
     * a rebind then shows the button that opens the detail screen.
     */
    @Test
    public void brandDetailDownloadsFramesThenOffersDetail() {
        BrandDetailActivity detail = openBrand("brand_id_samsung");
        ListView list = detail.findViewById(R.id.virtual_device_listview);
        assertEquals(2, list.getAdapter().getCount());
        View card = list.getAdapter().getView(1, null, list);
        assertEquals("[Galaxy S, 1440x2560, 下载]", StartExample.texts(card).toString());
        Host.settle();
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) card.findViewById(R.id.device_imgv)).getDrawable();
        // A real colour comes back only because of native graphics mode.
        assertEquals("the device's picture from the image host", Color.rgb(0x1A, 0x23, 0x7E), picture.getBitmap().getPixel(2, 50));

        card.findViewById(R.id.download_btn).performClick();
        Host.settle();
        File folder = new File(detail.getFilesDir(), "EnFrameCache/vd_galaxy");
        assertEquals(4, folder.list().length);
        assertTrue(AppUtils.isInDownloadedList(detail, "vd_galaxy"));
        // Passing the old card as convertView rebinds it the way a scrolling list reuses rows.
        card = list.getAdapter().getView(1, card, list);
        assertEquals(View.VISIBLE, card.findViewById(R.id.see_detail_btn).getVisibility());
        card.findViewById(R.id.see_detail_btn).performClick();
        Host.startNext(VirtualDeviceDetailActivity.class);
    }

    /**
     * The first card, Galaxy Note, whose frame the server lacks, fails with a toast, keeps its
     * button enabled and gets no record for vd_broken. With the network off, the second card's
     * download stops with a different toast.
     */
    @Test
    public void brandDetailDownloadFailsForMissingFrameOrNetwork() {
        BrandDetailActivity detail = openBrand("brand_id_samsung");
        ListView list = detail.findViewById(R.id.virtual_device_listview);
        View card = list.getAdapter().getView(0, null, list);
        assertEquals("Galaxy Note", StartExample.texts(card).get(0));
        card.findViewById(R.id.download_btn).performClick();
        Host.settle();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(card.findViewById(R.id.download_btn).isEnabled());
        assertFalse(AppUtils.isInDownloadedList(detail, "vd_broken"));

        Host.setNetwork(false);
        card = list.getAdapter().getView(1, null, list);
        card.findViewById(R.id.download_btn).performClick();
        Host.settle();
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The landscape brand opens the pager over its 2 devices, titled by the first. Tab B's frames
     * are on disk but vd_tab_a has no download record, and moving to page 1 retitles the screen.
     */
    @Test
    public void landscapeBrandPagesItsDevices() {
        MainActivity main = Host.launch();
        Host.dialogWith("检测到你的设备是「Pixel」").dismiss();
        DefaultDeviceFragment.gotoOnlineResources(main);
        Host.settle();
        GridView grid = main.findViewById(R.id.brand_gridview);
        // Position 2 is the landscape brand in the three-brand grid shown before the egg.
        Host.clickItem(grid, 2);
        LandscapeDevicesViewpagerActivity pager = Host.startNext(LandscapeDevicesViewpagerActivity.class);
        Host.settle();
        ViewPager viewPager = pager.findViewById(R.id.viewpager);
        assertEquals(2, viewPager.getAdapter().getCount());
        assertEquals("Tab A", pager.getSupportActionBar().getTitle().toString());
        assertTrue(new File(pager.getFilesDir(), "EnFrameCache/vd_tab_b/sr_tab_b_l-landscape_2d-screen.png").isFile());
        assertFalse("no download record", AppUtils.isInDownloadedList(pager, "vd_tab_a"));
        viewPager.setCurrentItem(1);
        Host.settle();
        // This title comes from the page listener's onPageSelected.
        assertEquals("Tab B", pager.getSupportActionBar().getTitle().toString());
    }
}
