/*
 * Binds the card view holder's fields to the child views of one row, and clears them again. inject
 * looks up each id in the source with findRequiredView and casts only the fields typed as
 * ImageView or TextView. reset nulls the same nine fields, so the holder stops referring to the
 * row's views.
 */
package com.brilelia.dkjt.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;

public class VirtualDeviceSwipeCardListAdapter$ViewHolder$$ViewInjector {
  /**
   * ButterKnife's findRequiredView throws if an id is absent from the source, and the quoted field
   * name goes into that error. So every id listed here must exist in the row layout.
   */
  public static void inject(ButterKnife.Finder finder, final VirtualDeviceSwipeCardListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_imgv, "field 'device_imgv'");
    target.device_imgv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.device_name_txtv, "field 'device_name_txtv'");
    target.device_name_txtv = (TextView) view;
    view = finder.findRequiredView(source, R.id.screen_resolution_txtv, "field 'screen_resolution_txtv'");
    target.screen_resolution_txtv = (TextView) view;
    view = finder.findRequiredView(source, R.id.waiting_progressbar, "field 'waiting_progressbar'");
    target.waiting_progressbar = view;
    view = finder.findRequiredView(source, R.id.setAsDefaultView, "field 'setAsDefaultView'");
    target.setAsDefaultView = view;
    view = finder.findRequiredView(source, R.id.cancelAsDefaultView, "field 'cancelAsDefaultView'");
    target.cancelAsDefaultView = view;
    view = finder.findRequiredView(source, R.id.deleteView, "field 'deleteView'");
    target.deleteView = view;
    view = finder.findRequiredView(source, R.id.itemClickView, "field 'itemClickView'");
    target.itemClickView = view;
    view = finder.findRequiredView(source, R.id.right_imgv, "field 'right_imgv'");
    target.right_imgv = view;
  }

  /**
   * Clears exactly the fields that inject sets; swipeLayout is not touched here, because inject
   * never sets it.
   */
  public static void reset(VirtualDeviceSwipeCardListAdapter.ViewHolder target) {
    target.device_imgv = null;
    target.device_name_txtv = null;
    target.screen_resolution_txtv = null;
    target.waiting_progressbar = null;
    target.setAsDefaultView = null;
    target.cancelAsDefaultView = null;
    target.deleteView = null;
    target.itemClickView = null;
    target.right_imgv = null;
  }
}
