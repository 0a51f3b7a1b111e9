/*
 * Binds the detail fragment's annotated view fields to views in a layout, and clears them again.
 * inject looks up each of ten ids through the finder in source and stores each view in the
 * matching field of target. Only the style label is cast to TextView. reset sets the same ten
 * fields back to null, so the fragment holds no views once its layout is gone.
 */
package com.brilelia.dkjt.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;

public class VirtualDeviceDetailFragment$$ViewInjector
{
    /**
     * Every lookup is required. The text argument names the field in the error the finder raises
     * when an id is missing from source, so a layout lacking any of these ids fails here rather
     * than later in initViews.
     */
    public static void inject(ButterKnife.Finder finder, final VirtualDeviceDetailFragment target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.resource_management_view, "field 'resource_management_view'");
        target.resource_management_view = view;
        view = finder.findRequiredView(source, R.id.choosecolor_click_view, "field 'choosecolor_click_view'");
        target.choosecolor_click_view = view;
        view = finder.findRequiredView(source, R.id.glare_view_normal, "field 'glare_view_normal'");
        target.glare_view_normal = view;
        view = finder.findRequiredView(source, R.id.glare_view_checked, "field 'glare_view_checked'");
        target.glare_view_checked = view;
        view = finder.findRequiredView(source, R.id.default_device_view_normal, "field 'default_device_view_normal'");
        target.default_device_view_normal = view;
        view = finder.findRequiredView(source, R.id.default_device_view_checked, "field 'default_device_view_checked'");
        target.default_device_view_checked = view;
        view = finder.findRequiredView(source, R.id.shell_style_view, "field 'shell_style_view'");
        target.shell_style_view = view;
        // This is the only lookup that is cast, so a view with this id that is not a TextView
        // fails here with a ClassCastException.
        target.shell_style_view_txtv = (TextView) finder.findRequiredView(source, R.id.shell_style_view_txtv, "field 'shell_style_view_txtv'");
        view = finder.findRequiredView(source, R.id.shell_style_normal_imgv, "field 'shell_style_normal_imgv'");
        target.shell_style_normal_imgv = view;
        view = finder.findRequiredView(source, R.id.shell_style_disabled_imgv, "field 'shell_style_disabled_imgv'");
        target.shell_style_disabled_imgv = view;
    }

    public static void reset(VirtualDeviceDetailFragment target)
    {
        target.resource_management_view = null;
        target.choosecolor_click_view = null;
        target.glare_view_normal = null;
        target.glare_view_checked = null;
        target.default_device_view_normal = null;
        target.default_device_view_checked = null;
        target.shell_style_view = null;
        target.shell_style_view_txtv = null;
        target.shell_style_normal_imgv = null;
        target.shell_style_disabled_imgv = null;
    }
}
