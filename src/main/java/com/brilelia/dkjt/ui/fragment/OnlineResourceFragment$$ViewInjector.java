/*
 * Binds OnlineResourceFragment's brand grid: inject finds the required view brand_gridview in
 * source and casts it to GridView, and reset sets that field back to null.
 */
package com.brilelia.dkjt.ui.fragment;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;

public class OnlineResourceFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilelia.dkjt.ui.fragment.OnlineResourceFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.brand_gridview, "field 'brand_gridview'");
    target.brand_gridview = (GridView) view;
  }

  public static void reset(com.brilelia.dkjt.ui.fragment.OnlineResourceFragment target) {
    target.brand_gridview = null;
  }
}
