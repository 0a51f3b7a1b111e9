/*
 * Fills MainActivity's drawer layout, scrim view and top shadow fields by looking up their ids in
 * the given source; inject binds them and reset sets them back to null.
 */
package com.brilelia.dkjt.ui.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;
import com.brilelia.dkjt.ui.view.ScrimInsetsView;

public class MainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source) {
    View view;
    // Each view is required, so a missing id fails here with the quoted field name in the error
    // instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = (DrawerLayout) view;
    view = finder.findRequiredView(source, R.id.scrimInsetsView, "field 'scrimInsetsView'");
    target.scrimInsetsView = (ScrimInsetsView) view;
    view = finder.findRequiredView(source, R.id.shadow_top, "field 'shadow_top'");
    target.shadow_top = view;
  }

  public static void reset(MainActivity target) {
    target.mDrawerLayout = null;
    target.scrimInsetsView = null;
    target.shadow_top = null;
  }
}
