/*
 * Binds the virtual_device_listview view from the source to BrandDetailActivity's field and fails
 * through findRequiredView when it is absent. reset clears the field again.
 */
package com.brilelia.dkjt.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;

//
// Generated code. Do not modify!
//
public class BrandDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, BrandDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.virtual_device_listview, "field 'virtual_device_listview'");
    target.virtual_device_listview = (ListView) view;
  }

  public static void reset(BrandDetailActivity target) {
    target.virtual_device_listview = null;
  }
}
