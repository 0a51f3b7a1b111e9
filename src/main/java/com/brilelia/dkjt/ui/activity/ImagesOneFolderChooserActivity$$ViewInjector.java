/*
 * Binds the chooser activity's grid view. inject looks up the required view with id gridView in
 * the given source through the finder and stores it on the target's field, and reset sets that
 * field back to null.
 */
package com.brilelia.dkjt.ui.activity;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;

public class ImagesOneFolderChooserActivity$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, final com.brilelia.dkjt.ui.activity.ImagesOneFolderChooserActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = (GridView) view;
  }

  public static void reset(com.brilelia.dkjt.ui.activity.ImagesOneFolderChooserActivity target) {
    target.gridView = null;
  }
}
