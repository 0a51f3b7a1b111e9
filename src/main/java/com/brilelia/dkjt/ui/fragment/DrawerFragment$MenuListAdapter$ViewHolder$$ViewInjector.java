/*
 * Binds the two row views of a drawer menu ViewHolder: inject finds the required section_icon and
 * section_text views in source and stores them as ImageView and TextView, and reset sets both
 * fields back to null.
 */
package com.brilelia.dkjt.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;

public class DrawerFragment$MenuListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilelia.dkjt.ui.fragment.DrawerFragment.MenuListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.section_icon, "field 'section_icon_imgv'");
    target.section_icon_imgv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.section_text, "field 'section_txtv'");
    target.section_txtv = (TextView) view;
  }

  /**
   * Only the two view fields are cleared; the holder's data field keeps its value.
   */
  public static void reset(com.brilelia.dkjt.ui.fragment.DrawerFragment.MenuListAdapter.ViewHolder target) {
    target.section_icon_imgv = null;
    target.section_txtv = null;
  }
}
