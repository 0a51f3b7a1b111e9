/*
 * Wires the virtual-device list row holder to its layout: inject looks up all seven views by id
 * through the finder and casts each to its field's type, and reset nulls every field. The holder's
 * constructor triggers inject through ButterKnife, and findRequiredView throws when an id is
 * missing from the row, so the fields are set from then until reset.
 */
package com.brilelia.dkjt.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;

public class VirtualDeviceListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VirtualDeviceListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_imgv, "field 'device_imgv'");
    target.device_imgv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.device_name_txtv, "field 'device_name_txtv'");
    target.device_name_txtv = (TextView) view;
    view = finder.findRequiredView(source, R.id.screen_resolution_txtv, "field 'screen_resolution_txtv'");
    target.screen_resolution_txtv = (TextView) view;
    view = finder.findRequiredView(source, R.id.download_btn, "field 'download_btn'");
    target.download_btn = (Button) view;
    view = finder.findRequiredView(source, R.id.waiting_progressbar, "field 'waiting_progressbar'");
    // Stored without a cast, since the field is declared as a plain View and any view type with
    // this id fits.
    target.waiting_progressbar = view;
    view = finder.findRequiredView(source, R.id.delete_btn, "field 'delete_btn'");
    target.delete_btn = (Button) view;
    view = finder.findRequiredView(source, R.id.see_detail_btn, "field 'see_detail_btn'");
    target.see_detail_btn = (Button) view;
  }

  public static void reset(VirtualDeviceListAdapter.ViewHolder target) {
    target.device_imgv = null;
    target.device_name_txtv = null;
    target.screen_resolution_txtv = null;
    target.download_btn = null;
    target.waiting_progressbar = null;
    target.delete_btn = null;
    target.see_detail_btn = null;
  }
}
