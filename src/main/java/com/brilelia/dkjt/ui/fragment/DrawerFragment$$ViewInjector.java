/*
 * Binds DrawerFragment's menu list: inject looks up the required view with id menu_listview in
 * source and casts it to ListView, and reset sets that field back to null.
 */
package com.brilelia.dkjt.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;

public class DrawerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilelia.dkjt.ui.fragment.DrawerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.menu_listview, "field 'menu_listview'");
    target.menu_listview = (ListView) view;
  }

  public static void reset(com.brilelia.dkjt.ui.fragment.DrawerFragment target) {
    target.menu_listview = null;
  }
}
