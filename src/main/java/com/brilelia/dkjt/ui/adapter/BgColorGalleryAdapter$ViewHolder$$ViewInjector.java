/*
 * Wires the colour-gallery row holder to its layout: inject looks up the swatch and check-mark
 * views by id through the finder and casts them to ImageView, and reset sets both fields back to
 * null.
 */
package com.brilelia.dkjt.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;

public class BgColorGalleryAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BgColorGalleryAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bg_color_imgv, "field 'bg_color_imgv'");
    target.bg_color_imgv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.checked_imgv, "field 'checked_imgv'");
    target.checked_imgv = (ImageView) view;
  }

  public static void reset(BgColorGalleryAdapter.ViewHolder target) {
    target.bg_color_imgv = null;
    target.checked_imgv = null;
  }
}
