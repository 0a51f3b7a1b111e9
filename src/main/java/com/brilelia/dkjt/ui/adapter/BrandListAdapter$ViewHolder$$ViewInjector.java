/*
 * Wires the brand row holder to its layout: inject finds the brand image by id through the finder
 * and casts it to ImageView, and reset clears that field to null.
 */
package com.brilelia.dkjt.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;

public class BrandListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BrandListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.brand_imgv, "field 'brand_imgv'");
    target.brand_imgv = (ImageView) view;
  }

  public static void reset(BrandListAdapter.ViewHolder target) {
    target.brand_imgv = null;
  }
}
