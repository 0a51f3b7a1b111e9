/*
 * Shows one virtual device's detail page: its downloaded shell styles, a default-device toggle, a
 * glare toggle, a background colour picker, and menu actions that compose and share a framed
 * screenshot. newInstance packs the device and an embedded-as-default flag into arguments.
 * onViewCreated injects the views, reads the arguments through handleArgs, then runs initViews,
 * which wires clicks and starts initByVirtualDevice; that loads the styles on a pool thread and
 * shows one of them in a child ScreenResFragment. The child in screen_res_container supplies the
 * current style, selected image and bitmap for making and sharing. Setting changes are saved
 * through AppUtils and posted on the Otto bus, and bus events for deletions and default changes
 * update this page.
 */
package com.brilelia.dkjt.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.model.BackgroundColor;
import com.brilelia.dkjt.model.BusEvents;
import com.brilelia.dkjt.model.ScreenRes;
import com.brilelia.dkjt.model.ShareItem;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.service.ObserveScreenshotService;
import com.brilelia.dkjt.ui.activity.ResourceManagementActivity;
import com.brilelia.dkjt.ui.activity.ShareEditActivity;
import com.brilelia.dkjt.ui.adapter.BgColorGalleryAdapter;
import com.brilelia.dkjt.ui.adapter.ShareItemAdapter;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.BusProvider;
import com.brilelia.dkjt.utils.LogUtil;
import com.brilelia.dkjt.utils.SocialShareUtils;
import com.brilelia.dkjt.utils.UIHandler;
import com.brilelia.dkjt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One click listener serves all seven clickable views, and onClick dispatches on the view id.
 */
public class VirtualDeviceDetailFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * While the stored flag keeps this default of true, the set-as-default advice may appear;
     * ticking the checkbox in that dialog writes false under the key below.
     */
    private static final boolean DEFAULT_VALUE_ALWAYS_SHOW_SET_AS_DEFUALT_DEVICE_ADVICE = true;
    private static final String PREFE_KEY_ALWAYS_SHOW_SET_AS_DEFUALT_DEVICE_ADVICE = "PREFE_KEY_ALWAYS_SHOW_SET_AS_DEFUALT_DEVICE_ADVICE";

    /**
     * Argument keys written by newInstance and read back by handleArgs.
     */
    private static final String BUNDLE_KEY_VIRTUAL_DEVICE = "BUNDLE_KEY_VIRTUAL_DEVICE";
    private static final String BUNDLE_KEY_IS_IN_DEFAULT_FRAGMENT = "BUNDLE_KEY_IS_IN_DEFAULT_FRAGMENT";

    /**
     * Set to true when doShareByShareType starts Weibo authorization. onResume clears it and
     * replays the remembered share once the account is valid.
     */
    private static final String PREFE_KEY_SHARE_WAIT_WEIBO_TO_AUTHORIZE = "PREFE_KEY_SHARE_WAIT_WEIBO_TO_AUTHORIZE";

    /**
     * Starts as the argument value. onDefaultDeviceChanged may replace it with the new default
     * device when this page is embedded as the default fragment.
     */
    VirtualDevice virtualDevice;
    boolean isInDefaultFragment;

    @InjectView(R.id.resource_management_view)
    View resource_management_view;

    @InjectView(R.id.choosecolor_click_view)
    View choosecolor_click_view;

    /**
     * Each normal/checked pair works as one toggle: exactly one member is VISIBLE, and that
     * visibility is the state the toggle handlers read.
     */
    @InjectView(R.id.glare_view_normal)
    View glare_view_normal;
    @InjectView(R.id.glare_view_checked)
    View glare_view_checked;

    @InjectView(R.id.default_device_view_normal)
    View default_device_view_normal;
    @InjectView(R.id.default_device_view_checked)
    View default_device_view_checked;

    @InjectView(R.id.shell_style_view)
    View shell_style_view;

    /**
     * Holds the "(position/count)" style label written by showScreenRes.
     */
    @InjectView(R.id.shell_style_view_txtv)
    TextView shell_style_view_txtv;

    /**
     * The normal and disabled arrow images are swapped by showScreenRes, so the disabled one shows
     * only when there is a single style.
     */
    @InjectView(R.id.shell_style_normal_imgv)
    View shell_style_normal_imgv;

    @InjectView(R.id.shell_style_disabled_imgv)
    View shell_style_disabled_imgv;

    /**
     * Null until the background load in initByVirtualDevice posts its result. Until then
     * nextShellStyle returns without doing anything.
     */
    List<ScreenRes> screenResList;

    /**
     * Remembers the last share request so that onResume can repeat it after Weibo authorization
     * returns.
     */
    SocialShareUtils.ShareType currentShareType;
    AppUtils.UriFileObject currentShareUriFileObject;

    /**
     * Created lazily, either in onResume or in doShareByShareType, whichever runs first.
     */
    ShareSdkImpl shareSdkImpl = null;

    /**
     * Puts both values in the arguments bundle so they survive fragment recreation. The device
     * must therefore be Serializable.
     */
    public static Fragment newInstance(VirtualDevice virtualDevice, boolean isInDefaultFragment)
    {
        VirtualDeviceDetailFragment fragment = new VirtualDeviceDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_VIRTUAL_DEVICE, virtualDevice);
        bundle.putBoolean(BUNDLE_KEY_IS_IN_DEFAULT_FRAGMENT, isInDefaultFragment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_virtualdevice_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Injection must run before initViews, because initViews calls methods on the injected
        // fields straight away.
        ButterKnife.inject(this, view);

        // Without this call the host would never invoke onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        // Reads the arguments first, because initViews decides what to load from virtualDevice.
        handleArgs();

        initViews(view);
    }

    public void handleArgs()
    {
        // getArguments is non-null only for instances built through newInstance; any other
        // construction fails here.
        virtualDevice = (VirtualDevice) getArguments().getSerializable(BUNDLE_KEY_VIRTUAL_DEVICE);
        isInDefaultFragment = getArguments().getBoolean(BUNDLE_KEY_IS_IN_DEFAULT_FRAGMENT);
    }

    private void initViews(View view)
    {
        resource_management_view.setOnClickListener(this);
        choosecolor_click_view.setOnClickListener(this);
        glare_view_checked.setOnClickListener(this);
        glare_view_normal.setOnClickListener(this);
        default_device_view_checked.setOnClickListener(this);
        default_device_view_normal.setOnClickListener(this);
        shell_style_view.setOnClickListener(this);

        // With no device, the listeners are still attached, but no style is loaded and neither the
        // guide nor the advice is shown.
        if (virtualDevice != null)
        {
            LogUtil.LOGI("args virtualDevice  id=" + virtualDevice.primary_id);
            initByVirtualDevice(virtualDevice);

            initGuide();
        } else
        {
            LogUtil.LOGI("args virtualDevice is null");
        }
    }

    /**
     * Offers the set-as-default advice only when this device is not already the default and
     * AppUtils.hasGuessedDevice is false. showAdviceDialog then applies its own visibility and
     * preference checks.
     */
    private void tryShowAdvice()
    {
        if (!AppUtils.isDefaultDevice(getContext(), virtualDevice) && !AppUtils.hasGuessedDevice(getContext()))
        {
            showAdviceDialog();
        }
    }

    /**
     * Shows the one-time guide dialog when the fragment is visible. If the guide was already
     * shown, it goes straight to tryShowAdvice. When the fragment is not visible, neither is
     * shown. After the guide, its start button chains into tryShowAdvice, so the advice always
     * follows the guide rather than overlapping it.
     */
    private void initGuide()
    {
        if (Utils.isFragmentVisible(this))
        {
            if (!AppUtils.isVirtualDeivceGuideShown(getContext()))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                final AlertDialog dialog = builder.create();
                // The dialog cannot be cancelled, so the start button is the only way to close it.
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setDimAmount(0.5f);

                View view = getLayoutInflater().inflate(R.layout.layout_guide_v2, null);

                dialog.setView(view);

                View virtual_device_guide_view = ButterKnife.findById(view, R.id.virtual_device_guide_view);
                final ImageView guide_bg_imgv = ButterKnife.findById(view, R.id.guide_bg_imgv);
                // Posted so that the redraw and relayout run after dialog.show() has attached the
                // inflated view, rather than before it is laid out.
                guide_bg_imgv.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        guide_bg_imgv.invalidate();
                        guide_bg_imgv.requestLayout();
                    }
                });

                Button startbtn = ButterKnife.findById(view, R.id.start_using_btn);
                startbtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        // The guide is marked as shown before the advice is offered, so it will
                        // not appear again even if the advice dialog is left open.
                        AppUtils.setVirtualDeviceGuideHasShown(getContext());

                        tryShowAdvice();
                    }
                });

                // Returns true, consuming every touch that reaches the guide view.
                virtual_device_guide_view.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        return true;
                    }
                });

                dialog.show();
            } else
            {
                tryShowAdvice();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Both members of a pair map to the same handler. Which member is currently visible
        // decides whether that handler turns the setting on or off.
        switch (v.getId())
        {
            case R.id.default_device_view_normal:
                onDefaultDeviceToggled();
                break;
            case R.id.default_device_view_checked:
                onDefaultDeviceToggled();
                break;
            case R.id.glare_view_normal:
                onGlareToggled();
                break;
            case R.id.glare_view_checked:
                onGlareToggled();
                break;
            case R.id.choosecolor_click_view:
                showChooseColorPopup();
                break;
            case R.id.shell_style_view:
                nextShellStyle();
                break;
            case R.id.resource_management_view:
                startActivity(new Intent(getContext(), ResourceManagementActivity.class));
                break;
        }
    }

    /**
     * Uses the visible member of the pair as the current state. If the normal view is visible, it
     * makes this device the default and saves the current style. If the checked view is visible,
     * it clears both saved values. Either way it posts DefaultDeviceChangedEvent so subscribers
     * can refresh.
     */
    private void onDefaultDeviceToggled()
    {
        if (default_device_view_normal.getVisibility() == View.VISIBLE)
        {
            initDefaultDeviceButtonState(true);
            AppUtils.saveDefaultVirtualDevice(getContext(), virtualDevice);
            // getCurrentScreenRes returns null when no child fragment is shown yet, and that null
            // is saved as it is.
            AppUtils.saveDefaultScreenRes(getContext(), getCurrentScreenRes());
            BusProvider.get().post(new BusEvents.DefaultDeviceChangedEvent());

            Utils.showToast(getContext(), R.string.set_as_default_device);
        } else if (default_device_view_checked.getVisibility() == View.VISIBLE)
        {
            initDefaultDeviceButtonState(false);
            AppUtils.saveDefaultVirtualDevice(getContext(), null);
            AppUtils.saveDefaultScreenRes(getContext(), null);
            BusProvider.get().post(new BusEvents.DefaultDeviceChangedEvent());

            Utils.showToast(getContext(), R.string.cancel_as_default_device);
        }
    }

    /**
     * Shows the advice only while the fragment is visible and the "always show" preference is
     * still true. The wording depends on whether the screenshot monitor is already on. Its
     * positive button turns the monitor preference on, restarts the screenshot service, and then
     * calls onDefaultDeviceToggled. Because the advice is only offered for a non-default device,
     * that call sets this device as the default.
     */
    private void showAdviceDialog()
    {
        LogUtil.LOGI("getUserVisibleHint()=" + getUserVisibleHint());

        if (Utils.isFragmentVisible(this) && Utils.getBooleanFromDefaultPref(getContext(), PREFE_KEY_ALWAYS_SHOW_SET_AS_DEFUALT_DEVICE_ADVICE, DEFAULT_VALUE_ALWAYS_SHOW_SET_AS_DEFUALT_DEVICE_ADVICE))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The title is left empty, so the dialog shows only the message.
            builder.setTitle("");
            if (AppUtils.isMonitorOpen(getContext()))
            {
                builder.setMessage("是否将其设为默认设备?");
            } else
            {
                builder.setMessage("是否将其设为默认设备并开启「截屏自动带壳」功能?");
            }

            View view = getLayoutInflater().inflate(R.layout.dialog_view_not_show_again, null);
            builder.setView(view);

            final CheckBox not_show_this_advice_again_checkbox = ButterKnife.findById(view, R.id.not_show_this_advice_again_checkbox);

            builder.setPositiveButton("是", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();

                    // Writes true even when the monitor is already on, then restarts the service
                    // so it reads the new setting.
                    Utils.saveBooleanToDefaultPref(getContext(), getString(R.string.preference_key_screenshot_monitor), true);
                    ObserveScreenshotService.startServiceForReInit(getContext());

                    onDefaultDeviceToggled();
                }
            });
            builder.setNegativeButton("暂时不", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            // Both buttons dismiss the dialog, so this listener runs whichever answer is chosen. A
            // ticked checkbox is therefore stored as false on either path.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    if (not_show_this_advice_again_checkbox.isChecked())
                    {
                        Utils.saveBooleanToDefaultPref(getContext(), PREFE_KEY_ALWAYS_SHOW_SET_AS_DEFUALT_DEVICE_ADVICE, false);
                    }
                }
            });
            // Back and outside taps do nothing; only the two buttons close the dialog.
            builder.setCancelable(false);

            builder.create().show();
        }

    }

    /**
     * Keeps the pair's invariant: one member is GONE and the other VISIBLE. isDefault true shows
     * the checked view.
     */
    private void initDefaultDeviceButtonState(boolean isDefault)
    {
        if (isDefault)
        {
            default_device_view_normal.setVisibility(View.GONE);
            default_device_view_checked.setVisibility(View.VISIBLE);
        } else
        {
            default_device_view_checked.setVisibility(View.GONE);
            default_device_view_normal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips the glare pair by its current visibility, then saves the new value and announces it
     * through updateGlareSetting.
     */
    private void onGlareToggled()
    {
        if (glare_view_normal.getVisibility() == View.VISIBLE)
        {
            initGlareButtonState(true);
            updateGlareSetting(true);
        } else if (glare_view_checked.getVisibility() == View.VISIBLE)
        {
            initGlareButtonState(false);
            updateGlareSetting(false);
        }
    }

    private void initGlareButtonState(boolean withGlare)
    {
        if (withGlare)
        {
            glare_view_normal.setVisibility(View.GONE);
            glare_view_checked.setVisibility(View.VISIBLE);
        } else
        {
            glare_view_checked.setVisibility(View.GONE);
            glare_view_normal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves to the next downloaded style, wrapping past the end. With fewer than two styles it
     * does nothing. For example, with 3 styles, position 2 goes to 0 and position 0 goes to 1. A
     * current style not found in the list gives -1, which becomes 0.
     */
    private void nextShellStyle()
    {
        if (screenResList == null || screenResList.size() <= 1)
        {
            return;
        }

        List<ScreenRes> allDownloadedScreenRes = screenResList;
        int totalCount = allDownloadedScreenRes.size();
        if (totalCount > 0)
        {
            int currentPosition = getPositionOfScreenRes(getCurrentScreenRes(), screenResList);
            int i = currentPosition == (totalCount - 1) ? 0 : currentPosition + 1;
            ScreenRes newScreenRes = screenResList.get(i);

            showScreenRes(newScreenRes, i, totalCount);
        }
    }

    /**
     * Linear search that returns the index of the first element equal to screenRes by
     * ScreenRes.equals, or -1 if none matches. screenRes must not be null, because equals is
     * called on it.
     */
    public int getPositionOfScreenRes(ScreenRes screenRes, List<ScreenRes> list)
    {
        int currentPosition = -1;
        for (int i = 0; i < list.size(); i++)
        {
            ScreenRes temp = list.get(i);
            if (screenRes.equals(temp))
            {
                currentPosition = i;
                break;
            }
        }

        return currentPosition;
    }

    /**
     * Loads the device's downloaded styles on the pool thread, then posts back to the UI thread to
     * store the list and show one style. The button states are set right away, before the list
     * arrives.
     */
    private void initByVirtualDevice(final VirtualDevice virtualDevice)
    {
        Utils.threadPoolExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final List<ScreenRes> list = virtualDevice.getAllDownloadedScreenRes(getContext());

                UIHandler.get().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        screenResList = list;
                        ScreenRes defaultScreenRes = AppUtils.getDefaultScreenRes(getContext());
                        // The saved default style wins only if it belongs to this device. For
                        // example, found at index 1 of 3, it is shown with the label "(2/3)".
                        if (defaultScreenRes != null && defaultScreenRes.virtual_device_id.equals(virtualDevice.primary_id))
                        {
                            int i = getPositionOfScreenRes(defaultScreenRes, screenResList);
                            int count = screenResList.size();
                            showScreenRes(defaultScreenRes, i, count);
                        } else if (screenResList != null && screenResList.size() > 0)
                        {
                            ScreenRes initScreenRes = screenResList.get(0);
                            showScreenRes(initScreenRes, 0, screenResList.size());
                        }
                    }
                });
            }
        });

        boolean isDefaultDevice = AppUtils.isDefaultDevice(getContext(), virtualDevice);
        initDefaultDeviceButtonState(isDefaultDevice);
        initGlareButtonState(AppUtils.isGlareOpen(getContext()));
    }

    /**
     * Writes the label as pos+1 over count, and disables the label and swaps to the disabled arrow
     * when count is 1. It then replaces the child ScreenResFragment with one for the given style.
     */
    private void showScreenRes(ScreenRes initScreenRes, int pos, int count)
    {
        shell_style_view_txtv.setText("样式(" + (pos + 1) + "/" + count + ")");
        shell_style_view_txtv.setEnabled(count != 1);
        shell_style_normal_imgv.setVisibility((count == 1) ? View.GONE : View.VISIBLE);
        shell_style_disabled_imgv.setVisibility((count == 1) ? View.VISIBLE : View.GONE);
        // The call can arrive from a runnable posted after the background load, when the fragment
        // may already be detached. In that case only the label is updated.
        if (getActivity() != null)
        {
            LogUtil.LOGI("isInDefaultFragment=" + isInDefaultFragment);
            // commitAllowingStateLoss does not throw when the host state has already been saved.
            // The commit is applied asynchronously, so the lookup logged right after may still see
            // the previous child. The posted runnable repeats both checks later on the UI thread.
            getChildFragmentManager().beginTransaction().replace(R.id.screen_res_container, ScreenResFragment.newInstance(initScreenRes, isInDefaultFragment)).commitAllowingStateLoss();

            LogUtil.LOGI("getCurrentScreenResFragment==null?" + ((getCurrentScreenResFragment() == null) ? true : false));
            LogUtil.LOGI("isScreenshotUriUsable1 " + isScreenshotUriUsable());

            UIHandler.get().post(new Runnable()
            {
                @Override
                public void run()
                {
                    LogUtil.LOGI("isScreenshotUriUsable2 " + isScreenshotUriUsable());
                    LogUtil.LOGI("getCurrentScreenResFragment==null?" + ((getCurrentScreenResFragment() != null) ? false : true));
                }
            });

        }
    }

    /**
     * Returns null until a child fragment sits in the container.
     */
    public ScreenRes getCurrentScreenRes()
    {
        ScreenResFragment frag = getCurrentScreenResFragment();
        return (frag != null) ? frag.getCurrentScreenRes() : null;
    }

    public ScreenResFragment getCurrentScreenResFragment()
    {
        return (ScreenResFragment) getChildFragmentManager().findFragmentById(R.id.screen_res_container);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clears any items already in the menu, so only this fragment's entries remain after
        // inflating.
        menu.clear();
        inflater.inflate(R.menu.menu_virtualdevice_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
        LogUtil.LOGI("isScreenshotUriUsable "+isScreenshotUriUsable());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The two items handled here return true; every other item is left to the superclass.
        boolean handled = true;
        switch (item.getItemId())
        {
            case R.id.menu_ok:
                LogUtil.LOGI("");
                // Composes and saves the framed image, and reports success only when the result
                // has both a file and a uri.
                makeScreenFrame(new AppUtils.TResultInterface<AppUtils.UriFileObject>()
                {
                    @Override
                    public void onGetResult(AppUtils.UriFileObject uriFileObject)
                    {
                        if (uriFileObject != null && uriFileObject.file != null && uriFileObject.uri != null)
                        {
                            Utils.showToast(getContext(), R.string.make_success);
                        } else
                        {
                            Utils.showToast(getContext(), R.string.error_make_fail);
                        }
                    }

                    @Override
                    public void onFail()
                    {
                        Utils.showToast(getContext(), R.string.error_make_fail);
                    }
                });
                break;
            case R.id.share_ok:
                LogUtil.LOGI("");
                tryShowShareDialog();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Reuses a previously composed result for the current style and selected image when one
     * exists. Otherwise it composes first and opens the share dialog only if that succeeds.
     */
    private void tryShowShareDialog()
    {
        // Without a style shown there is no result to reuse, and makeScreenFrame asks for an image.
        ScreenResFragment screenResFragment = getCurrentScreenResFragment();
        String lastMakeResultPath = null;
        if (screenResFragment != null)
        {
            Uri selectedImgUri = screenResFragment.getCurrentSelectedImageUri();
            // Looked up by the style's primary_id together with the selected image uri; null means
            // no earlier result exists for that pair.
            lastMakeResultPath = AppUtils.getLastMakeResultFile(screenResFragment.getCurrentScreenRes().primary_id, selectedImgUri);
        }
        if (lastMakeResultPath == null)
        {
            makeScreenFrame(new AppUtils.TResultInterface<AppUtils.UriFileObject>()
            {
                @Override
                public void onGetResult(AppUtils.UriFileObject uriFileObject)
                {
                    if (uriFileObject != null && uriFileObject.file != null && uriFileObject.uri != null)
                    {
                        showShareDialog();
                    } else
                    {
                        LogUtil.LOGI("");
                        Utils.showToast(getContext(), R.string.error_make_fail);
                    }
                }

                @Override
                public void onFail()
                {
                    Utils.showToast(getContext(), R.string.error_make_fail);
                    LogUtil.LOGI("");
                }
            });
        } else
        {
            showShareDialog();
        }
    }

    /**
     * Builds a cancelable dialog that lists four share targets. Choosing one dismisses the dialog
     * and shares the cached result through doShareByShareType.
     */
    private void showShareDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Dialog_Share);

        View view = getLayoutInflater().inflate(R.layout.dialog_view_share, null);

        builder.setView(view);

        ListView listView = ButterKnife.findById(view, R.id.listview);
        List<ShareItem> shareItems = new ArrayList<>();
        shareItems.add(new ShareItem(R.drawable.img_share_weibo, "新浪微博", SocialShareUtils.ShareType.weibo));
        shareItems.add(new ShareItem(R.drawable.img_share_weixin, "微信好友", SocialShareUtils.ShareType.weixin));
        shareItems.add(new ShareItem(R.drawable.img_share_weixin_friend_circle, "微信朋友圈", SocialShareUtils.ShareType.weixin_friend_circle));
        shareItems.add(new ShareItem(R.drawable.img_share_other, "其他", SocialShareUtils.ShareType.other));
        listView.setAdapter(new ShareItemAdapter(getContext(), shareItems));

        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                dialog.dismiss();
                ShareItem data = (ShareItem) view.getTag();
                LogUtil.LOGI("i=" + i + ",type=" + data.shareType);

                if (data != null)
                {
                    // Looks the cached file up again for the style and image currently selected.
                    // If it is missing, the chosen target shares nothing.
                    Uri selectedImgUri = getCurrentScreenResFragment().getCurrentSelectedImageUri();
                    String lastMakeResultPath = AppUtils.getLastMakeResultFile(getCurrentScreenRes().primary_id, selectedImgUri);
                    if (lastMakeResultPath != null)
                    {
                        doShareByShareType(data.shareType, new AppUtils.UriFileObject(lastMakeResultPath));
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LogUtil.LOGI("");

        if (shareSdkImpl == null)
        {
            shareSdkImpl = new ShareSdkImpl(getContext());
        }

        // Replays the remembered share when returning from Weibo authorization with a valid
        // account. The flag is cleared before the replay, so each authorization triggers at most
        // one retry.
        if (shareSdkImpl.isWeiboAccountValid())
        {
            boolean isWaitWeiboToAuthor = Utils.getBooleanFromDefaultPref(getContext(), PREFE_KEY_SHARE_WAIT_WEIBO_TO_AUTHORIZE, false);
            if (isWaitWeiboToAuthor)
            {
                Utils.saveBooleanToDefaultPref(getContext(), PREFE_KEY_SHARE_WAIT_WEIBO_TO_AUTHORIZE, false);

                if (currentShareType != null && currentShareUriFileObject != null)
                {
                    doShareByShareType(currentShareType, currentShareUriFileObject);
                }
            }
        }
    }

    /**
     * Stores the request before acting on it, so a Weibo authorization detour can be replayed from
     * onResume. uriFileObject.file must be non-null, because its path is read unconditionally.
     */
    private void doShareByShareType(SocialShareUtils.ShareType shareType, AppUtils.UriFileObject uriFileObject)
    {
        currentShareType = shareType;
        currentShareUriFileObject = uriFileObject;
        String imgPath = uriFileObject.file.getAbsolutePath();
        Uri imgUri = uriFileObject.uri;

        if (shareSdkImpl == null)
        {
            shareSdkImpl = new ShareSdkImpl(getContext());
        }

        String title = getString(R.string.share_pre_set_title);
        String content = getString(R.string.share_pre_set_text);
        switch (shareType)
        {
            // With a valid Weibo account, it opens ShareEditActivity with the preset text and
            // image path. Without one, it starts authorization and sets the wait flag that
            // onResume checks.
            case weibo:
                if (shareSdkImpl.isWeiboAccountValid())
                {
                    Utils.saveBooleanToDefaultPref(getContext(), PREFE_KEY_SHARE_WAIT_WEIBO_TO_AUTHORIZE, false);

                    Intent intent = new Intent(getContext(), ShareEditActivity.class);
                    ShareEditActivity.setIntentParams(intent, content, imgPath);
                    startActivity(intent);
                } else
                {
                    shareSdkImpl.authorizeWeibo();
                    Utils.saveBooleanToDefaultPref(getContext(), PREFE_KEY_SHARE_WAIT_WEIBO_TO_AUTHORIZE, true);
                }
                break;
            case weixin:
                shareSdkImpl.shareToWeixin(title, content, imgPath);
                break;
            case weixin_friend_circle:
                shareSdkImpl.shareToWeixinFriendCircle(title, content, imgPath);
                break;
            case qq:
                shareSdkImpl.shareToQQ(title, content, imgPath);
                break;
            case qzone:
                shareSdkImpl.shareToQzone(title, content, imgPath);
                break;
            // This target passes the uri, not the path, to a generic ACTION_SEND.
            case other:
                shareOneImageUri(imgUri);
                break;
        }
    }

    @Subscribe
    public void onScreenshotUriChanged(BusEvents.ScreenShotUriChangedEvent event)
    {
    }

    /**
     * Reacts only when the fragment is visible, the deleted id matches this device, and the page
     * is not embedded as the default. Confirming the dialog finishes the host activity.
     */
    @Subscribe
    public void onDeviceDeleted(BusEvents.VirtualDeviceDeleteEvent event)
    {
        if (Utils.isFragmentVisible(this) && virtualDevice != null && event.virtualDeviceId.equals(virtualDevice.primary_id) && !isInDefaultFragment)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("当前素材已被删除");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    getActivity().finish();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * No default set, this device is the default, or another device became default on a page of
     * its own: the button is refreshed. Another device became default while embedded as the
     * default fragment: switch to that device and reload.
     */
    @Subscribe
    public void onDefaultDeviceChanged(BusEvents.DefaultDeviceChangedEvent event)
    {
        LogUtil.LOGI("");
        if (virtualDevice != null)
        {
            boolean isCurrentDefault = AppUtils.isDefaultDevice(getContext(), virtualDevice);
            VirtualDevice currentDefaultDevice = AppUtils.getDefaultDevice(getContext());
            if (currentDefaultDevice == null)
            {
                initDefaultDeviceButtonState(isCurrentDefault);
            } else if (isCurrentDefault || !isInDefaultFragment)
            {
                initDefaultDeviceButtonState(isCurrentDefault);
            } else if (!isCurrentDefault && isInDefaultFragment)
            {
                // The embedded page follows the new default device: it reloads the styles and
                // resets both toggles for that device.
                virtualDevice = currentDefaultDevice;
                initByVirtualDevice(virtualDevice);
            }
        } else
        {
            LogUtil.LOGI("current virtual device=null");
        }
    }

    /**
     * Returns false when no child fragment is shown, so makeScreenFrame asks the user to choose an
     * image instead.
     */
    private boolean isScreenshotUriUsable()
    {
        ScreenResFragment screenResFragment = getCurrentScreenResFragment();
        LogUtil.LOGI("screenResFragment==null?"+(screenResFragment==null));
        return (screenResFragment!=null)?screenResFragment.isScreenshotUriUsable():false;
    }

    /**
     * Shows a toast if no usable screenshot is selected. The bitmap, style id and image are
     * captured on the UI thread; composition runs on the pool; callbacks and dialog changes are
     * posted back to the UI thread. A null bitmap calls onFail synchronously, with no wait dialog.
     */
    private void makeScreenFrame(final AppUtils.TResultInterface<AppUtils.UriFileObject> tInterface)
    {
        final ScreenResFragment screenResFragment = getCurrentScreenResFragment();
        if (!isScreenshotUriUsable())
        {
            Utils.showToast(getContext(), R.string.please_choose_one_image);
        } else
        {
            final Bitmap bitmap = screenResFragment.getDeviceBitmap();
            final String screenResPrimaryId = screenResFragment.getCurrentScreenRes().primary_id;
            final Uri selectedImgUri = screenResFragment.getCurrentSelectedImageUri();
            // The pool task holds the application context rather than the fragment's activity.
            final Context context = getContext().getApplicationContext();

            if (bitmap != null)
            {
                Utils.threadPoolExecutor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        UIHandler.get().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Posted from the worker thread, so the wait dialog may appear
                                // after composition has already started.
                                screenResFragment.showWaitDialog("正在合成...");
                            }
                        });

                        final AppUtils.UriFileObject result = AppUtils.makeScreenShotFromCombinedBitmap(context, screenResPrimaryId, selectedImgUri, virtualDevice.virtual_device_name, bitmap);

                        // Success is decided by the uri alone; the callers additionally check the
                        // file.
                        final Uri resultUri = (result == null) ? null : result.uri;

                        UIHandler.get().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (resultUri != null)
                                {
                                    if (tInterface != null)
                                    {
                                        tInterface.onGetResult(result);
                                    }
                                } else
                                {
                                    if (tInterface != null)
                                    {
                                        tInterface.onFail();
                                    }
                                }

                                // The wait dialog is dismissed after the callback on both the
                                // success and failure paths.
                                screenResFragment.dismissWaitDialog();
                            }
                        });
                    }
                });
            } else
            {
                if (tInterface != null)
                {
                    tInterface.onFail();
                }
            }
        }
    }

    /**
     * Shares one PNG through ACTION_SEND. If no activity can handle the intent, nothing happens.
     */
    private void shareOneImageUri(Uri resultImgUri)
    {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/png");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, resultImgUri);

        if (Utils.isIntentAvailable(getContext(), sharingIntent))
        {
            startActivity(sharingIntent);
        }
    }

    /**
     * The grid selection lives only in the adapter and is applied through updateBgColor on
     * confirm. Cancel discards it, and confirm without a selection changes nothing.
     */
    private void showChooseColorPopup()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.choose_color);

        View view = getLayoutInflater().inflate(R.layout.layout_choose_color_popup_dialog, null);
        final BgColorGalleryAdapter colorAdapter = initColorData(view);

        builder.setView(view);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                BackgroundColor data = colorAdapter.getSeletecedData();
                if (data != null)
                {
                    updateBgColor(data);
                }

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Fills the grid with 16 entries: transparent first, then 15 fixed hex colours. It preselects
     * the saved colour and returns the adapter, so the caller can read the final selection.
     */
    private BgColorGalleryAdapter initColorData(View view)
    {
        GridView gridView = ButterKnife.findById(view, R.id.gridView);

        List<BackgroundColor> colors = new ArrayList<>();
        colors.add(BackgroundColor.getTransparent());
        colors.add(new BackgroundColor("#ffffff"));
        colors.add(new BackgroundColor("#607D8B"));
        colors.add(new BackgroundColor("#9E9E9E"));
        colors.add(new BackgroundColor("#000000"));
        colors.add(new BackgroundColor("#4CAF50"));
        colors.add(new BackgroundColor("#009688"));
        colors.add(new BackgroundColor("#673AB7"));
        colors.add(new BackgroundColor("#FF5722"));
        colors.add(new BackgroundColor("#03A9F4"));
        colors.add(new BackgroundColor("#FFC107"));
        colors.add(new BackgroundColor("#795548"));
        colors.add(new BackgroundColor("#3F51B5"));
        colors.add(new BackgroundColor("#E91E63"));
        colors.add(new BackgroundColor("#F44336"));
        colors.add(new BackgroundColor("#8E8E93"));

        final BgColorGalleryAdapter adapter = new BgColorGalleryAdapter(getContext(), colors);
        adapter.setSelectionData(AppUtils.getSavedBackgroundColor(getContext()));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                BgColorGalleryAdapter.ViewHolder tempVh = (BgColorGalleryAdapter.ViewHolder) view.getTag();
                LogUtil.LOGI("position=" + position + ",data=" + tempVh.data);
                // Selection is tracked by the clicked row's data, and the adapter is notified so
                // the highlight is redrawn.
                adapter.setSelectionData(tempVh.data);
                adapter.notifyDataSetChanged();
            }
        });

        gridView.setAdapter(adapter);


        return adapter;
    }

    /**
     * Saves the setting, then posts an event that also carries the new value.
     */
    private void updateGlareSetting(boolean withGlare)
    {
        AppUtils.saveGlareSetting(getContext(), withGlare);
        BusProvider.get().post(new BusEvents.GlareSettingChangedEvent(withGlare));
    }

    /**
     * Saves the colour, then posts it so subscribers can apply it.
     */
    private void updateBgColor(BackgroundColor data)
    {
        AppUtils.saveBackgroundColor(getContext(), data);
        BusProvider.get().post(new BusEvents.BgColorSettingChangedEvent(data));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results are only passed to the superclass and logged; nothing on this page uses them.
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.LOGI("requestCode=" + requestCode);
    }
}
