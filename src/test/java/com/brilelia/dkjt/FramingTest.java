/*
 * Robolectric tests that drive the device-frame screen through its own views and menus, then check
 * rendered preview pixels, stored preferences, toasts, started intents, saved files and
 * notifications. Most tests first call openDevice, which fills the shared controller and activity
 * fields that preview, deviceFragment, chooseColor and shareDialog read, so those helpers only
 * work after it. openDevice downloads the device's screen resources and clicks past the start
 * dialog before the test acts. Image picking is faked by answering the chooser request with a file
 * path through chooseFromShell, or by running the chooser activity itself. Fixture images come
 * from the Host rule's addImage and are created inside each test.
 */
package com.brilelia.dkjt;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.dkjt.api.ApiService;
import com.brilelia.dkjt.model.BackgroundColor;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.ui.activity.ImagesAllFolderChooserActivity;
import com.brilelia.dkjt.ui.activity.ImagesOneFolderChooserActivity;
import com.brilelia.dkjt.ui.activity.LandscapeDevicesViewpagerActivity;
import com.brilelia.dkjt.ui.activity.MainActivity;
import com.brilelia.dkjt.ui.activity.ResourceManagementActivity;
import com.brilelia.dkjt.ui.activity.ShareDialogActivity;
import com.brilelia.dkjt.ui.activity.ShareEditActivity;
import com.brilelia.dkjt.ui.activity.VirtualDeviceDetailActivity;
import com.brilelia.dkjt.ui.fragment.ScreenResFragment;
import com.brilelia.dkjt.ui.fragment.VirtualDeviceDetailFragment;
import com.brilelia.dkjt.utils.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramingTest {
    /**
     * Colours the tests expect to read back: TEAL where the default screenshot is drawn, NAVY at
     * pixel (5, 300) of the galaxy frame; Color.rgb makes them fully opaque, so they compare
     * directly with getPixel results.
     */
    static final int TEAL = Color.rgb(0x26, 0xA6, 0x9A);
    static final int NAVY = Color.rgb(0x1A, 0x23, 0x7E);

    /**
     * Must be public for JUnit to apply it; the tests also call Host's static helpers for
     * launching, dialogs, clicks and fixture images.
     */
    @Rule
    public final Host host = new Host();
    /**
     * Both stay null until openDevice runs; tests that build their own activities leave them
     * unset.
     */
    ActivityController<VirtualDeviceDetailActivity> controller;
    VirtualDeviceDetailActivity activity;

    /**
     * Opens the device with no saved screenshot set, so the page falls back to its default
     * screenshot.
     */
    void openDevice(String id) {
        openDevice(id, null);
    }

    /**
     * The steps run in this order for a reason: the saved URI and the downloaded screen resources
     * must exist before setup() creates the activity, because the page reads them while it starts.
     * setup() takes the activity to resumed, and the start dialog is clicked away last so later
     * clicks reach the page.
     */
    void openDevice(String id, Uri savedScreenshot) {
        Host.launch();
        Host.dismissDialogs();
        if (savedScreenshot != null) {
            // Lets a test start the page with a given screenshot;
            // makeWithoutUsableScreenshotAsksForOne passes a path whose file does not exist.
            AppUtils.saveCurrentShowingScreenshotImgUri(Host.context(), savedScreenshot);
        }
        VirtualDevice device = ApiService.get().getVirtualDeviceByPrimaryId(id);
        device.downloadAllScreenResDirectly(Host.context(), true, null);
        Intent intent = new Intent(Host.context(), VirtualDeviceDetailActivity.class);
        intent.putExtra(VirtualDeviceDetailActivity.BUNDLE_KEY_VIRTUAL_DEVICE, device);
        // The controller is kept so tests can drive lifecycle calls later, such as the pause and
        // resume after the Weibo step.
        controller = Robolectric.buildActivity(VirtualDeviceDetailActivity.class, intent).setup();
        activity = controller.get();
        Host.settle();
        // The button is found by its label inside the decor view of the dialog that shows it, not
        // by an id.
        Host.click(Host.dialogWith("开始使用").getWindow().getDecorView(), "开始使用");
        Host.settle();
    }

    VirtualDeviceDetailFragment deviceFragment() {
        // The cast assumes the container holds the detail fragment; any other fragment fails the
        // test with a ClassCastException.
        return (VirtualDeviceDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Reads the composed frame that the current style's fragment draws into its shell image view;
     * the cast assumes a BitmapDrawable, and style changes swap the fragment, so call it again
     * after each change.
     */
    Bitmap preview() {
        ScreenResFragment screenRes = deviceFragment().getCurrentScreenResFragment();
        ImageView shell = screenRes.getView().findViewById(R.id.shell_imgv);
        return ((BitmapDrawable) shell.getDrawable()).getBitmap();
    }

    /**
     * Sends a real down/up pair at the view's centre, for example (150, 300) for a 300 by 600
     * view, 50 ms apart at the same point, so touch handling sees a tap rather than a drag.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.settle();
    }

    /**
     * Taps the shell's screen area, and hands the chooser's answer, image, back to host.
     */
    static void chooseFromShell(Activity host, File image) {
        // The shell is tapped with dispatched touch events instead of performClick, so any touch
        // handling the view has also sees the tap.
        tap(host.findViewById(R.id.shell_imgv));
        // Fails unless the page has asked for the all-folder chooser with startActivityForResult.
        ShadowActivity.IntentForResult request = Host.nextForResult(host, ImagesAllFolderChooserActivity.class);
        Intent result = new Intent().putExtra(ImagesAllFolderChooserActivity.BUNDLE_KEY_CHOSEN_IMG_PATH, image.getAbsolutePath());
        // The result is sent back with the request's own intent so the activity can match it to
        // its request code.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, result);
        Host.settle();
    }

    /**
     * index picks one of the 16 grid colours and button is a DialogInterface button constant; the
     * count check fails early if the palette changes.
     */
    void chooseColor(int index, int button) {
        activity.findViewById(R.id.choosecolor_click_view).performClick();
        AlertDialog dialog = (AlertDialog) Host.dialogWith("选择背景颜色");
        GridView grid = dialog.findViewById(R.id.gridView);
        assertEquals(16, grid.getAdapter().getCount());
        Host.clickItem(grid, index);
        dialog.getButton(button).performClick();
        Host.settle();
    }

    @Test
    public void previewComposesShellScreenshotGlareAndBackground() {
        // Expected galaxy portrait values: frame width 300, NAVY at x 5, the TEAL screenshot at
        // (250, 480) and the saved white background in corner pixel (1, 1).
        openDevice("vd_galaxy");
        Bitmap frame = preview();
        assertEquals(300, frame.getWidth());
        assertEquals(NAVY, frame.getPixel(5, 300));
        assertEquals("default screenshot at the edge offset", TEAL, frame.getPixel(250, 480));
        // TEAL's red channel is 0x26, which is 38, so with glare on the red value at (40, 80) must
        // be above 58.
        assertTrue("glare lightens the screen", Color.red(frame.getPixel(40, 80)) > Color.red(TEAL) + 20);
        assertEquals("saved background in the shell's corner", Color.WHITE, frame.getPixel(1, 1));

        // Clicking the checked glare view turns glare off: the same pixel goes back to plain TEAL,
        // the unchecked view appears and the stored flag is false.
        activity.findViewById(R.id.glare_view_checked).performClick();
        Host.settle();
        assertEquals(TEAL, preview().getPixel(40, 80));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.glare_view_normal).getVisibility());
        assertFalse(AppUtils.isGlareOpen(activity));

        // Colour 4 is expected to be black; the preview corner and the colored_bg_view background
        // must both change.
        chooseColor(4, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.BLACK, preview().getPixel(1, 1));
        View background = activity.findViewById(R.id.colored_bg_view);
        assertEquals(Color.BLACK, ((ColorDrawable) background.getBackground()).getColor());

        // The negative button cancels, so choosing colour 0 here must leave black in place.
        chooseColor(0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("cancel keeps the colour", Color.BLACK, preview().getPixel(1, 1));
        // Two BackgroundColor objects built from the same hex string collapse to one HashSet
        // entry, so equals and hashCode must compare the value.
        assertEquals("equal colours are one key", 1, new HashSet<BackgroundColor>(Arrays.asList(
                new BackgroundColor("#000000"), new BackgroundColor("#000000"))).size());

        // Colour 0 is transparent: the corner pixel gets alpha 0 and the background view shows a
        // bitmap checkerboard instead of a ColorDrawable.
        chooseColor(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Color.alpha(preview().getPixel(1, 1)));
        assertTrue("transparent shows the checkerboard", background.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void styleButtonCyclesStylesAndDefaultToggleSwaps() {
        openDevice("vd_galaxy");
        TextView style = activity.findViewById(R.id.shell_style_view_txtv);
        // The galaxy device has two styles; one click moves from 1/2 to 2/2, switches the current
        // screen resource to sr_galaxy_l and widens the frame from 300 to 560.
        assertEquals("样式(1/2)", style.getText().toString());
        activity.findViewById(R.id.shell_style_view).performClick();
        Host.settle();
        assertEquals("样式(2/2)", style.getText().toString());
        assertEquals("sr_galaxy_l", deviceFragment().getCurrentScreenRes().primary_id);
        assertEquals(560, preview().getWidth());

        // Setting the default stores both the device and its current style, sr_galaxy_l, and swaps
        // the checked and normal views; clicking the checked view clears the stored device.
        activity.findViewById(R.id.default_device_view_normal).performClick();
        assertEquals("已设为默认机型", ShadowToast.getTextOfLatestToast());
        assertEquals("vd_galaxy", AppUtils.getDefaultDevice(activity).primary_id);
        assertEquals("sr_galaxy_l", AppUtils.getDefaultScreenRes(activity).primary_id);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.default_device_view_checked).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.default_device_view_normal).getVisibility());
        activity.findViewById(R.id.default_device_view_checked).performClick();
        assertEquals("已取消默认机型", ShadowToast.getTextOfLatestToast());
        assertNull(AppUtils.getDefaultDevice(activity));

        activity.findViewById(R.id.resource_management_view).performClick();
        // Only the started intent's target class is checked; the resource-management activity is
        // not run.
        assertEquals(ResourceManagementActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void singleStyleDisablesTheStyleButton() {
        // With a single style the counter reads 1/1, its text view is disabled and the disabled
        // icon is shown.
        openDevice("vd_nexus");
        TextView style = activity.findViewById(R.id.shell_style_view_txtv);
        assertEquals("样式(1/1)", style.getText().toString());
        assertFalse(style.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shell_style_disabled_imgv).getVisibility());
    }

    @Test
    public void chooserListsFoldersAndReturnsTheTappedImage() throws Exception {
        // Fixture: two images in Pictures/Screenshots and one in DCIM/Camera, so the folder list
        // should show two folders and the chooser open in Screenshots, the folder given by the
        // request.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File screenshots = new File(pictures, "Screenshots");
        Host.addImage(screenshots, "wide.png", 160, 90, Color.GREEN, 1000);
        Host.addImage(screenshots, "shot.png", 90, 160, Color.RED, 2000);
        File photo = Host.addImage(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "photo.png", 90, 160, Color.BLUE, 3000);
        openDevice("vd_galaxy");

        tap(deviceFragment().getCurrentScreenResFragment().getView().findViewById(R.id.shell_imgv));
        ShadowActivity.IntentForResult request = Host.nextForResult(activity, ImagesAllFolderChooserActivity.class);
        assertEquals(ImagesAllFolderChooserActivity.class.getName(), request.intent.getComponent().getClassName());
        ImagesAllFolderChooserActivity chooser = Robolectric.buildActivity(ImagesAllFolderChooserActivity.class, request.intent).setup().get();
        Host.settle();
        assertEquals("opens the given folder", "Screenshots", ((TextView) chooser.findViewById(R.id.current_folder_txtv)).getText().toString());
        GridView grid = chooser.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // shot.png, added with the larger last argument (2000 against 1000), is expected at
        // position 0 under the newest-first message; the item tag holds the file path.
        assertTrue("newest first", ((String) Host.clickItemTag(grid, 0)).endsWith("shot.png"));

        chooser.findViewById(R.id.foler_name_container).performClick();
        ListView folders = chooser.findViewById(R.id.listview);
        // Each folder row shows its name and image count: Camera with 1, Screenshots with 2.
        assertEquals("[Camera, 1]", StartExample.texts(folders.getAdapter().getView(0, null, folders)).toString());
        assertEquals("[Screenshots, 2]", StartExample.texts(folders.getAdapter().getView(1, null, folders)).toString());
        // Choosing Camera reloads the grid to its single image, and tapping it finishes the
        // chooser with RESULT_OK and photo's absolute path.
        Host.clickItem(folders, 0);
        Host.settle();
        assertEquals(1, grid.getAdapter().getCount());
        Host.clickItem(grid, 0);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(photo.getAbsolutePath(), result.getStringExtra(ImagesAllFolderChooserActivity.BUNDLE_KEY_CHOSEN_IMG_PATH));

        // The chooser's real result is passed back to the page; the blue photo then fills the
        // preview at (150, 300) and its file URI becomes the saved screenshot.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        Host.settle();
        assertEquals(Color.BLUE, preview().getPixel(150, 300));
        assertEquals(Uri.fromFile(photo), AppUtils.getSavedScreenshotImgUri(activity));
    }

    @Test
    public void landscapeImageInPortraitFrameAsksAboutLandscapeDevices() throws Exception {
        // A 160 by 90 image is wider than tall, so placing it in the portrait galaxy frame brings
        // up the offer to switch to landscape devices.
        File wide = Host.addImage(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "wide.png", 160, 90, Color.GREEN, 1000);
        openDevice("vd_galaxy");
        chooseFromShell(activity, wide);
        AlertDialog advice = (AlertDialog) Host.dialogWith("你选择了一张横屏截图，是否使用横屏机型?");
        advice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Accepting must start the landscape devices pager.
        Host.startNext(LandscapeDevicesViewpagerActivity.class);

        // After deleting the file, choosing the same path again must give the invalid-file toast
        // instead of the dialog.
        wide.delete();
        chooseFromShell(activity, wide);
        assertEquals("无效的图片文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void portraitImageInLandscapeFrameOnTheDefaultPageAsks() throws Exception {
        File tall = Host.addImage(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "tall.png", 90, 160, Color.RED, 1000);
        Host.launch();
        // Makes Tab A, with its first downloaded style, the stored default before MainActivity
        // starts, so the main page opens on that frame, as the toolbar title confirms.
        VirtualDevice tab = ApiService.get().getVirtualDeviceByPrimaryId("vd_tab_a");
        tab.downloadAllScreenResDirectly(Host.context(), true, null);
        AppUtils.saveDefaultVirtualDevice(Host.context(), tab);
        AppUtils.saveDefaultScreenRes(Host.context(), tab.getAllDownloadedScreenRes(Host.context()).get(0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        Host.dismissDialogs();
        assertEquals("Tab A", main.getToolbar().getTitle().toString());

        chooseFromShell(main, tall);
        // A 90 by 160 image in the landscape Tab A frame asks whether to switch to a portrait
        // device; declining keeps the frame, which then draws the red image at (280, 150).
        AlertDialog advice = (AlertDialog) Host.dialogWith("你选择了一张竖屏截图，是否换用竖屏机型?");
        advice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertEquals("the frame takes the image anyway", Color.RED, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.shell_imgv)).getDrawable()).getBitmap().getPixel(280, 150));
    }

    @Test
    public void chooserRefusesAFileGoneFromDisk() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // gone.png is added and then deleted at once, yet the grid still counts two entries, so
        // the list can hold paths whose files no longer exist.
        Host.addImage(camera, "gone.png", 90, 160, Color.RED, 1000).delete();
        Host.addImage(camera, "kept.png", 90, 160, Color.RED, 2000);
        ImagesAllFolderChooserActivity chooser = Robolectric.buildActivity(ImagesAllFolderChooserActivity.class).setup().get();
        Host.settle();
        GridView grid = chooser.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Under newest-first order, position 1 is gone.png (1000 against 2000); tapping it gives
        // the invalid-file toast and the chooser stays open.
        Host.clickItem(grid, 1);
        assertEquals("无效的图片文件", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void makeSavesTheFramedImageThroughTheMediaStore() {
        openDevice("vd_galaxy");
        // The OK menu item makes the framed image; the file lands in Pictures/Enframe, and the
        // same pixels as the preview are checked after decoding.
        shadowOf(activity).clickMenuItem(R.id.menu_ok);
        Host.settle();
        assertEquals("生成成功", ShadowToast.getTextOfLatestToast());
        File[] made = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Enframe").listFiles();
        assertEquals(1, made.length);
        // The name must be enframe_, a four-digit group, five dash-separated two-digit groups,
        // then .png.
        assertTrue(made[0].getName().matches("enframe_\\d{4}(-\\d\\d){5}\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(made[0].getAbsolutePath());
        assertEquals(NAVY, saved.getPixel(5, 300));
        assertEquals(TEAL, saved.getPixel(250, 480));

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The saving notification is looked up by the app's making-screenshot id and must carry a
        // share action first and a rate action second.
        Notification saving = shadowOf(nm).getNotification(AppUtils.NOTIFICATION_ID_MAKING_SCREENSHOT);
        assertEquals("带壳截图已保存", saving.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("分享", saving.actions[0].title.toString());
        assertEquals("评分", saving.actions[1].title.toString());
    }

    @Test
    public void makeWithoutUsableScreenshotAsksForOne() {
        // The saved URI points at a file that does not exist, so making must ask for a screenshot
        // instead of saving.
        openDevice("vd_galaxy", Uri.fromFile(new File("/gone.png")));
        shadowOf(activity).clickMenuItem(R.id.menu_ok);
        Host.settle();
        assertEquals("请选择一张截图", ShadowToast.getTextOfLatestToast());

        // no style on disk: sharing asks for an image as well
        Intent bare = new Intent(Host.context(), VirtualDeviceDetailActivity.class)
                .putExtra(VirtualDeviceDetailActivity.BUNDLE_KEY_VIRTUAL_DEVICE, ApiService.get().getVirtualDeviceByPrimaryId("vd_pixel"));
        // vd_pixel is opened without downloading its screen resources, so it has no style on disk.
        Activity page = Robolectric.buildActivity(VirtualDeviceDetailActivity.class, bare).setup().get();
        Host.settle();
        // Reset so the earlier toast with the same text cannot satisfy the next assertion.
        ShadowToast.reset();
        shadowOf(page).clickMenuItem(R.id.share_ok);
        Host.settle();
        assertEquals("请选择一张截图", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Registers a bare PackageInfo with the shadow package manager so the app finds the package
     * installed.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(Host.context().getPackageManager()).installPackage(info);
    }

    /**
     * Opens the share list from the menu; the dialog is found by one of its row labels, and the
     * tests then pick rows by index: 0 Weibo, 1 and 2 WeChat targets, 3 any other app.
     */
    ListView shareDialog() {
        shadowOf(activity).clickMenuItem(R.id.share_ok);
        Host.settle();
        Dialog dialog = Host.dialogWith("微信朋友圈");
        return dialog.findViewById(R.id.listview);
    }

    @Test
    public void shareMakesTheImageThenHandsItToWechat() {
        openDevice("vd_galaxy");
        // With WeChat not installed the share fails with a toast, but the framed image for
        // sr_galaxy_p and the saved screenshot must already exist.
        Host.clickItem(shareDialog(), 1);
        Host.settle();
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        assertNotNull("the image was made first", AppUtils.getLastMakeResultFile("sr_galaxy_p", AppUtils.getSavedScreenshotImgUri(activity)));

        install("com.tencent.mm");
        Host.clickItem(shareDialog(), 2);
        Host.settle();
        Intent sent = shadowOf(Host.context()).getNextStartedActivity();
        // Skips any other activities started before the share; if no ACTION_SEND intent was
        // started, sent ends up null and the next line fails.
        while (sent != null && !Intent.ACTION_SEND.equals(sent.getAction())) {
            sent = shadowOf(Host.context()).getNextStartedActivity();
        }
        assertEquals("com.tencent.mm", sent.getPackage());
        // The stream URI must point at a file made in Enframe, not at the source screenshot.
        assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().contains("Enframe/enframe_"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareToWeiboAuthorizesThenOpensTheEditor() {
        install("com.sina.weibo");
        openDevice("vd_galaxy");
        Host.clickItem(shareDialog(), 0);
        Host.settle();
        // Pausing and resuming brings the page back as if after authorisation, which is when it
        // starts the share editor.
        controller.pause().resume();
        Host.settle();
        ShareEditActivity editor = Host.startNext(ShareEditActivity.class);
        // The editor must show the account name from the Weibo step and the made file's name.
        assertEquals("@SinaWeibo用户", ((TextView) editor.findViewById(R.id.account_name_txtv)).getText().toString());
        assertTrue(((TextView) editor.findViewById(R.id.filename_txtv)).getText().toString().startsWith("enframe_"));
    }

    @Test
    public void shareToOtherSendsThePng() {
        // Registers a resolvable target for image/png ACTION_SEND so the chooser path has an app
        // to hand the file to.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png");
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.gallery";
        target.activityInfo.name = "Share";
        shadowOf(Host.context().getPackageManager()).addResolveInfoForIntent(send, target);
        openDevice("vd_galaxy");
        Host.clickItem(shareDialog(), 3);
        Host.settle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/png", sent.getType());
        assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".png"));
    }

    @Test
    public void shareDialogActivitySharesItsImage() throws Exception {
        // A 30 by 50 fixture stands in for a made frame file passed to the dialog activity.
        File image = Host.addImage(new File(Environment.getExternalStorageDirectory(), "Pictures/Enframe"), "enframe_x.png", 30, 50, Color.RED, 1);
        Intent intent = new Intent(Host.context(), ShareDialogActivity.class);
        ShareDialogActivity.setIntentParams(intent, image.getAbsolutePath());
        ShareDialogActivity dialog = Robolectric.buildActivity(ShareDialogActivity.class, intent).setup().get();
        // Row 2 with WeChat absent must finish the dialog and show the not-installed toast.
        Host.clickItem((ListView) dialog.findViewById(R.id.listview), 2);
        assertTrue(dialog.isFinishing());
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareEditorSendsAndClearsItsNotification() throws Exception {
        install("com.sina.weibo");
        File image = Host.addImage(new File(Environment.getExternalStorageDirectory(), "Pictures/Enframe"), "enframe_y.png", 30, 50, Color.RED, 1);
        Intent intent = new Intent(Host.context(), ShareEditActivity.class);
        // The editor gets the share text and the file path; it shows the file name only.
        ShareEditActivity.setIntentParams(intent, "来自带壳截图", image.getAbsolutePath());
        ShareEditActivity editor = Robolectric.buildActivity(ShareEditActivity.class, intent).setup().get();
        assertEquals("enframe_y.png", ((TextView) editor.findViewById(R.id.filename_txtv)).getText().toString());
        NotificationManager nm = (NotificationManager) editor.getSystemService(Context.NOTIFICATION_SERVICE);

        // Sending finishes the editor and posts notification 3 at once; after settling, that
        // notification is cancelled, a success toast shows and the started intent carries the
        // text.
        editor.findViewById(R.id.send_btn).performClick();
        assertTrue(editor.isFinishing());
        assertNotNull("sharing notification", shadowOf(nm).getNotification(3));
        Host.settle();
        assertNull(shadowOf(nm).getNotification(3));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        Intent sent = shadowOf(Host.context()).getNextStartedActivity();
        assertEquals("来自带壳截图", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void oneFolderChooserListsThatFolderNewestFirst() throws Exception {
        // Two images in DCIM/Screenshots and one in DCIM/Camera; the chooser given the Screenshots
        // path must list only its two images, newest first.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshots");
        Host.addImage(folder, "old.png", 9, 16, Color.RED, 1000);
        File newest = Host.addImage(folder, "new.png", 9, 16, Color.RED, 2000);
        Host.addImage(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "other.png", 9, 16, Color.RED, 3000);
        Intent intent = new Intent(Host.context(), ImagesOneFolderChooserActivity.class);
        intent.putExtra(ImagesOneFolderChooserActivity.BUNDLE_KEY_PATH, folder.getAbsolutePath());
        ActivityController<ImagesOneFolderChooserActivity> chooserController = Robolectric.buildActivity(ImagesOneFolderChooserActivity.class, intent).setup();
        ImagesOneFolderChooserActivity chooser = chooserController.get();
        GridView grid = chooser.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        Host.clickItem(grid, 0);
        assertEquals(newest.getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra(ImagesOneFolderChooserActivity.BUNDLE_KEY_CHOSEN_IMG_PATH));
        // The adapter's cursor is taken before destroy so the test can check that destroying the
        // chooser closed it.
        Cursor images = ((CursorAdapter) grid.getAdapter()).getCursor();
        chooserController.pause().stop().destroy();
        assertTrue("its cursor closes with it", images.isClosed());

        // Started without BUNDLE_KEY_PATH, the chooser finishes during setup.
        assertTrue("without a path it closes",
                Robolectric.buildActivity(ImagesOneFolderChooserActivity.class).setup().get().isFinishing());
    }
}
