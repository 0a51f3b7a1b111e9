/*
 * Binds the single image view of a grid cell to the adapter. inject finds the required view with
 * id gallery_item_imgv in the given source and stores it on the adapter's field, and reset clears
 * that field again.
 */
package com.brilelia.dkjt.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;

public class ImagesOneFolderChooserActivity$ImagesGalleryAdapter$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, final com.brilelia.dkjt.ui.activity.ImagesOneFolderChooserActivity.ImagesGalleryAdapter target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gallery_item_imgv, "field 'gallery_item_imgv'");
    target.gallery_item_imgv = (ImageView) view;
  }

  public static void reset(com.brilelia.dkjt.ui.activity.ImagesOneFolderChooserActivity.ImagesGalleryAdapter target) {
    target.gallery_item_imgv = null;
  }
}
