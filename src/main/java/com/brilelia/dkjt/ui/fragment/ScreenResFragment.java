/*
 * Shows one device frame with the user's screenshot, glare and background color composited into
 * it, and lets a tap on the frame's screen area pick a new screenshot. onViewCreated injects the
 * views, then handleArgs loads the arguments and saved settings and starts refreshScreenBitmap,
 * which renders on a pool thread and posts the bitmap to the UI thread. A picked image is saved,
 * checked against the frame's orientation, possibly questioned in a dialog, and broadcast as a bus
 * event. Otto handlers replace the glare, color and screenshot fields and re-render only when a
 * value differs.
 */
package com.brilelia.dkjt.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.api.ApiService;
import com.brilelia.dkjt.model.BackgroundColor;
import com.brilelia.dkjt.model.BusEvents;
import com.brilelia.dkjt.model.DeviceBrand;
import com.brilelia.dkjt.model.ScreenRes;
import com.brilelia.dkjt.model.ScreenType;
import com.brilelia.dkjt.ui.activity.ImagesAllFolderChooserActivity;
import com.brilelia.dkjt.ui.activity.MainActivity;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.BusProvider;
import com.brilelia.dkjt.utils.LogUtil;
import com.brilelia.dkjt.utils.UIHandler;
import com.brilelia.dkjt.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ScreenResFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys written by newInstance and read back in handleArgs.
     */
    private static final String BUNDLE_KEY_screenRes = "BUNDLE_KEY_screenRes";
    private static final String BUNDLE_KEY_isInDefaultFragment = "BUNDLE_KEY_isInDefaultFragment";

    /**
     * Code 10 is handled in onActivityResult as a result whose getData carries a content URI;
     * chooseImage in this class only issues code 11.
     */
    public static final int REQUEST_CODE_SELECT_ONE_PICTURE_FROM_SYSTEM_GALLERY = 10;
    public static final int REQUEST_CODE_SELECT_ONE_PICTURE_FROM_MY_GALLERY = 11;

    /**
     * ButterKnife fills these in onViewCreated, so they are null before then; colored_bg_view gets
     * the color or the transparent pattern in setBgColor, and wait_view is shown while a frame
     * renders.
     */
    @InjectView(R.id.colored_bg_view) View colored_bg_view;
    @InjectView(R.id.shell_imgv) ImageView shell_imgv;
    @InjectView(R.id.wait_view) View wait_view;

    /**
     * 当前显示的截图
     */
    Uri currentSelectedScreenshotUri;

    /**
     * Loaded in handleArgs and passed to AppUtils.generateFrame on every render; the bus handlers
     * replace withGlare and currentBackgroundColor.
     */
    boolean withGlare;
    ScreenRes currentScreenRes;
    BackgroundColor currentBackgroundColor;
    /**
     * Decides whether a portrait image in a landscape frame triggers the advice dialog, and is
     * passed on when the landscape device screen opens.
     */
    boolean isInDefaultFragment;

    public ScreenResFragment() {
    }

    /**
     * The ScreenRes is stored with putSerializable, so it must be Serializable; handleArgs reads
     * both values after the view exists.
     */
    public static ScreenResFragment newInstance(ScreenRes screenRes, boolean isInDefaultFragment) {
        ScreenResFragment fragment = new ScreenResFragment();

        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_screenRes, screenRes);
        args.putBoolean(BUNDLE_KEY_isInDefaultFragment, isInDefaultFragment);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screen_res, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injection must come before handleArgs, because handleArgs attaches listeners to
        // shell_imgv and may render into it.
        ButterKnife.inject(this, view);
        LogUtil.LOGI("");

        handleArgs();
        initViews();
    }

    private void initViews() {

    }

    /**
     * Any of these settings that is read here stays at its stored value until a bus event changes
     * it; getArguments is expected to be the Bundle built by newInstance.
     */
    private void handleArgs() {
        currentScreenRes = (ScreenRes) getArguments().getSerializable(BUNDLE_KEY_screenRes);
        isInDefaultFragment = getArguments().getBoolean(BUNDLE_KEY_isInDefaultFragment);
        LogUtil.LOGI("isInDefaultFragment=" + isInDefaultFragment);
        withGlare = AppUtils.isGlareOpen(getContext());
        currentBackgroundColor = AppUtils.getSavedBackgroundColor(getContext());
        currentSelectedScreenshotUri = AppUtils.getSavedScreenshotImgUri(getContext());

        // A stored screenshot whose file has gone is dropped both from the field and from storage,
        // so later renders draw the frame without it.
        if (currentSelectedScreenshotUri != null) {
            try {
                Utils.checkFileUriExists(getContext(), currentSelectedScreenshotUri);
            } catch (FileNotFoundException e) {
                //删除无效的Uri
                currentSelectedScreenshotUri = null;
                AppUtils.saveCurrentShowingScreenshotImgUri(getContext(), null);
            }
        }

        // The listeners are attached only when a ScreenRes exists, which is what lets
        // isInAreaOfChooseImage read getCurrentScreenRes().orientation_and_type without a null
        // check.
        if (currentScreenRes != null) {
            LogUtil.LOGI("current screen res:" + currentScreenRes);

            shell_imgv.setOnClickListener(this);
            // Inside the screen area the touch is not consumed, so normal click handling runs and
            // onClick opens the chooser; outside it the ACTION_UP is consumed, so no click fires,
            // while other actions pass through.
            shell_imgv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isInAreaOfChooseImage(event.getX(), event.getY())) {
                        return false;
                    } else {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            return true;
                        }
                    }
                    return false;
                }
            });

            refreshScreenBitmap();
        } else {
            LogUtil.LOGE("current screen res is null");
        }
    }

    /**
     * Tests whether a touch in view pixels falls in a box of fixed dp size centered in shell_imgv.
     * For example, if dip2px yields 400 by 680 px and the view is 600 by 1000 px, the box spans x
     * from 100 to 500 and y from 160 to 840.
     */
    private boolean isInAreaOfChooseImage(float x, float y) {
        //需要填入截图的区域的大小（dp）
        int centerAreaWidth = 200;
        int centerAreaHeight = 340;

        //横屏则宽高互换
        if (getCurrentScreenRes().orientation_and_type == ScreenType.landscape_2d) {
            centerAreaWidth = 340;
            centerAreaHeight = 200;
        }

        int viewWidth = shell_imgv.getWidth();
        int viewHeight = shell_imgv.getHeight();

        //需要填入截图的区域的大小（px）
        centerAreaWidth = (int) Utils.dip2px(getContext(), centerAreaWidth);
        centerAreaHeight = (int) Utils.dip2px(getContext(), centerAreaHeight);

        //中心区域的左上角
        int leftTopX = (viewWidth - centerAreaWidth) / 2;
        int leftTopY = (viewHeight - centerAreaHeight) / 2;

        //中心区域的右下角
        int rightBottomX = leftTopX + centerAreaWidth;
        int rightBottomY = leftTopY + centerAreaHeight;

        // The bounds are strict, so a touch exactly on the box edge counts as outside.
        if (x > leftTopX && x < rightBottomX &&
                y > leftTopY && y < rightBottomY) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shell_imgv:
                chooseImage();
                break;
        }
    }

    public void showWaitView() {
        wait_view.setVisibility(View.VISIBLE);
    }

    public void hideWaitView() {
        wait_view.setVisibility(View.GONE);
    }

    /**
     * Unlike handleArgs, a missing file here only returns false and leaves the stored URI in
     * place; a null URI also gives false.
     */
    public boolean isScreenshotUriUsable() {
        boolean usable = false;

        if (currentSelectedScreenshotUri != null) {
            try {
                Utils.checkFileUriExists(getContext(), currentSelectedScreenshotUri);
                usable = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.LOGI("currentSelectedScreenshotUri==null ");
        }
        return usable;
    }

    /**
     * May be null when no screenshot is chosen or the stored one was missing at load time.
     */
    public Uri getCurrentSelectedImageUri() {
        return currentSelectedScreenshotUri;
    }

    /**
     * Does nothing at all when no background color is loaded: the wait view stays hidden and the
     * image is not replaced.
     */
    private void refreshScreenBitmap() {
        LogUtil.LOGI("");
        if (currentBackgroundColor != null) {
            LogUtil.LOGI("currentBackgroundColor=" + currentBackgroundColor);
            showWaitView();

            // The frame is built on the pool thread and the view updates are posted to the UI
            // thread; the two branches differ only in whether the background color is baked into
            // the bitmap.
            Utils.threadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (currentBackgroundColor.isTransparent) {
                        final Bitmap bitmap = getDeviceBitmapNoBgColor();
                        UIHandler.get().post(new Runnable() {
                            @Override
                            public void run() {
                                hideWaitView();
                                shell_imgv.setImageBitmap(bitmap);
                                setBgColor();
                            }
                        });
                    } else {
                        final Bitmap bitmap = getDeviceBitmap();
                        UIHandler.get().post(new Runnable() {
                            @Override
                            public void run() {
                                hideWaitView();
                                shell_imgv.setImageBitmap(bitmap);
                                setBgColor();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * colorString must be in a form Color.parseColor accepts, such as "#RRGGBB", or it throws
     * IllegalArgumentException on the UI thread.
     */
    private void setBgColor() {
        if (currentBackgroundColor.isTransparent) {
            colored_bg_view.setBackgroundResource(R.drawable.repeat_transparent_bg);
        } else {
            colored_bg_view.setBackgroundColor(Color.parseColor(currentBackgroundColor.colorString));
        }
    }

    public ScreenRes getCurrentScreenRes() {
        return currentScreenRes;
    }

    public Bitmap getDeviceBitmap() {
        return AppUtils.generateFrame(getContext(), currentScreenRes, currentSelectedScreenshotUri, currentBackgroundColor, withGlare);
    }

    /**
     * Passes a null color so the bitmap has no fill; the transparent pattern is shown through
     * colored_bg_view instead.
     */
    public Bitmap getDeviceBitmapNoBgColor() {
        return AppUtils.generateFrame(getContext(), currentScreenRes, currentSelectedScreenshotUri, null, withGlare);
    }

    /**
     * Received only while this fragment is registered on the Otto bus; an unchanged value causes
     * no re-render.
     */
    @Subscribe
    public void onGlareSettingChanged(BusEvents.GlareSettingChangedEvent e) {
        LogUtil.LOGI("withGlare=" + e.withGlare);
        if (this.withGlare != e.withGlare) {
            this.withGlare = e.withGlare;
            refreshScreenBitmap();
        }
    }

    /**
     * Colors are compared with BackgroundColor.equals, so an equal color sent again does not
     * re-render.
     */
    @Subscribe
    public void onBgColorSettingChanged(BusEvents.BgColorSettingChangedEvent e) {
        LogUtil.LOGI("backgroundColor=" + e.backgroundColor);
        if (!this.currentBackgroundColor.equals(e.backgroundColor)) {
            this.currentBackgroundColor = e.backgroundColor;
            refreshScreenBitmap();
        }
    }

    /**
     * The Uri is compared by reference, so a new Uri object re-renders even when it points at the
     * same image.
     */
    @Subscribe
    public void onScreenshotUriChanged(BusEvents.ScreenShotUriChangedEvent e) {
        LogUtil.LOGI("currentSelectedScreenshotUri=" + e.screenShotUri);
        if (this.currentSelectedScreenshotUri != e.screenShotUri) {
            this.currentSelectedScreenshotUri = e.screenShotUri;
            refreshScreenBitmap();
        }
    }

    /**
     * 当选中横屏图片时，弹出对话框，建议用户使用横屏
     */
    private void showLandscapeAdviceDialog(final Runnable yesRunnable, final Runnable noRunnable) {
        // The dialog appears only while the parent fragment exists, is added and is marked
        // visible; otherwise neither runnable runs.
        if (getParentFragment() != null && getParentFragment().isAdded() &&
                getParentFragment().getUserVisibleHint()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.landscape_tips);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (yesRunnable != null) {
                        yesRunnable.run();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (noRunnable != null) {
                        noRunnable.run();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * 横屏框架中选择了竖屏截图，提示用户是否使用
     */
    private void showPortraitAdviceDialog(final Runnable yesRunnable, final Runnable noRunnable) {
        // Same visibility rule as the landscape dialog, with the parent's state logged first.
        boolean shouldShowDialog = false;
        if (getParentFragment() != null) {
            LogUtil.LOGI("isAdded=" + getParentFragment().isAdded() + ",getUserVisibleHint=" + getParentFragment().getUserVisibleHint());
            if (getParentFragment().isAdded() && getParentFragment().getUserVisibleHint()) {
                shouldShowDialog = true;
            }
        }

        if (shouldShowDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.landscape_tips2);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (yesRunnable != null) {
                        yesRunnable.run();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (noRunnable != null) {
                        noRunnable.run();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Reads only the image header. For example, 1920 by 1080 gives true, while a square image, a
     * stream that cannot be opened, or a failed decode all give false.
     */
    private boolean isLandscapeImage(Uri uri) {
        boolean isLandscape = false;
        InputStream input = null;
        try {
            input = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds set, no pixels are allocated and decodeStream fills only
            // outWidth and outHeight.
            onlyBoundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, onlyBoundsOptions);

            LogUtil.LOGI("onlyBoundsOptions.outWidth=" + onlyBoundsOptions.outWidth + ",outheight=" + onlyBoundsOptions.outHeight);
            if (onlyBoundsOptions.outWidth > onlyBoundsOptions.outHeight) {
                isLandscape = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e1) {
                }
            }
        }
        return isLandscape;
    }


    /**
     * The chooser returns the picked file under the extra BUNDLE_KEY_CHOSEN_IMG_PATH. The request is issued
     * from getRootFragment(), with REQUEST_CODE_SELECT_ONE_PICTURE_FROM_MY_GALLERY.
     */
    private void chooseImage() {
        // The directory from getAvailableScreenShotDir is passed as the starting path for the
        // chooser.
        String path = AppUtils.getAvailableScreenShotDir();
        LogUtil.LOGI("path=" + path);
        Intent intent = new Intent(getContext(), ImagesAllFolderChooserActivity.class);
        intent.putExtra(ImagesAllFolderChooserActivity.BUNDLE_KEY_PATH, path);
        getRootFragment().startActivityForResult(intent, REQUEST_CODE_SELECT_ONE_PICTURE_FROM_MY_GALLERY);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LogUtil.LOGI("");
    }

    /**
     * Results other than RESULT_OK are ignored; every unusable result shows the invalid_img_file
     * toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.LOGI("requestCode=" + requestCode + ",hashcode=" + this.hashCode());

        switch (requestCode) {
            case REQUEST_CODE_SELECT_ONE_PICTURE_FROM_SYSTEM_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = null;

                    // A missing Intent and an Intent without getData both end in the toast.
                    if (data == null) {
                        Utils.showToast(getContext(), R.string.invalid_img_file);
                    } else if (data != null && data.getData() != null) {
                        uri = data.getData();

                        if (uri != null) {
                            updateScreenshotImgUri(uri);
                        } else {
                            Utils.showToast(getContext(), R.string.invalid_img_file);
                        }
                    } else {
                        Utils.showToast(getContext(), R.string.invalid_img_file);
                    }
                }
                break;
            case REQUEST_CODE_SELECT_ONE_PICTURE_FROM_MY_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    String path = data.getStringExtra(ImagesAllFolderChooserActivity.BUNDLE_KEY_CHOSEN_IMG_PATH);
                    if (path != null) {
                        File file = new File(path);
                        if (file != null && file.exists() && file.isFile()) {
                            Uri uri = Uri.fromFile(file);
                            updateScreenshotImgUri(uri);
                        } else {
                            Utils.showToast(getContext(), R.string.invalid_img_file);
                        }
                    } else {
                        Utils.showToast(getContext(), R.string.invalid_img_file);
                    }
                }
                break;
        }
    }

    /**
     * 更新截图Uri
     */
    private void updateScreenshotImgUri(final Uri uri) {
        LogUtil.LOGI("");
        // The URI is saved before the orientation check, so it stays stored even if a dialog is
        // cancelled, leads elsewhere, or is never shown.
        AppUtils.saveCurrentShowingScreenshotImgUri(getContext(), uri);

        boolean isLandscapeImage = isLandscapeImage(uri);
        LogUtil.LOGI("isInDefaultFragment=" + isInDefaultFragment + ",isLandscapeImage=" + isLandscapeImage + ",type=" + currentScreenRes.orientation_and_type);
        // Portrait frame with landscape image asks to switch to a landscape device; landscape
        // frame with portrait image asks only in the default fragment; every other pairing posts
        // the new URI at once. A type other than these two only saves it.
        if (currentScreenRes.orientation_and_type == ScreenType.portrait_2d) {
            if (isLandscapeImage) {
                showLandscapeAdviceDialog(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Opens the landscape device screen with the first landscape
                                // brand; if there are none, nothing happens and no event is
                                // posted.
                                List<DeviceBrand> brands = ApiService.get().getAllLandscapeBrand();
                                if (brands != null && brands.size() > 0) {
                                    AppUtils.gotoLandscapeDeviceViewpagerActivity(getContext(), brands.get(0), isInDefaultFragment);
                                }
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                notifyScreenshotUriChanged(uri);
                            }
                        });
            } else {
                notifyScreenshotUriChanged(uri);
            }
        } else if (currentScreenRes.orientation_and_type == ScreenType.landscape_2d) {
            if (isLandscapeImage) {
                notifyScreenshotUriChanged(uri);
            } else {
                if (isInDefaultFragment) {
                    showPortraitAdviceDialog(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
                                    // removes activities above it, and still posts the new URI.
                                    Intent intent = new Intent(getContext(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    notifyScreenshotUriChanged(uri);
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    notifyScreenshotUriChanged(uri);
                                }
                            });
                } else {
                    notifyScreenshotUriChanged(uri);
                }
            }
        }
    }

    /**
     * The field is not set here; it changes when onScreenshotUriChanged receives this event.
     */
    private void notifyScreenshotUriChanged(Uri uri) {
        BusProvider.get().post(new BusEvents.ScreenShotUriChangedEvent(uri));
    }
}
